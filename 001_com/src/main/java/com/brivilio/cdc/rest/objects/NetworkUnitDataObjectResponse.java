/*
 * Classifier reply listing per-unit results, which can be filled from a JSON string through Gson.
 */
package com.brivilio.cdc.rest.objects;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class NetworkUnitDataObjectResponse implements Serializable {

	private static final long serialVersionUID = -1121830850934902758L;
	ArrayList<NetUnitClassifiedData> dataList = new ArrayList<>();
	
	public NetworkUnitDataObjectResponse () {
		
	}
	
	public NetworkUnitDataObjectResponse (String data) {
		setData(data);
	}
	
	public NetworkUnitDataObjectResponse(ArrayList<NetUnitClassifiedData> dataList) {
		this.dataList = dataList;
	}

	public ArrayList<NetUnitClassifiedData> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<NetUnitClassifiedData> dataList) {
		this.dataList = dataList;
	}
	
	/**
	 * Gson parses into a temporary instance by field name, so the JSON must hold a dataList array.
	 * A null or empty string makes Gson return null, and the next line then throws
	 * NullPointerException.
	 */
	public void setData(String data) {
		final NetworkUnitDataObjectResponse resp = new Gson().fromJson(data, NetworkUnitDataObjectResponse.class);
		setDataList(resp.getDataList());
		
	}

	
	
}

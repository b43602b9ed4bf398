/*
 * Pairs a classifier model id with the classifier data of all units assigned to that model.
 * ClassifyManager builds one per model, and RestClient wraps each in a ClassifyRequest.
 */
package com.brivilio.cdc.rest.objects;

import com.brivilio.cdc.server.data.objects.DataForClassifier;

import java.io.Serializable;
import java.util.ArrayList;

public class NetworkUnitDataObject implements Serializable {
	
	private static final long serialVersionUID = -6058648022211364486L;
	String modelId = null;
	ArrayList<DataForClassifier> dataList;
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public NetworkUnitDataObject(String modelId, ArrayList<DataForClassifier> dataList){
		this.modelId = modelId;
		this.dataList = dataList;
		
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public ArrayList<DataForClassifier> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DataForClassifier> dataList) {
		this.dataList = dataList;
	}

	@Override
	public String toString() {
		return "NetworkUnitDataObject [modelId=" + modelId + ", dataList=" + dataList + "]";
	}
	

}

/*
 * Generic envelope carrying one payload in its data field. RestClient.classify POSTs it as the
 * body to the classifier.
 */
package com.brivilio.cdc.rest.objects;

import java.io.Serializable;

public class ClassifyRequest <T> implements Serializable {
	private static final long serialVersionUID = -5356080677069843004L;
	T data = null;
	public ClassifyRequest() {
		
	}
	
	public ClassifyRequest(T data) {
		setData(data);
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "ClassifyRequest [data=" + data + "]";
	}

	
	
}

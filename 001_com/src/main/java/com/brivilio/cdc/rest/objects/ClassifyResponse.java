package com.brivilio.cdc.rest.objects;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * Generic wrapper of the classifier's reply, which carries its payload under the field name
 * "data". The reply is read through the raw class, so the payload is read as the classifier's
 * per-unit utilization reply.
 */
public class ClassifyResponse <T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Jackson always builds this payload as NetworkUnitDataObjectResponse, whatever T the caller
	 * names.
	 */
	@JsonDeserialize(as = NetworkUnitDataObjectResponse.class)
	T data = null;

	/**
	 * Jackson needs this no-argument constructor.
	 */
	public ClassifyResponse() {

	}

	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "ClassifyResponse [data=" + data + "]";
	}
}

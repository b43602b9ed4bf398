package com.brivilio.cdc.web.services.storage;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the file storage: the folder that uploaded files are kept in (property
 * storage.location).
 */
@ConfigurationProperties("storage")
public class StorageProperties {

	/**
	 * The default is relative, so it resolves against the folder the program runs in.
	 */
	private String location = "upload-dir";

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}

package com.brivilio.cdc.web.services.storage;

/**
 * A stored file asked for by name that is not there or cannot be read.
 */
public class StorageFileNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is unchecked, so storage methods throw it without declaring it.
	 */
	public StorageFileNotFoundException(String message) {
		super(message);
	}
}

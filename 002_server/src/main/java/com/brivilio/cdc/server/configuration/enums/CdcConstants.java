package com.brivilio.cdc.server.configuration.enums;

import java.io.File;

public class CdcConstants {
	private static String cdcHomePath = null;
	private static String cdcLogPath = null;
	
	/**
	 * @return the cdcHomePath
	 */
	public static String getCdcHomePath() {
		return cdcHomePath;
	}

	/**
	 * @param cdcDataPath the cdcHomePath to set
	 */
	public static void setCdcHomePath(String cdcDataPath) {
		// Stores the path with a trailing separator, so getCdcConfPath and getCdcRepositoryPath
		// can append a directory name directly; e.g. "/opt/cdc" becomes "/opt/cdc/".
		CdcConstants.cdcHomePath = cdcDataPath+File.separatorChar;
	}
	
	/**
	 * @return the cdcLogPath
	 */
	public static String getCdcLogPath() {
		return cdcLogPath;
	}

	/**
	 * @param cdcLogPath the cdcLogPath to set
	 */
	public static void setCdcLogPath(String cdcLogPath) {
		CdcConstants.cdcLogPath = cdcLogPath;
	}
	
	/**
	 * return cdcMapPath
	 * 
	 * @return
	 */
	public static String getCdcMapPath() {
		// Unlike the home path, the log path is stored as given, so it must already end with a
		// separator for "maps" to land inside it.
		return getCdcLogPath()+"maps"+File.separatorChar;
	}
	
	/**
	 * return cdcConfPath
	 * 
	 * @return
	 */
	public static String getCdcConfPath() {
		return getCdcHomePath()+"conf"+File.separatorChar;
	}
	
	/**
     * return cdcRepositoryPath
     * 
     * @return
     */
    public static String getCdcRepositoryPath() {
        return getCdcHomePath()+"repository"+File.separatorChar;
    }
}

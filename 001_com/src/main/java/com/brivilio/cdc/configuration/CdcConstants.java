/*
 * Keeps the home and log directories in static fields and builds the other paths from them: conf,
 * repository and site configuration under the home path, and maps under the log path.
 */
package com.brivilio.cdc.configuration;

import java.io.File;

/*
 * Constants  
 */
public class CdcConstants {

    public final static String VERSION = "15.3.10";

    private static String  cdcHomePath = "./";
    private static String  cdcLogPath = "log";

    public static String getCdcHomePath() {
        return cdcHomePath;
    }

    /*
     * Set the common part of all paths used by cdc
     */
    public static void setCdcHomePath(String cdcHomePath) {
        // Appends the platform separator, so on a '/' platform "/opt/x" becomes "/opt/x/" and the
        // conf path "/opt/x/conf/"; a value passed with a trailing separator ends up with two.
        CdcConstants.cdcHomePath = cdcHomePath + File.separatorChar; 

    }

    public static String getCdcLogPath() {
        return cdcLogPath;
    }

    /*
     * Set the log path 
     */
    public static void setCdcLogPath(String cdcLogPath) {
        // Unlike the home path, stored without a trailing separator; getCdcMapPath adds it.
        CdcConstants.cdcLogPath = cdcLogPath; 
    }


    public static String getCdcMapPath() {
        return getCdcLogPath() + File.separatorChar + "maps" + File.separatorChar;
    }

    public static String getCdcConfPath() {
        return getCdcHomePath() + "conf" + File.separatorChar;
    }

    public static String getCdcRepositoryPath() {
        return getCdcHomePath() + "repository" + File.separatorChar;
    }

    public static String getCdcPrivateConfigPath() {
        // Resolves to <home>conf/site/, using the platform separator.
        return getCdcConfPath() + "site" + File.separatorChar;
    }

}

/*
 * Declares version 30 and a fixed-size list that names it as the only supported version.
 */
package com.brivilio.cdc.server.ne.enums;

import java.util.Arrays;
import java.util.List;

public class FupDsVersions {
	public static List<Integer> supportedVersionList = Arrays.asList(FupDsVersions.VER_30); 
	
	public static final int VER_30 = 30;
	
}

/*
 * Saves and loads data as JSON files through Gson, using one shared instance. Each public method
 * joins a configured directory with a fixed file name, picks a Gson type token, and hands both to
 * a generic reader or writer. A missing file makes a read return null, and write failures are
 * logged rather than thrown.
 */
package com.brivilio.cdc.server.persistency;

import com.brivilio.cdc.server.configuration.enums.CdcConstants;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;
import com.brivilio.cdc.server.configuration.objects.QoeNetunitConfigFile;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.nms.infra.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonPersistencyManager implements IPersistencyManager {
	
	private static JsonPersistencyManager instance = new JsonPersistencyManager();
	
	private JsonPersistencyManager () {
	}

	public static JsonPersistencyManager getInstance () {
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	private  <K,D> Map<K, D> readFromJson(String fileName,Type mapType) {
		Gson gson = new Gson();

		BufferedReader bufReaded = null; 
		Map<K,D> dataMap= null;
		
		try {
			bufReaded = new BufferedReader(new FileReader(fileName));
		    dataMap = gson.fromJson(bufReaded, mapType);  

		} 
		catch (FileNotFoundException ex) {
			LogUtils.info(getClass(),"Data file not found: "+ fileName);
		}
		finally {
			if (bufReaded!=null) {
				try {
					bufReaded.close();
				}
				catch (IOException e) {}
			}
		}
		return (dataMap);
	}
	
	/**
	 * The object is turned into a string before the file is opened, and FileWriter then replaces
	 * any previous contents of the file.
	 */
	private void writhToJson(String fileName,Type ntyeToken,Object dataMap) {
		Gson gson = new Gson();
		
		String json = gson.toJson(dataMap,ntyeToken);  

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileName));

			out.write(json);
		} 
		catch (Exception ex) {
			LogUtils.warn(getClass(),"Failed to write Data Map to file: "+ fileName );
		}
		finally {
			try {
				if (out != null) {
					out.close();
				}
			} 
			catch (IOException ex) {
				LogUtils.warn(getClass(),"Failed to close Data Map file: "+ fileName );
			}
		}
	}

	public Map<Integer, NetworkUnitData> readNetworkUnitDataMap() {
		// The anonymous TypeToken subclass keeps the generic key and value types, so Gson yields
		// Integer keys and NetworkUnitData values instead of untyped maps.
		return readFromJson(CdcConstants.getCdcRepositoryPath() + DataType.CDC_NETWORK_UNITS_DATA, new TypeToken<Map<Integer, NetworkUnitData>>() { }.getType()) ;
	}

	public void writeNetworkUnitDataMap(Map<Integer, NetworkUnitData> dataMap) {
		writhToJson(CdcConstants.getCdcRepositoryPath() + DataType.CDC_NETWORK_UNITS_DATA, new TypeToken<Map<Integer, NetworkUnitData>>() { }.getType(),dataMap);
	}
	
	public void writeCdcConfigData(CdcConfigData cdcConfigData) {
		writhToJson(CdcConstants.getCdcRepositoryPath() + DataType.CDC_CONFIG_DATA, new TypeToken<CdcConfigData>() { }.getType(), cdcConfigData);
	}

	public void writeQoeNetunitConfigFile(QoeNetunitConfigFile qoeNetunitConfigFile) {
		// Unlike the other writers, this one writes under the log path instead of the repository
		// path.
		writhToJson(CdcConstants.getCdcLogPath() + DataType.CDC_NETUNIT_FILE, new TypeToken<QoeNetunitConfigFile>() { }.getType(), qoeNetunitConfigFile);
	}
}

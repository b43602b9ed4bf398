/*
 * A single shared instance stores rule engine data as JSON files through Gson. Write methods join
 * a CdcConstants directory to a DataType file name and serialize with an explicit TypeToken type,
 * so generic maps keep their key and value types. Reads deserialize back into a typed map or
 * object. Failures are logged, not thrown: a missing file yields null, and a failed write leaves
 * only a warning.
 */
package com.brivilio.cdc.server.persistency;

import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcLocalConfig;
import com.brivilio.cdc.configuration.object.QoeNetunitConfigFile;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.persistency.interfaces.IPersistencyManager;
import com.brivilio.cdc.utils.logging.LogUtils;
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

public class JsonPersistencyManager implements IPersistencyManager{
	
	@SuppressWarnings("unchecked")
	private Class<? extends JsonPersistencyManager> thisClass = (Class<? extends JsonPersistencyManager>) this.getClass();
	
	/**
	 * Created eagerly when the class loads; the private constructor prevents other instances.
	 */
	private static JsonPersistencyManager instance = new JsonPersistencyManager();
	
	private JsonPersistencyManager(){
		
	}
	
	public static JsonPersistencyManager getInstance(){
		return instance;
	}
	
	private <K,D> Map<K,D> readFromJson(String fileName, Type mapType){
		Gson gson = new Gson();
		BufferedReader bufReaded = null;
		Map<K,D> dataMap = null;
		try{
			bufReaded = new BufferedReader(new FileReader(fileName));
			dataMap = gson.fromJson(bufReaded, mapType);
		}catch(FileNotFoundException ex){
			LogUtils.warn(thisClass, "Data File not Found: " + fileName);
		}finally{
			if(bufReaded != null){
				// Close failures are ignored because the data has already been read.
				try {bufReaded.close();} catch (IOException e) {}
			}
		}
		
		return dataMap;
	}

	private <T> T readConfigFromJsonGeneric(String fileName, Type mapType){
		Gson gson = new Gson();
		BufferedReader bufReaded = null;
		T dataMap = null;
		try{
			bufReaded = new BufferedReader(new FileReader(fileName));
			dataMap = gson.fromJson(bufReaded, mapType);
		}catch(FileNotFoundException ex){
			LogUtils.warn(thisClass, "Data File not Found: " + fileName);
		}finally{
			if(bufReaded != null){
				try {bufReaded.close();} catch (IOException e) {}
			}
		}

		return dataMap;
	}

	
	private void writhToJson(String fileName, Type mapType, Object dataMap){
		Gson gson = new Gson();
		// Serialization runs before the file is opened, so a Gson failure throws before any
		// existing file is touched.
		String json = gson.toJson(dataMap,mapType);
		BufferedWriter out = null;
		try {
		       // FileWriter opens for overwrite, replacing any previous file content.
		       out = new BufferedWriter(new FileWriter(fileName));
		       out.write(json);
		   } catch (Exception ex) {
			   LogUtils.warn(thisClass, "Failed to write Data Map to file: " + fileName);
		   } finally {
		       try {
				if (out!=null) {out.close();}
		       } catch (IOException ex) {
		    	   LogUtils.warn(thisClass, "Failed to close Data Map file: " + fileName);
		       }
		   }
	}

	@Override
	public Map<Integer, NetworkUnitData> readNetworkUnitDataMap() {
		// Returns null when the map file does not exist.
		return readFromJson(CdcConstants.getCdcRepositoryPath() + DataType.RULE_ENGINE_NETWORK_UNITS_DATA,
				new TypeToken<Map<Integer,NetworkUnitData>>(){}.getType());
	}

	/**
	 * Unlike the other methods, fileName here is a full path supplied by the caller.
	 */
	public <T> T readCdcConfig(String fileName, Type mapType){
		return readConfigFromJsonGeneric(fileName,mapType);
	}

	@Override
	public void writeNetworkUnitDataMap(Map<Integer, NetworkUnitData> dataMap) {
		writhToJson(CdcConstants.getCdcRepositoryPath() + DataType.RULE_ENGINE_NETWORK_UNITS_DATA, new TypeToken<Map<Integer,NetworkUnitData>>(){}.getType(), dataMap);
	}

	public void writeCdcConfigData(CdcConfigData cdcConfigData){
		// Config data is written under the conf path, network units under the repository path, and
		// local config under the private config path.
		writhToJson(CdcConstants.getCdcConfPath() + DataType.RULE_ENGINE_CONFIG_DATA, new TypeToken<CdcConfigData>(){}.getType(), cdcConfigData);
	}

	public void writeQoeNetunitConfigFile(QoeNetunitConfigFile qoeNetunitConfigFile){
		writhToJson(CdcConstants.getCdcConfPath()+ DataType.RULE_ENGINE_NETUNIT_FILE,
				new TypeToken<QoeNetunitConfigFile>(){}.getType(), qoeNetunitConfigFile);
	}

	public void writeLocalConfigData(CdcLocalConfig cdcLocalConfig){
		writhToJson(CdcConstants.getCdcPrivateConfigPath() + DataType.RULE_ENGINE_SITE, new TypeToken<CdcLocalConfig>(){}.getType(), cdcLocalConfig);
	}

}

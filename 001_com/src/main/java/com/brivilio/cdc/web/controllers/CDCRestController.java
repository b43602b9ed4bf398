/*
 * REST endpoints for reading and replacing the rule engine configuration, answering
 * network-element queries, storing local settings, reporting network unit status and managing the
 * QoE rules catalog. Most handlers log the request and delegate to singletons such as
 * CdcServerManager, CdcConfiguration, JsonPersistencyManager and QoeRulesCatalog. Only the /rcaf
 * handler uses the injected rule engine service. Posting a configuration to an inactive server
 * first initialises it and applies the persisted configuration file, then applies the posted one.
 */
package com.brivilio.cdc.web.controllers;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.loader.cdcConfig.QoeRulesCatalog;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcLocalConfig;
import com.brivilio.cdc.configuration.object.CdcNetunitStatusReport;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.web.models.ActiveRuleNetworkElementsRequest;
import com.brivilio.cdc.web.models.ActiveRuleNetworkElementsResponse;
import com.brivilio.cdc.web.models.NetworkElement;
import com.brivilio.cdc.web.services.IRuleEngineService;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
public class CDCRestController
{

	/**
	 * Field injection happens after construction, so this field is still null while the
	 * constructor runs activate.
	 */
	@Autowired
	private IRuleEngineService ruleEngineService;

	public CDCRestController() {
		activate();
	}
	
	public void activate() {
		LogUtils.info(CDCRestController.class, "activating CDCRestController");
	}
	
	@GetMapping(value="/configuration")
	@ApiIgnore
	public CdcConfigData getConfigData() {
		
		LogUtils.info(CDCRestController.class, "getConfigData called");
		return CdcConfiguration.getCdcConfigData();
	}
	
	@PostMapping(value="/configuration")
	public ResponseEntity<HttpStatus> setConfigData(@RequestBody
													CdcConfigData cdcConfigData) {
		
		LogUtils.info(CDCRestController.class, cdcConfigData + "");
		HttpStatus httpStatus = HttpStatus.OK;

		// isInitNeeded has three outcomes: null for an inactive server without the required flag,
		// true for an inactive server that must be started, and false when the server is already
		// active.
		Boolean initNeeded = this.isInitNeeded(cdcConfigData);

		// Example: an inactive server with getQualaTroEnabled false gives null, so the reply is
		// 400 and nothing is applied.
		if (initNeeded == null) {
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		} else if (initNeeded) {
			// If init returns false, the handler replies 200 without applying either
			// configuration.
			if (!CdcServerManager.getInstance().init()) {
				return new ResponseEntity<>(HttpStatus.OK);
			} else {
				CdcConfigData defualtConfig = (CdcConfigData) JsonPersistencyManager.getInstance().
						readCdcConfig((CdcConstants.getCdcConfPath() + "rule_engine_configuration.conf"),
						new TypeToken<CdcConfigData>() {}.getType());
				// The persisted file is a whole configuration: its parts are taken as at start-up.
				defualtConfig.setClearSeeServiceInfoFlag(true);
				defualtConfig.setNeTargetInfoListFlag(true);
				defualtConfig.setCongestionConfigFlag(true);
				// The persisted configuration is applied first, so the posted configuration
				// applied next overrides it.
				CdcServerManager.getInstance().updateConfigration(defualtConfig);
			}
		}

		// Reached when the server was already active or after a successful init; in both cases the
		// posted data is the last update applied.
		CdcServerManager.getInstance().updateConfigration(cdcConfigData);
		return new ResponseEntity<>(httpStatus);
	}
	
	@PostMapping(value="/rcaf")
	@ResponseBody
	public ActiveRuleNetworkElementsResponse getNetworkElementsWithActiveRules(@RequestBody ActiveRuleNetworkElementsRequest request) {
		LogUtils.info(CDCRestController.class, request + "");
		// A null or empty list yields an empty response object, not an error.
		List<NetworkElement> netElements2Ret = ruleEngineService.getNetworkElementsWithActiveRules();
		
		if(netElements2Ret == null || netElements2Ret.isEmpty()) {
			LogUtils.info(CDCRestController.class, "data is null or empty: there are no elements with activated rules");
			return new ActiveRuleNetworkElementsResponse();
		}
		
		// Echoes the caller's transaction id and origin node, and stamps the reply with the
		// current time in ISO-8601 UTC form from Instant.toString.
		return new ActiveRuleNetworkElementsResponse(netElements2Ret, 
				request.getTransactionId(), request.getOriginNode(), Instant.now().toString());
	}
	
	@PostMapping(value="/localConfig")
	public ResponseEntity<CdcLocalConfig> setSiteName(@RequestBody CdcLocalConfig cdcLocalConfig) {
		LogUtils.info(CDCRestController.class, cdcLocalConfig.toString() + "");
		HttpStatus httpStatus= HttpStatus.OK;
		
		// Persists the posted local settings and echoes the same object back with 200.
		JsonPersistencyManager.getInstance().writeLocalConfigData(cdcLocalConfig);
		
		return new ResponseEntity<>(cdcLocalConfig, httpStatus);
	}

	@GetMapping(value="/netUnitsStatusReport")
	public Collection<CdcNetunitStatusReport> getNetUnitsReport(@RequestParam(value = "networkUnitNameList", required = false) Collection<String> networkUnitNameList,
																@RequestParam(value = "inboundStatus", required = false) NetunitStatusTypes inboundStatus,
																@RequestParam(value = "outboundStatus", required = false) NetunitStatusTypes outboundStatus) {
		LogUtils.info(CDCRestController.class, networkUnitNameList + " " + inboundStatus + " " + outboundStatus );
		// Each filter is optional and is null when its query parameter is omitted; the server
		// manager decides how a null filter is treated.
		return CdcServerManager.getInstance().createNetunitStatusReport(networkUnitNameList, inboundStatus, outboundStatus);
	}

	@PostMapping(value="/qoeRulesCatalog")
	public ResponseEntity<?> setQoECatalog(@RequestBody HashMap<String, Integer> qoeRules) {
		LogUtils.info(CDCRestController.class, qoeRules + "");
		OutputStream os = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(QoeRulesCatalog.class);
			Marshaller marshaller  = jaxbContext.createMarshaller();

			// The in-memory catalog is replaced before the file is opened, so if the write fails
			// the posted map stays in memory while the reply is 400.
			QoeRulesCatalog.getInstance().setQoeRulesCatalog(qoeRules);

			os = new FileOutputStream(CdcServerManager.ruleEngineRuleCatalogFilePath);
			marshaller.marshal(QoeRulesCatalog.getInstance(), os);
			return new ResponseEntity<>(HttpStatus.OK);

		} catch (JAXBException | FileNotFoundException e) {
			LogUtils.warn(getClass(), "Reading QoE Protector Config File Failed.", e);
		}

		finally {
			// The stream is closed on both the success and the failure path; a close failure is
			// only logged and does not change the reply already chosen.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogUtils.error(getClass(), "Error ", e);
				}
			}
		}
		return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
	}

	@GetMapping(value="/qoeRulesCatalog")
	@ApiIgnore
	public HashMap<String, Integer> getQoECatalog() {
		// No catalog is loaded until one is posted or read with the drools flag on.
		Map<String, Integer> qoeRules = QoeRulesCatalog.getInstance().getQoeRulesCatalog();
		// A fresh HashMap is returned, so callers never hold the singleton's map, and a missing
		// catalog becomes an empty map.
		return qoeRules == null ? new HashMap<>() : new HashMap<>(qoeRules);
	}

	@ApiIgnore
	private Boolean isInitNeeded(CdcConfigData cdcConfigData) {

		// Only an inactive server can need initialisation; for it, the posted getQualaTroEnabled
		// flag decides between rejecting the request and initialising.
		if (!CdcServerManager.getInstance().isCdcActive()) {
			if (!cdcConfigData.getQualaTroEnabled()) {
				LogUtils.error(CDCRestController.class, "Basic cdc configuration is missing");
				LogUtils.error(CDCRestController.class, "Failed to update configuration");
				return null;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}

}

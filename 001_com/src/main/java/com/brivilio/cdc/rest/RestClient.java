/*
 * Sends HTTP requests to a real-time data server and to a classifier endpoint, and returns bodies
 * as strings or as a classification response. The instance methods share one request factory,
 * built in the constructor with TLS and a single-connection manager. The static classify path
 * builds a fresh factory and a RestTemplate whose only converter is Jackson. Each call appends a
 * versioned or configured endpoint path to the caller's base URI.
 */
package com.brivilio.cdc.rest;

import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.rest.objects.ClassifyRequest;
import com.brivilio.cdc.rest.objects.ClassifyResponse;
import com.brivilio.cdc.rest.objects.NetworkUnitDataObject;
import com.brivilio.cdc.rest.objects.NetworkUnitDataObjectResponse;
import com.brivilio.cdc.rest.objects.RtDataRequestBuilder;
import com.brivilio.cdc.rest.objects.RtDataRequestObject;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestClient {
	private Class<? extends RestClient> thisClass = this.getClass();
	/**
	 * Set by the constructor. It stays null if building the TLS context throws, unless
	 * setRequestFactory is called.
	 */
	private HttpComponentsClientHttpRequestFactory requestFactory;
	
	/**
	 * Milliseconds, used alike for the connection-request, connect and read timeouts.
	 */
	private static final int REST_CLIENT_TIMEOUT = 10000;
	
	/**
	 * Constructor
	 */
	public RestClient() {
	
		try {
			// A null trust store makes the builder fall back to the JVM's default trusted
			// certificates.
			SSLContext sslContext = SSLContexts.custom()
			        .loadTrustMaterial((KeyStore) null, null)
			        .build();
			
			SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);
			// Maps URI schemes to socket factories so the manager can open both https and plain
			// http connections.
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("https", sslsf).register("http", new PlainConnectionSocketFactory()).build();
			
			// This manager holds a single connection, which is reused between sequential requests.
			BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
			CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(connectionManager).build();
			requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
			requestFactory.setConnectionRequestTimeout(REST_CLIENT_TIMEOUT);
			requestFactory.setConnectTimeout(REST_CLIENT_TIMEOUT);
	        requestFactory.setReadTimeout(REST_CLIENT_TIMEOUT);
		} catch(KeyManagementException|NoSuchAlgorithmException|KeyStoreException e) {
			// Only in case failed to create trusted SSL conncetion 
			LogUtils.error(thisClass, "Failed to Create HTTP Request Factory Supporting SSL. ", e);
		}
			
	}
	
	
    
    /**
     * Get real-time data from rest server.
     * @param restUri base uri of the rest server
     * @param ver api version
     */
	public String getServerRtData(final String restUri,final int ver) {	
    	// For ver 2 this yields /cdc/v2/analyze.
    	String endPointStr = new StringBuilder().append("/cdc/v").append(String.valueOf(ver)).append("/").append("analyze").toString();
    	// Each call creates a new RestTemplate, but all of them share this instance's factory and
    	// its one connection.
    	final RestTemplate restTemplate = new RestTemplate(getRequestFactory());
    	final ResponseEntity<String> response = restTemplate.exchange(getUri(restUri, endPointStr),HttpMethod.GET,new HttpEntity<>(String.class),String.class);
    	return response.getBody();		   	
    }
	/**
	 * 
	 * @param restUri
	 * @param version
	 * @param netUnitLlist  list of line instance keys
	 */
	public String getServerRtByEnforcer(final String restUri,final int version,final List<String> netUnitLlist) {
		// Leaves the period end and the enforcer ids null in the request object.
		return getServerRtByEnforcer(restUri, version, netUnitLlist, null, null);
	}
	
	
	
	/**
	 * Get real-time data from rest server by enforcer.
	 * @param restUri base uri of the rest server
	 * @param version api version
	 * @param lineInstanceKeys
	 * @param periodEndKey
	 * @param sgList enforcer ids
	 */
	public String getServerRtByEnforcer(final String restUri,final int version,final List<String> lineInstanceKeys,final ZonedDateTime periodEndKey,final List<String> sgList) {	
    	// For version 3 this yields /cdc/v3/analyze-by-enforcer.
    	final String endPointStr = "/cdc/v"+String.valueOf(version)+"/analyze-by-enforcer";    	
    	final RtDataRequestObject requestObj = new RtDataRequestBuilder().setLineInstanceKeys(lineInstanceKeys).setPeriodEndKey(periodEndKey).setEnforcerIds(sgList).build();
    	// The template's default converters turn this object into the POST body, with the JSON
    	// field names taken from its getters.
    	final HttpEntity<RtDataRequestObject> entity = new HttpEntity<>(requestObj);
    	
    	final RestTemplate restTemplate = new RestTemplate(getRequestFactory());
    	return restTemplate.exchange(getUri(restUri, endPointStr),HttpMethod.POST,entity,String.class).getBody();	   	
    }
	
	private static String getUri(final String restUri,final String endPointUri) {
		// This is plain concatenation, so a base ending in a slash gives a doubled slash. A null
		// base gives a null URI.
		return (restUri == null)? null : new StringBuilder(restUri).append(endPointUri).toString();
	}
	
	/**
	 * Replaces every default converter with one Jackson converter that accepts JSON, form, HTML,
	 * plain text and octet-stream types, so responses labelled with any of these are parsed as
	 * JSON.
	 */
	private static void updateConverters(RestTemplate rt) {
		final List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
		
		final MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
		final List<MediaType> mediaTypes = new ArrayList<>();
		mediaTypes.add(MediaType.APPLICATION_JSON);
		mediaTypes.add(MediaType.APPLICATION_FORM_URLENCODED);
		mediaTypes.add(MediaType.APPLICATION_JSON_UTF8);
		mediaTypes.add(MediaType.TEXT_HTML);
		mediaTypes.add(MediaType.TEXT_PLAIN);
		mediaTypes.add(MediaType.APPLICATION_OCTET_STREAM);
		
		converter.setSupportedMediaTypes(mediaTypes);
		messageConverters.add(converter);
		rt.setMessageConverters(messageConverters);
		
		
	}
	
	/**
	 * Reads the endpoint path from the rule engine config on each call and POSTs the request as
	 * JSON. The response is read with the raw ClassifyResponse class, so its generic type argument
	 * is not checked at run time.
	 */
	public static <T> ClassifyResponse<NetworkUnitDataObjectResponse> classify(final String restUri,final ClassifyRequest<T> request) {
		final String endPointStr = RuleEngineConfigFile.getInstance().getClassifierEndPoint();
		final ClassifyResponse<NetworkUnitDataObjectResponse> response = getRestTemplateUpdatedByConverts().postForObject(getUri(restUri, endPointStr), request, ClassifyResponse.class);
		return response;
	}
	
	
	private static RestTemplate getRestTemplateUpdatedByConverts() {
		// Uses a default HttpComponents factory rather than the instance's TLS one, with the same
		// 10 second timeouts.
		final RestTemplate restTemplate = new RestTemplate(getClientHttpRequestFactory());
		updateConverters(restTemplate);
		return restTemplate;
	}
	
	
	/**
	 * Makes one request per data object, in input order; an empty list gives an empty list.
	 */
	public static List<ClassifyRequest<NetworkUnitDataObject>> createClassifyRequests(List<NetworkUnitDataObject> netUnitDataObjectList) {
		final List<ClassifyRequest<NetworkUnitDataObject>> classifyRequestList = new ArrayList<>();
		netUnitDataObjectList.stream().forEach(netUnitDataObject -> {
			classifyRequestList.add(new ClassifyRequest<NetworkUnitDataObject>(netUnitDataObject));
		});
		
		return classifyRequestList;
	}
	

	public void setRequestFactory(HttpComponentsClientHttpRequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}
	
	public HttpComponentsClientHttpRequestFactory getRequestFactory() {
		return requestFactory;
	}
	
	/**
	 * The factory's own default HTTP client is used, and only the timeouts are set here.
	 */
	private static ClientHttpRequestFactory getClientHttpRequestFactory() 
    {
        final HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        clientHttpRequestFactory.setConnectTimeout(REST_CLIENT_TIMEOUT);
        clientHttpRequestFactory.setConnectionRequestTimeout(REST_CLIENT_TIMEOUT);
        clientHttpRequestFactory.setReadTimeout(REST_CLIENT_TIMEOUT);
        return clientHttpRequestFactory;
    }
}

/*
 * Holds the settings read once when the SDK starts: the authorization value and extra headers that
 * go into every request's default headers, the default host and config URL used to rewrite
 * relative URLs, and the worker count of the main request queue.
 */
package com.server;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
	private String authorization;
	private String defaultAp;
	private String configUrl;
	/**
	 * Passed as the thread count of the main request queue; the config queue always uses one
	 * thread whatever this is.
	 */
	private int workThreadNum = 2;//处理网络请求线程数量
	private Map<String,String> header;
	
	
	public Configuration() {}
	
	public static boolean DEBUG = false;

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public String getDefaultAp() {
		return defaultAp;
	}

	public void setDefaultAp(String defaultAp) {
		this.defaultAp = defaultAp;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public void setWorkThreadNum(int number){
		this.workThreadNum = number;
	}
	public int getWorkThreadNum(){
		return workThreadNum;
	}
	
	/**
	 * The map is created on the first add, so getDefaultHeaders returns null until then, and the
	 * SDK checks for that null.
	 */
	public void addDefaultHeader(String key,String value){
		if(header == null)
			header = new HashMap<String, String>();
		header.put(key, value);
	}
	public Map<String,String> getDefaultHeaders(){
		return header;
	}
}

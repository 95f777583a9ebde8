/*
 * Holds process-wide configuration in static fields that startup code assigns, and builds API base
 * URLs from the server and service passed to setServer. getV3Server, getV4Server and getV5Server
 * put a scheme chosen by isDevVersion in front of the stored values. They throw until setServer
 * has run, and again after reset. Helpers build article links from APP_HOST and test URLs against
 * IMAGE_CDNS.
 */
package com.torberel.news360app.settings;

import java.net.MalformedURLException;
import java.net.URL;

public final class GlobalDefs {
	public static boolean isDevVersion;
	
	public static Market MARKET = Market.AndroidMarket;
	
	public static final long DEFAULT_EDITION_ID = 0;
	
	public static String GCM_SENDER_ID;
	
	public static String FEEDBACK_MAIL;
	
	public static String USER_AGENT;
	public static String sessionUUID;
	
	public static String APP_NAME;
	public static String APP_HOST;
	public static String APP_WEBSITE;
	public static String APP_SHARING_URL; 
	
	public static String ABOUT_URL;
	public static String USER_RULES_URL;
	public static String FAQ_URL;
	public static String TERMS_OF_USE_URL;
	public static String PRIVACY_POLICY_URL;
	
	public static String[] IMAGE_CDNS;
	
	public static final String  YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
	
	private static String SERVER;
	private static String SERVICE;
	private static String SERVER_SERVICE;
	
	private static String getServer() {
		if (SERVER == null || SERVER.length() == 0) {
			throw new RuntimeException("Server is not specified");
		}
		return SERVER;
	}
	
	/**
	 * Removes every slash from service, so "/news/" becomes "news"; with server "host" this gives
	 * SERVER_SERVICE "host/v3/news". service must not be null.
	 */
	public static void setServer(String server, String service) {
		service = service.replace("/", "");
		SERVER = server;
		SERVICE = service;
		SERVER_SERVICE = server + "/v3/" + service;
	}

	/**
	 * After this, every getV*Server call throws until setServer is called again.
	 */
	public static void reset(){
		SERVER = null;
		SERVICE = null;
		SERVER_SERVICE = null;
	}

	private static String getService() {
		return SERVICE;
	}
	
	private static String getServerService() {
		if (SERVER_SERVICE == null || SERVER_SERVICE.length() == 0) {
			throw new RuntimeException("Server is not specified");
		}
		return SERVER_SERVICE;
	}
	
	/**
	 * Dev builds use http, all others https.
	 */
	private static String getApiScheme() {
		return isDevVersion ? "http://" : "https://";
	}

	public static String getV3Server() {
		return getApiScheme() + getServerService();
	}
	
	public static String getV4Server() {
		return getApiScheme() + getServer();
	}

	public static String getV5Server() {
		return getV4Server();
	}
	
	/**
	 * With articleId 42 the path is "/article/42". A MalformedURLException leaves the result null,
	 * so callers must handle null.
	 */
	public static java.net.URL getArticleUrl(long articleId){
		java.net.URL url = null;
		try {
			url = new java.net.URL("https", GlobalDefs.APP_HOST, "/article/" + Long.toString(articleId));
		} catch (MalformedURLException e) {
			// skip, url is null
		}
		return url;
	}
	
	/**
	 * Matches by substring, so a URL that contains a CDN entry anywhere counts. IMAGE_CDNS must be
	 * assigned first because the loop reads it directly.
	 */
	public static boolean isImageCDN(String url){
		boolean isCdn = false;
		for (String cdn : IMAGE_CDNS) {
			if (url.contains(cdn)) {
				isCdn = true;
				break;
			}
		}
		return isCdn;
	}
	
	public static enum Market {
		AndroidMarket,
		AmazonAppStore,
		NookAppStore,
		SamsungApps
	}
}

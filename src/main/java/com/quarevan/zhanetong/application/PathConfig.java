/*
 * Holds constant base addresses that other classes join with paths to form request and image URLs,
 * plus one settable static string shared by the whole process.
 */
package com.quarevan.zhanetong.application;

public class PathConfig {
	

	public static final String HTTPURL = "http://portal.example/";
	public static final String NETURL = "http://www.site.example/?m=app";
	public static final String CASEURL  = "http://www.site.example/?m=app&c=dakaxiu&a=dk_content&id=";
	public static final String TESTURL = "http://portal.example";
	public static final String SERVER_PACE = "http://203.0.113.10/";
	public static final String SERVER_URL = "http://203.0.113.10/webSer/TicketOLWS.asmx";

	public static String CITY_SPELL;
}

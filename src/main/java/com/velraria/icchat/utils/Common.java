package com.velraria.icchat.utils;

public class Common {
	// base address of the chat server, ending in "/"; by default the stand-in on this machine
	public static String server = "http://localhost:8080/";
	public static String admob_code = "ca-app-pub-icchat-banner";
}

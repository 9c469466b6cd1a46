package com.cloud.utils;

/** The web application's UIGlobalConfig: a plain stand-in with only the members this engine uses. */
public class UIGlobalConfig
{
	public static int language=0;
	public static int linePoints=300;
	public static int changePoints=1000;
}

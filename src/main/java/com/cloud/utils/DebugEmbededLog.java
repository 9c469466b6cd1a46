package com.cloud.utils;

/** The web application's DebugEmbededLog: a plain stand-in with only the members this engine uses. */
public class DebugEmbededLog
{
	public boolean isError;
	public String log;
}

package com.cloud.analysis.entity;

/** The web application's URLDetailEntity: a plain stand-in with only the members this engine uses. */
public class URLDetailEntity
{
	public int number;
	public long totalTime;
	public int totalBytes;
}

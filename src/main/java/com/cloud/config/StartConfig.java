package com.cloud.config;

/** The web application's StartConfig: a plain stand-in with only the members this engine uses. */
public class StartConfig
{
	private int startIndex;
	private String sleepTime;
	private String startTime;

	public int getStartIndex()
	{
		return startIndex;
	}

	public void setStartIndex(int startIndex)
	{
		this.startIndex=startIndex;
	}

	public String getSleepTime()
	{
		return sleepTime;
	}

	public void setSleepTime(String sleepTime)
	{
		this.sleepTime=sleepTime;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime=startTime;
	}
}

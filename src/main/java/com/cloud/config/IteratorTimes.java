package com.cloud.config;

/** The web application's IteratorTimes: a plain stand-in with only the members this engine uses. */
public class IteratorTimes
{
	private int onlineIndex;
	private String loopTimes;

	public int getOnlineIndex()
	{
		return onlineIndex;
	}

	public void setOnlineIndex(int onlineIndex)
	{
		this.onlineIndex=onlineIndex;
	}

	public String getLoopTimes()
	{
		return loopTimes;
	}

	public void setLoopTimes(String loopTimes)
	{
		this.loopTimes=loopTimes;
	}
}

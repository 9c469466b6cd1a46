package com.cloud.analysis.entity;

/** The web application's AnalysisQueryConfig: a plain stand-in with only the members this engine uses. */
public class AnalysisQueryConfig
{
	private String agent;
	private int startTime;
	private int endTime;
	private int largerThan;
	private int smallerThan;
	private int requestStart;
	private int requestEnd;
	private int success;
	private String failedReceive;
	private int faileType;

	public String getAgent()
	{
		return agent;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public int getEndTime()
	{
		return endTime;
	}

	public int getLargerThan()
	{
		return largerThan;
	}

	public int getSmallerThan()
	{
		return smallerThan;
	}

	public int getRequestStart()
	{
		return requestStart;
	}

	public int getRequestEnd()
	{
		return requestEnd;
	}

	public int getSuccess()
	{
		return success;
	}

	public String getFailedReceive()
	{
		return failedReceive;
	}

	public int getFaileType()
	{
		return faileType;
	}
}

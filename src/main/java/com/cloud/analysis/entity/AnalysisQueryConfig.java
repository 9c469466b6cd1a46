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

	public void setAgent(String agent)
	{
		this.agent=agent;
	}

	public void setStartTime(int startTime)
	{
		this.startTime=startTime;
	}

	public void setEndTime(int endTime)
	{
		this.endTime=endTime;
	}

	public void setLargerThan(int largerThan)
	{
		this.largerThan=largerThan;
	}

	public void setSmallerThan(int smallerThan)
	{
		this.smallerThan=smallerThan;
	}

	public void setRequestStart(int requestStart)
	{
		this.requestStart=requestStart;
	}

	public void setRequestEnd(int requestEnd)
	{
		this.requestEnd=requestEnd;
	}

	public void setSuccess(int success)
	{
		this.success=success;
	}

	public void setFailedReceive(String failedReceive)
	{
		this.failedReceive=failedReceive;
	}

	public void setFaileType(int faileType)
	{
		this.faileType=faileType;
	}
}

package com.cloud.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The web application's LoadResult: a plain stand-in with only the members this engine uses. */
public class LoadResult
{
	private int errorType;
	private String errorDetail;
	private boolean result;
	private final List<LoadAgentConfig> failedAgents=new CopyOnWriteArrayList<LoadAgentConfig>();

	public int getErrorType()
	{
		return errorType;
	}

	public String getErrorDetail()
	{
		return errorDetail;
	}

	public boolean isResult()
	{
		return result;
	}

	public void setResult(boolean result)
	{
		this.result=result;
	}

	public List<LoadAgentConfig> getFailedAgents()
	{
		return failedAgents;
	}

	public void setErrorType(int errorType,String errorDetail)
	{
		this.errorType=errorType;
		this.errorDetail=errorDetail;
	}

	public void addFail(LoadAgentConfig agent)
	{
		failedAgents.add(agent);
	}
}

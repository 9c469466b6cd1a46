package com.cloud.analysis.entity;

import java.util.List;

/** The web application's UserInfoErrorSummary: a plain stand-in with only the members this engine uses. */
public class UserInfoErrorSummary
{
	private String name;
	private String task;
	private long total;
	private int urls;
	private List<String[]> agent;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getTask()
	{
		return task;
	}

	public void setTask(String task)
	{
		this.task=task;
	}

	public long getTotal()
	{
		return total;
	}

	public void setTotal(long total)
	{
		this.total=total;
	}

	public int getUrls()
	{
		return urls;
	}

	public void setUrls(int urls)
	{
		this.urls=urls;
	}

	public List<String[]> getAgent()
	{
		return agent;
	}

	public void setAgent(List<String[]> agent)
	{
		this.agent=agent;
	}
}

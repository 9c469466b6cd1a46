package com.cloud.config;

/** The web application's UserInfo: a plain stand-in with only the members this engine uses. */
public class UserInfo
{
	private String name;
	private int taskNum;

	public String getName()
	{
		return name;
	}

	public int getTaskNum()
	{
		return taskNum;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public void setTaskNum(int taskNum)
	{
		this.taskNum=taskNum;
	}
}

package com.cloud.pojo;

/** The web application's RunningEntity: a plain stand-in with only the members this engine uses. */
public class RunningEntity
{
	private String name;
	private String seconds;
	private String start;

	public String getName()
	{
		return name;
	}

	public String getSeconds()
	{
		return seconds;
	}

	public String getStart()
	{
		return start;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public void setSeconds(String seconds)
	{
		this.seconds=seconds;
	}

	public void setStart(String start)
	{
		this.start=start;
	}
}

package com.cloud.analysis.entity;

/** The web application's UserAnalysisEntity: a plain stand-in with only the members this engine uses. */
public class UserAnalysisEntity
{
	private int row;
	private int start;
	private long user;
	private String agent;
	private int success;
	private int time;
	private int diff;
	private int urls;
	private String failed;
	private int len;
	private long file;

	public int getRow()
	{
		return row;
	}

	public void setRow(int row)
	{
		this.row=row;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start=start;
	}

	public long getUser()
	{
		return user;
	}

	public void setUser(long user)
	{
		this.user=user;
	}

	public String getAgent()
	{
		return agent;
	}

	public void setAgent(String agent)
	{
		this.agent=agent;
	}

	public int getSuccess()
	{
		return success;
	}

	public void setSuccess(int success)
	{
		this.success=success;
	}

	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time=time;
	}

	public int getDiff()
	{
		return diff;
	}

	public void setDiff(int diff)
	{
		this.diff=diff;
	}

	public int getUrls()
	{
		return urls;
	}

	public void setUrls(int urls)
	{
		this.urls=urls;
	}

	public String getFailed()
	{
		return failed;
	}

	public void setFailed(String failed)
	{
		this.failed=failed;
	}

	public int getLen()
	{
		return len;
	}

	public void setLen(int len)
	{
		this.len=len;
	}

	public long getFile()
	{
		return file;
	}

	public void setFile(long file)
	{
		this.file=file;
	}
}

package com.cloud.pojo;

/** The web application's UserLog: a plain stand-in with only the members this engine uses. */
public class UserLog
{
	private String user;
	private int action;
	private int errorType;

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user=user;
	}

	public int getAction()
	{
		return action;
	}

	public void setAction(int action)
	{
		this.action=action;
	}

	public int getErrorType()
	{
		return errorType;
	}

	public void setErrorType(int errorType)
	{
		this.errorType=errorType;
	}
}

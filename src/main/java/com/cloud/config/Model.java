package com.cloud.config;

/** The web application's Model: a plain stand-in with only the members this engine uses. */
public class Model
{
	private int isCaps;
	private int modelType;
	private String totalUsers;
	private String caps;
	private String limit;
	private String keepTime;
	private String step;
	private int chooseType;

	public int getIsCaps()
	{
		return isCaps;
	}

	public void setIsCaps(int isCaps)
	{
		this.isCaps=isCaps;
	}

	public int getModelType()
	{
		return modelType;
	}

	public void setModelType(int modelType)
	{
		this.modelType=modelType;
	}

	public String getTotalUsers()
	{
		return totalUsers;
	}

	public void setTotalUsers(String totalUsers)
	{
		this.totalUsers=totalUsers;
	}

	public String getCaps()
	{
		return caps;
	}

	public void setCaps(String caps)
	{
		this.caps=caps;
	}

	public String getLimit()
	{
		return limit;
	}

	public void setLimit(String limit)
	{
		this.limit=limit;
	}

	public String getKeepTime()
	{
		return keepTime;
	}

	public void setKeepTime(String keepTime)
	{
		this.keepTime=keepTime;
	}

	public String getStep()
	{
		return step;
	}

	public void setStep(String step)
	{
		this.step=step;
	}

	public int getChooseType()
	{
		return chooseType;
	}

	public void setChooseType(int chooseType)
	{
		this.chooseType=chooseType;
	}
}

package com.cloud.config;

import java.util.ArrayList;
import java.util.List;

/** The web application's TestcaseTasks: a plain stand-in with only the members this engine uses. */
public class TestcaseTasks
{
	private String a;
	private List<TestcaseTask> testcaseTasks=new ArrayList<TestcaseTask>();
	private int saveMode;
	private int webDetail;
	private int logLevel;

	public String getA()
	{
		return a;
	}

	public void setA(String a)
	{
		this.a=a;
	}

	public List<TestcaseTask> getTestcaseTasks()
	{
		return testcaseTasks;
	}

	public void setTestcaseTasks(List<TestcaseTask> testcaseTasks)
	{
		this.testcaseTasks=testcaseTasks;
	}

	public int getSaveMode()
	{
		return saveMode;
	}

	public void setSaveMode(int saveMode)
	{
		this.saveMode=saveMode;
	}

	public int getWebDetail()
	{
		return webDetail;
	}

	public void setWebDetail(int webDetail)
	{
		this.webDetail=webDetail;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public void setLogLevel(int logLevel)
	{
		this.logLevel=logLevel;
	}
}

package com.cloud.analysis.entity;

import java.util.List;

/** The web application's UserInfoSummary: a plain stand-in with only the members this engine uses. */
public class UserInfoSummary
{
	private List<?> successTask;
	private List<?> failedTask;
	private List<UserInfoErrorSummary> error;
	private List<UserInfoOver5Summary> over5;
	private List<UserInfoURLSummary> url;
	private List<UserInfoURLSummary> urlFailed;

	public List<?> getSuccessTask()
	{
		return successTask;
	}

	public void setSuccessTask(List<?> successTask)
	{
		this.successTask=successTask;
	}

	public List<?> getFailedTask()
	{
		return failedTask;
	}

	public void setFailedTask(List<?> failedTask)
	{
		this.failedTask=failedTask;
	}

	public List<UserInfoErrorSummary> getError()
	{
		return error;
	}

	public void setError(List<UserInfoErrorSummary> error)
	{
		this.error=error;
	}

	public List<UserInfoOver5Summary> getOver5()
	{
		return over5;
	}

	public void setOver5(List<UserInfoOver5Summary> over5)
	{
		this.over5=over5;
	}

	public List<UserInfoURLSummary> getUrl()
	{
		return url;
	}

	public void setUrl(List<UserInfoURLSummary> url)
	{
		this.url=url;
	}

	public List<UserInfoURLSummary> getUrlFailed()
	{
		return urlFailed;
	}

	public void setUrlFailed(List<UserInfoURLSummary> urlFailed)
	{
		this.urlFailed=urlFailed;
	}
}

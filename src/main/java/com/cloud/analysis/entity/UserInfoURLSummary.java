package com.cloud.analysis.entity;

import java.util.Map;

/** The web application's UserInfoURLSummary: a plain stand-in with only the members this engine uses. */
public class UserInfoURLSummary
{
	private String name;
	private String task;
	private long total;
	private int type;
	private String host;
	private String belong;
	private int httpType;
	private String method;
	private String rCode;
	private int rTime;
	private int rBytes;
	private long success;
	private long failed;
	private long ave;
	private int max;
	private int min;
	private long aveBytes;
	private int[] percent;
	private long dnsTime;
	private long first;
	private long left;
	private long tcp;
	private Map<String,Integer> failedType;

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

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type=type;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host=host;
	}

	public String getBelong()
	{
		return belong;
	}

	public void setBelong(String belong)
	{
		this.belong=belong;
	}

	public int getHttpType()
	{
		return httpType;
	}

	public void setHttpType(int httpType)
	{
		this.httpType=httpType;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method=method;
	}

	public String getrCode()
	{
		return rCode;
	}

	public void setrCode(String rCode)
	{
		this.rCode=rCode;
	}

	public int getrTime()
	{
		return rTime;
	}

	public void setrTime(int rTime)
	{
		this.rTime=rTime;
	}

	public int getrBytes()
	{
		return rBytes;
	}

	public void setrBytes(int rBytes)
	{
		this.rBytes=rBytes;
	}

	public long getSuccess()
	{
		return success;
	}

	public void setSuccess(long success)
	{
		this.success=success;
	}

	public long getFailed()
	{
		return failed;
	}

	public void setFailed(long failed)
	{
		this.failed=failed;
	}

	public long getAve()
	{
		return ave;
	}

	public void setAve(long ave)
	{
		this.ave=ave;
	}

	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		this.max=max;
	}

	public int getMin()
	{
		return min;
	}

	public void setMin(int min)
	{
		this.min=min;
	}

	public long getAveBytes()
	{
		return aveBytes;
	}

	public void setAveBytes(long aveBytes)
	{
		this.aveBytes=aveBytes;
	}

	public int[] getPercent()
	{
		return percent;
	}

	public void setPercent(int[] percent)
	{
		this.percent=percent;
	}

	public long getDnsTime()
	{
		return dnsTime;
	}

	public void setDnsTime(long dnsTime)
	{
		this.dnsTime=dnsTime;
	}

	public long getFirst()
	{
		return first;
	}

	public void setFirst(long first)
	{
		this.first=first;
	}

	public long getLeft()
	{
		return left;
	}

	public void setLeft(long left)
	{
		this.left=left;
	}

	public long getTcp()
	{
		return tcp;
	}

	public void setTcp(long tcp)
	{
		this.tcp=tcp;
	}

	public Map<String,Integer> getFailedType()
	{
		return failedType;
	}

	public void setFailedType(Map<String,Integer> failedType)
	{
		this.failedType=failedType;
	}
}

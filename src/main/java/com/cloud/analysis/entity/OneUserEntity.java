package com.cloud.analysis.entity;

/** The web application's OneUserEntity: a plain stand-in with only the members this engine uses. */
public class OneUserEntity
{
	private String name;
	private String method;
	private String des;
	private String response;
	private String recordC;
	private int dns;
	private int tcp;
	private int nTCP;
	private int first;
	private int left;
	private int diff;
	private int recordT;
	private int recordB;
	private int bytes;
	private String host;
	private String belong;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method=method;
	}

	public String getDes()
	{
		return des;
	}

	public void setDes(String des)
	{
		this.des=des;
	}

	public String getResponse()
	{
		return response;
	}

	public void setResponse(String response)
	{
		this.response=response;
	}

	public String getRecordC()
	{
		return recordC;
	}

	public void setRecordC(String recordC)
	{
		this.recordC=recordC;
	}

	public int getDns()
	{
		return dns;
	}

	public void setDns(int dns)
	{
		this.dns=dns;
	}

	public int getTcp()
	{
		return tcp;
	}

	public void setTcp(int tcp)
	{
		this.tcp=tcp;
	}

	public int getnTCP()
	{
		return nTCP;
	}

	public void setnTCP(int nTCP)
	{
		this.nTCP=nTCP;
	}

	public int getFirst()
	{
		return first;
	}

	public void setFirst(int first)
	{
		this.first=first;
	}

	public int getLeft()
	{
		return left;
	}

	public void setLeft(int left)
	{
		this.left=left;
	}

	public int getDiff()
	{
		return diff;
	}

	public void setDiff(int diff)
	{
		this.diff=diff;
	}

	public int getRecordT()
	{
		return recordT;
	}

	public void setRecordT(int recordT)
	{
		this.recordT=recordT;
	}

	public int getRecordB()
	{
		return recordB;
	}

	public void setRecordB(int recordB)
	{
		this.recordB=recordB;
	}

	public int getBytes()
	{
		return bytes;
	}

	public void setBytes(int bytes)
	{
		this.bytes=bytes;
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
}

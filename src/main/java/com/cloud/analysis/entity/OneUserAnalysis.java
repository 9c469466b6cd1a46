package com.cloud.analysis.entity;

import java.util.HashMap;
import java.util.List;

/** The web application's OneUserAnalysis: a plain stand-in with only the members this engine uses. */
public class OneUserAnalysis
{
	private HashMap<String,Integer> host;
	private HashMap<String,HashMap<String,URLDetailEntity>> type;
	private int record;
	private int urls;
	private List<OneUserEntity> list;

	public HashMap<String,Integer> getHost()
	{
		return host;
	}

	public void setHost(HashMap<String,Integer> host)
	{
		this.host=host;
	}

	public HashMap<String,HashMap<String,URLDetailEntity>> getType()
	{
		return type;
	}

	public void setType(HashMap<String,HashMap<String,URLDetailEntity>> type)
	{
		this.type=type;
	}

	public int getRecord()
	{
		return record;
	}

	public void setRecord(int record)
	{
		this.record=record;
	}

	public int getUrls()
	{
		return urls;
	}

	public void setUrls(int urls)
	{
		this.urls=urls;
	}

	public List<OneUserEntity> getList()
	{
		return list;
	}

	public void setList(List<OneUserEntity> list)
	{
		this.list=list;
	}
}

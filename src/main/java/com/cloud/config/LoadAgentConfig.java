package com.cloud.config;

/** The web application's LoadAgentConfig: a plain stand-in with only the members this engine uses. */
public class LoadAgentConfig
{
	private String ip;
	private int port;
	private String name;
	private String address;
	private String error;

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip=ip;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port=port;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address=address;
	}

	public String getError()
	{
		return error;
	}

	public void setError(String error)
	{
		this.error=error;
	}
}

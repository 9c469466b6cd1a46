package com.cloud.config;

import java.util.ArrayList;
import java.util.List;

/** The web application's TestcaseTask: a plain stand-in with only the members this engine uses. */
public class TestcaseTask
{
	private String name;
	private String scripterID;
	private String paraID;
	private List<LoadAgentConfig> loadAgent=new ArrayList<LoadAgentConfig>();
	private Model model;
	private StartConfig startConfig;
	private StopConfig stopConfig;
	private IteratorTimes iteratorTimes;
	private Rendezvous rendezvous;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getScripterID()
	{
		return scripterID;
	}

	public void setScripterID(String scripterID)
	{
		this.scripterID=scripterID;
	}

	public String getParaID()
	{
		return paraID;
	}

	public void setParaID(String paraID)
	{
		this.paraID=paraID;
	}

	public List<LoadAgentConfig> getLoadAgent()
	{
		return loadAgent;
	}

	public void setLoadAgent(List<LoadAgentConfig> loadAgent)
	{
		this.loadAgent=loadAgent;
	}

	public Model getModel()
	{
		return model;
	}

	public void setModel(Model model)
	{
		this.model=model;
	}

	public StartConfig getStartConfig()
	{
		return startConfig;
	}

	public void setStartConfig(StartConfig startConfig)
	{
		this.startConfig=startConfig;
	}

	public StopConfig getStopConfig()
	{
		return stopConfig;
	}

	public void setStopConfig(StopConfig stopConfig)
	{
		this.stopConfig=stopConfig;
	}

	public IteratorTimes getIteratorTimes()
	{
		return iteratorTimes;
	}

	public void setIteratorTimes(IteratorTimes iteratorTimes)
	{
		this.iteratorTimes=iteratorTimes;
	}

	public Rendezvous getRendezvous()
	{
		return rendezvous;
	}

	public void setRendezvous(Rendezvous rendezvous)
	{
		this.rendezvous=rendezvous;
	}
}

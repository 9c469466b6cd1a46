package com.cloud.analysis.entity;

/** One key's (script page's or transaction's) row of the users summary: success and failed tasks. */
public class UserInfoTaskSummary
{
	public String name;
	public int kind;
	public long total;
	public long success;
	public long failed;
	public long ave;
	public int max;
	public int min;
	public int recordTime;
	public int record;
	public int maxRequests;
	public int minRequests;
}

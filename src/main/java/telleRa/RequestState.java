/*
 * Shared mutable state for a run: TCP timing counters, concurrent tables of reference times and
 * issues, and lock objects for coordinating access.
 */
package telleRa;

import java.util.concurrent.ConcurrentHashMap;

public class RequestState
{
	public int maxTcpTime=0;
	public int slowTcpCount=0;
	public int referenceTime=0;
	public ConcurrentHashMap<String,int[]> referenceTable=new ConcurrentHashMap<String,int[]>();
	public Object resultFileLock=new Object();
	public Object lock2=new Object();
	 
	public NodeChartData stats=null;
	public Object lock3=new Object();
	public ConcurrentHashMap<String,TypeLabel> issues=
		new ConcurrentHashMap<String,TypeLabel>();
}

package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The int counters have no synchronisation of their own; only the two maps are concurrent.
 */
public class RequestState
{
	public int _$9=0;
	public int _$8=0;
	public int _$7=0;
	public ConcurrentHashMap<String,int[]> _$6=new ConcurrentHashMap<String,int[]>();
	public Object lock1=new Object();
	public Object lock2=new Object();
	 
	public NodeChartData handler=null;
	public Object lock3=new Object();
	public ConcurrentHashMap<String,TypeLabel> tasks=
		new ConcurrentHashMap<String,TypeLabel>();
}

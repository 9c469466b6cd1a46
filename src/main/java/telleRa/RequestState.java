package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The int counters have no synchronisation of their own; only the two maps are concurrent.
 */
public class RequestState
{
	public int pendingCount=0;
	public int completedCount=0;
	public int failedCount=0;
	public ConcurrentHashMap<String,int[]> intervals=new ConcurrentHashMap<String,int[]>();
	public Object lock1=new Object();
	public Object lock2=new Object();
	 
	public IIIllIlIllIIIIII handler=null;
	public Object lock3=new Object();
	public ConcurrentHashMap<String,IllIIIlIllIIIIII> tasks=
		new ConcurrentHashMap<String,IllIIIlIllIIIIII>();
}

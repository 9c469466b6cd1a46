package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by a run's writers and by the analysis of its result: progress, paging and the
 * per-agent, per-task and per-url statistics loaded from the detail files.
 */
public class RunState
{
	public int _$39 = 0;
	public int threadCount = 1;
	public HashMap<String, String> fullKeys = new HashMap<String, String>();
	public HashMap<String, Integer> _$37 = new HashMap<String, Integer>();
	public HashMap<Integer, String> _$36 = new HashMap<Integer, String>();
	public HashMap<String, Integer> _$35 = new HashMap<String, Integer>();
	public HashMap<Integer, String> _$33 = new HashMap<Integer, String>();
	public ConcurrentHashMap<String, HashMap<Integer, UrlIndexEntry>> _$31 = new ConcurrentHashMap<String, HashMap<Integer, UrlIndexEntry>>();
	public HashMap<Integer, HashMap<Integer, UrlIndexEntry>> _$30 = new HashMap<Integer, HashMap<Integer, UrlIndexEntry>>();
	public String _$29 = null;
	public long _$28 = 0;
	public long _$27 = 0;
	public HashSet<String> _$26 = new HashSet<String>();
	public ConcurrentHashMap<String, KeyStats> _$25 = new ConcurrentHashMap<String, KeyStats>();
	public ConcurrentHashMap<String, ArrayList<UrlStatistics>> _$24 = new ConcurrentHashMap<String, ArrayList<UrlStatistics>>();
	public ConcurrentHashMap<String, HashMap<String, ErrorStatistics>> _$22 = new ConcurrentHashMap<String, HashMap<String, ErrorStatistics>>();
	public ConcurrentHashMap<String, HashMap<String, TaskStatistics>> _$21 = new ConcurrentHashMap<String, HashMap<String, TaskStatistics>>();
	public int _$20 = 0;
	public ConcurrentHashMap<String, Integer> _$18 = new ConcurrentHashMap<String, Integer>();
	public WebInfoLoader[] _$15 = new WebInfoLoader[0];
	public ArrayList<Long> pageMarks = new ArrayList<Long>();
	public int _$12 = 20;
	public ArrayList<KeyStats> _$11 = new ArrayList<KeyStats>();
	public ArrayList<ErrorStatistics> _$10 = new ArrayList<ErrorStatistics>();
	public ArrayList<TaskStatistics> _$9 = new ArrayList<TaskStatistics>();
	public ConcurrentHashMap<Integer, Integer> _$5 = new ConcurrentHashMap<Integer, Integer>();
	public RemoteStore database = null;
	public boolean useDatabase = false;
	public int _$2 = 0;
	public String _$1 = null;
	public HashMap<String, ArrayList<Long>> pageCache = new HashMap<String, ArrayList<Long>>();
	public HashMap<String, HashMap<String, Integer>> fieldsByKey = new HashMap<String, HashMap<String, Integer>>();
	public HashMap<String, String> categoryPrefixes = new HashMap<String, String>();
	public HashMap<String, String> categoryNames = new HashMap<String, String>();
	public int timeoutMillis = 0;

	/**
	 * Adds bytes read to the progress done so far.
	 */
	public synchronized void _$1(int n)
	{
		_$28 += n;
	}
}

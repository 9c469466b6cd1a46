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
	public int errorCount = 0;
	public int threadCount = 1;
	public HashMap<String, String> fullKeys = new HashMap<String, String>();
	public HashMap<String, Integer> detailFileCounts = new HashMap<String, Integer>();
	public HashMap<Integer, String> agentNames = new HashMap<Integer, String>();
	public HashMap<String, Integer> agentIndexes = new HashMap<String, Integer>();
	public HashMap<Integer, String> agentPageKeys = new HashMap<Integer, String>();
	public ConcurrentHashMap<String, HashMap<Integer, UrlIndexEntry>> pageUrls = new ConcurrentHashMap<String, HashMap<Integer, UrlIndexEntry>>();
	public HashMap<Integer, HashMap<Integer, UrlIndexEntry>> agentUrls = new HashMap<Integer, HashMap<Integer, UrlIndexEntry>>();
	public String currentKey = null;
	public long progressDone = 0;
	public long progressTotal = 0;
	public HashSet<String> mergedKeys = new HashSet<String>();
	public ConcurrentHashMap<String, KeyStats> taskStats = new ConcurrentHashMap<String, KeyStats>();
	public ConcurrentHashMap<String, ArrayList<UrlStatistics>> urlStats = new ConcurrentHashMap<String, ArrayList<UrlStatistics>>();
	public ConcurrentHashMap<String, HashMap<String, ErrorStatistics>> errorStats = new ConcurrentHashMap<String, HashMap<String, ErrorStatistics>>();
	public ConcurrentHashMap<String, HashMap<String, TaskStatistics>> overTimeStats = new ConcurrentHashMap<String, HashMap<String, TaskStatistics>>();
	public int overTimeLimit = 0;
	public ConcurrentHashMap<String, Integer> recordedCounts = new ConcurrentHashMap<String, Integer>();
	public WebInfoLoader[] loaders = new WebInfoLoader[0];
	public ArrayList<Long> pageMarks = new ArrayList<Long>();
	public int pageSize = 20;
	public ArrayList<KeyStats> taskList = new ArrayList<KeyStats>();
	public ArrayList<ErrorStatistics> errorList = new ArrayList<ErrorStatistics>();
	public ArrayList<TaskStatistics> overTimeList = new ArrayList<TaskStatistics>();
	public ConcurrentHashMap<Integer, Integer> rangePairs = new ConcurrentHashMap<Integer, Integer>();
	public RemoteStore database = null;
	public boolean useDatabase = false;
	public int progressPercent = 0;
	public String progressText = null;
	public HashMap<String, ArrayList<Long>> pageCache = new HashMap<String, ArrayList<Long>>();
	public HashMap<String, HashMap<String, Integer>> fieldsByKey = new HashMap<String, HashMap<String, Integer>>();
	public HashMap<String, String> categoryPrefixes = new HashMap<String, String>();
	public HashMap<String, String> categoryNames = new HashMap<String, String>();
	public int timeoutMillis = 0;

	/**
	 * Adds bytes read to the progress done so far.
	 */
	public synchronized void addProgress(int n)
	{
		progressDone += n;
	}
}

package telleRa;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Reads one "<name>_webInfo" detail file into the statistics of its key: the users' passes, each
 * url, each failure, the requests and transactions over the run state's threshold (overTimeLimit
 * ms) and each transaction of the page. running stays set while it runs.
 */
public class WebInfoLoader implements Runnable
{
	public boolean running = true;
	File file;
	String key;
	RunState state;
	HashMap<Integer, UrlIndexEntry> urls;
	KeyStats task = new KeyStats();
	TreeMap<Integer, UrlStatistics> urlStats = new TreeMap<Integer, UrlStatistics>();
	HashMap<String, ErrorStatistics> errors = new HashMap<String, ErrorStatistics>();
	HashMap<String, TaskStatistics> over = new HashMap<String, TaskStatistics>();
	HashMap<String, KeyStats> transactions = new HashMap<String, KeyStats>();
	/**
	 * Each transaction's successful times, by transaction name.
	 */
	HashMap<String, ArrayList<Integer>> times = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Offsets of the users 0, N, 2N... (N the page size pageSize), then the file's length.
	 */
	ArrayList<Long> marks = new ArrayList<Long>();

	public WebInfoLoader(File file, String key, int kind, RunState state)
	{
		this.file = file;
		this.key = key;
		this.state = state;
		urls = state.pageUrls.get(key);
		if (urls == null)
			urls = new HashMap<Integer, UrlIndexEntry>();
		task.key = key;
		task.kind = kind;
	}

	public void run()
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			long pos = 0;
			long end = file.length();
			while (pos + 4 <= end)
			{
				int length = in.readInt();
				if (length < 27 || pos + 4 + length > end)
					break;
				byte[] record = new byte[length];
				in.readFully(record);
				if (task.total % state.pageSize == 0)
					marks.add(pos);
				addUser(record);
				pos += 4 + length;
				state.addProgress(4 + length);
			}
			marks.add(end);
			task.computeAverage();
			for (KeyStats t : transactions.values())
				t.computeAverage();
			for (UrlStatistics u : urlStats.values())
				u.computePercentiles();
		}
		catch (Exception e)
		{
			QueryLog.logError("PET18", file.getName(), e);
		}
		finally
		{
			running = false;
		}
	}

	/**
	 * A pass's time and request count follow RecordReader, so the totals agree with the users
	 * list.
	 */
	void addUser(byte[] record)
	{
		int agent = ByteUtil.readInt(record, 0, 2);
		boolean succeeded = record[22] == 0;
		int requests = 0;
		long first = -1;
		long last = 0;
		long excluded = 0;
		for (int pos = 27; pos + 24 <= record.length; pos += 24)
		{
			TaskInfo item = RecordParser.parse(pos, record, false);
			UrlIndexEntry url = urls.get(item.urlId);
			if (item.errorCode > 0 && (item.type == 0 || item.type == 1 || item.type == 10))
				addError(item, url, agent);
			if (item.type == 0)
			{
				requests++;
				if (first == -1)
					first = item.startTime;
				if (item.endTime > 0 && item.endTime > last)
					last = item.endTime;
				else if (last < item.connectTime)
					last = item.connectTime;
				addRequest(item, url, agent);
			}
			else if (item.type == 4)
				excluded += item.endTime - item.connectTime;
			else if (item.type == 10)
			{
				requests++;
				if (first == -1)
					first = item.startTime;
				if (last < item.connectTime)
					last = item.connectTime;
			}
			else if (item.type == 1)
			{
				requests++;
				if (first == -1)
					first = item.firstByteTime;
				if (last < item.endTime)
					last = item.endTime;
			}
			else if (item.type == 3 && url != null)
				addTransaction(item, url, agent);
		}
		task.add(succeeded, last - first - excluded, requests);
	}

	void addRequest(TaskInfo item, UrlIndexEntry url, int agent)
	{
		UrlStatistics u = urlStats.get(item.urlId);
		if (u == null)
		{
			u = new UrlStatistics();
			u.taskDes = key;
			u.index = item.urlId;
			if (url != null)
			{
				u.url = url.url;
				u.host = url.host;
				u.https = url.https;
				u.method = url.method;
				u.rCode = url.recordedCode;
				u.httpType = url.typeCode;
				u.setType(url.isMain ? 0 : 1);
				u.rTime = url.recordedTime;
				u.rTTemp = url.recordedTime;
				u.recordBytes = url.recordedBytes;
				u.belongT = url.transactions == null ? "" : url.transactions;
			}
			urlStats.put(item.urlId, u);
		}
		u.totalNumber++;
		if (item.errorCode == 0)
			u.successNumber++;
		else
		{
			String text = CodeTexts.failureText(item.errorCode, item.httpStatus);
			u.failedNumber.merge(text, 1, Integer::sum);
			HashMap<String, Integer> byAgent = u.agentFailedNumber.get(agent);
			if (byAgent == null)
			{
				byAgent = new HashMap<String, Integer>();
				u.agentFailedNumber.put(agent, byAgent);
			}
			byAgent.merge(text, 1, Integer::sum);
		}
		u.totalBytes += item.receivedBytes;
		u.totalDNSTime += item.dnsTime;
		if (item.connectTime > 0)
			u.totalTCPTLSTime += item.connectTime - item.startTime;
		if (item.firstByteTime > 0 && item.connectTime > 0)
			u.totalFirstBufferTime += item.firstByteTime - item.connectTime;
		if (item.endTime > 0 && item.firstByteTime > 0)
			u.totalLeftReceiveTime += item.endTime - item.firstByteTime;
		// Only a request that got its end has a time.
		if (item.endTime > 0)
		{
			int time = (int) (item.endTime - item.startTime);
			u.totalTime += time;
			u.maxTime = Math.max(u.maxTime, time);
			u.minTime = Math.min(u.minTime, time);
			int bucket = Math.min(time / 10, u.ttTime.length - 1);
			u.ttTime[bucket][0]++;
			u.ttTime[bucket][1] += time;
			if (time > state.overTimeLimit)
				addOver(item.urlId, url, agent);
		}
	}

	void addError(TaskInfo item, UrlIndexEntry url, int agent)
	{
		String text = CodeTexts.failureText(item.errorCode, item.httpStatus);
		ErrorStatistics e = errors.get(text);
		if (e == null)
		{
			e = new ErrorStatistics();
			e.taskDes = key;
			e.failedType = item.errorCode;
			e.displayName = text;
			e.agentTotalNumberList = new ArrayList<int[]>();
			errors.put(text, e);
		}
		e.totalNumber++;
		e.urlNumber.merge(item.urlId, 1, Integer::sum);
		count(e.agentTotalNumberList, agent);
	}

	void addOver(int id, UrlIndexEntry url, int agent)
	{
		String k = String.valueOf(id);
		TaskStatistics o = over.get(k);
		if (o == null)
		{
			o = new TaskStatistics();
			o.taskDes = key;
			o.displayName = url == null ? k : url.url;
			o.agentTotalNumberList = new ArrayList<int[]>();
			over.put(k, o);
		}
		o.totalNumber++;
		count(o.agentTotalNumberList, agent);
	}

	/**
	 * A transaction runs from the item's first-byte time to its end.
	 */
	void addTransaction(TaskInfo item, UrlIndexEntry url, int agent)
	{
		String k = key + "-" + url.url;
		KeyStats t = transactions.get(k);
		if (t == null)
		{
			t = new KeyStats();
			t.key = k;
			t.kind = 2;
			t.recordTime = url.recordedTime;
			Integer record = state.recordedCounts.get(k);
			t.record = record == null ? 0 : record;
			transactions.put(k, t);
		}
		long time = item.endTime - item.firstByteTime;
		t.add(item.errorCode == 0, time, 0);
		if (item.errorCode == 0)
		{
			times.computeIfAbsent(url.url, n -> new ArrayList<Integer>()).add((int) time);
			if (time > state.overTimeLimit)
				addOver(item.urlId, url, agent);
		}
	}

	/**
	 * Adds one to the agent's {agent, count} entry.
	 */
	static void count(ArrayList<int[]> list, int agent)
	{
		for (int[] entry : list)
		{
			if (entry[0] == agent)
			{
				entry[1]++;
				return;
			}
		}
		list.add(new int[] { agent, 1 });
	}
}

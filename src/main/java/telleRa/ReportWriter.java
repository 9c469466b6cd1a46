package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a finished run's index and detail data into the run state and computes the reference
 * values the report prints. After a run TestController calls prepare, write(needMerge, ordered)
 * and write(detail, total); a reopened result is prepared when it is loaded, and its analysis
 * writes it.
 * <p>
 * The files it reads, beside result.rpet: "agentSocket" (or "agentSocketReal"), one line per
 * agent "time`index`task`host`port`agent"; "scripter_index_name", records of a 2-byte length and
 * the task's name, then the agent's packet 10 head (page id (1), 2-byte length and the page's name,
 * the page's kind (2)); "<task>_<page>_url_index" and "<task>_<page>_url_time" (entries of url id
 * (2), recorded time ms (4), recorded bytes (4), recorded status (2)); and "<name>_webInfo", where
 * a name "<task>@<agent>_<page>" holds one agent's users of that page.
 */
public class ReportWriter
{
	String resultFile;
	String dir;
	RunState state;
	TestController owner;
	/**
	 * "<task>_<page>" -> the page's key, its name unless another page already has that name.
	 */
	HashMap<String, String> keys = new HashMap<String, String>();
	HashMap<String, Integer> kinds = new HashMap<String, Integer>();
	/**
	 * Each transaction's successful times, by transaction name.
	 */
	HashMap<String, ArrayList<Integer>> times = new HashMap<String, ArrayList<Integer>>();

	public ReportWriter(String resultFile, String resultDir, RunState runState, TestController owner)
	{
		this.resultFile = resultFile;
		this.dir = resultDir;
		this.state = runState;
		this.owner = owner;
	}

	/**
	 * Reads the agents and the pages' url indexes. Requests slower than overTimeLimit ms (5000
	 * unless set) count as over time.
	 */
	public void prepare()
	{
		if (state.overTimeLimit <= 0)
			state.overTimeLimit = 5000;
		HashMap<Integer, String> taskOf = new HashMap<Integer, String>();
		for (String name : new String[] { "agentSocket", "agentSocketReal" })
		{
			File f = new File(dir, name);
			if (!f.exists())
				continue;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf-8")))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					String[] p = line.split("`", 6);
					if (p.length < 6)
						continue;
					int index = Integer.parseInt(p[1]);
					state.agentIndexes.put(p[5], index);
					state.agentNames.put(index, p[5]);
					taskOf.put(index, p[2]);
				}
			}
			catch (Exception e)
			{
				QueryLog.logError(getTag(), name, e);
			}
		}
		byte[] pages = ByteUtil.readFile(dir + "/scripter_index_name");
		int pos = 0;
		try
		{
			while (pages != null && pos < pages.length)
			{
				int n = ByteUtil.readInt(pages, pos, 2);
				String task = new String(pages, pos + 2, n, "utf-8");
				pos += 2 + n;
				int page = pages[pos] & 0xFF;
				n = ByteUtil.readInt(pages, pos + 1, 2);
				String name = new String(pages, pos + 3, n, "utf-8");
				int kind = ByteUtil.readInt(pages, pos + 3 + n, 2);
				pos += 5 + n;
				String fk = task + "_" + page;
				if (!keys.containsKey(fk))
					addPage(fk, task, name.length() == 0 || keys.containsValue(name) ? fk : name, kind, taskOf);
			}
		}
		catch (Exception e)
		{
			QueryLog.logError(getTag(), "scripter_index_name", e);
		}
	}

	void addPage(String fk, String task, String key, int kind, HashMap<Integer, String> taskOf)
	{
		keys.put(fk, key);
		// A task's merged detail file ("<task>_webInfo") holds the users of its page, when it has one.
		keys.put(task, keys.containsKey(task) ? task : key);
		kinds.put(key, kind);
		new IndexLoader(key, fk, dir, owner.requestState.referenceTable, state).load();
		HashMap<Integer, UrlIndexEntry> urls = state.pageUrls.get(key);
		if (urls == null)
		{
			urls = new HashMap<Integer, UrlIndexEntry>();
			state.pageUrls.put(key, urls);
		}
		byte[] recorded = ByteUtil.readFile(dir + "/" + fk + "_url_time");
		for (int i = 0; recorded != null && i + 12 <= recorded.length; i += 12)
		{
			UrlIndexEntry url = urls.get(ByteUtil.readInt(recorded, i, 2));
			if (url == null)
				continue;
			url.recordedTime = ByteUtil.readInt(recorded, i + 2, 4);
			url.recordedBytes = ByteUtil.readInt(recorded, i + 6, 4);
			url.recordedCode = String.valueOf(ByteUtil.readInt(recorded, i + 10, 2));
		}
		for (Map.Entry<Integer, String> e : taskOf.entrySet())
		{
			if (e.getValue().equals(task))
			{
				state.agentPageKeys.put(e.getKey(), key);
				state.agentUrls.put(e.getKey(), urls);
			}
		}
	}

	/**
	 * Merges the downloaded detail parts first when asked to, then reads every detail file with
	 * one WebInfoLoader each, through a TaskRunner that shows the progress in progressPercent. Keys
	 * of one agent ("key@agent") are folded into their key by TreeMerger. ordered sorts the lists
	 * the summary shows by key.
	 */
	public void write(boolean needMerge, boolean ordered)
	{
		if (needMerge)
			new ProgressMonitor(resultFile, state, owner).waitForMerge();
		File[] files = new File(dir).listFiles((d, name) -> name.endsWith("_webInfo"));
		ArrayList<WebInfoLoader> loaders = new ArrayList<WebInfoLoader>();
		state.progressTotal = 0;
		state.progressDone = 0;
		for (int i = 0; files != null && i < files.length; i++)
		{
			String fk = files[i].getName().substring(0, files[i].getName().length() - "_webInfo".length());
			int at = fk.indexOf('@');
			int page = fk.lastIndexOf('_');
			String base = at > 0 && page > at ? fk.substring(0, at) + fk.substring(page) : fk;
			String pageKey = keys.getOrDefault(base, base);
			state.pageUrls.putIfAbsent(pageKey, new HashMap<Integer, UrlIndexEntry>());
			String key = base.equals(fk) ? pageKey : pageKey + fk.substring(at, page);
			state.pageUrls.put(key, state.pageUrls.get(pageKey));
			state.fullKeys.put(key, fk);
			loaders.add(new WebInfoLoader(files[i], key, kinds.getOrDefault(pageKey, 0), state));
			state.progressTotal += files[i].length();
		}
		state.loaders = loaders.toArray(new WebInfoLoader[loaders.size()]);
		new TaskRunner(null, state).run();
		try
		{
			for (WebInfoLoader l : loaders)
			{
				while (l.running)
					Thread.sleep(10);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		for (WebInfoLoader l : loaders)
			add(l);
		state.loaders = new WebInfoLoader[0];
		new TreeMerger().merge(state);
		for (String key : keys.values())
		{
			if (!state.taskStats.containsKey(key))
			{
				KeyStats t = new KeyStats();
				t.key = key;
				t.kind = kinds.getOrDefault(key, 0);
				t.record = state.recordedCounts.getOrDefault(key, 0);
				t.recordTime = recordTime(state.pageUrls.get(key));
				state.taskStats.put(key, t);
			}
		}
		state.taskList = new ArrayList<KeyStats>(state.taskStats.values());
		state.errorList = new ArrayList<ErrorStatistics>();
		for (HashMap<String, ErrorStatistics> m : state.errorStats.values())
			state.errorList.addAll(m.values());
		state.overTimeList = new ArrayList<TaskStatistics>();
		for (HashMap<String, TaskStatistics> m : state.overTimeStats.values())
			state.overTimeList.addAll(m.values());
		if (ordered)
		{
			state.taskList.sort(Comparator.comparing((KeyStats t) -> t.key));
			state.errorList.sort(Comparator.comparing((ErrorStatistics e) -> e.taskDes).thenComparing(e -> e.displayName));
			state.overTimeList.sort(Comparator.comparing((TaskStatistics o) -> o.taskDes).thenComparing(o -> o.displayName));
		}
		for (KeyStats t : state.taskList)
		{
			if (state.currentKey == null && t.kind == 0)
				state.currentKey = t.key;
		}
	}

	/**
	 * One loader's statistics into the run state.
	 */
	void add(WebInfoLoader l)
	{
		l.task.record = state.recordedCounts.getOrDefault(l.key, 0);
		l.task.recordTime = recordTime(l.urls);
		state.taskStats.put(l.key, l.task);
		state.taskStats.putAll(l.transactions);
		state.urlStats.put(l.key, new ArrayList<UrlStatistics>(l.urlStats.values()));
		state.errorStats.put(l.key, l.errors);
		state.overTimeStats.put(l.key, l.over);
		state.pageCache.put(l.key, l.marks);
		state.detailFileCounts.merge(l.key.indexOf('@') > 0 ? l.key.substring(0, l.key.indexOf('@')) : l.key, 1, Integer::sum);
		for (Map.Entry<String, ArrayList<Integer>> e : l.times.entrySet())
			times.computeIfAbsent(e.getKey(), n -> new ArrayList<Integer>()).addAll(e.getValue());
	}

	/**
	 * The recorded time of a page: the sum of its main requests' recorded times.
	 */
	static int recordTime(HashMap<Integer, UrlIndexEntry> urls)
	{
		int sum = 0;
		for (UrlIndexEntry url : urls == null ? Collections.<UrlIndexEntry>emptyList() : urls.values())
		{
			if (url.typeCode == 0 && url.isMain)
				sum += url.recordedTime;
		}
		return sum;
	}

	/**
	 * The reference values: each measured transaction's detail entry gets its 50, 60, 70, 80 and
	 * 90 % times in [1] to [5] ([0], its reference, is kept); a page with no recorded time takes
	 * total, the reference of the whole transaction.
	 */
	public void write(ConcurrentHashMap<String, int[]> detail, int total)
	{
		for (Map.Entry<String, ArrayList<Integer>> e : times.entrySet())
		{
			Integer[] sorted = e.getValue().toArray(new Integer[0]);
			Arrays.sort(sorted);
			int[] values = detail.computeIfAbsent(e.getKey(), n -> new int[6]);
			for (int k = 1; k <= 5; k++)
				values[k] = sorted[(sorted.length * (4 + k) + 9) / 10 - 1];
		}
		for (KeyStats t : state.taskList)
		{
			if (t.kind != 2 && t.recordTime == 0)
				t.recordTime = total;
		}
	}

	public String getTag()
	{
		return "PET17";
	}
}

package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cloud.utils.UIGlobalConfig;

/**
 * A run of tasks t1 and t2, each on its own stand-in agent (a1, a2) with two users of three passes,
 * reopened from its result folder as the web application does after the run. The users of the
 * parameter file's second row ask for a page the target does not have.
 */
public class StoredResultTest
{
	static PET46 pet = new PET46();
	static TestController run;
	static String folder;
	static String tree;

	@BeforeClass
	public static void runAndReopen() throws Exception
	{
		StandIns.script("viewer", "${0}", "ok\nmissing\n");
		Process[] agents = { StandIns.stub(), StandIns.stub() };
		try
		{
			String task = "'scripterID':'s1','paraID':'p1','model':{'totalUsers':'2'},'startConfig':{},'stopConfig':{},"
					+ "'iteratorTimes':{'loopTimes':'3'},'rendezvous':{},'loadAgent':[{'ip':'127.0.0.1','name':'a";
			String json = "{'a':'stored','logLevel':2,'testcaseTasks':[{'name':'t1'," + task + "1','port':" + StandIns.port(agents[0])
					+ "}]},{'name':'t2'," + task + "2','port':" + StandIns.port(agents[1]) + "}]}]}";
			assertTrue(pet.loadConfigAndRun(StandIns.user("viewer", 1), StandIns.tasks(json)).isResult());
			run = pet.getTestcase("viewer", "stored");
			run.monitor.join(30000);
		}
		finally
		{
			for (Process p : agents)
				p.destroy();
		}
		folder = new File(run.resultDir).getName();
		tree = pet.doAnalysis("viewer", folder);
	}

	@Test
	public void clearTestcaseCacheDropsTestsNotLookedUpForADay()
	{
		// the run was last looked up over a day ago, the reopened result just now
		pet.getTestcase("viewer", "stored").lastUsed = System.currentTimeMillis() - 86400000L - 60000;
		pet.getTestcase("viewer", folder);
		pet.clearTestcaseCache();
		assertEquals(null, pet.getTestcase("viewer", "stored"));
		assertTrue(pet.getTestcase("viewer", folder) != null);
	}

	static JSONObject logs(String agent, int level, String user, String text, int from)
	{
		return JSON.parseObject(pet.getLogsByFirstPage("viewer", folder, from, 0, agent, level, user, text));
	}

	static JSONObject line(String order, String node, int id, int from, int to)
	{
		return JSON.parseObject(new String(pet.getLine("viewer", order, node, id, from, to, -1, -1)));
	}

	static long max(JSONObject chart)
	{
		long max = 0;
		for (Object y : chart.getJSONArray("y").getJSONArray(0))
			max = Math.max(max, ((Number) y).longValue());
		return max;
	}

	static JSONArray only(JSONArray logs, String key, String value)
	{
		JSONArray kept = new JSONArray();
		for (Object o : logs)
			if (value.equals(((JSONObject) o).getString(key)))
				kept.add(o);
		return kept;
	}

	/**
	 * The reopened tree holds the run's figures, and the total and each task every line the run
	 * showed, with its name and totals.
	 */
	@Test
	public void doAnalysisShowsTheRun()
	{
		JSONObject back = JSON.parseObject(tree);
		JSONObject live = JSON.parseObject(run.toJson(false, false, false));
		for (String key : new String[] { "start", "seconds", "errors", "requests", "response" })
			assertEquals(key, live.getLongValue(key), back.getLongValue(key));
		assertEquals(3, back.getJSONArray("tasks").size());
		for (int t = 0; t < 3; t++)
		{
			JSONObject task = back.getJSONArray("tasks").getJSONObject(t);
			assertEquals(live.getJSONArray("tasks").getJSONObject(t).getString("name"), task.getString("name"));
			JSONArray lines = live.getJSONArray("tasks").getJSONObject(t).getJSONArray("lines");
			for (int i = 0; i < lines.size(); i++)
			{
				JSONObject l = lines.getJSONObject(i);
				JSONObject b = null;
				for (Object o : task.getJSONArray("lines"))
					if (((JSONObject) o).getIntValue("type") == l.getIntValue("type"))
						b = (JSONObject) o;
				assertEquals(l.getString("name"), b.getString("name"));
				assertEquals(l.getLongValue("total"), b.getLongValue("total"));
				assertEquals(l.getIntValue("max"), b.getIntValue("max"));
			}
		}
		// the web application's live view of the reopened result, per minute and from the start
		JSONObject view = JSON.parseObject(pet.getJson("pc1", "viewer", folder, true, true, false));
		assertEquals(back.getLongValue("requests"), view.getLongValue("requests"));
	}

	/**
	 * Merged trees list their agents by count, highest first; agents with the same count keep
	 * their order.
	 */
	@Test
	public void agentCountsSortHighestFirst()
	{
		ErrorStatistics stat = new ErrorStatistics();
		stat.agentTotalNumberList = new java.util.ArrayList<int[]>(Arrays.asList(new int[] { 1, 5 }, new int[] { 2, 9 },
				new int[] { 3, 5 }, new int[] { 4, 5 }));
		stat.sortAgentList();
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++)
			ids[i] = stat.agentTotalNumberList.get(i)[0];
		assertEquals("[2, 1, 3, 4]", Arrays.toString(ids));
	}

	/**
	 * The first page lists every log record the agents sent; the filters keep the records of one
	 * agent, of one user, up to a level, holding a text, or from a second on.
	 */
	@Test
	public void firstLogPageAndFilters()
	{
		JSONObject first = logs(null, -1, null, null, 0);
		JSONArray all = first.getJSONArray("logs");
		assertEquals(all.size(), first.getIntValue("total"));
		JSONArray errors = only(all, "level", "error");
		assertEquals(run.writerThread.writer.errorCount, errors.size());
		assertTrue(all.size() > errors.size());
		assertEquals(only(all, "name", "a1"), logs("a1", -1, null, null, 0).getJSONArray("logs"));
		assertEquals(only(all, "user", "0"), logs(null, -1, "0", null, 0).getJSONArray("logs"));
		assertEquals(errors, logs(null, 0, null, null, 0).getJSONArray("logs"));
		assertEquals(errors, logs(null, -1, null, "/missing", 0).getJSONArray("logs"));
		assertEquals(0, logs(null, -1, null, null, run.elapsedSeconds + 1).getIntValue("total"));
	}

	/**
	 * With four records a page, the first page and the later ones give every record once, in
	 * order; when the records fill the first page exactly there is no second one.
	 */
	@Test
	public void laterPagesAndBounds()
	{
		JSONArray all = logs(null, -1, null, null, 0).getJSONArray("logs");
		PetTask reopened = (PetTask) pet.getTestcase("viewer", folder);
		try
		{
			reopened.logQuery.pageSize = 4;
			JSONObject first = logs(null, -1, null, null, 0);
			assertEquals(all.size(), first.getIntValue("total"));
			JSONArray joined = first.getJSONArray("logs");
			assertEquals(4, joined.size());
			int pages = (all.size() + 3) / 4;
			assertEquals(pages + 1, reopened.logQuery.pageBounds.size());
			for (int page = 2; page <= pages; page++)
			{
				JSONArray more = JSON.parseObject(pet.getLogsByPage("viewer", folder, page)).getJSONArray("logs");
				assertEquals(page < pages ? 4 : all.size() - 4 * (pages - 1), more.size());
				joined.addAll(more);
			}
			assertEquals(all, joined);
			reopened.logQuery.pageSize = all.size();
			assertEquals(all.size(), logs(null, -1, null, null, 0).getIntValue("total"));
			assertEquals(2, reopened.logQuery.pageBounds.size());
			assertEquals(all, JSON.parseObject(pet.getLogsByPage("viewer", folder, 1)).getJSONArray("logs"));
		}
		finally
		{
			reopened.logQuery.pageSize = 100;
		}
	}

	/**
	 * A task's summary, transaction, http, throughput, response code and per-transaction series,
	 * and the total's, chart the stored seconds up to the highest value the run saw. The run has
	 * no ssl series, so its chart is only the message.
	 */
	@Test
	public void getLineCharts()
	{
		for (int id : new int[] { 1, 5, 7, 9, 21, 101 })
		{
			JSONObject chart = line(folder, "t1", id, 0, 0);
			assertTrue(chart.getJSONArray("x").size() > 0);
			assertEquals(chart.getJSONArray("x").size(), chart.getJSONArray("y").getJSONArray(0).size());
			assertTrue(chart.getString("t").startsWith("t1 -- "));
		}
		NodeChartData t1 = ((TreeNodeItem) run.root.getChildAt(0)).state;
		assertEquals(t1.summary.successStat.max, max(line(folder, "t1", 1, 0, 0)));
		assertEquals(t1.http.requests.max, max(line(folder, "t1", 7, 0, 0)));
		assertEquals(4, line(folder, "t1", 21, 0, 0).getJSONArray("y").size());
		String total = TreeNodeItem.totalTaskName;
		assertEquals(run.root.state.summary.successStat.max, max(line(folder, total, 1, 0, 0)));
		assertEquals(run.root.state.http.requests.max, max(line(folder, total, 7, 0, 0)));
		JSONObject none = line(folder, "t1", 15, 0, 0);
		assertEquals(null, none.get("x"));
		assertTrue(none.containsKey("t"));
	}

	/**
	 * A copy of the result whose task t1 ran 500 seconds: its chart starts at the first stored second
	 * and keeps to UIGlobalConfig.linePoints points, and a window from 101 to 200 charts exactly those
	 * seconds.
	 */
	@Test
	public void longRunAndWindow() throws Exception
	{
		File copy = new File(run.resultDir + "_long");
		copy.mkdir();
		for (File f : new File(run.resultDir).listFiles())
			Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
		pet.doAnalysis("viewer", copy.getName());
		TreeNodeItem task = ((PetTask) pet.getTestcase("viewer", copy.getName())).findNode("t1");
		File file = new File(copy, task.getChildAt(0) + ".dpet");
		byte[] frames = Files.readAllBytes(file.toPath());
		int size = task.state.frameSize;
		byte[] frame = Arrays.copyOfRange(frames, frames.length - size, frames.length);
		try (FileOutputStream out = new FileOutputStream(file, true))
		{
			for (int s = frames.length / size + 1; s <= 500; s++)
			{
				ByteUtil.writeValue(s, 4, frame, 0);
				out.write(frame);
			}
		}
		task.state.elapsedSeconds = 500;
		JSONArray x = line(copy.getName(), "t1", 3, 0, 0).getJSONArray("x");
		assertEquals(ByteUtil.readInt(frames, 0, 4), x.getIntValue(0));
		assertTrue(x.size() <= UIGlobalConfig.linePoints);
		x = line(copy.getName(), "t1", 3, 101, 200).getJSONArray("x");
		assertEquals(100, x.size());
		assertEquals(101, x.getIntValue(0));
		assertEquals(200, x.getIntValue(99));
	}

	/**
	 * The user analysis asks the same reader for one user's errors on one agent, as text.
	 */
	@Test
	public void userFailedLogIsText()
	{
		pet.doUserInfoAnalysis("viewer", folder, "t1_1", 0, null);
		String[] rows = pet.getUserFailedLog("viewer", folder, 1, "a2", 0, 5000).split("\\r\\n");
		assertEquals(logs("a2", 0, "1", null, 0).getIntValue("total"), rows.length);
		for (String row : rows)
			assertTrue(row, row.contains(" a2 error GET ") && row.contains("/missing: 404"));
	}
}

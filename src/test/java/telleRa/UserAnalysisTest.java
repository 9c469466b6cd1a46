package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cloud.analysis.entity.AnalysisQueryConfig;

/**
 * One run of task t1 (page key "t1_1") on two stand-in agents with two users each, two passes a
 * user, streaming its web detail; the users of the parameter file's second row ask for a page the
 * target does not have, so half the passes fail with 404.
 */
public class UserAnalysisTest
{
	static PET46 pet = new PET46();
	static TestController run;
	static String url;

	@BeforeClass
	public static void runTask() throws Exception
	{
		url = StandIns.script("analyst", "${0}", "ok\nmissing\n");
		Process[] agents = { StandIns.stub(), StandIns.stub() };
		try
		{
			String json = "{'a':'ua','webDetail':1,'testcaseTasks':[{'name':'t1','scripterID':'s1','paraID':'p1',"
					+ "'model':{'totalUsers':'4'},'startConfig':{},'stopConfig':{},'iteratorTimes':{'loopTimes':'2'},"
					+ "'rendezvous':{},'loadAgent':[{'ip':'127.0.0.1','name':'a1','port':" + StandIns.port(agents[0])
					+ "},{'ip':'127.0.0.1','name':'a2','port':" + StandIns.port(agents[1]) + "}]}]}";
			assertTrue(pet.loadConfigAndRun(StandIns.user("analyst", 1), StandIns.tasks(json)).isResult());
			run = pet.getTestcase("analyst", "ua");
			run.monitor.join(30000);
		}
		finally
		{
			for (Process p : agents)
				p.destroy();
		}
	}

	static JSONObject users(String order, AnalysisQueryConfig query)
	{
		return JSON.parseObject(pet.doUserInfoAnalysis("analyst", order, "t1_1", 8, query));
	}

	static JSONObject summary(String order)
	{
		return JSON.parseObject(pet.doUserInfoAnalysis("analyst", order, "t1_1", 0, null));
	}

	/**
	 * The passes, successful passes and the request's times agree with the statistics the agents
	 * sent (their request is the custom transaction "home"); asking twice lists the failed url once.
	 */
	@Test
	public void summaryAgreesWithTheAgents()
	{
		NodeChartData sent = run.root.state;
		summary("ua");
		JSONObject s = summary("ua");
		JSONObject task = s.getJSONArray("successTask").getJSONObject(0);
		assertEquals(sent.summary.successStat.total + sent.summary.failStat.total, task.getLongValue("total"));
		assertEquals(sent.summary.successStat.total, task.getLongValue("success"));
		assertEquals(sent.transactions[0].time.max, task.getIntValue("max"));
		assertEquals(sent.transactions[0].time.min, task.getIntValue("min"));
		JSONObject request = s.getJSONArray("url").getJSONObject(0);
		assertEquals(sent.transactions[0].success.total + sent.transactions[0].failure.total, request.getLongValue("total"));
		assertEquals(sent.transactions[0].success.total, request.getLongValue("success"));
		assertEquals(1, s.getJSONArray("urlFailed").size());
		JSONObject error = s.getJSONArray("error").getJSONObject(0);
		assertEquals("404", error.getString("name"));
		assertEquals(sent.summary.failStat.total, error.getLongValue("total"));
		assertEquals(2, error.getJSONArray("agent").size());
	}

	/**
	 * With no query every pass is listed; each failed one names its failure.
	 */
	@Test
	public void usersListsEveryPass()
	{
		summary("ua");
		JSONObject u = users("ua", null);
		assertEquals(8, u.getLongValue("total"));
		JSONArray list = u.getJSONArray("list");
		assertEquals(8, list.size());
		int failed = 0;
		for (int i = 0; i < list.size(); i++)
			if (list.getJSONObject(i).getIntValue("success") == 1 && list.getJSONObject(i).getString("failed").equals("404"))
				failed++;
		assertEquals(4, failed);
	}

	/**
	 * success 0 / 1 keeps successes / failures, a failure type with its text keeps only matching
	 * failures, the time range filters only successes, agent and request count narrow the list.
	 */
	@Test
	public void filterRules()
	{
		summary("ua");
		AnalysisQueryConfig q = new AnalysisQueryConfig();
		assertEquals(4, count(q, 0));
		q.setSuccess(1);
		assertEquals(4, count(q, 1));
		q.setFaileType(1);
		q.setFailedReceive("500");
		JSONObject none = users("ua", q);
		assertEquals(0, none.getLongValue("total"));
		assertEquals(0, none.getIntValue("page"));
		assertEquals(0, none.getJSONArray("list").size());
		q.setFailedReceive("404");
		assertEquals(4, count(q, 1));
		q = new AnalysisQueryConfig();
		q.setSuccess(-1);
		q.setLargerThan(100000);
		assertEquals(4, count(q, 1));
		q.setLargerThan(0);
		q.setAgent("a1");
		JSONArray list = users("ua", q).getJSONArray("list");
		assertEquals(4, list.size());
		for (int i = 0; i < 4; i++)
			assertEquals("a1", list.getJSONObject(i).getString("agent"));
		q.setRequestStart(2);
		assertEquals(0, users("ua", q).getLongValue("total"));
	}

	/**
	 * The number of rows, all of them with the given success value.
	 */
	static int count(AnalysisQueryConfig q, int success)
	{
		JSONArray list = users("ua", q).getJSONArray("list");
		for (int i = 0; i < list.size(); i++)
			assertEquals(success, list.getJSONObject(i).getIntValue("success"));
		return list.size();
	}

	/**
	 * The successful passes' times, then one agent's failed passes.
	 */
	@Test
	public void timePoints()
	{
		summary("ua");
		JSONArray list = users("ua", null).getJSONArray("list");
		ArrayList<Integer> times = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++)
			if (list.getJSONObject(i).getIntValue("success") == 0)
				times.add(list.getJSONObject(i).getIntValue("time"));
		JSONArray points = JSON.parseObject(pet.getTimePoints("analyst", "ua", "t1_1", 1000, 0, 0, 0, 0, true, false))
				.getJSONArray("points");
		ArrayList<Integer> costs = new ArrayList<Integer>(points.getJSONArray(1).toJavaList(Integer.class));
		Collections.sort(times);
		Collections.sort(costs);
		assertEquals(times, costs);
		points = JSON.parseObject(pet.getTimePoints("analyst", "ua", "t1_1@a1", 1000, 0, 0, 0, 0, false, false))
				.getJSONArray("points");
		assertEquals(2, points.getJSONArray(1).size());
	}

	static JSONObject failedPass()
	{
		summary("ua");
		JSONArray list = users("ua", null).getJSONArray("list");
		for (int i = 0;; i++)
			if (list.getJSONObject(i).getIntValue("success") == 1)
				return list.getJSONObject(i);
	}

	@Test
	public void oneUser()
	{
		JSONObject pass = failedPass();
		JSONObject request = JSON.parseObject(pet.getOneUser("analyst", "ua", pass.getString("agent"), pass.getLongValue("file"),
				pass.getIntValue("len"))).getJSONArray("list").getJSONObject(0);
		assertEquals("/${0}", request.getString("name"));
		assertEquals("404", request.getString("response"));
	}

	/**
	 * A record whose URL is in neither the key's nor the group's map is counted without tags.
	 */
	@Test
	public void oneUserWithARecordOfNoKnownUrl()
	{
		TestController context = new TestController("analyst", "bare");
		context.runState.pageUrls.put("k", new java.util.HashMap<Integer, UrlIndexEntry>());
		context.runState.agentUrls.put(0, new java.util.HashMap<Integer, UrlIndexEntry>());
		TaskInfo record = new TaskInfo();
		record.urlId = 7;
		record.startTime = 10;
		record.endTime = 30;
		UserAnalysisBuilder user = new UserAnalysisBuilder(context, new ArrayList<TaskInfo>(Collections.singletonList(record)),
				"k", 0, 0, 0, true);
		assertEquals(20, user.totalDelay);
		user.addRecords();
		assertEquals(1, user.timeOf("7"));
	}

	@Test
	public void userLog()
	{
		JSONObject pass = failedPass();
		String log = pet.getUserLog("analyst", "ua", pass.getLongValue("user"), pass.getString("agent"), pass.getIntValue("start"),
				pass.getIntValue("time"), false);
		assertTrue(log, log.contains("GET " + url.replace("/", "\\/") + "missing") && log.contains("HTTP 404"));
	}

	@Test
	public void userFailedLog()
	{
		JSONObject pass = failedPass();
		String log = pet.getUserFailedLog("analyst", "ua", pass.getLongValue("user"), pass.getString("agent"), pass.getIntValue("start"),
				pass.getIntValue("time"));
		assertTrue(log, log.contains(url + "missing: 404"));
	}

	/**
	 * The stored result, reopened, gives the same summary.
	 */
	@Test
	public void reopenedResult()
	{
		String order = new File(run.resultDir).getName();
		pet.doAnalysis("analyst", order);
		assertEquals(summary("ua").getJSONArray("successTask"), summary(order).getJSONArray("successTask"));
		assertEquals(users("ua", null).getLongValue("total"), users(order, null).getLongValue("total"));
	}
}

package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.cloud.config.LoadResult;
import com.cloud.config.TestcaseTasks;
import com.cloud.config.UserInfo;

/**
 * A test run through PET46 as the web application starts, watches and stops it, on two stand-in
 * agents (stubs/StubAgent.java) loading a local HTTP target.
 */
public class LoadRunTest
{
	@Test
	public void oneTaskOnTwoStandInAgents() throws Exception
	{
		// the users of the parameter file's second row ask for a page the target does not have
		StandIns.script("runner", "${0}", "ok\nmissing\n");
		Process[] agents = { StandIns.stub(), StandIns.stub() };
		try
		{
			String json = "{'a':'order1','testcaseTasks':[{'name':'t1','scripterID':'s1','paraID':'p1',"
					+ "'model':{'totalUsers':'4'},'startConfig':{},'stopConfig':{},'iteratorTimes':{},"
					+ "'rendezvous':{'rendezvousEnable':1},'loadAgent':[{'ip':'127.0.0.1','name':'a1','port':"
					+ StandIns.port(agents[0]) + "},{'ip':'127.0.0.1','name':'a2','port':" + StandIns.port(agents[1]) + "}]}]}";
			TestcaseTasks tasks = StandIns.tasks(json);
			UserInfo user = StandIns.user("runner", 1);
			PET46 pet = new PET46();

			assertTrue(pet.loadConfigAndRun(user, tasks).isResult());
			long requests = 0;
			for (int i = 0; i < 100 && requests == 0; i++, Thread.sleep(100))
				requests = JSON.parseObject(pet.getJson("pc1", "runner", "order1", false, i == 0, false)).getLongValue("requests");
			long later = requests;
			for (int i = 0; i < 10 && later == requests; i++)
				later = JSON.parseObject(pet.getJson("pc1", "runner", "order1", false, false, false)).getLongValue("requests");
			assertTrue(later > requests);
			assertEquals("{\"error\":\"login at another pc.\"}", pet.getJson("pc2", "runner", "order1", false, false, false));
			assertEquals("order1", pet.getRunningTestcase("runner").get(0).getName());
			assertEquals(1, pet.loadConfigAndRun(user, tasks).getErrorType());
			assertEquals("{\"error\":\"no such test.\"}", pet.getJson("pc1", "runner", "nosuch", false, false, false));
			LoadResult busy = pet.loadConfigAndRun(StandIns.user("other", 1), tasks);
			assertEquals(3, busy.getErrorType());
			assertEquals("in use", busy.getFailedAgents().get(0).getError());

			pet.stop("runner", "order1");
			assertTrue(pet.isStop("runner", "order1"));
			TestController run = pet.getTestcase("runner", "order1");
			run.monitor.join(20000);
			assertEquals(new String(Files.readAllBytes(new File(run.resultDir, "summary.txt").toPath()), "utf-8"),
					pet.getReportSummary("runner", "order1"));

			// result.rpet reads back into a fresh controller as it was written
			TestController back = new TestController("runner", "order1");
			back.tasks = tasks;
			back.writerThread = new WriterThread(back, back.runState);
			assertTrue(new ResultLoader(back, run.resultDir + "/result.rpet", false).loadResults());
			assertEquals(run.elapsedSeconds, back.elapsedSeconds);
			assertEquals(run.codeCounts, back.codeCounts);
			assertEquals(run.serverCounts, back.serverCounts);
			TreeNodeItem agent = (TreeNodeItem) run.root.getChildAt(0).getChildAt(1);
			TreeNodeItem agentBack = (TreeNodeItem) back.root.getChildAt(0).getChildAt(1);
			assertEquals(agent.getUserObject(), agentBack.getUserObject());
			assertEquals(agent.state.summary.failStat.total, agentBack.state.summary.failStat.total);
			assertEquals(run.root.state.http.requests.total, back.root.state.http.requests.total);
			assertTrue(back.root.state.summary.successStat.total > 0 && back.root.state.summary.failStat.total > 0);

			// a second run on the same agents, ended by quickStop
			assertTrue(pet.loadConfigAndRun(user, StandIns.tasks(json.replace("order1", "order2"))).isResult());
			Thread.sleep(1000);
			pet.quickStop("runner", "order2");
			pet.getTestcase("runner", "order2").monitor.join(20000);
			assertTrue(pet.isStop("runner", "order2"));
			assertTrue(pet.getRunningTestcase("runner").isEmpty());
		}
		finally
		{
			for (Process p : agents)
				p.destroy();
		}
	}

	@Test
	public void stdCellShowsTheSpreadOfTransactionTimes()
	{
		// totals as an agent's statistics set them: 4 times summing to 20, their squares to 120
		TestController run = new TestController("runner", "spread");
		run.tasks = StandIns.tasks("{'a':'spread'}");
		TaskScheduler monitor = new TaskScheduler(null, null, run);
		TreeNodeItem node = new TreeNodeItem("home");
		node.state.summary.successStat.total = 4;
		node.state.transaction.transaction.total = 20;
		node.state.transaction.transactionDeviation.total = 120;
		for (run.elapsedSeconds = 1; run.elapsedSeconds <= 2; run.elapsedSeconds++)
			monitor.computeRate(node, 0, 4, 1);
		ReportGenerator report = new ReportGenerator("", run);
		report.writeDistributionRow(node, true, null);
		assertEquals("3.0", report.html.toString().split("</td><td>")[4]);
		// an agent's row: a node without a script of its own
		TreeNodeItem agent = new TreeNodeItem(new AgentInfo(run));
		report.writeDistributionRow(agent, false, null);
		assertTrue(report.html.toString().endsWith("</tr>"));
	}

	/**
	 * A script or parameter file given by its path is read from the user's folder only.
	 */
	@Test
	public void filesOutsideTheUsersFolderAreNotLoaded() throws Exception
	{
		StandIns.script("setup", "ok", "ok\n");
		File inside = new File(com.cloud.utils.Utils.webInfoPath, "workspace/setup/scripter/s1.spet");
		File outside = File.createTempFile("elsewhere", ".spet");
		Files.copy(inside.toPath(), outside.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TestController run = new TestController("setup", "paths");
		for (File script : new File[] { inside, outside })
			run.addTask(StandIns.tasks("{'testcaseTasks':[{'name':'t','scripterID':'" + script.getPath() + "','paraID':'"
					+ outside.getPath().replace(".spet", ".csv") + "','model':{},'startConfig':{},'stopConfig':{},"
					+ "'iteratorTimes':{},'rendezvous':{},'loadAgent':[]}]}").getTestcaseTasks().get(0), null, true);
		assertEquals(inside.getPath(), ((TreeNodeItem) run.root.getChildAt(0)).script.mainPath);
		assertEquals(null, ((TreeNodeItem) run.root.getChildAt(1)).script.mainPath);
		assertEquals(null, ((TreeNodeItem) run.root.getChildAt(1)).script.paramPath);
	}

	@Test
	public void rendezvousCountsAnAgentThatReportsLater()
	{
		TestController run = new TestController("runner", "rendezvous");
		TreeNodeItem task = new TreeNodeItem("t");
		run.root.add(task);
		for (String name : new String[] { "a1", "a2" })
		{
			AgentInfo data = new AgentInfo(run);
			data.agentName = name;
			TreeNodeItem agent = new TreeNodeItem(data);
			agent.config = new TestConfig();
			agent.config.totalUsers = "2";
			task.add(agent);
			if (name.equals("a1"))
				run.listener.handle("rendezvous:k1`0`0`1", "a1");
		}
		run.listener.handle("rendezvous:k2`0`0`1", "a2");
		assertEquals(Integer.valueOf(1), run.listener.entries.get("k2").counts.get("a2"));
	}
}

package telleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * Task t1 on two stand-in agents, two users each for two passes, with its web detail kept on the
 * agents (saveMode 1): after the run the controller downloads each agent's detail file and merges
 * the parts into "t1_webInfo".
 */
public class DetailDownloadTest
{
	static PET46 pet = new PET46();

	@BeforeClass
	public static void writeScript() throws Exception
	{
		StandIns.script("keeper", "ok", "a\n");
	}

	/**
	 * Runs order on the two stand-in agents a1 and a2 until it has finished.
	 */
	static TestController run(String order, Process[] agents) throws Exception
	{
		String json = "{'a':'" + order + "','saveMode':1,'webDetail':1,'testcaseTasks':[{'name':'t1','scripterID':'s1',"
				+ "'paraID':'p1','model':{'totalUsers':'4'},'startConfig':{},'stopConfig':{},'iteratorTimes':{'loopTimes':'2'},"
				+ "'rendezvous':{},'loadAgent':[{'ip':'127.0.0.1','name':'a1','port':" + StandIns.port(agents[0])
				+ "},{'ip':'127.0.0.1','name':'a2','port':" + StandIns.port(agents[1]) + "}]}]}";
		assertTrue(pet.loadConfigAndRun(StandIns.user("keeper", 2), StandIns.tasks(json)).isResult());
		TestController run = pet.getTestcase("keeper", order);
		run.monitor.join(30000);
		return run;
	}

	/**
	 * A stand-in agent; a dropping one sends only half of its detail file the first time.
	 */
	static Process stub(boolean drop) throws Exception
	{
		return StandIns.stub("-DdropDetail=" + drop);
	}

	static byte[] read(File dir, String name) throws Exception
	{
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	/**
	 * The number of whole records of a detail file; fails on a cut one.
	 */
	static int records(byte[] detail)
	{
		int n = 0;
		int pos = 0;
		for (; pos + 4 <= detail.length; n++)
			pos += 4 + ByteUtil.readInt(detail, pos, 4);
		assertEquals(detail.length, pos);
		return n;
	}

	/**
	 * Both agents' files are downloaded and joined in agent order; the users analysis lists every
	 * pass of both agents from the merged file.
	 */
	@Test
	public void runDownloadsAndMergesTheAgentsDetail() throws Exception
	{
		Process[] agents = { stub(false), stub(false) };
		File dir;
		try
		{
			dir = new File(run("kept", agents).resultDir);
		}
		finally
		{
			for (Process p : agents)
				p.destroy();
		}
		assertEquals("0", new String(read(dir, "mergeResult")));
		assertEquals(0, read(dir, "download").length);
		byte[] first = read(dir, "t1__0__download");
		byte[] second = read(dir, "t1__1__download");
		assertEquals(4, records(first));
		assertEquals(4, records(second));
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		joined.write(first);
		joined.write(second);
		assertArrayEquals(joined.toByteArray(), read(dir, "t1_webInfo"));
		pet.doUserInfoAnalysis("keeper", "kept", "t1_1", 0, null);
		JSONArray list = JSON.parseObject(pet.doUserInfoAnalysis("keeper", "kept", "t1_1", 8, null)).getJSONArray("list");
		assertEquals(8, list.size());
		int a1 = 0;
		for (int i = 0; i < list.size(); i++)
			if (list.getJSONObject(i).getString("agent").equals("a1"))
				a1++;
		assertEquals(4, a1);
	}

	/**
	 * A second merge on the same monitor is waited for as the first one is.
	 */
	@Test
	public void everyMergeIsWaitedFor() throws Exception
	{
		File dir = Files.createTempDirectory("merge").toFile();
		ProgressMonitor monitor = new ProgressMonitor(dir + "/result.rpet", new RunState(), null);
		monitor.waitForMerge();
		long start = System.currentTimeMillis();
		monitor.waitForMerge();
		assertTrue(System.currentTimeMillis() - start >= 500);
		assertFalse(monitor.merger.running);
	}

	/**
	 * An agent lost mid-file leaves its download in the "download" record and its group unmerged;
	 * the reopened result's analysis fetches the rest from where it stopped and merges.
	 */
	@Test
	public void lostAgentIsResumedByTheNextCheck() throws Exception
	{
		Process[] agents = { stub(false), stub(true) };
		try
		{
			File dir = new File(run("cut", agents).resultDir);
			String record = new String(read(dir, "download"));
			assertTrue(record, record.matches("\\d+`1`t1`127.0.0.1`\\d+`a2\r\n"));
			assertFalse(new File(dir, "t1_webInfo").exists());
			pet.doAnalysis("keeper", dir.getName());
			pet.doUserInfoAnalysis("keeper", dir.getName(), null, 0, null);
			assertEquals(0, read(dir, "download").length);
			assertEquals("0", new String(read(dir, "mergeResult")));
			assertEquals(4, records(read(dir, "t1__1__download")));
			assertEquals(8, records(read(dir, "t1_webInfo")));
		}
		finally
		{
			for (Process p : agents)
				p.destroy();
		}
	}
}

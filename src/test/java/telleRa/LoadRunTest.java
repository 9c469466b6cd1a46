package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.cloud.config.LoadResult;
import com.cloud.config.TestcaseTasks;
import com.cloud.config.UserInfo;
import com.cloud.utils.Utils;
import com.sun.net.httpserver.HttpServer;

/**
 * A test run through PET46 as the web application starts, watches and stops it, on two stand-in
 * agents (stubs/StubAgent.java) loading a local HTTP target.
 */
public class LoadRunTest
{
	@Test
	public void oneTaskOnTwoStandInAgents() throws Exception
	{
		File web = Files.createTempDirectory("web").toFile();
		Utils.webInfoPath = web.getPath() + "/";
		File para = new File(web, "workspace/runner/scripter/para");
		para.mkdirs();
		HttpServer target = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		target.createContext("/ok", x ->
		{
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("ok".getBytes());
			x.close();
		});
		target.start();
		// script: header (type 1, version 0, one transaction "home", no title), then its requests;
		// the users of the parameter file's second row ask for a page the target does not have
		ByteArrayOutputStream spet = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(spet);
		d.writeShort(13);
		d.write(new byte[] { 1, 0, 0, 0, 0, 4, 'h', 'o', 'm', 'e', 0, 0, 0 });
		d.write(("timeout 2000\nhttp://127.0.0.1:" + target.getAddress().getPort() + "/${0}\n").getBytes());
		Files.write(new File(para.getParentFile(), "s1.spet").toPath(), spet.toByteArray());
		Files.write(new File(para, "p1.csv").toPath(), "ok\nmissing\n".getBytes());
		Process[] agents = { stub(), stub() };
		try
		{
			String json = "{'a':'order1','testcaseTasks':[{'name':'t1','scripterID':'s1','paraID':'p1',"
					+ "'model':{'totalUsers':'4'},'startConfig':{},'stopConfig':{},'iteratorTimes':{},"
					+ "'rendezvous':{'rendezvousEnable':1},'loadAgent':[{'ip':'127.0.0.1','name':'a1','port':"
					+ port(agents[0]) + "},{'ip':'127.0.0.1','name':'a2','port':" + port(agents[1]) + "}]}]}";
			TestcaseTasks tasks = JSON.parseObject(json.replace('\'', '"'), TestcaseTasks.class);
			UserInfo user = new UserInfo();
			user.setName("runner");
			user.setTaskNum(1);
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
			UserInfo other = new UserInfo();
			other.setName("other");
			other.setTaskNum(1);
			LoadResult busy = pet.loadConfigAndRun(other, tasks);
			assertEquals(3, busy.getErrorType());
			assertEquals("in use", busy.getFailedAgents().get(0).getError());

			pet.stop("runner", "order1");
			assertTrue(pet.isStop("runner", "order1"));
			IIlIIlIlIIllIIII run = pet.getTestcase("runner", "order1");
			run.monitor.join(20000);
			assertEquals(new String(Files.readAllBytes(new File(run._$25, "summary.txt").toPath()), "utf-8"),
					pet.getReportSummary("runner", "order1"));

			// result.rpet reads back into a fresh controller as it was written
			IIlIIlIlIIllIIII back = new IIlIIlIlIIllIIII("runner", "order1");
			back._$31 = tasks;
			back._$10 = new IlIIIllIllIIIIII(back, back._$8);
			assertTrue(new IlllIIllIIlIlIIl(back, run._$25 + "/result.rpet", false).loadResults());
			assertEquals(run._$20, back._$20);
			assertEquals(run._$14, back._$14);
			assertEquals(run._$15, back._$15);
			IIlllIIIlllIIIIl agent = (IIlllIIIlllIIIIl) run._$12.getChildAt(0).getChildAt(1);
			IIlllIIIlllIIIIl agentBack = (IIlllIIIlllIIIIl) back._$12.getChildAt(0).getChildAt(1);
			assertEquals(agent.getUserObject(), agentBack.getUserObject());
			assertEquals(agent._$8._$12._$6._$12, agentBack._$8._$12._$6._$12);
			assertEquals(run._$12._$8._$10._$2._$12, back._$12._$8._$10._$2._$12);
			assertTrue(back._$12._$8._$12._$7._$12 > 0 && back._$12._$8._$12._$6._$12 > 0);
		}
		finally
		{
			for (Process p : agents)
				p.destroy();
			target.stop(0);
		}
	}

	static Process stub() throws Exception
	{
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubAgent.java", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	static int port(Process stub) throws Exception
	{
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
	}
}

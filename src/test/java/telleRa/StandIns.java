package telleRa;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.cloud.config.TestcaseTasks;
import com.cloud.config.UserInfo;
import com.cloud.utils.Utils;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helpers: a web folder holding a user's script and parameter file, the local HTTP target the
 * script's request goes to (it has the page "ok" only), and stand-in agents (stubs/StubAgent.java)
 * run as separate programs.
 */
class StandIns
{
	static HttpServer target;

	/**
	 * Points Utils.webInfoPath at a new folder holding user's script "s1" (one transaction "home"
	 * whose request asks the target for path, ${0} taken from the row) and parameter file "p1";
	 * returns the target's address.
	 */
	static String script(String user, String path, String rows) throws Exception
	{
		File web = Files.createTempDirectory("web").toFile();
		Utils.webInfoPath = web.getPath() + "/";
		File para = new File(web, "workspace/" + user + "/scripter/para");
		para.mkdirs();
		if (target == null)
		{
			target = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			target.createContext("/ok", x ->
			{
				x.sendResponseHeaders(200, 2);
				x.getResponseBody().write("ok".getBytes());
				x.close();
			});
			target.start();
		}
		String url = "http://127.0.0.1:" + target.getAddress().getPort() + "/";
		ByteArrayOutputStream spet = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(spet);
		d.writeShort(13);
		d.write(new byte[] { 1, 0, 0, 0, 0, 4, 'h', 'o', 'm', 'e', 0, 0, 0 });
		d.write(("timeout 2000\n" + url + path + "\n").getBytes());
		Files.write(new File(para.getParentFile(), "s1.spet").toPath(), spet.toByteArray());
		Files.write(new File(para, "p1.csv").toPath(), rows.getBytes());
		return url;
	}

	/**
	 * A stand-in agent on a free port, started with the given -D options.
	 */
	static Process stub(String... options) throws Exception
	{
		ArrayList<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(Arrays.asList(options));
		command.add("stubs/StubAgent.java");
		command.add("0");
		return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	static int port(Process stub) throws Exception
	{
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
	}

	/**
	 * The web application's TestcaseTasks from JSON written with single quotes.
	 */
	static TestcaseTasks tasks(String json)
	{
		return JSON.parseObject(json.replace('\'', '"'), TestcaseTasks.class);
	}

	static UserInfo user(String name, int taskNum)
	{
		UserInfo user = new UserInfo();
		user.setName(name);
		user.setTaskNum(taskNum);
		return user;
	}
}

package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.cloud.analysis.entity.AnalysisQueryConfig;
import com.cloud.config.TestcaseTasks;
import com.cloud.config.UserInfo;
import com.cloud.utils.UIGlobalConfig;
import com.cloud.utils.Utils;

/**
 * Example host: takes the web application's part. It sets the web application's settings from its
 * command line (webInfoPath [language linePoints changePoints]), then reads one command per line,
 * calls the matching PET46 method and prints what it returns. "help" lists the commands; the
 * word null passes no value.
 */
public class ExampleHost
{
	static final String HELP = "run <user> <taskNum> <tasks.json>\n"
			+ "json <clientId> <user> <order> <long> <new> <p90>\n"
			+ "stop|quickstop|isstop|summary|analysis <user> <order>\n"
			+ "running <user>\n"
			+ "logs <user> <order> <rows> <pcount> <sortName> <orderType> <failed> <successFul>\n"
			+ "logpage <user> <order> <page>\n"
			+ "line <user> <order> <hostname> <maxV> <realtime> <showline> <timeIndex> <endIndex>\n"
			+ "users <user> <order> <server> <page> [query.json]\n"
			+ "points <user> <order> <server> <timestamp> <timeIndex> <endIndex> <resetFlag> <limitV> <currently> <onlyTimePoints>\n"
			+ "oneuser <user> <order> <clientId> <timestamp> <type>\n"
			+ "failedlog <user> <order> <maxTimestamp> <clientId> <afterReset> <Nsample>\n"
			+ "userlog <user> <order> <maxTimestamp> <server> <type> <afterReset> <NSample>\n"
			+ "clear\n"
			+ "quit";

	public static void main(String[] args) throws Exception
	{
		Utils.webInfoPath = args[0].endsWith("/") ? args[0] : args[0] + "/";
		new File(Utils.webInfoPath + "workspace").mkdirs();
		if (args.length > 1)
			UIGlobalConfig.language = Integer.parseInt(args[1]);
		if (args.length > 2)
			UIGlobalConfig.linePoints = Integer.parseInt(args[2]);
		if (args.length > 3)
			UIGlobalConfig.changePoints = Integer.parseInt(args[3]);
		PET46 pet = new PET46();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		System.out.println(HELP);
		while ((line = in.readLine()) != null)
		{
			String[] a = line.trim().split("\\s+");
			// the word null stands for no value
			for (int i = 1; i < a.length; i++)
				if (a[i].equals("null"))
					a[i] = null;
			if (a[0].equals("quit"))
				break;
			try
			{
				System.out.println(call(pet, a));
			}
			catch (Exception e)
			{
				System.out.println("error: " + e);
			}
		}
		System.exit(0);
	}

	static Object call(PET46 pet, String[] a) throws Exception
	{
		switch (a[0])
		{
		case "run":
			UserInfo user = new UserInfo();
			user.setName(a[1]);
			user.setTaskNum(Integer.parseInt(a[2]));
			return JSON.toJSONString(pet.loadConfigAndRun(user, JSON.parseObject(read(a[3]), TestcaseTasks.class)));
		case "json":
			return pet.getJson(a[1], a[2], a[3], b(a[4]), b(a[5]), b(a[6]));
		case "stop":
			return pet.stop(a[1], a[2]);
		case "quickstop":
			return pet.quickStop(a[1], a[2]);
		case "isstop":
			return pet.isStop(a[1], a[2]);
		case "summary":
			return pet.getReportSummary(a[1], a[2]);
		case "analysis":
			return pet.doAnalysis(a[1], a[2]);
		case "running":
			return JSON.toJSONString(pet.getRunningTestcase(a[1]));
		case "logs":
			return pet.getLogsByFirstPage(a[1], a[2], i(a[3]), i(a[4]), a[5], i(a[6]), a[7], a[8]);
		case "logpage":
			return pet.getLogsByPage(a[1], a[2], i(a[3]));
		case "line":
			return new String(pet.getLine(a[1], a[2], a[3], i(a[4]), i(a[5]), i(a[6]), i(a[7]), i(a[8])), "utf-8");
		case "users":
			AnalysisQueryConfig query = a.length > 5 ? JSON.parseObject(read(a[5]), AnalysisQueryConfig.class) : null;
			return pet.doUserInfoAnalysis(a[1], a[2], a[3], i(a[4]), query);
		case "points":
			return pet.getTimePoints(a[1], a[2], a[3], Long.parseLong(a[4]), i(a[5]), i(a[6]), i(a[7]), i(a[8]), b(a[9]),
					b(a[10]));
		case "oneuser":
			return pet.getOneUser(a[1], a[2], a[3], Long.parseLong(a[4]), i(a[5]));
		case "failedlog":
			return pet.getUserFailedLog(a[1], a[2], Long.parseLong(a[3]), a[4], i(a[5]), i(a[6]));
		case "userlog":
			return pet.getUserLog(a[1], a[2], Long.parseLong(a[3]), a[4], i(a[5]), i(a[6]), b(a[7]));
		case "clear":
			pet.clearTestcaseCache();
			return "cleared";
		default:
			return HELP;
		}
	}

	static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(path)), "utf-8");
	}

	static int i(String s)
	{
		return Integer.parseInt(s);
	}

	static boolean b(String s)
	{
		return Boolean.parseBoolean(s);
	}
}

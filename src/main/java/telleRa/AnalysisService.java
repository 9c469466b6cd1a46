package telleRa;

import com.cloud.analysis.entity.OneUserAnalysis;
import com.cloud.analysis.entity.UserAnalysisEntity;
import com.cloud.analysis.entity.UserInfoSummary;
import com.cloud.analysis.entity.UsersAnalysisEntity;

import java.util.ArrayList;

public class AnalysisService
{
	public PointQuery		taskStats;
	public FilterNode		errorStats;
	public SearchItem		urlStats;
	public TestController		owner;
	public WebUserAnalyzer		userAnalyzer;

	public AnalysisService(TestController owner)
	{
		this.owner = owner;
	}

	public UserInfoSummary buildSummary(String user)
	{
		// The user is stored on shared owner state, which analyzeUsers and getUserRecord read
		// later.
		owner.runState.currentKey = user;

		UserInfoSummary summary = new UserInfoSummary();

		try
		{
			// The helpers are built on the first call and reused. analyzeTask relies on taskStats,
			// so this method must have run first.
			if (taskStats == null)
			{
				taskStats = new PointQuery(owner);
				errorStats = new FilterNode(owner.reportWriter, owner.resultDir, owner.elapsedSeconds, owner);
				urlStats = new SearchItem(owner.resultDir, owner.elapsedSeconds, owner);
			}

			// 创建报告
			taskStats.init(user, owner.runState.taskList, owner.requestState.referenceTime, owner.resultDir);
			errorStats.setFilter(user);
			urlStats.setFilter(user);

			int len = taskStats.ordered.size();
			ArrayList arr = new ArrayList(len);
			for (int i = 0; i < len; i++)
				arr.add(taskStats.ordered.get(i).toSummary());
			summary.setSuccessTask(arr);

			// Failed tasks, errors, over5 and failed URLs are set only when their lists exist.
			// Success tasks and URLs are always read.
			if (taskStats.failed != null)
			{
				len = taskStats.failed.size();
				arr = new ArrayList(len);
				for (int i = 0; i < len; i++)
					arr.add(taskStats.failed.get(i).toSummary());
				summary.setFailedTask(arr);
			}
			// 线程报错统计
			if (errorStats.errors != null)
			{
				len = errorStats.errors.size();
				ArrayList arr2 = new ArrayList(len);
				for (int i = 0; i < len; i++)
				{
					arr2.add(errorStats.errors.get(i).toSummary(owner.runState.agentNames));
				}
				summary.setError(arr2);
			}
			if (errorStats.items != null)
			{
				len = errorStats.items.size();
				ArrayList arr2 = new ArrayList(len);
				for (int i = 0; i < len; i++)
				{
					arr2.add(errorStats.items.get(i).toSummary(owner.runState.agentNames));
				}
				summary.setOver5(arr2);
			}
			// 成功的页面统计
			len = urlStats.filtered.size();
			arr = new ArrayList(len);
			for (int i = 0; i < len; i++)
				arr.add(urlStats.filtered.get(i).toSummary());
			summary.setUrl(arr);

			if (urlStats.failedUrls != null)
			{
				// 失败的页面统计
				len = urlStats.failedUrls.size();
				arr = new ArrayList(len);
				for (int i = 0; i < len; i++)
					arr.add(urlStats.failedUrls.get(i).toSummary());
				summary.setUrlFailed(arr);
			}
		}
		catch (Exception e)
		{
			// On an error, the summary keeps whatever was set before it.
			QueryLog.logError(getVersion(), "public void meth44()", e);
		}
		return summary;
	}

	/**
	 * 分析线程
	 */
	public String analyzeTask(String user, long last, int size, int srclevel, int logdirType, int taskLevel, boolean is5th, boolean error)
	{
		// 开始分析线程
		return taskStats.query(user, last, size, srclevel, logdirType, taskLevel, is5th, error);
	}

	public UsersAnalysisEntity analyzeUsers(String agent, int mins, int duration, int pvthreshold, int threshold2, int visits, int ip, int frequent,
			String exclude, int minhour)
	{
		// An empty or unknown agent maps to -1 here, while getUserRecord uses 0.
		Integer agentid = -1;
		if (agent != null && agent.length() > 0)
		{
			agentid = owner.runState.agentIndexes.get(agent);
			if (agentid == null) agentid = -1;
		}
		userAnalyzer = new WebUserAnalyzer(owner, owner.runState.currentKey, agentid, mins, duration, pvthreshold, threshold2, visits, ip, frequent, exclude, minhour);
		userAnalyzer.load(false);

		return userAnalyzer.result;
	}

	public UsersAnalysisEntity analyzeUser(int pageindex)
	{
		// analyzeUsers must run first to create userAnalyzer.
		userAnalyzer.loadPage(pageindex);

		return userAnalyzer.result;
	}

	public String getLogText(long user, String agent, int pos, int size)
	{
		long offset = pos;
		LogQueryReader reader = new LogQueryReader(owner, 0L, 0L, owner.resultDir, false);
		// The end is pos + size/1000 + 10, so pos 100 and size 5000 give 115.
		reader.setFilter((int) offset, (int) offset + size / 1000 + 10, agent, 0, user + "", null);

		reader.textMode = true;
		reader.output = new StringBuilder();
		reader.scan();

		return reader.output.toString();
	}

	public String getUserRecord(long user, String agent, int start, int time, boolean is5th)
	{
		UserAnalysisEntity uae = new UserAnalysisEntity();
		uae.setUser(user);
		uae.setAgent(agent);
		uae.setStart(start);
		uae.setTime(time);
		Integer agentid = owner.runState.agentIndexes.get(agent);
		if (agentid == null) agentid = 0;
		int iper = 0;
		String per = owner.runState.fullKeys.get(owner.runState.currentKey);
		if (per != null)
		{
			try
			{
				// The number after the last underscore is used, so "x_30" gives 30. An unparsable
				// value leaves 0.
				iper = Integer.valueOf(per.substring(per.lastIndexOf("_") + 1));
			}
			catch (Exception e)
			{}
		}
		PetLogNode usd = new PetLogNode(owner, user, agentid, owner.resultDir, uae, iper, is5th);
		return usd.getResult();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param user
	 *            用户
	 * @param last
	 *            上次最后请求时间
	 * @param size
	 *            上次总请求数
	 */
	public OneUserAnalysis getOneUser(String user, long last, int size)
	{
		return userAnalyzer.loadUser(user, last, size);
	}

	public String getVersion()
	{
		return "PET53";
	}
}

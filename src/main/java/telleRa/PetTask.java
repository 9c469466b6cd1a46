package telleRa;

import com.alibaba.fastjson.JSON;
import com.cloud.config.TestcaseTasks;

public class PetTask extends TestController {
    public SamplingOptions chartOptions;
    ResultLoader runner;

	public PetTask(String defineName, String caseFilter) {
		super(defineName, caseFilter);

        // Each case gets its own directory. For example, caseFilter "login" gives resultRootDir() +
        // "/login", with result.rpet inside it.
        resultDir = resultRootDir() + "/" + caseFilter;
        resultFile = resultDir + "/result.rpet";

    }

	@Override
	public String tag() {
		return "PET50";
	}

    public byte[] getLogBytes(String scriptName, int id, int pageSize, int startTime, int timeMargin, int newTime) {
        TreeNodeItem holder = findNode(scriptName);
        boolean needRead = true;
        StringBuilder sb = new StringBuilder(scriptName.length() + 30);
        // The cache key joins the script name and every paging and time argument, so any change
        // forces a reread.
        sb.append(scriptName).append(',').append(pageSize).append(',').append(startTime).append(',').append(timeMargin).append(',').append(newTime);
        String scriptId = sb.toString();

        // The reread is skipped only when the key matches the last one and the holder already
        // holds data.
        if (holder.cacheKey != null && holder.cacheKey.equals(scriptId) && holder.state.summary.successStat.points.getSize() > 0) {
            needRead = false;
        }
		holder.cacheKey = scriptId;
		if (needRead) {
			PetSampleReader reader = new PetSampleReader(PetTask.this, false, pageSize, startTime, resultDir);
			// Passing -1 for either time argument leaves the time window unset.
			if (timeMargin != -1 && newTime != -1) {
				reader.setLimits(timeMargin, newTime);
            }

			reader.processNode(holder);
        }

		return holder.serialize(id);
    }

    /**
     * The query arguments are kept in logQuery so queryCount and queryLogsPage reuse them. The list
     * logQuery.pageBounds is cleared so page bounds come from this query only.
     */
    public String queryLogs(int fromSecond, int toSecond, String agent, int maxLevel, String user, String text) {
        writerThread.writer.queue.clear();

		logQuery.pageBounds.clear();
		logQuery.fromSecond = fromSecond;
		logQuery.toSecond = toSecond;
		logQuery.agent = agent;
		logQuery.maxLevel = maxLevel;
		logQuery.user = user;
		logQuery.text = text;
		int scriptLen = queryCount(0, 0, false);
		int count = scriptLen;
		// When the first pass count equals logQuery.pageSize, entry 1 of logQuery.pageBounds is
		// taken out. A backward pass from it then adds to the total. This step needs at least two
		// entries.
		if (count == logQuery.pageSize) {
			long tt = logQuery.pageBounds.get(1);
			logQuery.pageBounds.remove(1);
			count += queryCount(tt, 0, true);
		}

        // The buffer is sized at about 300 characters per entry. "total" may be larger than
        // scriptLen.
        StringBuilder sb = new StringBuilder(scriptLen * 300);
        sb.append("{");
        sb.append("\"total\":").append(count).append(",");
        sb.append("\"logs\":[");
        writerThread.writer.drain(sb, false, !orderedOutput);
        sb.append("]}");
        return sb.toString();
    }

    public String queryLogsPage(int page) {
		writerThread.writer.queue.clear();

        // Page n is read between entries n-1 and n of logQuery.pageBounds, so n must be at least 1.
        int scriptLen = queryCount(logQuery.pageBounds.get(page - 1), logQuery.pageBounds.get(page), false);
		StringBuilder sb = new StringBuilder(scriptLen * 300);
		sb.append("{");
        sb.append("\"logs\":[");
        writerThread.writer.drain(sb, false, !orderedOutput);
        sb.append("]}");
        return sb.toString();
    }

    //从日志文件中查询日志
    public int queryCount(long start, long end, boolean isPrev) {
        LogQueryReader reader = new LogQueryReader(this, start, end, resultDir, isPrev);
		reader.setFilter(logQuery.fromSecond, logQuery.toSecond, logQuery.agent, logQuery.maxLevel, logQuery.user, logQuery.text);
        reader.scan();
        return reader.matchCount;
    }

    /**
     * init must run first, because it creates the writer thread and the query state. Returns ""
     * when the run throws.
     */
    public String runTask() {
        init();
        loadTasks();
        try {
            runner = new ResultLoader(this, resultFile, false);
            runner.run();
			return toJson(false, false, false);
		} catch (Exception e) {
			QueryLog.logError(tag(), "public void meth45():", e);
		}
		return "";
	}

    /**
     * Exceptions are only logged here, so fields set after the failing step keep their old values.
     */
    public void init() {
		try {
			orderedOutput = false;
			writerThread = new WriterThread(this, runState);
			logQuery = new LogQueryState();

			chartOptions = new SamplingOptions();
		} catch (Exception e) {
			QueryLog.logError(tag(), "public void meth46():", e);
        }
    }

    public void loadTasks() {
		try {
			String shortDiffName = orderId;
			// The name is cut at "_20", so "abc_20xyz" becomes "abc". The check pos > 0 keeps a
			// name that starts with "_20" whole.
			int pos = orderId.indexOf("_20");
			if (pos > 0) {
				shortDiffName = orderId.substring(0, pos);
			}
			byte[] bs = ByteUtil.readFile(resultDir + "/" + shortDiffName + ".cpet");
			// When no .cpet file exists, a new TestcaseTasks is named after the short name.
			if (bs == null) {
				tasks = new TestcaseTasks();
				tasks.setA(shortDiffName);
			} else {
                tasks = JSON.parseObject(new String(bs, "utf-8"), TestcaseTasks.class);
            }
        } catch (Exception e) {
			QueryLog.logError(tag(), "public void meth47():", e);
        }
    }
    /**
     * Siblings after root are scanned for a matching name. With no match, the only child is
     * returned if there is exactly one; otherwise root is returned.
     */
    public TreeNodeItem findNode(String caseName) {
        TreeNodeItem current = (TreeNodeItem) root.getNextNode();
		while (current != null) {
			if (((String) current.getUserObject()).equals(caseName)) {
				return current;
            }
			current = (TreeNodeItem) current.getNextSibling();
        }
		if (root.getChildCount() == 1)
			return (TreeNodeItem) root.getNextNode();
		else
			return root;
    }
}

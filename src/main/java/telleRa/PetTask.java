package telleRa;

import com.alibaba.fastjson.JSON;
import com.cloud.config.TestcaseTasks;

public class PetTask extends TestController {
    public SamplingOptions _$37;
    ResultLoader runner;

	public PetTask(String defineName, String caseFilter) {
		super(defineName, caseFilter);

        // Each case gets its own directory. For example, caseFilter "login" gives _$13() +
        // "/login", with result.rpet inside it.
        _$25 = resultRootDir() + "/" + caseFilter;
        resultFile = _$25 + "/result.rpet";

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
        if (holder._$1 != null && holder._$1.equals(scriptId) && holder._$8._$12._$7.points._$1() > 0) {
            needRead = false;
        }
		holder._$1 = scriptId;
		if (needRead) {
			PetSampleReader reader = new PetSampleReader(PetTask.this, false, pageSize, startTime, _$25);
			// Passing -1 for either time argument leaves the time window unset.
			if (timeMargin != -1 && newTime != -1) {
				reader.setLimits(timeMargin, newTime);
            }

			reader.processNode(holder);
        }

		return holder.serialize(id);
    }

    /**
     * The query arguments are kept in _$4 so queryCount and queryLogsPage reuse them. The list
     * _$4._$7 is cleared so page bounds come from this query only.
     */
    public String queryLogs(int start, int limit, String startTime, int timeMargin, String scriptId, String message) {
        _$10._$2.queue._$1();

		_$4._$7.clear();
		_$4._$6 = start;
		_$4._$5 = limit;
		_$4._$4 = startTime;
		_$4._$3 = timeMargin;
		_$4._$2 = scriptId;
		_$4._$1 = message;
		int scriptLen = queryCount(0, 0, false);
		int count = scriptLen;
		// When the first pass count equals _$4._$8, entry 1 of _$4._$7 is taken out. A backward
		// pass from it then adds to the total. This step needs at least two entries.
		if (count == _$4._$8) {
			long tt = _$4._$7.get(1);
			_$4._$7.remove(1);
			count += queryCount(tt, 0, true);
		}

        // The buffer is sized at about 300 characters per entry. "total" may be larger than
        // scriptLen.
        StringBuilder sb = new StringBuilder(scriptLen * 300);
        sb.append("{");
        sb.append("\"total\":").append(count).append(",");
        sb.append("\"logs\":[");
        _$10._$2._$1(sb, false, !orderedOutput);
        sb.append("]}");
        return sb.toString();
    }

    public String queryLogsPage(int page) {
		_$10._$2.queue._$1();

        // Page n is read between entries n-1 and n of _$4._$7, so n must be at least 1.
        int scriptLen = queryCount(_$4._$7.get(page - 1), _$4._$7.get(page), false);
		StringBuilder sb = new StringBuilder(scriptLen * 300);
		sb.append("{");
        sb.append("\"logs\":[");
        _$10._$2._$1(sb, false, !orderedOutput);
        sb.append("]}");
        return sb.toString();
    }

    //从日志文件中查询日志
    public int queryCount(long start, long end, boolean isPrev) {
        LogQueryReader reader = new LogQueryReader(this, start, end, _$25, isPrev);
		reader._$1(_$4._$6, _$4._$5, _$4._$4, _$4._$3, _$4._$2, _$4._$1);
        reader._$5();
        return reader._$17;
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
			return _$1(false, false, false);
		} catch (Exception e) {
			QueryLog._$1(tag(), "public void meth45():", e);
		}
		return "";
	}

    /**
     * Exceptions are only logged here, so fields set after the failing step keep their old values.
     */
    public void init() {
		try {
			orderedOutput = false;
			_$10 = new WriterThread(this, _$8);
			_$4 = new LogQueryState();

			_$37 = new SamplingOptions();
		} catch (Exception e) {
			QueryLog._$1(tag(), "public void meth46():", e);
        }
    }

    public void loadTasks() {
		try {
			String shortDiffName = _$32;
			// The name is cut at "_20", so "abc_20xyz" becomes "abc". The check pos > 0 keeps a
			// name that starts with "_20" whole.
			int pos = _$32.indexOf("_20");
			if (pos > 0) {
				shortDiffName = _$32.substring(0, pos);
			}
			byte[] bs = ByteUtil._$4(_$25 + "/" + shortDiffName + ".cpet");
			// When no .cpet file exists, a new TestcaseTasks is named after the short name.
			if (bs == null) {
				_$31 = new TestcaseTasks();
				_$31.setA(shortDiffName);
			} else {
                _$31 = JSON.parseObject(new String(bs, "utf-8"), TestcaseTasks.class);
            }
        } catch (Exception e) {
			QueryLog._$1(tag(), "public void meth47():", e);
        }
    }
    /**
     * Siblings after _$12 are scanned for a matching name. With no match, the only child is
     * returned if there is exactly one; otherwise _$12 is returned.
     */
    public TreeNodeItem findNode(String caseName) {
        TreeNodeItem current = (TreeNodeItem) _$12.getNextNode();
		while (current != null) {
			if (((String) current.getUserObject()).equals(caseName)) {
				return current;
            }
			current = (TreeNodeItem) current.getNextSibling();
        }
		if (_$12.getChildCount() == 1)
			return (TreeNodeItem) _$12.getNextNode();
		else
			return _$12;
    }
}

package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans log.lpet for the records a log query asks for. Each record is written by
 * LogWriter.writeLog as a 4-byte length, a 2-byte agent index and the packet: level, 0xFF, 4-byte
 * second, 1-byte user length, user, detailed flag, 3-byte text length, text or chart data.
 */
public class LogQueryReader
{
	public int matchCount = 0;
	public boolean textMode = false;
	public StringBuilder output = null;
	TestController owner;
	long start;
	long end;
	String dir;
	boolean rest;
	int fromSecond = 0;
	int toSecond = 0;
	String agent = null;
	int level = -1;
	String user = null;
	String text = null;
	HashMap<Integer, RequestLogNode> nodes = null;

	/**
	 * Reads from start up to end (0: the end of the file). A pass that runs to the end of the file
	 * marks the page bounds in owner.logQuery.pageBounds: the offset of every pageSize-th match
	 * and, last, where it stopped. Without rest it queues the matches for the writer and stops
	 * after the first page; with rest it goes on from an earlier page's end and only counts and
	 * marks.
	 */
	public LogQueryReader(TestController owner, long start, long end, String dir, boolean rest)
	{
		this.owner = owner;
		this.start = start;
		this.end = end;
		this.dir = dir;
		this.rest = rest;
	}

	/**
	 * Seconds from and to (to 0: no upper bound), agent name, highest level (below 0: any), user
	 * and a text the log must contain; a null or empty name, user or text matches all.
	 */
	public void setFilter(int from, int to, String agent, int level, String user, String text)
	{
		this.fromSecond = from;
		this.toSecond = to;
		this.agent = agent;
		this.level = level;
		this.user = user;
		this.text = text;
	}

	public void setNodes(HashMap<Integer, RequestLogNode> nodes)
	{
		this.nodes = nodes;
	}

	public void scan()
	{
		File file = new File(dir + "/log.lpet");
		if (!file.exists())
			return;
		LogWriter writer = owner.writerThread.writer;
		boolean mark = !textMode && end == 0;
		boolean queue = !textMode && !rest;
		int page = textMode ? 0 : owner.logQuery.pageSize;
		ArrayList<Long> bounds = textMode ? null : owner.logQuery.pageBounds;
		HashMap<Integer, String> names = agentNames();
		long fileEnd = file.length();
		if (end > 0 && end < fileEnd)
			fileEnd = end;
		long pos = start;
		try
		{
			FileInputStream in = new FileInputStream(file);
			try
			{
				in.skip(start);
				byte[] head = new byte[6];
				while (pos + 6 <= fileEnd && in.read(head) == 6)
				{
					int length = ByteUtil.readInt(head, 0, 4) - 2;
					if (length < 0 || in.available() < length)
						break;
					byte[] record = new byte[length];
					in.read(record);
					long recordStart = pos;
					pos += 6 + length;
					LogEntry entry = parse(writer, record, ByteUtil.readInt(head, 4, 2), names);
					if (entry == null)
						continue;
					if (mark && matchCount % page == 0)
						bounds.add(recordStart);
					entry.index = matchCount;
					matchCount++;
					if (textMode)
						appendText(entry);
					else if (queue)
						writer.queue.add(entry);
					if (queue && mark && matchCount == page)
						break;
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			QueryLog.logError(getTag(), "", e);
		}
		if (mark)
			bounds.add(pos);
	}

	/**
	 * The entry the record gives, as LogWriter builds it from a live packet, or null when the
	 * record is not a log or a filter refuses it.
	 */
	LogEntry parse(LogWriter writer, byte[] record, int agentIndex, HashMap<Integer, String> names)
	{
		if (record.length < 11 || record[0] < 0 || record[0] > 5 || record[1] != -1)
			return null;
		int lvl = record[0];
		if (level >= 0 && lvl > level)
			return null;
		int second = ByteUtil.readInt(record, 2, 4);
		if (second < fromSecond || (toSecond > 0 && second > toSecond))
			return null;
		String name = names.get(agentIndex);
		if (name == null)
			name = String.valueOf(agentIndex);
		if (agent != null && agent.length() > 0 && !agent.equals(name))
			return null;
		int p = 6;
		int userLength = record[p] & 0xFF;
		p++;
		if (p + userLength + 4 > record.length)
			return null;
		String who = null;
		if (userLength > 0)
			who = new String(record, p, userLength);
		p += userLength;
		if (user != null && user.length() > 0 && !user.equals(who))
			return null;
		LogEntry entry = new LogEntry(writer);
		entry.level = lvl;
		entry.seconds = ByteUtil.formatSeconds(second);
		entry.user = who;
		entry.name = name;
		entry.isDetailed = record[p] == 1;
		int length = ByteUtil.readInt(record, p + 1, 3);
		p += 4;
		if (p + length > record.length)
			return null;
		if (lvl > 3 || entry.isDetailed)
		{
			entry.chartData = new byte[length];
			System.arraycopy(record, p, entry.chartData, 0, length);
		}
		else
		{
			entry.log = new String(record, p, length);
		}
		if (text != null && text.length() > 0)
		{
			String shown = entry.getValue(4);
			if (shown == null || shown.indexOf(text) < 0)
				return null;
		}
		return entry;
	}

	/**
	 * A detailed entry goes to its request node when a node map is set; any other entry becomes a
	 * line of output.
	 */
	void appendText(LogEntry entry)
	{
		if (entry.isDetailed && nodes != null)
		{
			entry.appendLogToMap(nodes);
			return;
		}
		output.append(entry.seconds).append(' ').append(entry.name).append(' ').append(entry.getValue(2)).append(' ')
				.append(entry.getValue(4)).append("\r\n");
	}

	/**
	 * Agent index to name: the loaded result's map, else the running test's.
	 */
	HashMap<Integer, String> agentNames()
	{
		HashMap<Integer, String> names = new HashMap<Integer, String>(owner.runState.agentNames);
		if (names.isEmpty())
		{
			for (Map.Entry<String, Integer> e : owner.agentIndexes.entrySet())
				names.put(e.getValue(), e.getKey());
		}
		return names;
	}

	public String getTag()
	{
		return "PET75";
	}
}

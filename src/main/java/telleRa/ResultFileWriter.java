package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Writes result.rpet, the file ResultLoader reads back: three sections, each a 4-byte length
 * and its coded bytes. The first holds all the text: the summary line, then for the root, each
 * task node and each of its agent nodes a "node=" line and a detail line. The other two are empty.
 */
public class ResultFileWriter
{
	String path;
	TestController owner;

	public ResultFileWriter(String path, TestController owner)
	{
		this.path = path;
		this.owner = owner;
	}

	public void write()
	{
		try
		{
			StringBuilder sb = new StringBuilder(4096);
			summary(sb);
			node(sb, owner.root, true);
			for (int i = 0; i < owner.root.getChildCount(); i++)
			{
				TreeNodeItem tn = (TreeNodeItem) owner.root.getChildAt(i);
				node(sb, tn, true);
				for (int j = 0; j < tn.getChildCount(); j++)
					node(sb, (TreeNodeItem) tn.getChildAt(j), false);
			}
			String key = new String(QueryLog.sectionKey);
			ByteArrayOutputStream out = new ByteArrayOutputStream(sb.length() + 12);
			byte[][] sections = { sb.toString().getBytes("utf-8"), new byte[0], new byte[0] };
			byte[] length = new byte[4];
			for (byte[] section : sections)
			{
				ByteUtil.writeValue(section.length, 4, length, 0);
				out.write(length);
				out.write(ResultSectionCoder.code(section, key, ByteUtil.keyCharset));
			}
			ByteUtil.writeFile(path, out.toByteArray());
		}
		catch (Exception e)
		{
			QueryLog.logError(getTag(), "write " + path, e);
		}
	}

	/**
	 * Start, seconds, log count, error count, agent count (not read back), the two request
	 * counts, the reference time with the run state's range pairs, the reference table, then "i",
	 * the server counts, "e" and the response code counts.
	 */
	void summary(StringBuilder sb)
	{
		sb.append(owner.startTime).append(',').append(owner.elapsedSeconds).append(',');
		sb.append(owner.writerThread.writer.logCount).append(',').append(owner.writerThread.writer.errorCount).append(',');
		sb.append(owner.agents.size()).append(',');
		sb.append(owner.requestState.maxTcpTime).append(',').append(owner.requestState.slowTcpCount).append(',').append(owner.requestState.referenceTime);
		for (Map.Entry<Integer, Integer> e : owner.runState.rangePairs.entrySet())
			sb.append(';').append(e.getKey()).append(';').append(e.getValue());
		sb.append(',').append(owner.requestState.referenceTable.size());
		for (Map.Entry<String, int[]> e : owner.requestState.referenceTable.entrySet())
		{
			sb.append(',').append(e.getKey());
			for (int j = 0; j < 6; j++)
				sb.append(',').append(e.getValue()[j]);
		}
		sb.append(",i");
		for (Map.Entry<String, Long> e : owner.serverCounts.entrySet())
			sb.append(',').append(e.getKey()).append(',').append(e.getValue());
		sb.append(",e");
		for (Map.Entry<String, Long> e : owner.codeCounts.entrySet())
			sb.append(',').append(e.getKey()).append(',').append(e.getValue());
		sb.append('\n');
	}

	/**
	 * An agent node's line holds its name alone; ResultLoader puts it under the last full node.
	 */
	void node(StringBuilder sb, TreeNodeItem node, boolean full)
	{
		sb.append("node=").append(node.getUserObject());
		if (full)
		{
			PetResultFile info = node.script;
			sb.append(',').append(info.minType).append(',').append(info.minVersion).append(',').append(info.hasSsl).append(',').append(info.hasTransactions);
			if (info.hasTransactions && info.transactionNames != null)
				for (String name : info.transactionNames)
					sb.append(',').append(name);
		}
		sb.append('\n');
		NodeChartData s = node.state;
		sb.append(s._$3).append(',').append(s._$12._$2);
		series(sb, s._$12._$7);
		series(sb, s._$12._$1);
		series(sb, s._$12._$6);
		series(sb, s._$12._$3);
		if (s._$11 == null)
			sb.append(", ");
		else
		{
			series(sb, s._$11._$3);
			series(sb, s._$11._$2);
			for (long[] row : s._$11._$1)
				sb.append(',').append(row[0]).append(',').append(row[1]);
		}
		series(sb, s._$10._$2);
		series(sb, s._$10._$1);
		series(sb, s._$9);
		if (s._$8 == null)
			sb.append(", ");
		else
			series(sb, s._$8);
		if (s.slots == null)
			sb.append(", ");
		else
		{
			sb.append(',').append(s.slots.length);
			for (LineStats slot : s.slots)
				series(sb, slot);
		}
		if (s._$6 == null)
			sb.append(", ");
		else
		{
			sb.append(',').append(s._$6.length);
			for (StatSet t : s._$6)
			{
				series(sb, t._$2);
				series(sb, t._$1);
				series(sb, t._$4);
				series(sb, t._$3);
			}
		}
		if (s._$5 == null)
			sb.append(", ");
		else
		{
			series(sb, s._$5._$4);
			series(sb, s._$5.failure);
			series(sb, s._$5._$2);
			series(sb, s._$5._$1);
		}
		if (s._$4 == null)
			sb.append(", ");
		else
		{
			series(sb, s._$4._$2);
			series(sb, s._$4._$1);
		}
		sb.append('\n');
	}

	/**
	 * Name (null when it has none), total, max, min, average, value.
	 */
	void series(StringBuilder sb, LineStats series)
	{
		sb.append(',').append(series._$14 == null || series._$14.isEmpty() ? "null" : series._$14);
		sb.append(',').append(series._$12).append(',').append(series._$9).append(',').append(series._$8);
		sb.append(',').append(series._$10).append(',').append(series._$11);
	}

	public String getTag()
	{
		return "ResultFileWriter";
	}
}

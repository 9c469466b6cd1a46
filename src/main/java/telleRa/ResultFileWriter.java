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
		sb.append(s.elapsedSeconds).append(',').append(s.summary.total);
		series(sb, s.summary.successStat);
		series(sb, s.summary.startedStat);
		series(sb, s.summary.failStat);
		series(sb, s.summary.runningStat);
		if (s.transaction == null)
			sb.append(", ");
		else
		{
			series(sb, s.transaction.transaction);
			series(sb, s.transaction.transactionDeviation);
			for (long[] row : s.transaction.histogram)
				sb.append(',').append(row[0]).append(',').append(row[1]);
		}
		series(sb, s.http.requests);
		series(sb, s.http.responses);
		series(sb, s.throughput);
		if (s.sendThroughput == null)
			sb.append(", ");
		else
			series(sb, s.sendThroughput);
		if (s.slots == null)
			sb.append(", ");
		else
		{
			sb.append(',').append(s.slots.length);
			for (LineStats slot : s.slots)
				series(sb, slot);
		}
		if (s.transactions == null)
			sb.append(", ");
		else
		{
			sb.append(',').append(s.transactions.length);
			for (StatSet t : s.transactions)
			{
				series(sb, t.time);
				series(sb, t.timeDeviation);
				series(sb, t.success);
				series(sb, t.failure);
			}
		}
		if (s.connection == null)
			sb.append(", ");
		else
		{
			series(sb, s.connection.success);
			series(sb, s.connection.failure);
			series(sb, s.connection.createTime);
			series(sb, s.connection.onlineCount);
		}
		if (s.ssl == null)
			sb.append(", ");
		else
		{
			series(sb, s.ssl.success);
			series(sb, s.ssl.failure);
		}
		sb.append('\n');
	}

	/**
	 * Name (null when it has none), total, max, min, average, value.
	 */
	void series(StringBuilder sb, LineStats series)
	{
		sb.append(',').append(series.name == null || series.name.isEmpty() ? "null" : series.name);
		sb.append(',').append(series.total).append(',').append(series.max).append(',').append(series.min);
		sb.append(',').append(series.average).append(',').append(series.value);
	}

	public String getTag()
	{
		return "ResultFileWriter";
	}
}

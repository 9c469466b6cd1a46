package telleRa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller's side of one load agent during a run: sends the agent its task, takes its
 * packets until it ends, and sends stop when the test is stopped. All numbers are big-endian.
 * To the agent, a frame is a 4-byte length n, a type byte and n bytes: 1 hello (PET46), 2 task
 * (script file, parameter file and settings text, each as a 4-byte length and the bytes; the
 * settings are TestConfig's fields as key=value lines, timeSpan being the start delay, plus
 * logLevel, saveMode, webDetail, agentIndex and result, the result folder's name), 3 stop, 101
 * rendezvous release (MessageRouter). From the agent, a frame is a 4-byte length and a packet
 * whose first byte is its type: 20 started, 21 statistics (read in stats), 22 ended; the others go
 * to LogWriter as they are.
 */
public class AgentWorker extends Thread
{
	TreeNodeItem node;
	AgentInfo agent;
	ConcurrentHashMap<String, Long> serverCounts;
	ConcurrentHashMap<String, Long> codeCounts;
	WriterThread exec;
	TestController owner;

	public AgentWorker(TreeNodeItem node, ConcurrentHashMap<String, Long> serverCounts,
			ConcurrentHashMap<String, Long> codeCounts, PetWriterThread runner, WriterThread exec,
			TestController owner)
	{
		this.node = node;
		this.agent = node.agent;
		this.serverCounts = serverCounts;
		this.codeCounts = codeCounts;
		this.exec = exec;
		this.owner = owner;
	}

	public void run()
	{
		boolean started = false;
		try
		{
			// The counters and the monitor are set up once every agent of the run has its worker.
			while (owner.monitor == null && owner.running)
				Thread.sleep(10);
			node.state.summary.state = 3;
			started = agent.sendData(task()) && awaitStart();
		}
		catch (Exception e)
		{
			QueryLog.logError(getTag(), "agent [" + agent.agentName + "] start", e);
		}
		if (started)
		{
			long now = System.currentTimeMillis();
			long nano = System.nanoTime();
			synchronized (owner)
			{
				if (owner.startTime == 0)
					owner.startTime = now;
				owner.startNanos = Math.min(owner.startNanos, nano);
			}
			node.state.summary.startTime = now;
			node.state.summary.state = 4;
		}
		else
			owner.log("agent [" + agent.agentName + "] start failed.", 0);
		owner.onWorkerEnd();
		if (started)
		{
			owner.monitor.active = true;
			receive();
		}
		node.state.summary.state = 1;
		node.state.summary.endTime = System.currentTimeMillis();
		agent.closeSocket();
		boolean last;
		synchronized (owner)
		{
			owner.onRunnerEnd();
			last = owner.getRunnerCount() == 0;
		}
		// The last agent to end ends the run, so the monitor drains and finishes it; first the
		// monitor makes one more pass, which takes the agents' last statistics into the tasks.
		if (last)
		{
			int pass = owner.elapsedSeconds;
			try
			{
				while (owner.running && owner.monitor != null && owner.monitor.active && owner.elapsedSeconds == pass)
					Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// ends the wait
			}
			owner.running = false;
		}
	}

	byte[] task() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeByte(2);
		block(out, ByteUtil.readFile(node.script.mainPath));
		block(out, ByteUtil.readFile(node.script.paramPath));
		StringBuilder settings = new StringBuilder();
		for (Field f : TestConfig.class.getFields())
			if (f.get(node.config) != null)
				settings.append(f.getName()).append('=').append(f.get(node.config)).append('\n');
		settings.append("logLevel=").append(owner.tasks.getLogLevel()).append('\n');
		settings.append("saveMode=").append(owner.tasks.getSaveMode()).append('\n');
		settings.append("webDetail=").append(owner.tasks.getWebDetail()).append('\n');
		settings.append("agentIndex=").append(owner.agentIndexes.get(agent.agentName)).append('\n');
		settings.append("result=").append(new File(owner.resultDir).getName()).append('\n');
		block(out, settings.toString().getBytes("utf-8"));
		byte[] frame = bytes.toByteArray();
		ByteUtil.writeValue(frame.length - 5, 4, frame, 0);
		return frame;
	}

	void block(DataOutputStream out, byte[] data) throws Exception
	{
		out.writeInt(data == null ? 0 : data.length);
		if (data != null)
			out.write(data);
	}

	/**
	 * Waits up to 10 s for the agent's started packet; what comes before it goes to the log writer.
	 */
	boolean awaitStart()
	{
		long until = System.currentTimeMillis() + 10000;
		while (owner.running && agent.isConnected() && System.currentTimeMillis() < until)
		{
			byte[] p = agent.readLengthPrefixed();
			if (p == null || p.length == 0)
				continue;
			if (p[0] == 20)
				return true;
			exec.queue.add(agent.agentName, p);
		}
		return false;
	}

	/**
	 * Ends when the agent says it has ended or is lost, or at once on a quick stop.
	 */
	void receive()
	{
		boolean stopSent = false;
		while (agent.isConnected())
		{
			if (!owner.running)
			{
				agent.sendData(new byte[] { 0, 0, 0, 0, 3 });
				owner.log("agent [" + agent.agentName + "] aborted.", 2);
				return;
			}
			if (owner.stopped && !stopSent)
			{
				stopSent = agent.sendData(new byte[] { 0, 0, 0, 0, 3 });
				node.state.summary.state = 2;
			}
			byte[] p = agent.readLengthPrefixed();
			if (p == null || p.length == 0)
				continue;
			if (p[0] == 22)
				return;
			if (p[0] == 21)
				try
				{
					stats(p);
				}
				catch (Exception e)
				{
					QueryLog.logError(getTag(), "agent [" + agent.agentName + "] statistics", e);
				}
			else
				exec.queue.add(agent.agentName, p);
		}
	}

	/**
	 * Packet 21 holds the agent's running totals: running users (int), started users, successful
	 * and failed iterations, iteration time sum and sum of squares (ms, longs), the longest and
	 * shortest iteration (ints), 10 histogram rows (count, time sum), requests, responses, bytes
	 * received and sent, responses 2xx to 5xx (longs); then a 2-byte count of the script's requests,
	 * each with successes, failures, time sum, sum of squares (longs), longest, shortest (ints); then
	 * TCP connects made, failed, their time sum (longs) and open connections (int); then this
	 * second's response codes and server addresses, each as a 2-byte count of (UTF key, int count).
	 * Totals become each series' total and the rise since the last packet its value; the node is
	 * then applied as the monitor applies a task node, which also hands it to the .dpet writer.
	 */
	void stats(byte[] p) throws Exception
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(p, 1, p.length - 1));
		NodeChartData s = node.state;
		synchronized (owner.outputLock)
		{
			long duration = s.transaction.transaction.total;
			long[] matrix = null;
			long[] sum = null;
			if (node.script.hasTransactions)
			{
				matrix = new long[s.transactions.length];
				sum = new long[s.transactions.length];
				for (int i = 0; i < s.transactions.length; i++)
				{
					matrix[i] = s.transactions[i].time.total;
					sum[i] = s.transactions[i].success.total;
				}
			}
			gauge(s.summary.runningStat, in.readInt());
			total(s.summary.startedStat, in.readLong());
			total(s.summary.successStat, in.readLong());
			total(s.summary.failStat, in.readLong());
			s.summary.total = s.summary.successStat.total + s.summary.failStat.total;
			s.transaction.transaction.total = in.readLong();
			s.transaction.transactionDeviation.total = in.readLong();
			s.transaction.transaction.max = in.readInt();
			s.transaction.transaction.min = in.readInt();
			for (int i = 0; i < 10; i++)
			{
				s.transaction.histogram[i][0] = in.readLong();
				s.transaction.histogram[i][1] = in.readLong();
			}
			total(s.http.requests, in.readLong());
			total(s.http.responses, in.readLong());
			total(s.throughput, in.readLong() / 1024);
			total(s.sendThroughput, in.readLong() / 1024);
			for (int i = 0; i < 4; i++)
			{
				long count = in.readLong();
				if (s.slots != null)
					total(s.slots[i], count);
			}
			int n = in.readShort();
			for (int i = 0; i < n; i++)
			{
				long ok = in.readLong(), failed = in.readLong(), time = in.readLong();
				long squares = in.readLong();
				int max = in.readInt(), min = in.readInt();
				if (s.transactions != null && i < s.transactions.length)
				{
					total(s.transactions[i].success, ok);
					total(s.transactions[i].failure, failed);
					s.transactions[i].time.total = time;
					s.transactions[i].timeDeviation.total = squares;
					s.transactions[i].time.max = max;
					s.transactions[i].time.min = min;
				}
			}
			long tcpOk = in.readLong(), tcpFailed = in.readLong(), tcpTime = in.readLong();
			int online = in.readInt();
			if (s.connection != null)
			{
				total(s.connection.success, tcpOk);
				total(s.connection.failure, tcpFailed);
				total(s.connection.createTime, tcpTime);
				gauge(s.connection.onlineCount, online);
			}
			for (int i = in.readShort(); i > 0; i--)
				codeCounts.merge(in.readUTF(), (long) in.readInt(), Long::sum);
			for (int i = in.readShort(); i > 0; i--)
				serverCounts.merge(in.readUTF(), (long) in.readInt(), Long::sum);
			s.elapsedSeconds = owner.elapsedSeconds;
			owner.monitor.applyNode(node, duration, matrix, sum, false);
		}
	}

	void total(LineStats series, long total)
	{
		series.value = (int) (total - series.total);
		series.total = total;
	}

	void gauge(LineStats series, int value)
	{
		series.value = value;
		series.total += value;
	}

	public String getTag()
	{
		return "AgentWorker";
	}
}

// Stand-in for the load agent, a separate program that is not part of this project. It listens on
// 127.0.0.1 only, at the port given (0 picks a free one; the first line it prints names the port),
// answers the controller's hello (0 when free, 3 "in use" while it runs a test) and runs the task
// it is sent: as many virtual users as the task asks, each sending the script's requests (plain
// HTTP GET, ${0}, ${1}, ... replaced by the columns of its row of the parameter file) over and
// over. What those requests measure is the one source of all it sends back: statistics every
// second, log records, log filter lines, each pass's web detail (packets 10 to 12, see
// measured) and, when the task enables it, rendezvous messages. It
// ends when told to stop, when its users are done or after the run time. Wire format: see
// src/main/java/telleRa/AgentWorker.java.
//
//   java stubs/StubAgent.java <port>
//
// Task settings it uses: totalUsers, timeSpan (number of its first user), startUser (ms between
// user starts), loopTimes (iterations per user, 0 = until stopped), stopSpan (run time in s),
// sampleSize (1 = rendezvous before each iteration), retries and seed (rendezvous mode and
// threshold), logLevel (records up to that level; errors always). The script is the .spet file:
// a 2-byte header length and the header, then text lines: "timeout <ms>" and one URL a request.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubAgent
{
	static Run running;

	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("StubAgent listening on 127.0.0.1:" + server.getLocalPort());
		while (true)
		{
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static synchronized boolean busy()
	{
		return running != null;
	}

	static synchronized Run begin(DataOutputStream out, byte[] task) throws IOException
	{
		if (running != null)
			return null;
		running = new Run(out, task);
		return running;
	}

	static synchronized void end(Run run)
	{
		if (running == run)
			running = null;
	}

	static void serve(Socket socket)
	{
		Run run = null;
		try (socket)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true)
			{
				int length = in.readInt();
				int type = in.readUnsignedByte();
				byte[] body = new byte[length];
				in.readFully(body);
				if (type == 1)
					send(out, new byte[] { (byte) (busy() ? 3 : 0) });
				else if (type == 2 && run == null)
					run = begin(out, body);
				else if (type == 3 && run != null)
					run.stop();
				else if (type == 101 && run != null)
					run.release(new String(body, UTF_8).split(":")[1]);
				else if (type == 'n')
					detail(out, body);
			}
		}
		catch (IOException e)
		{
			// the controller closed the connection
		}
		if (run != null)
			run.stop();
	}

	static void send(DataOutputStream out, byte[] packet) throws IOException
	{
		synchronized (out)
		{
			out.writeInt(packet.length);
			out.write(packet);
			out.flush();
		}
	}

	static class Run
	{
		static final int[] BUCKETS = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, Integer.MAX_VALUE };

		final DataOutputStream out;
		final Properties task = new Properties();
		final List<String> urls = new ArrayList<>();
		final List<String[]> rows = new ArrayList<>();
		final List<Thread> users = new ArrayList<>();
		final long start = System.nanoTime();
		final Map<String, Integer> arrived = new HashMap<>();
		final Set<String> released = new HashSet<>();
		int timeout = 5000;
		volatile boolean stopping;

		// running totals of what the users measured, guarded by this
		int runningUsers, online, longest, shortest = Integer.MAX_VALUE;
		long started, ok, failed, timeSum, squares, requests, responses, received, sent, tcpOk, tcpFailed, tcpTime;
		final long[][] histogram = new long[10][2];
		final long[] codeClasses = new long[4];
		long[][] perRequest;
		int[][] perRequestTimes;
		final Map<String, Integer> codes = new TreeMap<>();
		final Map<String, Integer> servers = new TreeMap<>();
		final Set<String> failures = new TreeSet<>();
		int failuresSent;

		Run(DataOutputStream out, byte[] body) throws IOException
		{
			this.out = out;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			byte[] script = block(in);
			byte[] para = block(in);
			task.load(new StringReader(new String(block(in), UTF_8)));
			if (script.length > 2)
			{
				int header = ((script[0] & 0xFF) << 8) | (script[1] & 0xFF);
				for (String line : new String(script, 2 + header, script.length - 2 - header, UTF_8).split("\n"))
				{
					line = line.trim();
					if (line.startsWith("timeout "))
						timeout = Integer.parseInt(line.substring(8).trim());
					else if (!line.isEmpty())
						urls.add(line);
				}
			}
			for (String line : new String(para, UTF_8).split("\n"))
				if (!line.isBlank())
					rows.add(line.trim().split(","));
			perRequest = new long[urls.size()][4];
			perRequestTimes = new int[urls.size()][2];
			for (int[] times : perRequestTimes)
				times[1] = Integer.MAX_VALUE;
			send(out, new byte[] { 20 });
			urlData();
			int first = number("timeSpan");
			for (int i = 0; i < number("totalUsers"); i++)
			{
				int index = first + i;
				users.add(new Thread(() -> user(index)));
			}
			users.forEach(Thread::start);
			new Thread(this::report).start();
		}

		static byte[] block(DataInputStream in) throws IOException
		{
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return data;
		}

		int number(String key)
		{
			try
			{
				return Integer.parseInt(task.getProperty(key, "0").trim());
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}

		int seconds()
		{
			return (int) ((System.nanoTime() - start) / 1000000000L);
		}

		void user(int index)
		{
			String name = String.valueOf(index);
			try
			{
				Thread.sleep((long) index * number("startUser"));
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (this)
			{
				started++;
				runningUsers++;
			}
			log(2, name, "started");
			String[] row = rows.isEmpty() ? new String[0] : rows.get(index % rows.size());
			int loops = number("loopTimes");
			for (int it = 0; !stopping && !urls.isEmpty() && (loops <= 0 || it < loops); it++)
			{
				if (number("sampleSize") == 1 && !meet("iteration" + it))
					break;
				long begin = System.nanoTime();
				beginPass();
				boolean good = true;
				for (int r = 0; r < urls.size(); r++)
				{
					String url = urls.get(r);
					for (int c = 0; c < row.length; c++)
						url = url.replace("${" + c + "}", row[c]);
					good &= request(r, url, name);
				}
				iteration(good, (int) ((System.nanoTime() - begin) / 1000000));
				endPass(index);
			}
			synchronized (this)
			{
				runningUsers--;
			}
			log(2, name, "ended");
		}

		boolean request(int r, String url, String user)
		{
			URI uri = URI.create(url);
			String failure = null;
			boolean connected = false;
			int connect = -1, size = 0, status = 0;
			long begin = System.nanoTime();
			try (Socket socket = new Socket())
			{
				socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), timeout);
				connected = true;
				connected(connect = (int) ((System.nanoTime() - begin) / 1000000), socket.getInetAddress().getHostAddress());
				try
				{
					socket.setSoTimeout(timeout);
					String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
					byte[] get = ("GET " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
							+ " HTTP/1.0\r\nHost: " + uri.getHost() + "\r\n\r\n").getBytes(ISO_8859_1);
					socket.getOutputStream().write(get);
					synchronized (this)
					{
						requests++;
						sent += get.length;
					}
					byte[] reply = socket.getInputStream().readAllBytes();
					size = reply.length;
					status = status(reply);
					String head = new String(reply, 0, Math.min(reply.length, 12), ISO_8859_1);
					if (head.length() < 12 || !head.startsWith("HTTP/1."))
						failure = "not begin with 'HTTP/1'";
					else
						failure = response(reply.length, head.substring(9));
				}
				finally
				{
					synchronized (this)
					{
						online--;
					}
				}
			}
			catch (IOException e)
			{
				failure = e instanceof SocketTimeoutException ? "over time" : connected ? "server close tcp" : "connection failed";
			}
			int time = (int) ((System.nanoTime() - begin) / 1000000);
			if (failure == null && time > timeout)
				failure = "over time";
			synchronized (this)
			{
				if (!connected)
					tcpFailed++;
				perRequest[r][failure == null ? 0 : 1]++;
				if (failure == null)
				{
					perRequest[r][2] += time;
					perRequest[r][3] += (long) time * time;
					perRequestTimes[r][0] = Math.max(perRequestTimes[r][0], time);
					perRequestTimes[r][1] = Math.min(perRequestTimes[r][1], time);
				}
				else
					failures.add(failure);
			}
			if (failure != null)
				log(0, user, "GET " + url + ": " + failure + " (" + time + " ms)");
			measured(r, url, begin, connect, time, size, status, failure);
			return failure == null;
		}

		synchronized void connected(int time, String server)
		{
			tcpOk++;
			tcpTime += time;
			online++;
			servers.merge(server, 1, Integer::sum);
		}

		/**
		 * Counts a response; a code of 400 or more is its failure.
		 */
		synchronized String response(int length, String code)
		{
			responses++;
			received += length;
			codes.merge(code, 1, Integer::sum);
			int kind = code.charAt(0) - '2';
			if (kind >= 0 && kind < 4)
				codeClasses[kind]++;
			return code.compareTo("400") >= 0 ? code : null;
		}

		synchronized void iteration(boolean good, int time)
		{
			if (!good)
			{
				failed++;
				return;
			}
			ok++;
			timeSum += time;
			squares += (long) time * time;
			longest = Math.max(longest, time);
			shortest = Math.min(shortest, time);
			int b = 0;
			while (time > BUCKETS[b])
				b++;
			histogram[b][0]++;
			histogram[b][1] += time;
		}

		/**
		 * Waits until the controller releases this rendezvous; false when stopped first.
		 */
		boolean meet(String key)
		{
			synchronized (arrived)
			{
				int count = arrived.merge(key, 1, Integer::sum);
				post(text(19, "rendezvous:" + key + "`" + number("retries") + "`" + number("seed") + "`" + count));
				try
				{
					while (!released.contains(key) && !stopping)
						arrived.wait();
				}
				catch (InterruptedException e)
				{
					return false;
				}
				return !stopping;
			}
		}

		void release(String key)
		{
			synchronized (arrived)
			{
				released.add(key);
				arrived.notifyAll();
			}
		}

		void stop()
		{
			stopping = true;
			synchronized (arrived)
			{
				arrived.notifyAll();
			}
			users.forEach(Thread::interrupt);
		}

		void report()
		{
			try
			{
				boolean done = false;
				while (!done)
				{
					Thread.sleep(1000);
					done = users.stream().noneMatch(Thread::isAlive);
					if (number("stopSpan") > 0 && seconds() >= number("stopSpan"))
						stop();
					send(out, statistics());
					synchronized (this)
					{
						if (failures.size() > failuresSent)
						{
							failuresSent = failures.size();
							send(out, text(40, String.join("\n", failures)));
						}
					}
				}
				send(out, new byte[] { 22 });
			}
			catch (Exception e)
			{
				stop();
			}
			end(this);
		}

		synchronized byte[] statistics() throws IOException
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeByte(21);
			d.writeInt(runningUsers);
			for (long v : new long[] { started, ok, failed, timeSum, squares })
				d.writeLong(v);
			d.writeInt(longest);
			d.writeInt(shortest);
			for (long[] row : histogram)
			{
				d.writeLong(row[0]);
				d.writeLong(row[1]);
			}
			for (long v : new long[] { requests, responses, received, sent })
				d.writeLong(v);
			for (long v : codeClasses)
				d.writeLong(v);
			d.writeShort(urls.size());
			for (int r = 0; r < urls.size(); r++)
			{
				for (long v : perRequest[r])
					d.writeLong(v);
				d.writeInt(perRequestTimes[r][0]);
				d.writeInt(perRequestTimes[r][1]);
			}
			d.writeLong(tcpOk);
			d.writeLong(tcpFailed);
			d.writeLong(tcpTime);
			d.writeInt(online);
			for (Map<String, Integer> counts : List.of(codes, servers))
			{
				d.writeShort(counts.size());
				for (Map.Entry<String, Integer> e : counts.entrySet())
				{
					d.writeUTF(e.getKey());
					d.writeInt(e.getValue());
				}
				counts.clear();
			}
			return bytes.toByteArray();
		}

		/**
		 * A log record: level, 0xFF, seconds, user name, 0 (plain text), 3-byte length, text.
		 */
		void log(int level, String user, String text)
		{
			if (level > 0 && level > number("logLevel"))
				return;
			byte[] u = user.getBytes(UTF_8);
			byte[] t = text.getBytes(UTF_8);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			try
			{
				d.writeByte(level);
				d.writeByte(0xFF);
				d.writeInt(seconds());
				d.writeByte(u.length);
				d.write(u);
				d.writeByte(0);
				d.writeByte(t.length >> 16);
				d.writeShort(t.length);
				d.write(t);
			}
			catch (IOException e)
			{
				// cannot happen on a byte array
			}
			post(bytes.toByteArray());
		}

		/**
		 * Packets 19 and 40: type, 0xFF, seconds, 0, 4-byte length, text.
		 */
		byte[] text(int type, String text)
		{
			byte[] t = text.getBytes(UTF_8);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			try
			{
				d.writeByte(type);
				d.writeByte(0xFF);
				d.writeInt(seconds());
				d.writeByte(0);
				d.writeInt(t.length);
				d.write(t);
			}
			catch (IOException e)
			{
				// cannot happen on a byte array
			}
			return bytes.toByteArray();
		}

		void post(byte[] packet)
		{
			if (keep(this, packet))
				return;
			try
			{
				send(out, packet);
			}
			catch (IOException e)
			{
				stop();
			}
		}

		// ---- Web detail: packets 10, 11 and 12, which the controller's LogWriter keeps as
		// "<task>_1_url_index", "<task>_1_webInfo" and "httpInfo". The script is page 1, request r
		// is its url r + 1, and a pass is one iteration of one user: beginPass, measured for each
		// request, endPass. ----

		final ThreadLocal<Pass> pass = new ThreadLocal<>();

		static class Pass
		{
			final long nano = System.nanoTime();
			final long millis = System.currentTimeMillis();
			int second;
			boolean failed;
			final ByteArrayOutputStream items = new ByteArrayOutputStream();
			final ByteArrayOutputStream logs = new ByteArrayOutputStream();
		}

		/**
		 * Packet 10: page 1, no page name (the page's key is then "<task>_1"), kind 0 (2), no
		 * recorded times (4-byte length 0), then the url index: each request's URL with "`GET_-11"
		 * (GET, no parent, a main request) as a 2-byte length and text, its url id (2), type 0, a page
		 * request (2), and a 0 flag byte.
		 */
		void urlData() throws IOException
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeByte(10);
			d.writeByte(1);
			d.writeShort(0);
			d.writeShort(0);
			d.writeInt(0);
			for (int r = 0; r < urls.size(); r++)
			{
				byte[] text = (urls.get(r) + "`GET_-11").getBytes(UTF_8);
				d.writeShort(text.length);
				d.write(text);
				d.writeShort(r + 1);
				d.writeShort(0);
				d.writeByte(0);
			}
			send(out, bytes.toByteArray());
		}

		void beginPass()
		{
			Pass p = new Pass();
			p.second = seconds();
			pass.set(p);
		}

		/**
		 * One request's 24-byte item: url id (2), type 0 (a request), error code (0 ok, 1 an HTTP
		 * status of 400 or more, 4 connection failed, 6 over time, 7 server close tcp, 9 a reply that
		 * is not HTTP),
		 * new-TCP flag 1, then start, connected, first byte (the reply is read whole, so its end) and
		 * end, each 3 bytes of ms after the pass's start (0xFFFFFF when not reached), dns 0 (2),
		 * bytes received (3) and the HTTP status (2, 0 for none). Its log records: id (4), epoch ms
		 * (8), type (1: 0 the request, 1 the status, 10 a failure with no status), charset, text.
		 */
		void measured(int r, String url, long begin, int connect, int time, int size, int status, String failure)
		{
			Pass p = pass.get();
			if (p == null)
				return;
			int start = (int) ((begin - p.nano) / 1000000);
			int code = failure == null ? 0 : status >= 400 ? 1 : failure.equals("connection failed") ? 4
					: failure.equals("over time") ? 6 : failure.equals("server close tcp") ? 7 : 9;
			p.failed |= failure != null;
			DataOutputStream d = new DataOutputStream(p.items);
			try
			{
				d.writeShort(r + 1);
				d.writeByte(0);
				d.writeByte(code);
				d.writeByte(1);
				time3(d, start);
				time3(d, connect < 0 ? 0xFFFFFF : start + connect);
				time3(d, status > 0 ? start + time : 0xFFFFFF);
				time3(d, start + time);
				d.writeShort(0);
				time3(d, Math.min(size, 0xFFFFFF));
				d.writeShort(status);
				logRecord(p.logs, r + 1, p.millis + start, 0, "GET " + url);
				if (status > 0)
					logRecord(p.logs, r + 1, p.millis + start + time, 1, "HTTP " + status);
				else
					logRecord(p.logs, r + 1, p.millis + start + time, 10, failure);
			}
			catch (IOException e)
			{
				// cannot happen on a byte array
			}
		}

		/**
		 * Packet 11: page 1, the pass's start second (4) and epoch ms (8), the user's number (8), 0
		 * when every request succeeded, else 1, the items' length (4) and the items. Packet 12: page
		 * 1, the user's number (8), the start second (4) and the log records.
		 */
		void endPass(int user)
		{
			Pass p = pass.get();
			pass.remove();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			try
			{
				d.writeByte(11);
				d.writeByte(1);
				d.writeInt(p.second);
				d.writeLong(p.millis);
				d.writeLong(user);
				d.writeByte(p.failed ? 1 : 0);
				d.writeInt(p.items.size());
				p.items.writeTo(d);
				post(bytes.toByteArray());
				bytes.reset();
				d.writeByte(12);
				d.writeByte(1);
				d.writeLong(user);
				d.writeInt(p.second);
				p.logs.writeTo(d);
				post(bytes.toByteArray());
			}
			catch (IOException e)
			{
				// cannot happen on a byte array
			}
		}

		static void time3(DataOutputStream d, int ms) throws IOException
		{
			d.writeByte(ms >> 16);
			d.writeShort(ms);
		}

		static int status(byte[] reply)
		{
			String head = new String(reply, 0, Math.min(reply.length, 12), ISO_8859_1);
			return head.matches("HTTP/1\\.\\d \\d{3}") ? Integer.parseInt(head.substring(9)) : 0;
		}

		static void logRecord(ByteArrayOutputStream logs, int id, long time, int type, String text) throws IOException
		{
			DataOutputStream d = new DataOutputStream(logs);
			byte[] t = text.getBytes(UTF_8);
			d.writeInt(id);
			d.writeLong(time);
			d.writeByte(type);
			d.writeByte(5);
			d.write("utf-8".getBytes(ISO_8859_1));
			d.writeInt(t.length);
			d.write(t);
		}
	}

	// ---- Detail file: with saveMode 1 and webDetail above 0 the run keeps its packets 11 as the
	// records of a detail file (in memory, under the task's "result" name) instead of sending them;
	// the controller fetches it after the run (FileDownloadThread). A record is what LogWriter
	// writes to "<name>_webInfo": a 4-byte length, the 2-byte agentIndex of the task and the packet
	// from its byte 2 on. Request 'n' (8-byte offset, then the result name) is answered with a
	// frame {1, 1} when there is no such file, else with a frame of the 8-byte count of bytes from
	// the offset on, followed by those bytes as a gzip stream. Started with -DdropDetail=true, the
	// agent stands in for one lost mid-file: the first time each file is asked for it sends half
	// of the bytes and closes the connection. ----

	static final Map<String, ByteArrayOutputStream> details = new HashMap<>();
	static final Set<String> dropped = new HashSet<>();

	static boolean keep(Run run, byte[] packet)
	{
		if (packet[0] != 11 || run.number("saveMode") != 1 || run.number("webDetail") <= 0)
			return false;
		synchronized (details)
		{
			ByteArrayOutputStream file = details.computeIfAbsent(run.task.getProperty("result"), n -> new ByteArrayOutputStream());
			DataOutputStream d = new DataOutputStream(file);
			try
			{
				d.writeInt(packet.length);
				d.writeShort(run.number("agentIndex"));
				d.write(packet, 2, packet.length - 2);
			}
			catch (IOException e)
			{
				// cannot happen on a byte array
			}
		}
		return true;
	}

	static void detail(DataOutputStream out, byte[] body) throws IOException
	{
		long offset = new DataInputStream(new ByteArrayInputStream(body)).readLong();
		String name = new String(body, 8, body.length - 8, UTF_8);
		byte[] file;
		boolean drop;
		synchronized (details)
		{
			file = details.containsKey(name) ? details.get(name).toByteArray() : null;
			drop = file != null && Boolean.getBoolean("dropDetail") && dropped.add(name);
		}
		if (file == null || offset > file.length)
		{
			send(out, new byte[] { 1, 1 });
			return;
		}
		int from = (int) offset;
		synchronized (out)
		{
			send(out, ByteBuffer.allocate(8).putLong(file.length - from).array());
			GZIPOutputStream gzip = new GZIPOutputStream(out, true);
			if (drop)
			{
				gzip.write(file, from, (file.length - from) / 2);
				gzip.flush();
				out.close();
				return;
			}
			gzip.write(file, from, file.length - from);
			gzip.finish();
			out.flush();
		}
	}
}

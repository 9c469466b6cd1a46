package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class AgentInfo
{
	public Object					socketLock		= new Object();
	public Object					totalLock		= new Object();
	public boolean					active			= false;
	public String					agentName		= null;
	public String					host			= null;
	public String					port			= null;
	public Socket					socket			= null;
	public InputStream				input;
	OutputStream					output;
	public String					label			= null;
	public String					remark			= null;
	public String[]					parts			= null;
	public ArrayList<String[]>		entries;
	public int						entryCount		= 0;
	public int						totalSize		= 0;
	public boolean					framed			= false;
	public boolean					masked			= false;
	TestController				manager			= null;

	public AgentInfo(TestController owner)
	{
		manager = owner;
	}

	public String getField(int idx)
	{
		if (idx == 0) return agentName;
		if (idx == 1) return host;
		if (idx == 2) return port;
		if (agentName == null) return null;

		// Indices 0 to 2 return the fields. Any other index gives "1" or "0" for the link state,
		// or null while agentName is unset.
		if (isConnected()) return "1";
		else return "0";
	}

	public boolean isConnected()
	{
		if ((socket != null) && (socket.isConnected()))
			return true;
		return false;
	}

	public void closeSocket()
	{
		synchronized (socketLock)
		{
			try
			{
				if (!socket.isInputShutdown())
					socket.shutdownInput();
				if (!socket.isOutputShutdown())
					socket.shutdownOutput();
				if (socket != null) socket.close();
			}
			catch (Exception e)
			{

			}
			finally
			{
				socket = null;
			}
		}
	}

	/**
	 * 发送指令到agent
	 */
	public synchronized boolean sendData(byte[] cmd)
	{
		try
		{
			output.write(cmd);
			output.flush();
			return true;
		}
		catch (Exception e)
		{
			manager.log("agent [" + agentName + "] sendData failed.make sure agent is connecting.");
		}
		// A failed write closes and clears the socket so the agent reads as disconnected.
		closeQuietly();
		socket = null;
		return false;
	}

	public synchronized boolean sendData(byte[] cmd, int offset, int length)
	{
		try
		{
			output.write(cmd, offset, length);
			output.flush();
			return true;
		}
		catch (Exception e)
		{
			manager.log("agent [" + agentName + "] sendData failed.make sure agent is connecting.");
		}
		closeQuietly();
		socket = null;
		return false;
	}

	/**
	 * The first write's failure is ignored, then one retry runs on a fresh connection. Unlike
	 * sendData, this method is not synchronized.
	 */
	public boolean sendDataRetry(byte[] cmd)
	{
		try
		{
			output.write(cmd);
			output.flush();
			return true;
		}
		catch (Exception e)
		{
			// ignore
		}

		try
		{
			reconnect();

			output.write(cmd);
			output.flush();
			return true;
		}
		catch (Exception e)
		{
			manager.log("agent [" + agentName + "] sendData failed.make sure agent is connecting.");
			QueryLog.logError(getVersion(), "", e);
		}
		closeQuietly();
		socket = null;
		return false;
	}

	/**
	 * Closes the socket, ignoring any error; the callers then clear it.
	 */
	void closeQuietly()
	{
		try
		{
			socket.close();
		}
		catch (Exception e)
		{}
	}

	public void onReadFailed()
	{
		manager.log("agent [" + agentName + "] readData failed.make sure agent is connecting.");
		closeQuietly();
		socket = null;
	}

	public byte[] readLengthPrefixed()
	{
		byte[] bytes = null;
		int n = -1;
		int step = 0;
		try
		{
			masked = false;
			// The 100 ms wait lets an idle link return fast. A timeout before the header (step 0)
			// returns null silently, while a timeout after it is logged as over time.
			socket.setSoTimeout(100);
			byte[] head = new byte[4];
			n = input.read(head);
			if (n == -1)
			{
				onReadFailed();
				return null;
			}
			// Once a header has started, the rest of the frame may take up to 120 seconds.
			socket.setSoTimeout(120000);
			if (n < 4)
			{
				int step0 = n;
				// The 4 header bytes may arrive split over several reads, so reading continues
				// until all are in or the stream ends.
				while (step0 < 4 && n > -1)
				{
					n = input.read(head, step0, 4 - step0);
					step0 += n;
				}
				if (n == -1)
				{
					onReadFailed();
					return null;
				}
			}

			step = 1;
			// A nonzero first header byte marks a masked frame. It is restored as 255 minus the
			// byte and masked is set, so 0xFE becomes 0x01.
			if ((head[0] & 0xFF) > 0)
			{
				head[0] = (byte) (255 - head[0]);
				masked = true;
			}
			int len = ByteUtil.readInt(head, 0, 4);
			// A negative length drops the connection and returns null.
			if (len < 0)
			{
				onReadFailed();
				return null;
			}

			// Reads go in chunks of at most 2048 bytes. A length of 5000 takes three reads or
			// more; a length of 0 yields an empty array.
			int buffersize = len > 2048 ? 2048 : len;
			ByteArrayOutputStream bao = new ByteArrayOutputStream(buffersize);
			byte[] buf = new byte[buffersize];
			int r = 0;
			while (r < len)
			{
				n = input.read(buf, 0, Math.min(buffersize, len - r));
				if (n == -1)
				{
					onReadFailed();
					return null;
				}
				bao.write(buf, 0, n);
				r += n;
			}
			bytes = bao.toByteArray();
		}
		catch (SocketTimeoutException e)
		{
			if (step != 0) manager.log("agent [" + agentName + "] read data over time.");
			return null;
		}
		catch (Exception e)
		{
			onReadFailed();
		}

		return bytes;
	}

	public byte[] readAvailable()
	{
		if (framed) return readLengthPrefixed();

		byte[] bytes = null;
		ByteArrayOutputStream bao = null;
		int n = -1;

		try
		{
			// Up to 1 s is allowed for the first byte, then 20 ms between chunks. The timeout that
			// follows a pause is the normal end of a message.
			socket.setSoTimeout(1000);
			byte[] onebyte = new byte[1];
			n = input.read(onebyte);
			if (n > 0)
			{
				socket.setSoTimeout(20);
				bao = new ByteArrayOutputStream(input.available() > 0 ? input.available() : 2048);
				bao.write(onebyte);
				byte[] buf = new byte[2048];

				while ((n = input.read(buf)) > -1)
					bao.write(buf, 0, n);

				if (bao.size() > 0)
				{
					bytes = bao.toByteArray();
				}
			}
			// End of stream clears the socket so isConnected reports false, but bytes already read
			// are still returned.
			if (n == -1)
			{
				manager.log("agent [" + agentName + "] readData failed.make sure agent is connecting.");
				socket = null;
			}
		}
		catch (SocketTimeoutException e)
		{
			// A timeout after data arrived is the normal end, so the collected bytes are returned.
			if ((bao != null && bao.size() > 0))
				bytes = bao.toByteArray();
		}
		catch (Exception e)
		{
			manager.log("agent [" + agentName + "] readData failed.make sure agent is connecting.");
			socket = null;
		}
		if (bao != null) try
		{
			bao.close();
			bao = null;
		}
		catch (Exception e)
		{}
		return bytes;
	}

	public void connect(boolean isquartz)
	{
		synchronized (socketLock)
		{
			if ((socket != null) && (socket.isConnected()))
			{
				try
				{
					// The short probe read tells a closed peer (-1 or an error) from a quiet live
					// one (timeout), and only the live one is kept.
					socket.setSoTimeout(100);
					byte[] buf = new byte[2];
					int n = input.read(buf);
					if (n == -1)
					{
						closeQuietly();
						socket = null;
					}
				}
				catch (SocketTimeoutException e)
				{}
				catch (Exception e)
				{
					closeQuietly();
					socket = null;
				}

				if (socket != null)
				{
					try
					{
						socket.setSoTimeout(1000);
					}
					catch (Exception e)
					{}
					return;
				}
			}

			int max = 2;
			// Only a BindException leads to the second attempt. Any other outcome ends the loop
			// after one try.
			while (max-- != 0)
			{
				try
				{
					InetAddress serverAddr = InetAddress.getByName(host);
					InetSocketAddress socketAddress = new InetSocketAddress(serverAddr, Integer.valueOf(port).intValue());
					socket = new Socket();
					// Quartz connects wait 1 s, all others 10 s.
					socket.connect(socketAddress, isquartz ? 1000 : 10000);
					input = socket.getInputStream();
					output = socket.getOutputStream();
				}
				catch (BindException e)
				{
					continue;
				}
				catch (ConnectException e)
				{
					QueryLog.logError("Connect Agent " + agentName, "create Socket failed:Connection Refused!", e);
				}
				catch (Exception e)
				{
					QueryLog.logError("Connect Agent " + agentName, "public void meth1():failure!:" + e.getMessage(), e);
				}
				break;
			}
		}
		return;
	}

	public void recalcTotalSize()
	{
		synchronized (totalLock)
		{
			// The sum is rebuilt under totalLock, which getTotalSize also takes.
			totalSize = 0;
			for (int i = 0; i < entryCount; i++)
			{
				String[] items = entries.get(i);
				String key = items[0] + "-" + items[1];
				if (key.indexOf(":") > 0)
					totalSize += ByteUtil.ipv6RangeSize(key);
				else totalSize += ByteUtil.ipv4RangeSize(key);
			}
		}
	}

	public void appendEntries(StringBuilder sb)
	{
		int start = sb.length();
		for (int i = 0; i < entryCount; i++)
		{
			String[] items = entries.get(i);
			if (items != null)
			{
				sb.append(items[0]);
				sb.append("-");
				sb.append(items[1]);
				sb.append("`");
			}
		}
		// The trailing backtick is dropped: one entry gives "a-b", two give "a-b`c-d", none adds
		// nothing.
		if (sb.length() > start) sb.deleteCharAt(sb.length() - 1);
	}

	public int getTotalSize()
	{
		synchronized (totalLock)
		{
			return totalSize;
		}
	}

	public void reconnect() throws Exception
	{
		// 重新连接agent
		closeQuietly();
		InetSocketAddress endPoint = new InetSocketAddress(host, Integer.valueOf(port).intValue());
		socket = new Socket();
		socket.connect(endPoint, 10000);
		output = socket.getOutputStream();
		input = socket.getInputStream();
	}

	public String toRecord(long updateTime, int id, String info)
	{
		StringBuilder sb = new StringBuilder(40);
		// Fields are joined by backticks: time, id, info, host, port, agent name.
		sb.append(updateTime).append("`");
		sb.append(id).append("`");
		sb.append(info).append("`");
		sb.append(host).append("`");
		sb.append(port).append("`");
		sb.append(agentName);
		return sb.toString();
	}

	public String getVersion()
	{
		return "PET97";
	}
}

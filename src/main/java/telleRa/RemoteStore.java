package telleRa;

import java.util.ArrayList;

/**
 * Client of the remote result store that the run state can use instead of the local detail
 * files. Nothing in this project sets the run state's useDatabase, so this holds only the members
 * WebUserAnalyzer and PointQuery call on that branch.
 */
public class RemoteStore
{
	public int opcode;
	public long argLong;
	public int argInt;
	public int argId;
	public byte[] buffer;
	public long total;
	public long successCount;
	public int maxTime;
	public int minTime;
	public int maxRequests;
	public int minRequests;
	public ArrayList list;

	public void writeEntry(int opcode, String key, int kind)
	{
		throw new UnsupportedOperationException();
	}

	public void writeBytes(byte[] data)
	{
		throw new UnsupportedOperationException();
	}

	public void begin()
	{
		throw new UnsupportedOperationException();
	}

	public void setPage(int page)
	{
		throw new UnsupportedOperationException();
	}

	public void flush()
	{
		throw new UnsupportedOperationException();
	}
}

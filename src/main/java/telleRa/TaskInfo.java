package telleRa;

/**
 * Field holder where errorCode and level start at 1 and the rest start at zero or null.
 */
public class TaskInfo
{
	public int urlId = 0;
	public int newConnection = 0;
	public int type = 0;
	public int errorCode = 1;
	public long startTime = 0;

	public int dnsTime = 0;
	public long connectTime = 0;
	public long firstByteTime = 0;
	public long endTime = 0;

	public String httpStatus = null;
	public int receivedBytes = 0;
	public int level = 1;
	public long excludedBefore = 0;
}

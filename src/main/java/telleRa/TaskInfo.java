package telleRa;

/**
 * Field holder where version and level start at 1 and the rest start at zero or null.
 */
public class TaskInfo
{
	public int typeCode = 0;
	public int flags = 0;
	public int status = 0;
	public int version = 1;
	public long timestamp = 0;

	public int kind = 0;
	public long startTime = 0;
	public long endTime = 0;
	public long duration = 0;

	public String description = null;
	public int priority = 0;
	public int level = 1;
	public long size = 0;
}

package telleRa;

/**
 * Field holder where version and level start at 1 and the rest start at zero or null.
 */
public class TaskInfo
{
	public int _$13 = 0;
	public int flags = 0;
	public int _$11 = 0;
	public int _$10 = 1;
	public long _$9 = 0;

	public int kind = 0;
	public long _$7 = 0;
	public long _$6 = 0;
	public long _$5 = 0;

	public String _$4 = null;
	public int priority = 0;
	public int level = 1;
	public long size = 0;
}

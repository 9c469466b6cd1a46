package telleRa;

/**
 * Statistics of one task (user type) over a run's detail data.
 */
public class lIlIIIIIIIllIIII
{
	public String _$19;
	public int _$18;
	public int recordTime;
	public int record;
	public long _$12;
	public long _$11;
	public int maxTime;
	public int minTime = Integer.MAX_VALUE;
	public int maxRequests;
	public int minRequests = Integer.MAX_VALUE;

	public lIlIIIIIIIllIIII _$2(String key)
	{
		throw new UnsupportedOperationException();
	}

	public void _$1(lIlIIIIIIIllIIII other)
	{
		throw new UnsupportedOperationException();
	}

	public void _$2()
	{
		throw new UnsupportedOperationException();
	}

	public Object _$1()
	{
		throw new UnsupportedOperationException();
	}
}

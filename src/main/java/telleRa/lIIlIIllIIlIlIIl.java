package telleRa;

import java.util.HashMap;

/**
 * Scans log.lpet for the records a log query asks for.
 */
public class lIIlIIllIIlIlIIl
{
	public int _$17 = 0;
	public boolean _$5 = false;
	public StringBuilder _$3 = null;

	public lIIlIIllIIlIlIIl(IIlIIlIlIIllIIII owner, long start, long end, String dir, boolean backward)
	{
	}

	public void _$1(int start, int limit, String startTime, int timeMargin, String scriptId, String message)
	{
		throw new UnsupportedOperationException();
	}

	public void _$1(HashMap<Integer, lIIllIllIIllIIII> nodes)
	{
		throw new UnsupportedOperationException();
	}

	public void _$5()
	{
		throw new UnsupportedOperationException();
	}
}

package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a finished run's detail data into the run state and computes the values the report
 * prints.
 */
public class IllIIIllIIllIIII
{
	public IllIIIllIIllIIII(String resultFile, String resultDir, lllIIIllIIllIIII runState, IIlIIlIlIIllIIII owner)
	{
	}

	public void _$10()
	{
		throw new UnsupportedOperationException();
	}

	public void prepare()
	{
		throw new UnsupportedOperationException();
	}

	public void write(boolean needMerge, boolean ordered)
	{
		throw new UnsupportedOperationException();
	}

	public void write(ConcurrentHashMap<String, int[]> detail, int total)
	{
		throw new UnsupportedOperationException();
	}
}

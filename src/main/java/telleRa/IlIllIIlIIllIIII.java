package telleRa;

/**
 * Reads one user's log records out of result.rpet.
 */
public class IlIllIIlIIllIIII
{
	public byte[] _$1 = null;
	public long _$2 = 0;
	public long _$3 = 0;
	public int _$4 = 0;

	public IlIllIIlIIllIIII(IIlIIlIlIIllIIII owner, String path, boolean cached)
	{
	}

	public void _$1(int section, String key, int index)
	{
		throw new UnsupportedOperationException();
	}

	public void _$16()
	{
		throw new UnsupportedOperationException();
	}
}

package telleRa;

/**
 * Decodes one 24-byte request item of a user record.
 */
public class lIllIIllIIlIlIIl
{
	public static IIlllIllIIllIIII _$1(int offset, byte[] record, boolean detail)
	{
		throw new UnsupportedOperationException();
	}
}

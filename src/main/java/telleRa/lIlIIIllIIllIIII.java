package telleRa;

/**
 * Texts of request types and failure codes.
 */
public class lIlIIIllIIllIIII
{
	public static String _$1(int type)
	{
		throw new UnsupportedOperationException();
	}

	public static String _$1(int code, String text)
	{
		throw new UnsupportedOperationException();
	}
}

package telleRa;

/**
 * Writes result.rpet, the file IlllIIllIIlIlIIl reads back.
 */
public class ResultFileWriter
{
	public ResultFileWriter(String path, IIlIIlIlIIllIIII owner)
	{
	}

	public void write()
	{
		throw new UnsupportedOperationException();
	}
}

package telleRa;

import java.nio.charset.Charset;

/**
 * Section coding of result.rpet: each byte is combined with the key by exclusive or, so the same
 * call codes and decodes.
 */
public class ResultSectionCoder
{
	public static byte[] code(byte[] data, String key, String charset)
	{
		byte[] k = key.getBytes(Charset.forName(charset));
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			out[i] = (byte) (data[i] ^ k[i % k.length]);
		return out;
	}
}

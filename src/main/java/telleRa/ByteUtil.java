package telleRa;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Static helpers: big-endian integers in byte arrays, whole-file reads and writes, durations as
 * text and the size of an address range.
 */
public class ByteUtil
{
	/**
	 * Charset of the result.rpet section key.
	 */
	public static String keyCharset = "UTF-8";

	/**
	 * Seconds as H:MM:SS, for example 3725 gives "1:02:05".
	 */
	public static String formatSeconds(int seconds)
	{
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static void writeFile(String path, byte[] data)
	{
		try
		{
			Files.write(Paths.get(path), data);
		}
		catch (Exception e)
		{
			QueryLog.logError("ByteUtil", "write " + path, e);
		}
	}

	/**
	 * Writes the low n bytes of value, most significant first.
	 */
	public static void writeValue(long value, int n, byte[] buf, int off)
	{
		for (int i = n - 1; i >= 0; i--)
		{
			buf[off + i] = (byte) value;
			value >>= 8;
		}
	}

	/**
	 * Reads n bytes, most significant first: unsigned below 4 bytes, signed at 4.
	 */
	public static int readInt(byte[] buf, int off, int n)
	{
		int v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 8) | (buf[off + i] & 0xFF);
		return v;
	}

	/**
	 * The whole file, or null when it is missing or unreadable.
	 */
	public static byte[] readFile(String path)
	{
		try
		{
			return Files.readAllBytes(Paths.get(path));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Number of addresses in an IPv6 range "from-to".
	 */
	public static int ipv6RangeSize(String range)
	{
		return rangeSize(range);
	}

	/**
	 * Number of addresses in an IPv4 range "from-to".
	 */
	public static int ipv4RangeSize(String range)
	{
		return rangeSize(range);
	}

	static int rangeSize(String range)
	{
		try
		{
			int p = range.indexOf('-');
			BigInteger from = new BigInteger(1, InetAddress.getByName(range.substring(0, p)).getAddress());
			BigInteger to = new BigInteger(1, InetAddress.getByName(range.substring(p + 1)).getAddress());
			return to.subtract(from).add(BigInteger.ONE).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static long readLong(byte[] buf, int off)
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (buf[off + i] & 0xFF);
		return v;
	}
}

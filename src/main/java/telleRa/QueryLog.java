/*
 * Static helpers that join a tag and a message with a colon and send the result to one log4j
 * logger at error, debug, info or warn level. The static block must set the logger before any
 * method runs, and caches whether warn is enabled in warnEnabled. A byte array can also be logged
 * at warn as a hex dump built by hexDump.
 */
package telleRa;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class QueryLog
{
  public static boolean flagOn = true;
  
  public static int bufferSize = 2000;
  
  public static int bufferMax = 1999;
  
  public static int version = 2;
  
  public static byte[] sectionKey = { 115, 105, 112, 97, 110, 100, 104 };
  
  public static byte[] magicBytes = "aabb".getBytes();
  
  public static Logger logger;
  
  public static boolean warnEnabled;
  
  /**
   * The level is read once at class load, so later level changes do not update warnEnabled.
   * A level set on no logger up to the root leaves warnEnabled false.
   */
  static
  {
    warnEnabled = false;
    try
    {
      logger = Logger.getLogger(QueryLog.class);
      // 30000 is the log4j WARN level
      if (logger.getEffectiveLevel().toInt() <= 30000) {
        warnEnabled = true;
      }
    }
    catch (Exception e) {}
  }
  
  public static void logError(String tag, String message)
  {
    String str = tag + ":" + message;
    logger.error(str);
  }
  
  public static void logError(String tag, String message, Exception exception)
  {
    String str = tag + ":" + message;
    logger.error(str, exception);
  }
  
  public static void logDebug(String tag, String message)
  {
    String str = tag + ":" + message;
    logger.debug(str);
  }
  
  public static void logInfo(String tag, String message)
  {
    String str = tag + ":" + message;
    logger.info(str);
  }
  
  public static boolean isWarnEnabled()
  {
    return warnEnabled;
  }
  
  public static void logWarn(String tag, String message)
  {
    String str = tag + ":" + message;
    logger.warn(str);
  }
  
  public static void logWarn(String tag, byte[] data)
  {
    String str = tag + ":" + hexDump(data, 0, data.length);
    logger.warn(str);
  }
  
  /**
   * Each output line covers up to 16 bytes: the offset as 8 decimal digits, each byte as two
   * lowercase hex digits after a space, three spaces for each missing byte so the text column
   * lines up, two spaces, then the bytes as characters.
   */
  public static String hexDump(byte[] data, int offset, int length)
  {
    StringBuilder builder = new StringBuilder();
    DecimalFormat format = new DecimalFormat("00000000");
    int end = offset + length;
    int k;
    for (int j = offset; j < end; j += k)
    {
      // k is 16, or whatever remains for the last line; 20 bytes from offset 0 give lines of 16
      // and 4.
      k = end - j >= 16 ? 16 : end - j;
      builder.append(format.format(j));
      builder.append(" ");
      for (int n = 0; n < k; n++)
      {
        // Maps a signed byte into 0 to 255, so -1 becomes 255 and prints as ff.
        int m = (data[(j + n)] + 256) % 256;
        if (m <= 15) {
          builder.append(" 0");
        } else {
          builder.append(" ");
        }
        builder.append(Integer.toHexString(m));
      }
      for (int n = k; n < 16; n++) {
        builder.append("   ");
      }
      builder.append("  ");
      for (int n = 0; n < k; n++)
      {
        byte b = data[(j + n)];
        // Bytes of 32 and above print as characters, while negative and control bytes print as a
        // dot.
        if ((b >= 32) && (b <= 127))
        {
          builder.append((char)b);
        }
        else
        {
          builder.append('.');
        }
      }
      builder.append("\n");
    }
    return builder.toString();
  }
}

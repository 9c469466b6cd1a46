/*
 * Holds scan bounds, a date format, an input stream and byte counters; run has an empty body, so
 * running it changes none of these fields.
 */
package telleRa;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;

public class LogScanner
  implements Runnable
{
  public boolean done = false;
  public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  public int minStart = 0;
  public int maxStart = 2147483647;
  public FileInputStream input = null;
  public long fileSize;
  public long bytesRead = 0L;

  public void run()
  {
  }
}

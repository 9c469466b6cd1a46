package telleRa;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;

public class LogScanner
  implements Runnable
{
  public boolean _$7 = false;
  public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  public int _$5 = 0;
  /**
   * Starts at Integer.MAX_VALUE, the neutral start for a running minimum.
   */
  public int _$4 = 2147483647;
  public FileInputStream _$3 = null;
  public long _$2;
  public long _$1 = 0L;

  public void run()
  {
  }
}

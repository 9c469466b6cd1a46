/*
 * Runs a PartMerger on path and blocks the caller until it ends. waitForMerge resets the shared
 * RunState progress, then startMerge launches the merger and a watcher thread that copies the
 * merger's sizes into mergeInfo every 200 ms. When the merger stops running, the watcher waits 500
 * ms and sets stopped, which releases the 100 ms polling loop in waitForMerge. A one-day deadline
 * also ends the wait.
 */
package telleRa;

public class ProgressMonitor
{
  /**
   * Volatile because the watcher thread writes it and the waiting thread reads it without a lock.
   */
  volatile boolean stopped = false;
  public int progress = 0;
  public String path;
  public PartMerger merger;
  RunState mergeInfo;
  TestController context;

  public ProgressMonitor(String path, RunState mergeInfo, TestController context)
  {
    this.path = path;
    this.mergeInfo = mergeInfo;
    this.context = context;
  }

  public void waitForMerge()
  {
    this.mergeInfo.progressPercent = 0;
    this.stopped = false;
    startMerge();
    // give up waiting after one day
    long deadline = System.currentTimeMillis() + 86400000L;
    try
    {
      int ticks = 0;
      while (true)
      {
        if (this.stopped)
          break;
        if (System.currentTimeMillis() >= deadline)
          break;
        ++ticks;
        Thread.sleep(100L);
        // 600 ticks of 100 ms each, so one log line for roughly each minute of waiting.
        if (ticks % 600 == 0)
          QueryLog.logError("ShowMergeProgressBar", "loading remote data.");
      }
    }
    catch (Exception e)
    {
    }
  }

  public void startMerge()
  {
    this.merger = new PartMerger(this.path);
    this.merger.start();
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          do
          {
            if (ProgressMonitor.this.stopped)
              break;
            Thread.sleep(200L);
            // Until the merger knows its total size, progress shows 1 so it reads as started, and
            // the division by zero below is avoided.
            if (ProgressMonitor.this.merger.totalSize == 0L)
            {
              ProgressMonitor.this.mergeInfo.progressPercent = 1;
            }
            else
            {
              // For example, 50 of 200 bytes merged gives 25.
              int percent = (int)(ProgressMonitor.this.merger.mergedSize * 100L / ProgressMonitor.this.merger.totalSize);
              ProgressMonitor.this.mergeInfo.progressPercent = percent;
              ProgressMonitor.this.mergeInfo.progressText = Messages.format("mergeTips", String.valueOf(ProgressMonitor.this.merger.totalSize), String.valueOf(ProgressMonitor.this.merger.mergedSize));
            }
          }
          while (ProgressMonitor.this.merger.running);
        }
        catch (Exception e)
        {
        }
        try
        {
          Thread.sleep(500L);
        }
        catch (Exception e)
        {
        }
        ProgressMonitor.this.setStopped(true);
      }
    }).start();
  }

  public synchronized void setStopped(boolean stopped)
  {
    this.stopped = stopped;
  }

  public synchronized boolean isStopped()
  {
    return this.stopped;
  }
}

/*
 * Holds one load-test configuration, with most numbers kept as strings and defaults such as 10
 * total users. copyTo copies every field except stopIndex, stopUser, stopPercent and timeSpan.
 * clone and copy build on it and decide how those stop fields are carried over, while timeSpan
 * stays 0 in both results.
 */
package telleRa;

public class TestConfig
{
  public int isCaps = 1;
  public int modelType = 0;
  public String totalUsers = "10";
  public String caps = "1";
  public String limit = "1";
  public String keepTime = "1";
  public String step = "1";
  public int chooseType = 0;
  public int startIndex = 0;
  public String startUser = null;
  public String startTime = null;
  public int stopIndex = 0;
  public String stopUser = null;
  public String stopPercent = null;
  public String stopSpan = null;
  public String stopTime = null;
  public int onlineIndex = 0;
  public String loopTimes = null;
  public long timeSpan = 0L;
  public int sampleSize = 0;
  public int retries = 0;
  public int seed = 0;

  /**
   * Omits startUser, stopSpan, timeSpan, sampleSize, retries and seed.
   */
  public String toString()
  {
    return "isCaps=" + this.isCaps + " modelType=" + this.modelType + " totalUsers=" + this.totalUsers + " caps=" + this.caps + " limit=" + this.limit + " keepTime=" + this.keepTime + " step=" + this.step + " chooseType=" + this.chooseType + " startIndex=" + this.startIndex + " startTime=" + this.startTime + " stopIndex=" + this.stopIndex + " stopUser=" + this.stopUser + " stopPercent=" + this.stopPercent + " stopTime=" + this.stopTime + " onlineIndex=" + this.onlineIndex + " loopTimes=" + this.loopTimes;
  }

  /**
   * A full copy apart from timeSpan: the three stop fields are set first, and copyTo leaves them
   * alone.
   */
  public TestConfig clone()
  {
    TestConfig config = new TestConfig();
    config.stopIndex = this.stopIndex;
    config.stopUser = this.stopUser;
    config.stopPercent = this.stopPercent;
    copyTo(config);
    return config;
  }

  /**
   * With withStopSettings false, stopUser and stopPercent stay null, and stopIndex is kept only
   * when it is not 1 or 2; otherwise it falls back to 0.
   */
  public TestConfig copy(boolean withStopSettings)
  {
    TestConfig config = new TestConfig();
    copyTo(config);
    if (withStopSettings)
    {
      config.stopIndex = this.stopIndex;
      config.stopUser = this.stopUser;
      config.stopPercent = this.stopPercent;
    }
    else if ((this.stopIndex != 1) && (this.stopIndex != 2))
    {
      config.stopIndex = this.stopIndex;
    }
    return config;
  }

  /**
   * Fields are assigned directly, so target and source share the same String objects.
   */
  public void copyTo(TestConfig target)
  {
    target.isCaps = this.isCaps;
    target.modelType = this.modelType;
    target.totalUsers = this.totalUsers;
    target.caps = this.caps;
    target.limit = this.limit;
    target.keepTime = this.keepTime;
    target.step = this.step;
    target.chooseType = this.chooseType;
    target.startIndex = this.startIndex;
    target.startUser = this.startUser;
    target.startTime = this.startTime;
    target.stopSpan = this.stopSpan;
    target.stopTime = this.stopTime;
    target.onlineIndex = this.onlineIndex;
    target.loopTimes = this.loopTimes;
    target.sampleSize = this.sampleSize;
    target.retries = this.retries;
    target.seed = this.seed;
  }
}

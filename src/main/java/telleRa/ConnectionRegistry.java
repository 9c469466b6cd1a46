/*
 * Process-wide static state: concurrent maps from strings to TestController lists and to AgentInfo
 * vectors, plus an enabled flag that starts true.
 */
package telleRa;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionRegistry
{
  public static ConcurrentHashMap<String, List<TestController>> testcasesByUser = new ConcurrentHashMap();

  public static ConcurrentHashMap<String, Vector<AgentInfo>> sessionsByKey = new ConcurrentHashMap();

  public static boolean enabled = true;
}

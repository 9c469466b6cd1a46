package telleRa;

import java.util.ArrayList;

/**
 * The arguments of the last log query, kept so that later pages reuse them. fromSecond to text
 * are the log reader's filters in its order: from and to second, agent, highest level, user, text.
 */
public class LogQueryState
{
	/**
	 * Entries per page: the first pass of the log reader stops after this many, and the bounds in
	 * pageBounds are the offsets of every pageSize-th entry.
	 */
	public int pageSize = 100;
	public ArrayList<Long> pageBounds = new ArrayList<Long>();
	public int fromSecond;
	public int toSecond;
	public String agent;
	public int maxLevel;
	public String user;
	public String text;
}

package telleRa;

import com.cloud.analysis.entity.UserInfoTaskSummary;

/**
 * Statistics of one key over a run's detail data: a script page (its users' passes) or, with kind
 * 2 and the key "page-name", one transaction of it (its executions).
 */
public class KeyStats
{
	public String key;
	/**
	 * 0 a page, 1 and 3 pages that are never folded into a base key, 2 a transaction.
	 */
	public int kind;
	public int recordTime;
	public int record;
	public long total;
	public long successCount;
	public long sumTime;
	public long aveTime;
	public int maxTime;
	public int minTime = Integer.MAX_VALUE;
	public int maxRequests;
	public int minRequests = Integer.MAX_VALUE;

	/**
	 * Counts one pass; only successful passes count towards the times.
	 */
	public void add(boolean success, long time, int requests)
	{
		total++;
		if (success)
		{
			successCount++;
			sumTime += time;
			if (time > maxTime)
				maxTime = (int) time;
			if (time < minTime)
				minTime = (int) time;
		}
		if (requests > maxRequests)
			maxRequests = requests;
		if (requests < minRequests)
			minRequests = requests;
	}

	public KeyStats copy(String key)
	{
		KeyStats copy = new KeyStats();
		copy.key = key;
		copy.kind = kind;
		copy.recordTime = recordTime;
		copy.record = record;
		copy.merge(this);
		copy.computeAverage();
		return copy;
	}

	public void merge(KeyStats other)
	{
		total += other.total;
		successCount += other.successCount;
		sumTime += other.sumTime;
		maxTime = Math.max(maxTime, other.maxTime);
		minTime = Math.min(minTime, other.minTime);
		maxRequests = Math.max(maxRequests, other.maxRequests);
		minRequests = Math.min(minRequests, other.minRequests);
	}

	/**
	 * Recomputes the average after counting or merging.
	 */
	public void computeAverage()
	{
		aveTime = successCount > 0 ? sumTime / successCount : 0;
	}

	/**
	 * Minimums with no sample are shown as 0.
	 */
	public UserInfoTaskSummary toSummary()
	{
		UserInfoTaskSummary s = new UserInfoTaskSummary();
		s.name = key;
		s.kind = kind;
		s.total = total;
		s.success = successCount;
		s.failed = total - successCount;
		s.ave = aveTime;
		s.max = maxTime;
		s.min = minTime == Integer.MAX_VALUE ? 0 : minTime;
		s.recordTime = recordTime;
		s.record = record;
		s.maxRequests = maxRequests;
		s.minRequests = minRequests == Integer.MAX_VALUE ? 0 : minRequests;
		return s;
	}
}

package telleRa;

import com.cloud.analysis.entity.UserInfoTaskSummary;

/**
 * Statistics of one key over a run's detail data: a script page (its users' passes) or, with kind
 * 2 and the key "page-name", one transaction of it (its executions).
 */
public class KeyStats
{
	public String _$19;
	/**
	 * 0 a page, 1 and 3 pages that are never folded into a base key, 2 a transaction.
	 */
	public int _$18;
	public int recordTime;
	public int record;
	public long _$12;
	public long _$11;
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
		_$12++;
		if (success)
		{
			_$11++;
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

	public KeyStats _$2(String key)
	{
		KeyStats copy = new KeyStats();
		copy._$19 = key;
		copy._$18 = _$18;
		copy.recordTime = recordTime;
		copy.record = record;
		copy._$1(this);
		copy._$2();
		return copy;
	}

	public void _$1(KeyStats other)
	{
		_$12 += other._$12;
		_$11 += other._$11;
		sumTime += other.sumTime;
		maxTime = Math.max(maxTime, other.maxTime);
		minTime = Math.min(minTime, other.minTime);
		maxRequests = Math.max(maxRequests, other.maxRequests);
		minRequests = Math.min(minRequests, other.minRequests);
	}

	/**
	 * Recomputes the average after counting or merging.
	 */
	public void _$2()
	{
		aveTime = _$11 > 0 ? sumTime / _$11 : 0;
	}

	/**
	 * Minimums with no sample are shown as 0.
	 */
	public UserInfoTaskSummary _$1()
	{
		UserInfoTaskSummary s = new UserInfoTaskSummary();
		s.name = _$19;
		s.kind = _$18;
		s.total = _$12;
		s.success = _$11;
		s.failed = _$12 - _$11;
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

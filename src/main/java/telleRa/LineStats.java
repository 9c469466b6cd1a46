/*
 * Tracks one chart series: the latest value, a running total, average, min, max, and queues of
 * timed points. The per-tick update methods add a point once points exists and feed accumulate,
 * which folds values into accum and adds a minute point whenever time is a multiple of 60. init
 * must run before points are recorded or written, since points starts null and appendJson returns
 * with no output until then. An aggregated series keeps only points, capped at
 * UIGlobalConfig.linePoints, and gets no minute points.
 */
package telleRa;

import com.cloud.utils.UIGlobalConfig;

public class LineStats {
	public int type = 0;
	public String name = null;
	public long total = 0;
	public int value = 0;
	public float average = 0;
	public int max = 0;
	/**
	 * Integer.MAX_VALUE marks that no nonzero value has been seen yet; appendJson writes 0 in that
	 * case.
	 */
	public int min = Integer.MAX_VALUE;
	public long p90;
	public BoundedQueue points = null;
	public BoundedQueue rebuilt = null;
	public boolean aggregated = false;
	public BoundedQueue minutePoints = null; // per 1 minute stat
	public BoundedQueue minuteScratch = null;
	/**
	 * Holds the sum, the largest value or the smallest positive value since the last minute point,
	 * depending on statType.
	 */
	public long accum = 0;

	public int tickMax = 0;
	public int tickMin = Integer.MAX_VALUE;

	public LineStats(boolean aggregated, int type) {
		this.type = type;
	}

	/**
	 * Fresh queues are made on every call; for an aggregated series the second queue and both
	 * minute queues are then dropped.
	 */
	public void init(boolean aggregated) {
		this.aggregated = aggregated;
		if (this.points != null)
			this.points.clear();
		this.points = new BoundedQueue();
		this.rebuilt = new BoundedQueue();
		this.minutePoints = new BoundedQueue();
		this.minuteScratch = new BoundedQueue();
		if (aggregated) {
			this.rebuilt = null;
			this.minuteScratch = null;
			this.minutePoints = null;
			points.setMaxSize(UIGlobalConfig.linePoints);
		}
	}

	public void appendJson(StringBuilder json, boolean longTime, boolean dumpIt, boolean p90) {
		if (points == null)
			return;
		// Adds a separating comma when the builder already ends with an earlier object; the
		// builder must not be empty, or charAt throws.
		if (json.charAt(json.length() - 1) == '}')
			json.append(",");

		json.append("{\"name\":\"").append(name).append("\",");
		json.append("\"type\":").append(type).append(",");
		json.append("\"max\":").append(max).append(",");
		json.append("\"min\":").append(min == Integer.MAX_VALUE ? 0 : min).append(",");
		json.append("\"ave\":").append(average).append(",");
		json.append("\"total\":").append(total).append(",");
		json.append("\"value\":").append(value);
		if (p90)
			json.append(",\"p90\":").append(this.p90);
		json.append(",\"points\":[");
		// Long-time output uses the minute queues, except for an aggregated series, which has
		// none.
		if (longTime && !aggregated) {
			if (dumpIt)
				appendDrain(json, minutePoints, minuteScratch);
			else
				appendKeep(json, minutePoints, minuteScratch);
		} else {
			if (dumpIt && !aggregated)
				appendDrain(json, points, rebuilt);
			else
				appendKeep(json, points, rebuilt);
		}
		json.append("]}");
	}

	public StringBuilder[] rebuildPoints() {
		StringBuilder[] sb = new StringBuilder[2];
		// Buffer sizes assume about five characters per point.
		sb[0] = new StringBuilder(this.points.getSize() * 5);
		sb[1] = new StringBuilder(this.points.getSize() * 5);
		int index = 0;
		this.rebuilt = new BoundedQueue();
		// Drains points into a fresh list one slot larger. It also builds two parallel
		// comma-joined strings: the x values and the formatted y values.
		this.rebuilt.setMaxSize(this.points.getSize() + 1);
		JsonPoint r;
		while (!this.points.isEmpty()) {
			r = this.points.poll();
			if (index > 0) {
				sb[0].append(",");
				sb[1].append(",");
			}
			sb[0].append(r.x);
			sb[1].append(ChartValueFormat.decimal.format(r.y));
			index++;
			this.rebuilt.add(r);
		}
		this.points.clear();
		// The queue now holds the same points in the same order, bounded one above their count.
		this.points = this.rebuilt;
		this.rebuilt = null;
		return sb;
	}

	/**
	 * Each polled point is written; for a non-aggregated series it is also moved into the second
	 * queue, so the first one ends up empty.
	 */
	public void appendKeep(StringBuilder json, BoundedQueue list, BoundedQueue rebuilt) {
		JsonPoint r;
		while (!list.isEmpty()) {
			r = list.poll();
			if (!this.aggregated)
				(rebuilt).add(r);
			r.appendJson(json);
		}
	}

	/**
	 * Moves every point into the second queue, then writes that queue as a whole.
	 */
	public void appendDrain(StringBuilder json, BoundedQueue list, BoundedQueue rebuilt) {
		JsonPoint r;
		while (!list.isEmpty()) {
			r = list.poll();
			(rebuilt).add(r);
		}
		rebuilt.appendTo(json);
	}

	public void updateCumulative(long a, int time, int statType) {
		// a is the new cumulative count: with total 100 and a 130, value becomes 30 and total 130.
		value = (int) (a - total);
		total = a;
		if (time != 0)
			average = total * 1f / time;
		updateMinMax();
		if (points != null)
			points.add(value, time);
		accumulate(time, statType);
	}

	public void accumulate(int time, int statType) {
		// accumulate minute stats
		if (statType == 0) {
			accum += value;
		} else if (statType == 1) {
			if (value > accum)
				accum = value;
		} else {
			if (accum == 0 || (value < accum && value > 0))
				accum = value;
		}
		// Time 0 also matches. For statType 0 the sum is divided by 60, so values totalling 1200
		// give a minute point of 20.
		if (time % 60 == 0) {
			float minuteValue = 0;
			if (statType == 0) {
				minuteValue = (float) accum / 60f;
			} else if (statType == 1)
				minuteValue = (float) accum * 1f;
			else
				minuteValue = (float) accum * 1f;
			if (minutePoints != null)
				minutePoints.add(minuteValue, time);
			accum = 0;
		}
	}

	public void addSample(long a, int time, int statType) {
		// Unlike updateCumulative, a is this tick's own value and is added to total; the int cast
		// truncates values past the int range.
		this.value = (int) a;
		this.total += a;
		if (time != 0)
			this.average = total * 1f / time;
		updateMinMax();
		if (points != null)
			points.add(value, time);
		accumulate(time, statType);
	}

	public void updateMinMax() {
		if (max < value)
			max = value;
		// Zero values never lower min.
		if (value != 0 && min > value)
			min = value;
	}

	public void flush() {
		updateMinMax();
	}

	public void updateAverage(int time) {
		if (time != 0)
			average = (average * (time - 1) + value) / time;
	}

	public void merge(LineStats stats, boolean A) {
		// A true copies value and total from stats; false adds them to this series.
		if (A) {
			this.value = stats.value;
			this.total = stats.total;
		} else {
			this.value += stats.value;
			this.total += stats.total;
		}
	}

	public void update(int time, int statType) {
		// The average is left as it is while total is still 0.
		if (time != 0 && total != 0)
			average = total * 1f / time;
		updateMinMax();
		if (points != null)
			points.add(value, time);
		accumulate(time, statType);
	}

	public void setValue(int v, int time, int statType) {
		// Sets value without touching min, max, total or average.
		this.value = v;
		if (points != null)
			points.add(value, time);
		accumulate(time, statType);
	}

	public void onReset(boolean uniform) {
	}

	public void reset(boolean uniform) {
		// Points, tick fields and aggregated are left unchanged. onReset is a hook that does
		// nothing here.
		this.p90 = 0;
		this.total = 0;
		this.value = 0;
		this.average = 0;
		this.max = 0;
		this.min = Integer.MAX_VALUE;
		this.accum = 0;
		onReset(uniform);
	}

	public void resetTicks() {
		this.tickMax = 0;
		this.tickMin = Integer.MAX_VALUE;
	}

}

package telleRa;

import com.cloud.utils.UIGlobalConfig;

/**
 * Per-line statistics plus a point list for one series, with an extra per-minute list when the
 * series is not aggregated.
 */
public class LineStats {
	public int type = 0;
	public String _$14 = null;
	public long _$12 = 0;
	public int _$11 = 0;
	public float _$10 = 0;
	public int _$9 = 0;
	/**
	 * Integer.MAX_VALUE means no non-zero sample has been seen yet. appendJson reports that case
	 * as 0.
	 */
	public int _$8 = Integer.MAX_VALUE;
	public long p90;
	public BoundedQueue points = null;
	public BoundedQueue rebuilt = null;
	public boolean aggregated = false;
	public BoundedQueue minutePoints = null; // per 1 minute stat
	public BoundedQueue minuteScratch = null;
	public long accum = 0;

	public int _$1 = 0;
	public int _$2 = Integer.MAX_VALUE;

	public LineStats(boolean aggregated, int type) {
		// The aggregated argument is ignored here. Only init sets it.
		this.type = type;
	}

	public void _$3(boolean aggregated) {
		this.aggregated = aggregated;
		if (this.points != null)
			this.points._$2();
		this.points = new BoundedQueue();
		this.rebuilt = new BoundedQueue();
		this.minutePoints = new BoundedQueue();
		this.minuteScratch = new BoundedQueue();
		// Aggregated lines keep only points, sized to UIGlobalConfig.linePoints. The rebuilt and
		// minute lists are null.
		if (aggregated) {
			this.rebuilt = null;
			this.minuteScratch = null;
			this.minutePoints = null;
			points._$1(UIGlobalConfig.linePoints);
		}
	}

	public void _$1(StringBuilder json, boolean longTime, boolean dumpIt, boolean p90) {
		if (points == null)
			return;
		// Adds a comma only after a preceding object. json must not be empty, or charAt(-1)
		// throws.
		if (json.charAt(json.length() - 1) == '}')
			json.append(",");

		json.append("{\"name\":\"").append(_$14).append("\",");
		json.append("\"type\":").append(type).append(",");
		json.append("\"max\":").append(_$9).append(",");
		json.append("\"min\":").append(_$8 == Integer.MAX_VALUE ? 0 : _$8).append(",");
		json.append("\"ave\":").append(_$10).append(",");
		json.append("\"total\":").append(_$12).append(",");
		json.append("\"value\":").append(_$11);
		if (p90)
			json.append(",\"p90\":").append(this.p90);
		json.append(",\"points\":[");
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

	public StringBuilder[] _$4() {
		StringBuilder[] sb = new StringBuilder[2];
		sb[0] = new StringBuilder(this.points._$1() * 5);
		sb[1] = new StringBuilder(this.points._$1() * 5);
		int index = 0;
		this.rebuilt = new BoundedQueue();
		// Drains points into a fresh list one slot larger. It also builds two parallel
		// comma-joined strings: the _$2 values and the formatted _$3 values.
		this.rebuilt._$1(this.points._$1() + 1);
		JsonPoint r;
		while (!this.points._$5()) {
			r = this.points._$4();
			if (index > 0) {
				sb[0].append(",");
				sb[1].append(",");
			}
			sb[0].append(r.x);
			sb[1].append(ChartValueFormat._$1.format(r.y));
			index++;
			this.rebuilt._$1(r);
		}
		this.points._$2();
		this.points = this.rebuilt;
		this.rebuilt = null;
		return sb;
	}

	public void appendKeep(StringBuilder json, BoundedQueue list, BoundedQueue rebuilt) {
		JsonPoint r;
		while (!list._$5()) {
			r = list._$4();
			if (!this.aggregated)
				(rebuilt)._$1(r);
			r._$1(json);
		}
	}

	public void appendDrain(StringBuilder json, BoundedQueue list, BoundedQueue rebuilt) {
		JsonPoint r;
		while (!list._$5()) {
			r = list._$4();
			(rebuilt)._$1(r);
		}
		rebuilt._$1(json);
	}

	public void updateCumulative(long a, int time, int statType) {
		// a is a running total, so value is the delta. For example, with total 100 and a = 130,
		// value becomes 30. At time 10 the average is then 13.0.
		_$11 = (int) (a - _$12);
		_$12 = a;
		if (time != 0)
			_$10 = _$12 * 1f / time;
		updateMinMax();
		if (points != null)
			points._$1(_$11, time);
		accumulate(time, statType);
	}

	public void accumulate(int time, int statType) {
		// accumulate minute stats
		if (statType == 0) {
			accum += _$11;
		} else if (statType == 1) {
			if (_$11 > accum)
				accum = _$11;
		} else {
			if (accum == 0 || (_$11 < accum && _$11 > 0))
				accum = _$11;
		}
		// Time 0 also matches. Type 0 turns the minute sum into a per-second rate: accum 1200
		// gives 20.0.
		if (time % 60 == 0) {
			float minuteValue = 0;
			if (statType == 0) {
				minuteValue = (float) accum / 60f;
			} else if (statType == 1)
				minuteValue = (float) accum * 1f;
			else
				minuteValue = (float) accum * 1f;
			if (minutePoints != null)
				minutePoints._$1(minuteValue, time);
			accum = 0;
		}
	}

	public void addSample(long a, int time, int statType) {
		this._$11 = (int) a;
		this._$12 += a;
		if (time != 0)
			this._$10 = _$12 * 1f / time;
		updateMinMax();
		if (points != null)
			points._$1(_$11, time);
		accumulate(time, statType);
	}

	public void updateMinMax() {
		if (_$9 < _$11)
			_$9 = _$11;
		// Zero values never lower min.
		if (_$11 != 0 && _$8 > _$11)
			_$8 = _$11;
	}

	public void flush() {
		updateMinMax();
	}

	public void _$1(int time) {
		if (time != 0)
			_$10 = (_$10 * (time - 1) + _$11) / time;
	}

	public void _$1(LineStats stats, boolean A) {
		// A copies the other line's value and total; otherwise they are added.
		if (A) {
			this._$11 = stats._$11;
			this._$12 = stats._$12;
		} else {
			this._$11 += stats._$11;
			this._$12 += stats._$12;
		}
	}

	public void _$1(int time, int statType) {
		// A zero total leaves the previous average in place.
		if (time != 0 && _$12 != 0)
			_$10 = _$12 * 1f / time;
		updateMinMax();
		if (points != null)
			points._$1(_$11, time);
		accumulate(time, statType);
	}

	public void setValue(int v, int time, int statType) {
		this._$11 = v;
		if (points != null)
			points._$1(_$11, time);
		accumulate(time, statType);
	}

	public void _$2(boolean uniform) {
	}

	public void _$1(boolean uniform) {
		// Points, tick fields and aggregated are left unchanged. onInit is a hook that does
		// nothing here.
		this.p90 = 0;
		this._$12 = 0;
		this._$11 = 0;
		this._$10 = 0;
		this._$9 = 0;
		this._$8 = Integer.MAX_VALUE;
		this.accum = 0;
		_$2(uniform);
	}

	public void resetTicks() {
		this._$1 = 0;
		this._$2 = Integer.MAX_VALUE;
	}

}

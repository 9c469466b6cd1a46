package telleRa;

public class RunStats {
    public int _$8 = 0;
    public LineStats _$7;
    public LineStats _$6;
    public long startTime;
    public long endTime;
    public LineStats _$3;
    public long _$2;
    public LineStats _$1;

    /**
     * Each stat gets the same keepHistory flag and its own number, from 1 to 4.
     */
    public RunStats(boolean keepHistory) {
		_$7 = new LineStats(keepHistory, 1);
		_$7._$14 = "成功数";
		_$6 = new LineStats(keepHistory, 2);
		_$6._$14 = "失败数";
		_$3 = new LineStats(keepHistory, 3);
        _$3._$14 = "运行中";
        _$1 = new LineStats(keepHistory, 4);
        _$1._$14 = "启动数";
    }

    public void release() {
    }

    /**
     * Index 0 gives null, and 1 gives the state name. Any index outside 0 to 6 falls through to
     * startedStat._$11.
     */
    public String format(int statIndex) {
		if (statIndex == 0) {
			return null;
		} else if (statIndex == 1) {
			if (_$8 == 0)
				return "initial";
			else if (_$8 == 1)
				return "stop";
			else if (_$8 == 2)
				return "stoping";
			else if (_$8 == 3)
				return "loading";
			else
				return "running";
		} else if (statIndex == 2) {
			return String.valueOf(_$7._$12);
		} else if (statIndex == 3) {
			return String.valueOf(_$6._$12);
		} else if (statIndex == 4) {
			return String.valueOf(_$3._$11);
		} else if (statIndex == 5) {
			return String.valueOf(_$2);
		} else if (statIndex == 6) {
			// No started runs returns "0" rather than dividing by zero.
			if (_$1._$12 == 0) return "0";
			// This is the failure percentage of started runs, rounded. For example, 3 failures out
			// of 8 started gives 37.5, which becomes 38.
			return String.valueOf(Math.round(_$6._$12 * 100f / _$1._$12));
		} else {
            return String.valueOf(_$1._$11);
        }
    }

    /**
     * All four stats and the counters are cleared, and state returns to 0, which shows as
     * "initial".
     */
    public void reset(boolean resetHistory) {
        _$7._$2(true);
        _$6._$2(true);
        startTime = 0;
        endTime = 0;
        _$3._$2(true);
        _$1._$2(true);
		_$2 = 0;
		_$8 = 0;
    }

    public void setEnabled(boolean b) {
        _$7._$3(b);
        _$6._$3(b);
        _$3._$3(b);
        _$1._$3(b);
    }

    /**
     * The stats are always appended in the order success, fail, running, started.
     */
    public void append(StringBuilder sb, boolean withSql, boolean withTime) {
        _$7._$1(sb, withSql, withTime, false);
        _$6._$1(sb, withSql, withTime, false);
        _$3._$1(sb, withSql, withTime, false);
        _$1._$1(sb, withSql, withTime, false);
    }
}

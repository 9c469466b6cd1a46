/*
 * Holds a run's state code, start and end times, a total and four LineStats series for successes,
 * failures, running and started counts, and renders them for reporting. format turns a column
 * index into display text, while reset, init and append pass the same call to all four series in a
 * fixed order.
 */
package telleRa;

public class RunStats {
    public int state = 0;
    public LineStats successStat;
    public LineStats failStat;
    public long startTime;
    public long endTime;
    public LineStats runningStat;
    public long total;
    public LineStats startedStat;

    /**
     * Series ids run 1 to 4 in the order success, fail, running, started, and each receives
     * keepHistory.
     */
    public RunStats(boolean keepHistory) {
		successStat = new LineStats(keepHistory, 1);
		successStat.name = "成功数";
		failStat = new LineStats(keepHistory, 2);
		failStat.name = "失败数";
		runningStat = new LineStats(keepHistory, 3);
        runningStat.name = "运行中";
        startedStat = new LineStats(keepHistory, 4);
        startedStat.name = "启动数";
    }

    public void release() {
    }

    /**
     * Index 0 gives null, and 1 gives the state name. Any index outside 0 to 6 falls through to
     * startedStat.value.
     */
    public String format(int statIndex) {
		if (statIndex == 0) {
			return null;
		} else if (statIndex == 1) {
			if (state == 0)
				return "initial";
			else if (state == 1)
				return "stop";
			else if (state == 2)
				return "stoping";
			else if (state == 3)
				return "loading";
			else
				return "running";
		} else if (statIndex == 2) {
			return String.valueOf(successStat.total);
		} else if (statIndex == 3) {
			return String.valueOf(failStat.total);
		} else if (statIndex == 4) {
			return String.valueOf(runningStat.value);
		} else if (statIndex == 5) {
			return String.valueOf(total);
		} else if (statIndex == 6) {
			// Index 6 gives failures as a rounded percentage of started runs; for example 3
			// failures of 8 started gives 300 / 8 = 37.5, rounded to 38. Zero started returns 0
			// instead of dividing by zero.
			if (startedStat.total == 0) return "0";
			return String.valueOf(Math.round(failStat.total * 100f / startedStat.total));
		} else {
            return String.valueOf(startedStat.value);
        }
    }

    public void reset(boolean resetHistory) {
        successStat.onReset(true);
        failStat.onReset(true);
        startTime = 0;
        endTime = 0;
        runningStat.onReset(true);
        startedStat.onReset(true);
		total = 0;
		// With state back at 0, format(1) reports initial.
		state = 0;
    }

    public void init(boolean aggregated) {
        successStat.init(aggregated);
        failStat.init(aggregated);
        runningStat.init(aggregated);
        startedStat.init(aggregated);
    }

    public void append(StringBuilder sb, boolean withSql, boolean withTime) {
        successStat.appendJson(sb, withSql, withTime, false);
        failStat.appendJson(sb, withSql, withTime, false);
        runningStat.appendJson(sb, withSql, withTime, false);
        startedStat.appendJson(sb, withSql, withTime, false);
    }
}

package telleRa;

public class RunStats {
    public int state = 0;
    public lIIIIIlIllIIIIII successStat;
    public lIIIIIlIllIIIIII failStat;
    public long startTime;
    public long endTime;
    public lIIIIIlIllIIIIII runningStat;
    public long total;
    public lIIIIIlIllIIIIII startedStat;

    /**
     * Each stat gets the same keepHistory flag and its own number, from 1 to 4.
     */
    public RunStats(boolean keepHistory) {
		successStat = new lIIIIIlIllIIIIII(keepHistory, 1);
		successStat._$14 = "成功数";
		failStat = new lIIIIIlIllIIIIII(keepHistory, 2);
		failStat._$14 = "失败数";
		runningStat = new lIIIIIlIllIIIIII(keepHistory, 3);
        runningStat._$14 = "运行中";
        startedStat = new lIIIIIlIllIIIIII(keepHistory, 4);
        startedStat._$14 = "启动数";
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
			return String.valueOf(successStat._$12);
		} else if (statIndex == 3) {
			return String.valueOf(failStat._$12);
		} else if (statIndex == 4) {
			return String.valueOf(runningStat._$11);
		} else if (statIndex == 5) {
			return String.valueOf(total);
		} else if (statIndex == 6) {
			// No started runs returns "0" rather than dividing by zero.
			if (startedStat._$12 == 0) return "0";
			// This is the failure percentage of started runs, rounded. For example, 3 failures out
			// of 8 started gives 37.5, which becomes 38.
			return String.valueOf(Math.round(failStat._$12 * 100f / startedStat._$12));
		} else {
            return String.valueOf(startedStat._$11);
        }
    }

    /**
     * All four stats and the counters are cleared, and state returns to 0, which shows as
     * "initial".
     */
    public void reset(boolean resetHistory) {
        successStat._$2(true);
        failStat._$2(true);
        startTime = 0;
        endTime = 0;
        runningStat._$2(true);
        startedStat._$2(true);
		total = 0;
		state = 0;
    }

    public void setEnabled(boolean b) {
        successStat._$3(b);
        failStat._$3(b);
        runningStat._$3(b);
        startedStat._$3(b);
    }

    /**
     * The stats are always appended in the order success, fail, running, started.
     */
    public void append(StringBuilder sb, boolean withSql, boolean withTime) {
        successStat._$1(sb, withSql, withTime, false);
        failStat._$1(sb, withSql, withTime, false);
        runningStat._$1(sb, withSql, withTime, false);
        startedStat._$1(sb, withSql, withTime, false);
    }
}

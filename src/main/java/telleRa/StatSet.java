package telleRa;

public class StatSet
{
    public LineStats success;
    public LineStats failure;
    public LineStats time;
    public LineStats timeDeviation;

    /**
     * intOrFloat is unused here. time through failure get types + 1 through types + 4, in that
     * order.
     */
    public StatSet(boolean intOrFloat, int types)
    {
        this.time = new LineStats(true, types + 1);
        this.timeDeviation = new LineStats(true, types + 2);
        this.success = new LineStats(true, types + 3);
        this.failure = new LineStats(true, types + 4);
    }

    public void init(boolean aggregated)
    {
        time.init(aggregated);
        timeDeviation.init(aggregated);
        success.init(aggregated);
        failure.init(aggregated);
    }

    public void write(StringBuilder buffer, boolean nodeOrGroup, boolean finish)
    {
        // Only time is written with the last flag true.
        time.appendJson(buffer, nodeOrGroup, finish, true);
        timeDeviation.appendJson(buffer, nodeOrGroup, finish, false);
        success.appendJson(buffer, nodeOrGroup, finish, false);
        failure.appendJson(buffer, nodeOrGroup, finish, false);
    }

    public void setName(String name)
    {
        time.name = name;
        timeDeviation.name = name;
        success.name = name;
        failure.name = name;
    }

    public void clear() {
        time.reset(true);
        timeDeviation.reset(true);
        success.reset(true);
        failure.reset(true);
    }

    /**
     * b is ignored, and every value is reset with true.
     */
    public void reset(boolean b)
    {
        success.onReset(true);
        failure.onReset(true);
        time.onReset(true);
        timeDeviation.onReset(true);
    }

    public void release() {
    }
}

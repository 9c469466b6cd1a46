package telleRa;

public class StatSet
{
    public LineStats _$4;
    public LineStats _$3;
    public LineStats _$2;
    public LineStats _$1;

    /**
     * intOrFloat is unused here. valueC through valueB get types + 1 through types + 4, in that
     * order.
     */
    public StatSet(boolean intOrFloat, int types)
    {
        this._$2 = new LineStats(true, types + 1);
        this._$1 = new LineStats(true, types + 2);
        this._$4 = new LineStats(true, types + 3);
        this._$3 = new LineStats(true, types + 4);
    }

    public void init(boolean intOrFloat)
    {
        _$2._$3(intOrFloat);
        _$1._$3(intOrFloat);
        _$4._$3(intOrFloat);
        _$3._$3(intOrFloat);
    }

    public void write(StringBuilder buffer, boolean nodeOrGroup, boolean finish)
    {
        // Only valueC is written with the last flag true.
        _$2._$1(buffer, nodeOrGroup, finish, true);
        _$1._$1(buffer, nodeOrGroup, finish, false);
        _$4._$1(buffer, nodeOrGroup, finish, false);
        _$3._$1(buffer, nodeOrGroup, finish, false);
    }

    public void setName(String name)
    {
        _$2._$14 = name;
        _$1._$14 = name;
        _$4._$14 = name;
        _$3._$14 = name;
    }

    public void clear() {
        _$2._$1(true);
        _$1._$1(true);
        _$4._$1(true);
        _$3._$1(true);
    }

    /**
     * b is ignored, and every value is reset with true.
     */
    public void reset(boolean b)
    {
        _$4._$2(true);
        _$3._$2(true);
        _$2._$2(true);
        _$1._$2(true);
    }

    public void release() {
    }
}

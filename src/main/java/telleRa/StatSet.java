package telleRa;

public class StatSet
{
    public lIIIIIlIllIIIIII valueA;
    public lIIIIIlIllIIIIII valueB;
    public lIIIIIlIllIIIIII valueC;
    public lIIIIIlIllIIIIII valueD;

    /**
     * intOrFloat is unused here. valueC through valueB get types + 1 through types + 4, in that
     * order.
     */
    public StatSet(boolean intOrFloat, int types)
    {
        this.valueC = new lIIIIIlIllIIIIII(true, types + 1);
        this.valueD = new lIIIIIlIllIIIIII(true, types + 2);
        this.valueA = new lIIIIIlIllIIIIII(true, types + 3);
        this.valueB = new lIIIIIlIllIIIIII(true, types + 4);
    }

    public void init(boolean intOrFloat)
    {
        valueC._$3(intOrFloat);
        valueD._$3(intOrFloat);
        valueA._$3(intOrFloat);
        valueB._$3(intOrFloat);
    }

    public void write(StringBuilder buffer, boolean nodeOrGroup, boolean finish)
    {
        // Only valueC is written with the last flag true.
        valueC._$1(buffer, nodeOrGroup, finish, true);
        valueD._$1(buffer, nodeOrGroup, finish, false);
        valueA._$1(buffer, nodeOrGroup, finish, false);
        valueB._$1(buffer, nodeOrGroup, finish, false);
    }

    public void setName(String name)
    {
        valueC._$14 = name;
        valueD._$14 = name;
        valueA._$14 = name;
        valueB._$14 = name;
    }

    public void clear() {
        valueC._$1(true);
        valueD._$1(true);
        valueA._$1(true);
        valueB._$1(true);
    }

    /**
     * b is ignored, and every value is reset with true.
     */
    public void reset(boolean b)
    {
        valueA._$2(true);
        valueB._$2(true);
        valueC._$2(true);
        valueD._$2(true);
    }

    public void release() {
    }
}

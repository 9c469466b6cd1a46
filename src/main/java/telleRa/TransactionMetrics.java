package telleRa;

public class TransactionMetrics
{
	public LineStats _$3;
	public LineStats _$2;
	
	/**
	 * 10 rows of 2 columns. reset(boolean) zeroes only rows 0–7, so rows 8 and 9 keep their
	 * values.
	 */
	public long[][] _$1=new long[9+1][2];
	
	public TransactionMetrics(boolean change)
	{
		_$3=new LineStats(change,5);
		_$3._$14="\u4e8b\u52a1";
		_$2=new LineStats(change,6);
		_$2._$14="\u4e8b\u52a1\u6807\u51c6\u5dee";
	}
	
	public void setEnabled(boolean enabled)
	{
		_$3._$3(enabled);
		_$2._$3(enabled);
	}
	
	public void appendTo(StringBuilder sb,boolean change,boolean isRequest)
	{
		// Both write into the same builder. Only the first call passes true as the last flag.
		_$3._$1(sb,change,isRequest,true);
		_$2._$1(sb,change,isRequest,false);
	}
	
	/**
	 * Both series always share one name.
	 */
	public void setName(String name)
	{
		_$3._$14=name;
		_$2._$14=name;
	}
	
	public void reset(String name)
	{
		_$3._$1(true);
		_$2._$1(true);
		setName(name);
	}
	
	public void reset(boolean core)
	{
		_$3._$2(true);
		_$2._$2(true);
		for(int i=0;i<2;i++)
		{
			for(int j=0;j<8;j++)
				_$1[j][i]=0;
		}
	}
	public void release()
	{}
}

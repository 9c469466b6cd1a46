package telleRa;

public class TransactionMetrics
{
	public lIIIIIlIllIIIIII transaction;
	public lIIIIIlIllIIIIII transactionDeviation;
	
	/**
	 * 10 rows of 2 columns. reset(boolean) zeroes only rows 0–7, so rows 8 and 9 keep their
	 * values.
	 */
	public long[][] counts=new long[9+1][2];
	
	public TransactionMetrics(boolean change)
	{
		transaction=new lIIIIIlIllIIIIII(change,5);
		transaction._$14="\u4e8b\u52a1";
		transactionDeviation=new lIIIIIlIllIIIIII(change,6);
		transactionDeviation._$14="\u4e8b\u52a1\u6807\u51c6\u5dee";
	}
	
	public void setEnabled(boolean enabled)
	{
		transaction._$3(enabled);
		transactionDeviation._$3(enabled);
	}
	
	public void appendTo(StringBuilder sb,boolean change,boolean isRequest)
	{
		// Both write into the same builder. Only the first call passes true as the last flag.
		transaction._$1(sb,change,isRequest,true);
		transactionDeviation._$1(sb,change,isRequest,false);
	}
	
	/**
	 * Both series always share one name.
	 */
	public void setName(String name)
	{
		transaction._$14=name;
		transactionDeviation._$14=name;
	}
	
	public void reset(String name)
	{
		transaction._$1(true);
		transactionDeviation._$1(true);
		setName(name);
	}
	
	public void reset(boolean core)
	{
		transaction._$2(true);
		transactionDeviation._$2(true);
		for(int i=0;i<2;i++)
		{
			for(int j=0;j<8;j++)
				counts[j][i]=0;
		}
	}
	public void release()
	{}
}

/*
 * Keeps a transaction LineStats series and its deviation series plus a histogram, and forwards
 * init, naming, reset and JSON output to both series in the same order.
 */
package telleRa;

public class TransactionMetrics
{
	public LineStats transaction;
	public LineStats transactionDeviation;
	
	/**
	 * Ten rows of two columns; reset(boolean) zeroes only rows 0 to 7.
	 */
	public long[][] histogram=new long[9+1][2];
	
	public TransactionMetrics(boolean change)
	{
		transaction=new LineStats(change,5);
		transaction.name="\u4e8b\u52a1";
		transactionDeviation=new LineStats(change,6);
		transactionDeviation.name="\u4e8b\u52a1\u6807\u51c6\u5dee";
	}
	
	public void init(boolean aggregated)
	{
		transaction.init(aggregated);
		transactionDeviation.init(aggregated);
	}
	
	public void appendTo(StringBuilder sb,boolean change,boolean isRequest)
	{
		// Only the first series gets true as the final argument.
		transaction.appendJson(sb,change,isRequest,true);
		transactionDeviation.appendJson(sb,change,isRequest,false);
	}
	
	public void setName(String name)
	{
		transaction.name=name;
		transactionDeviation.name=name;
	}
	
	public void reset(String name)
	{
		transaction.reset(true);
		transactionDeviation.reset(true);
		// Both series end up sharing the given name, replacing the names set by the constructor.
		setName(name);
	}
	
	public void reset(boolean core)
	{
		transaction.onReset(true);
		transactionDeviation.onReset(true);
		for(int i=0;i<2;i++)
		{
			for(int j=0;j<8;j++)
				histogram[j][i]=0;
		}
	}
	public void release()
	{}
}

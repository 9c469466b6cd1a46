package telleRa;

import java.util.HashMap;
import java.util.Map;

public class RendezvousGroup
{
	HashMap<String, Integer>	counts		= new HashMap<String, Integer>();
	long						totalUsers	= 0;
	TreeNodeItem			groupNode;

	/**
	 * An empty map gives 0, and the int sum can wrap.
	 */
	public int sumCounts()
	{
		int sum = 0;
		for (Map.Entry<String, Integer> entrycount : counts.entrySet())
			sum += entrycount.getValue();
		return sum;
	}
}

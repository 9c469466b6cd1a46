package telleRa;

import java.util.ArrayList;

/**
 * The arguments of the last log query, kept so that later pages reuse them.
 */
public class lIIllllIllIIIIII
{
	/**
	 * Most records one pass of the log reader counts.
	 */
	public int _$8 = 1000;
	public ArrayList<Long> _$7 = new ArrayList<Long>();
	public int _$6;
	public int _$5;
	public String _$4;
	public int _$3;
	public String _$2;
	public String _$1;
}

package telleRa;

import com.cloud.utils.DebugEmbededLog;

import java.util.ArrayList;

/**
 * One request of a user's log tree, with the log texts gathered for it.
 */
public class RequestLogNode
{
	public String _$26 = null;
	public String _$25 = null;
	public ComponentHolder _$24 = null;
	public int _$23 = 0;
	public int _$22 = 0;
	public long _$21 = 0;
	public String _$20 = null;
	public long _$19 = 0;
	public String _$18 = null;
	public String _$17 = null;
	public String _$16 = null;
	public long _$15 = 0;
	public String _$14 = null;
	public String _$13 = null;
	public int _$12 = 0;
	public ArrayList<DebugEmbededLog> _$11 = new ArrayList<DebugEmbededLog>();
	public int _$10 = 0;
	public int _$3 = 0;
	public ArrayList<RequestLogNode> _$2 = new ArrayList<RequestLogNode>();
	public RequestLogNode _$1 = null;

	public RequestLogNode()
	{
	}

	/**
	 * The url shown is the holder's url text, and a step's name becomes its tips.
	 */
	public RequestLogNode(ComponentHolder holder)
	{
		_$24 = holder;
		_$26 = holder._$2._$45;
		_$25 = holder.second._$20;
	}

	public void _$1(RequestLogNode child)
	{
		_$2.add(child);
		child._$1 = this;
	}
}

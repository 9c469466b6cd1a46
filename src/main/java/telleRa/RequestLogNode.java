package telleRa;

import com.cloud.utils.DebugEmbededLog;

import java.util.ArrayList;

/**
 * One request of a user's log tree, with the log texts gathered for it.
 */
public class RequestLogNode
{
	public String url = null;
	public String tips = null;
	public ComponentHolder parts = null;
	public int icon = 0;
	public int urlId = 0;
	public long requestTime = 0;
	public String requestText = null;
	public long responseTime = 0;
	public String responseText = null;
	public String type2Text = null;
	public String type3Text = null;
	public long type3Time = 0;
	public String errorText = null;
	public String tipsText = null;
	public int urlType = 0;
	public ArrayList<DebugEmbededLog> embeddedLogs = new ArrayList<DebugEmbededLog>();
	public int color = 0;
	public int level = 0;
	public ArrayList<RequestLogNode> children = new ArrayList<RequestLogNode>();
	public RequestLogNode parent = null;

	public RequestLogNode()
	{
	}

	/**
	 * The url shown is the holder's url text, and a step's name becomes its tips.
	 */
	public RequestLogNode(ComponentHolder holder)
	{
		parts = holder;
		url = holder.first.displayUrl;
		tips = holder.second.name;
	}

	public void addChild(RequestLogNode child)
	{
		children.add(child);
		child.parent = this;
	}
}

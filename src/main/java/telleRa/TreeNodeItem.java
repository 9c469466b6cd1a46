package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNodeItem extends DefaultMutableTreeNode
{
	public static final long serialVersionUID = -2410040781001112455L;

	public static String totalTaskName = "Total Task";

	public PetResultFile script = null;
	public AgentInfo agent = null;

	public TestConfig config = null;
	public NodeChartData state;
	public boolean skipped = false;
	public String label = "";
	public boolean expanded = false;
	public boolean visible = true;
	public int level = 0;
	public int id = -1;
	public String cacheKey = null; 

	public TreeNodeItem(String name)
	{
		super(name);
		script = new PetResultFile();
		config = new TestConfig();
		script.name = name;
		initState(true, true);
	}

	/**
	 * Leaves state and config null, so call initState before refresh, appendJson or serialize.
	 */
	public TreeNodeItem(String name, boolean unused)
	{
		super(name);
		script = new PetResultFile();
		script.name = name;
	}

	public TreeNodeItem(AgentInfo data2)
	{
		super(data2.agentName);
		agent = data2;
		initState(false, false);
	}

	public TreeNodeItem(AgentInfo data2, boolean unused)
	{
		super(data2.agentName);
		agent = data2;
	}

	public void initState(boolean expanded2, boolean checked2)
	{
		state = new NodeChartData(expanded2, checked2);
	}

	public void refresh()
	{
		state.reset(visible);
		if(agent == null)
		{
			state.transaction.reset(script.name);
		}
		else
		{
			// Data nodes take script from their parent, so they need a TreeNodeItem parent.
			TreeNodeItem node = (TreeNodeItem) getParent();
			script = node.script;
			if(!visible && node.getChildCount() == 1)
				state.transaction.reset(script.name);
		}

		if(script.minType == 1 || script.minType == 2)
		{
			// Built once when minType is 1 or 2 and kept across refreshes. Any other value drops it.
			if(state.slots == null)
			{
				state.slots = new LineStats[4];
				for(int i = 0; i < 4; i++)
				{
					state.slots[i] = new LineStats(visible, 21 + i);
					state.slots[i].name = ChartConstants.slotNames[i];
				}
			}
		}
		else
		{
			if(state.slots != null)
				state.slots = null;
		}

		if(script.hasTransactions)
		{
			if(script.transactionNames != null)
			{
				// Rebuilt on every refresh with one entry per transactionNames element. The second
				// argument is 100 + i*10, so the third entry gets 120.
				state.transactions = new StatSet[script.transactionNames.length];
				for(int i = 0, count = script.transactionNames.length; i < count; i++)
				{
					state.transactions[i] = new StatSet(visible || agent == null || ((TreeNodeItem) getParent()).getChildCount() == 1, 100 + i * 10);
					state.transactions[i].setName(script.transactionNames[i]);
				}
			}
		}
		else
		{
			if(state.transactions != null)
				state.transactions = null;
		}

		if(script.minVersion == 0)
		{
			if(state.connection == null)
				state.connection = new TcpStats(visible);
			if(script.hasSsl && state.ssl == null)
				state.ssl = new SslStats(visible);
			else if(!script.hasSsl && state.ssl != null)
				state.ssl = null;
		}
		else
		{
			state.connection = null;
			state.ssl = null;
		}
		state.computeFrameSize();
	}

	public void copyTo(TreeNodeItem node)
	{
		// script and agent are shared with the target, not copied.
		node.script = script;
		node.agent = agent;
		node.skipped = skipped;
		node.label = label;
		node.expanded = expanded;
		node.visible = visible;
		node.level = level;
		node.config  = config.copy(false);
	}

	public void appendJson(StringBuilder sb, boolean forceShow, boolean flag2, boolean hideExceptRoot)
	{
		// Adds a comma only after a closed object. sb must not be empty, or charAt(-1) throws.
		if(sb.charAt(sb.length() - 1) == '}')
			sb.append(",");
		sb.append("{\"name\":\"");
		sb.append(getUserObject());
		sb.append("\",\"state\":");
		sb.append(state.summary.state);

		if(!hideExceptRoot)
		{
			sb.append(",");
			state.appendLines(sb, forceShow, flag2, script.name.equalsIgnoreCase(totalTaskName));
		}
		sb.append("}");
	}

	public byte[] serialize(int byteorder)
	{
		String name = (String) getUserObject();
		// Only the node named totalTaskName passes itself, and this match is case-sensitive,
		// unlike in appendJson.
		return state.getData(byteorder, name.equals(totalTaskName) ? this : null, name);
	}
}

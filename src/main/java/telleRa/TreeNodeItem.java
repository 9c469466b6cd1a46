package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNodeItem extends DefaultMutableTreeNode
{
	public static final long serialVersionUID = -2410040781001112455L;

	public static String totalTaskName = "Total Task";

	public PetResultFile _$11 = null;
	public AgentInfo _$10 = null;

	public TestConfig _$9 = null;
	public NodeChartData _$8;
	public boolean _$7 = false;
	public String label = "";
	public boolean expanded = false;
	public boolean visible = true;
	public int level = 0;
	public int id = -1;
	public String _$1 = null; 

	public TreeNodeItem(String name)
	{
		super(name);
		_$11 = new PetResultFile();
		_$9 = new TestConfig();
		_$11._$20 = name;
		initState(true, true);
	}

	/**
	 * Leaves state and extraInfo null, so call initState before refresh, appendJson or serialize.
	 */
	public TreeNodeItem(String name, boolean unused)
	{
		super(name);
		_$11 = new PetResultFile();
		_$11._$20 = name;
	}

	public TreeNodeItem(AgentInfo data2)
	{
		super(data2.agentName);
		_$10 = data2;
		initState(false, false);
	}

	public TreeNodeItem(AgentInfo data2, boolean unused)
	{
		super(data2.agentName);
		_$10 = data2;
	}

	public void initState(boolean expanded2, boolean checked2)
	{
		_$8 = new NodeChartData(expanded2, checked2);
	}

	public void refresh()
	{
		_$8.setChecked(visible);
		if(_$10 == null)
		{
			_$8._$11.reset(_$11._$20);
		}
		else
		{
			// Data nodes take info from their parent, so they need a TreeNodeItem parent.
			TreeNodeItem node = (TreeNodeItem) getParent();
			_$11 = node._$11;
			if(!visible && node.getChildCount() == 1)
				_$8._$11.reset(_$11._$20);
		}

		if(_$11._$15 == 1 || _$11._$15 == 2)
		{
			// Built once when _$15 is 1 or 2 and kept across refreshes. Any other value drops it.
			if(_$8.slots == null)
			{
				_$8.slots = new LineStats[4];
				for(int i = 0; i < 4; i++)
				{
					_$8.slots[i] = new LineStats(visible, 21 + i);
					_$8.slots[i]._$14 = ChartConstants._$1[i];
				}
			}
		}
		else
		{
			if(_$8.slots != null)
				_$8.slots = null;
		}

		if(_$11._$11)
		{
			if(_$11._$9 != null)
			{
				// Rebuilt on every refresh with one entry per _$9 element. The second argument is
				// 100 + i*10, so the third entry gets 120.
				_$8._$6 = new StatSet[_$11._$9.length];
				for(int i = 0, count = _$11._$9.length; i < count; i++)
				{
					_$8._$6[i] = new StatSet(visible || _$10 == null || ((TreeNodeItem) getParent()).getChildCount() == 1, 100 + i * 10);
					_$8._$6[i].setName(_$11._$9[i]);
				}
			}
		}
		else
		{
			if(_$8._$6 != null)
				_$8._$6 = null;
		}

		if(_$11._$13 == 0)
		{
			if(_$8._$5 == null)
				_$8._$5 = new TcpStats(visible);
			if(_$11._$12 && _$8._$4 == null)
				_$8._$4 = new SslStats(visible);
			else if(!_$11._$12 && _$8._$4 != null)
				_$8._$4 = null;
		}
		else
		{
			_$8._$5 = null;
			_$8._$4 = null;
		}
		_$8._$2();
	}

	public void copyTo(TreeNodeItem node)
	{
		// info and data are shared with the target, not copied.
		node._$11 = _$11;
		node._$10 = _$10;
		node._$7 = _$7;
		node.label = label;
		node.expanded = expanded;
		node.visible = visible;
		node.level = level;
		node._$9  = _$9.copy(false);
	}

	public void appendJson(StringBuilder sb, boolean forceShow, boolean flag2, boolean hideExceptRoot)
	{
		// Adds a comma only after a closed object. sb must not be empty, or charAt(-1) throws.
		if(sb.charAt(sb.length() - 1) == '}')
			sb.append(",");
		sb.append("{\"name\":\"");
		sb.append(getUserObject());
		sb.append("\",\"state\":");
		sb.append(_$8._$12._$8);

		if(!hideExceptRoot)
		{
			sb.append(",");
			_$8.appendLines(sb, forceShow, flag2, _$11._$20.equalsIgnoreCase(totalTaskName));
		}
		sb.append("}");
	}

	public byte[] serialize(int byteorder)
	{
		String name = (String) getUserObject();
		// Only the node named totalTaskName passes itself, and this match is case-sensitive,
		// unlike in appendJson.
		return _$8.getData(byteorder, name.equals(totalTaskName) ? this : null, name);
	}
}

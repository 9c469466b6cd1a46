package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNodeItem extends DefaultMutableTreeNode
{
	public static final long serialVersionUID = -2410040781001112455L;

	public static String totalTaskName = "Total Task";

	public IlIllIIIlllIIIIl info = null;
	public lIlIIlIIllIIIIII data = null;

	public IllIIlIIllIIIIII extraInfo = null;
	public IIIllIlIllIIIIII state;
	public boolean hidden = false;
	public String label = "";
	public boolean expanded = false;
	public boolean visible = true;
	public int level = 0;
	public int id = -1;
	public String key = null; 

	public TreeNodeItem(String name)
	{
		super(name);
		info = new IlIllIIIlllIIIIl();
		extraInfo = new IllIIlIIllIIIIII();
		info._$20 = name;
		initState(true, true);
	}

	/**
	 * Leaves state and extraInfo null, so call initState before refresh, appendJson or serialize.
	 */
	public TreeNodeItem(String name, boolean unused)
	{
		super(name);
		info = new IlIllIIIlllIIIIl();
		info._$20 = name;
	}

	public TreeNodeItem(lIlIIlIIllIIIIII data2)
	{
		super(data2._$15);
		data = data2;
		initState(false, false);
	}

	public TreeNodeItem(lIlIIlIIllIIIIII data2, boolean unused)
	{
		super(data2._$15);
		data = data2;
	}

	public void initState(boolean expanded2, boolean checked2)
	{
		state = new IIIllIlIllIIIIII(expanded2, checked2);
	}

	public void refresh()
	{
		state._$1(visible);
		if(data == null)
		{
			state._$11._$1(info._$20);
		}
		else
		{
			// Data nodes take info from their parent, so they need a TreeNodeItem parent.
			TreeNodeItem node = (TreeNodeItem) getParent();
			info = node.info;
			if(!visible && node.getChildCount() == 1)
				state._$11._$1(info._$20);
		}

		if(info._$15 == 1 || info._$15 == 2)
		{
			// Built once when _$15 is 1 or 2 and kept across refreshes. Any other value drops it.
			if(state._$7 == null)
			{
				state._$7 = new lIIIIIlIllIIIIII[4];
				for(int i = 0; i < 4; i++)
				{
					state._$7[i] = new lIIIIIlIllIIIIII(visible, 21 + i);
					state._$7[i]._$14 = IIIlllIIllIIIIII._$1[i];
				}
			}
		}
		else
		{
			if(state._$7 != null)
				state._$7 = null;
		}

		if(info._$11)
		{
			if(info._$9 != null)
			{
				// Rebuilt on every refresh with one entry per _$9 element. The second argument is
				// 100 + i*10, so the third entry gets 120.
				state._$6 = new IlIIIIlIllIIIIII[info._$9.length];
				for(int i = 0, count = info._$9.length; i < count; i++)
				{
					state._$6[i] = new IlIIIIlIllIIIIII(visible || data == null || ((TreeNodeItem) getParent()).getChildCount() == 1, 100 + i * 10);
					state._$6[i]._$1(info._$9[i]);
				}
			}
		}
		else
		{
			if(state._$6 != null)
				state._$6 = null;
		}

		if(info._$13 == 0)
		{
			if(state._$5 == null)
				state._$5 = new IlllIlIIllIIIIII(visible);
			if(info._$12 && state._$4 == null)
				state._$4 = new lllIIIlIllIIIIII(visible);
			else if(!info._$12 && state._$4 != null)
				state._$4 = null;
		}
		else
		{
			state._$5 = null;
			state._$4 = null;
		}
		state._$2();
	}

	public void copyTo(TreeNodeItem node)
	{
		// info and data are shared with the target, not copied.
		node.info = info;
		node.data = data;
		node.hidden = hidden;
		node.label = label;
		node.expanded = expanded;
		node.visible = visible;
		node.level = level;
		node.extraInfo  = extraInfo._$1(false);
	}

	public void appendJson(StringBuilder sb, boolean forceShow, boolean flag2, boolean hideExceptRoot)
	{
		// Adds a comma only after a closed object. sb must not be empty, or charAt(-1) throws.
		if(sb.charAt(sb.length() - 1) == '}')
			sb.append(",");
		sb.append("{\"name\":\"");
		sb.append(getUserObject());
		sb.append("\",\"state\":");
		sb.append(state._$12._$8);

		if(!hideExceptRoot)
		{
			sb.append(",");
			state._$1(sb, forceShow, flag2, info._$20.equalsIgnoreCase(totalTaskName));
		}
		sb.append("}");
	}

	public byte[] serialize(int byteorder)
	{
		String name = (String) getUserObject();
		// Only the node named totalTaskName passes itself, and this match is case-sensitive,
		// unlike in appendJson.
		return state._$1(byteorder, name.equals(totalTaskName) ? this : null, name);
	}
}

package telleRa;

/**
 * Numbers a new task node by its place under the root, before it is put there.
 */
public class NodeAdder
{
	TreeNodeItem root;

	public NodeAdder(TreeNodeItem root)
	{
		this.root = root;
	}

	public void assignId(TreeNodeItem node)
	{
		node.id = root.getChildCount();
	}
}

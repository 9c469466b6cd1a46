package telleRa;

/**
 * Numbers a new task node by its place under the root, before it is put there.
 */
public class NodeAdder
{
	IIlllIIIlllIIIIl root;

	public NodeAdder(IIlllIIIlllIIIIl root)
	{
		this.root = root;
	}

	public void add(IIlllIIIlllIIIIl node)
	{
		node.id = root.getChildCount();
	}
}

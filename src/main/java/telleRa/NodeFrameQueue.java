package telleRa;

/**
 * First-in first-out queue of node frames waiting to be written, linked through their next
 * field.
 */
public class NodeFrameQueue
{
	ByteChunk head = null;
	ByteChunk tail = null;
	int size = 0;

	public synchronized void _$1(TreeNodeItem node, byte[] data)
	{
		ByteChunk chunk = new ByteChunk();
		chunk._$3 = node;
		chunk.data = data;
		if (tail == null)
			head = chunk;
		else
			tail.next = chunk;
		tail = chunk;
		size++;
	}

	public synchronized boolean _$8()
	{
		return head == null;
	}

	/**
	 * The head, left in the queue; null when empty.
	 */
	public synchronized ByteChunk _$7()
	{
		return head;
	}

	public synchronized void _$6()
	{
		if (head == null)
			return;
		head = head.next;
		if (head == null)
			tail = null;
		size--;
	}

	public synchronized int _$4()
	{
		return size;
	}
}

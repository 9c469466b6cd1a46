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

	public synchronized void add(TreeNodeItem node, byte[] data)
	{
		ByteChunk chunk = new ByteChunk();
		chunk.node = node;
		chunk.data = data;
		if (tail == null)
			head = chunk;
		else
			tail.next = chunk;
		tail = chunk;
		size++;
	}

	public synchronized boolean isEmpty()
	{
		return head == null;
	}

	/**
	 * The head, left in the queue; null when empty.
	 */
	public synchronized ByteChunk peek()
	{
		return head;
	}

	public synchronized void removeHead()
	{
		if (head == null)
			return;
		head = head.next;
		if (head == null)
			tail = null;
		size--;
	}

	public synchronized int getSize()
	{
		return size;
	}
}

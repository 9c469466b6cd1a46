package telleRa;

/**
 * First-in first-out queue of named packets, linked through their next field.
 */
public class PacketQueue
{
	PetDataBlock head = null;
	PetDataBlock tail = null;

	public synchronized void add(String name, byte[] data)
	{
		PetDataBlock block = new PetDataBlock();
		block.name = name;
		block.data = data;
		if (tail == null)
			head = block;
		else
			tail.next = block;
		tail = block;
	}

	public synchronized boolean isEmpty()
	{
		return head == null;
	}

	/**
	 * The head, left in the queue; null when empty.
	 */
	public synchronized PetDataBlock peek()
	{
		return head;
	}

	public synchronized void removeHead()
	{
		if (head != null)
			head = head.next;
		if (head == null)
			tail = null;
	}

	public synchronized void clear()
	{
		head = null;
		tail = null;
	}
}

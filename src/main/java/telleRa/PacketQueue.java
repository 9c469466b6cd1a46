package telleRa;

/**
 * First-in first-out queue of named packets, linked through their next field.
 */
public class PacketQueue
{
	PetDataBlock head = null;
	PetDataBlock tail = null;

	public synchronized void _$1(String name, byte[] data)
	{
		PetDataBlock block = new PetDataBlock();
		block._$2 = name;
		block._$3 = data;
		if (tail == null)
			head = block;
		else
			tail.next = block;
		tail = block;
	}

	public synchronized boolean _$4()
	{
		return head == null;
	}

	/**
	 * The head, left in the queue; null when empty.
	 */
	public synchronized PetDataBlock _$3()
	{
		return head;
	}

	public synchronized void _$2()
	{
		if (head != null)
			head = head.next;
		if (head == null)
			tail = null;
	}

	public synchronized void _$1()
	{
		head = null;
		tail = null;
	}
}

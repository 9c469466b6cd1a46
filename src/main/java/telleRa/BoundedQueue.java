package telleRa;

/**
 * A singly linked FIFO through next that keeps at most maxSize entries by dropping the oldest.
 */
public class BoundedQueue
{
	public JsonPoint head = null;
	public JsonPoint tail = null;
	public int maxSize = 300; 
	public int size = 0;

	public BoundedQueue()
	{
		reset();
	}
	
	/**
	 * Only the ends are cleared here; size keeps its value.
	 */
	public void reset()
	{
		head = null;
		tail = null;		
	}
	
	public boolean isEmpty()
	{
		synchronized(this)
		{
			return head == null;
		}
	}
	
	public JsonPoint poll()
	{
		synchronized(this)
		{	
			if(head == null)
			{
				return null;
			}
			else
			{
				JsonPoint entry = head;
				head = head.next;				
				--size;
				
				return entry;
			}
		}
	}
	
	public void add(JsonPoint entry)
	{
		try
		{
			synchronized(this)
			{
				++size;
	
				if(head == null)
				{
					head = entry;
					tail = entry;
				}
				else
				{		
					tail.next = entry;
					tail = tail.next;
				}
	
				// drop the oldest entry once the limit is exceeded
				if(size > maxSize)
				{
					head = head.next;
					--size;
				}
			}
		}
		catch(Exception e)
		{
		}	
	}
	
	public void add(double value1, int value2)
	{
		JsonPoint entry = new JsonPoint();
		entry.y = value1;
		entry.x = value2;
		
		this.add(entry);
	}
	
	/**
	 * The queue must not be empty, or this throws.
	 */
	public void removeHead()
	{
		synchronized(this)
		{	
			head = head.next;
			--size;
		}
	}
	
	public void clear()
	{
		head = null;
		tail = null;
	}
	
	/**
	 * Walks the list from head to the end without taking the lock.
	 */
	public void appendTo(StringBuilder line)
	{
		JsonPoint entry = head;
		
		while(entry != null)
		{
			entry.appendJson(line);		
			entry = entry.next;
		}
	}
	
	public void setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
	}	
	
	public int getSize()
	{
		return this.size;
	}
}

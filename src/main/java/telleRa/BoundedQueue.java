package telleRa;

/**
 * A singly linked FIFO through _$1 that keeps at most maxSize entries by dropping the oldest.
 */
public class BoundedQueue
{
	public llIIIIlIllIIIIII head = null;
	public llIIIIlIllIIIIII tail = null;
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
	
	public llIIIIlIllIIIIII poll()
	{
		synchronized(this)
		{	
			if(head == null)
			{
				return null;
			}
			else
			{
				llIIIIlIllIIIIII entry = head;
				head = head._$1;				
				--size;
				
				return entry;
			}
		}
	}
	
	public void add(llIIIIlIllIIIIII entry)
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
					tail._$1 = entry;
					tail = tail._$1;
				}
	
				// drop the oldest entry once the limit is exceeded
				if(size > maxSize)
				{
					head = head._$1;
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
		llIIIIlIllIIIIII entry = new llIIIIlIllIIIIII();
		entry._$3 = value1;
		entry._$2 = value2;
		
		this.add(entry);
	}
	
	/**
	 * The queue must not be empty, or this throws.
	 */
	public void removeHead()
	{
		synchronized(this)
		{	
			head = head._$1;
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
		llIIIIlIllIIIIII entry = head;
		
		while(entry != null)
		{
			entry._$1(line);		
			entry = entry._$1;
		}
	}
	
	public void setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
	}	
	
	public int size()
	{
		return this.size;
	}
}

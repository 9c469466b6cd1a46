package telleRa;

/**
 * A singly linked FIFO through _$1 that keeps at most maxSize entries by dropping the oldest.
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
	
	public boolean _$5()
	{
		synchronized(this)
		{
			return head == null;
		}
	}
	
	public JsonPoint _$4()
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
				head = head._$1;				
				--size;
				
				return entry;
			}
		}
	}
	
	public void _$1(JsonPoint entry)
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
	
	public void _$1(double value1, int value2)
	{
		JsonPoint entry = new JsonPoint();
		entry.y = value1;
		entry.x = value2;
		
		this._$1(entry);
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
	
	public void _$2()
	{
		head = null;
		tail = null;
	}
	
	/**
	 * Walks the list from head to the end without taking the lock.
	 */
	public void _$1(StringBuilder line)
	{
		JsonPoint entry = head;
		
		while(entry != null)
		{
			entry._$1(line);		
			entry = entry._$1;
		}
	}
	
	public void _$1(int maxSize)
	{
		this.maxSize = maxSize;
	}	
	
	public int _$1()
	{
		return this.size;
	}
}

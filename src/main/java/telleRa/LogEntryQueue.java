package telleRa;

/**
 * First-in first-out queue of log entries, linked through their nextEntry field.
 */
public class LogEntryQueue
{
	LogEntry head = null;
	LogEntry tail = null;

	public synchronized void add(LogEntry entry)
	{
		entry.nextEntry = null;
		if (tail == null)
			head = entry;
		else
			tail.nextEntry = entry;
		tail = entry;
	}

	public synchronized boolean isEmpty()
	{
		return head == null;
	}

	/**
	 * Removes and returns the head, or null when empty.
	 */
	public synchronized LogEntry poll()
	{
		LogEntry entry = head;
		if (entry != null)
		{
			head = entry.nextEntry;
			if (head == null)
				tail = null;
		}
		return entry;
	}

	public synchronized void clear()
	{
		head = null;
		tail = null;
	}

	/**
	 * Appends every entry as JSON, head first, leaving the queue as it is.
	 */
	public synchronized void appendJson(StringBuilder sb)
	{
		for (LogEntry entry = head; entry != null; entry = entry.nextEntry)
			entry.appendJson(sb);
	}
}

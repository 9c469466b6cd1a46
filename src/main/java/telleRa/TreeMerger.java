package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class TreeMerger
{
	RunState current;

	// Merges every entry keyed "base@suffix" into the entry keyed by its base
	public void merge(RunState tree)
	{
		// mergedKeys and currentKey are cleared so they list only the bases this call creates.
		current = tree;
		tree.mergedKeys.clear();
		tree.currentKey = null;
		try
		{
			Iterator<Entry<String, KeyStats>> iter = tree.taskStats.entrySet().iterator();
			while(iter.hasNext())
			{
				Entry<String, KeyStats> entry = iter.next();
				// Entries with kind of 1 or 3 are never folded into a base.
				if(entry.getValue().kind == 1 || entry.getValue().kind == 3)
					continue;

				int pos = entry.getKey().indexOf("@");
				// Skips keys with no '@', and keys that start with '@' since their base would be
				// empty.
				if(pos <= 0)
					continue;

				String k = null;
				// Type 2 keeps the text from the first '-' onward, so "a@x-1" becomes "a-1". With
				// no '-', substring(-1) throws and this whole pass ends.
				if(entry.getValue().kind == 2)
				{
					int pos2 = entry.getKey().indexOf("-");
					k = entry.getKey().substring(0, pos) + entry.getKey().substring(pos2);
				}
				else
				{
					k = entry.getKey().substring(0, pos);
				}
				// The suffixed entry stays in the map; only its result keyed to k is merged.
				KeyStats v = entry.getValue().copy(k);
				KeyStats m = tree.taskStats.get(k);
				if(m == null)
				{
					tree.mergedKeys.add(k);
					if(tree.currentKey == null && v.kind == 0)
						tree.currentKey = k;
					tree.taskStats.put(k, v);
				}
				else
				{
					m.merge(v);
					m.computeAverage();
				}
			}
		}
		catch(Exception e)
		{
			// An exception ends only this pass, and the later passes still run.
			QueryLog.logError(getVersion(), "public boolean meth49():1:", e);
		}

		try
		{
			Iterator<Entry<String, ArrayList<UrlStatistics>>> iter2 = tree.urlStats.entrySet().iterator();
			while(iter2.hasNext())
			{
				Entry<String, ArrayList<UrlStatistics>> entry2 = iter2.next();
				int pos = entry2.getKey().indexOf("@");
				if(pos <= 0)
					continue;

				String k = entry2.getKey().substring(0, pos);

				int count = entry2.getValue().size();
				ArrayList<UrlStatistics> values = new ArrayList<UrlStatistics>(count);
				for(int i = 0; i < count; i++)
				{
					UrlStatistics b = entry2.getValue().get(i);
					UrlStatistics v = b.copy(k);
					values.add(v);
				}

				ArrayList<UrlStatistics> m = tree.urlStats.get(k);
				if(m == null)
				{
					tree.urlStats.put(k, values);
				}
				else
				{
					for(int i = 0, count2 = values.size(); i < count2; i++)
					{
						UrlStatistics v = values.get(i);
						boolean isFound = false;
						for(int j = 0, count3 = m.size(); j < count3; j++)
						{
							UrlStatistics n = m.get(j);
							// Items are matched on index with ==. An item with no match is appended
							// to the base list.
							if(v.index == n.index)
							{
								n.merge(v);
								n.computePercentiles();
								isFound = true;
								break;
							}
						}
						if(!isFound)
							m.add(v);
					}
				}
			}
		}
		catch(Exception e)
		{
			QueryLog.logError(getVersion(), "public boolean meth50():2:", e);
		}

		// This pass and the next fold inner maps the same way: an existing inner key is merged and
		// a new key is added.
		try
		{
			Iterator<Entry<String, HashMap<String, ErrorStatistics>>> iter3 = tree.errorStats.entrySet().iterator();
			while(iter3.hasNext())
			{
				Entry<String, HashMap<String, ErrorStatistics>> entry3 = iter3.next();
				int pos = entry3.getKey().indexOf("@");
				if(pos <= 0)
					continue;

				String k = entry3.getKey().substring(0, pos);
				HashMap<String, ErrorStatistics> values = new HashMap<String, ErrorStatistics>(entry3.getValue().size());
				for(Entry<String, ErrorStatistics> entry: entry3.getValue().entrySet())
				{
					ErrorStatistics b = entry.getValue().copyNamed(k);
					values.put(entry.getKey(), b);
				}

				HashMap<String, ErrorStatistics> m = tree.errorStats.get(k);
				if(m == null)
				{
					tree.errorStats.put(k, values);
				}
				else
				{
					for(Entry<String, ErrorStatistics> entry: values.entrySet())
					{
						String key = entry.getKey();
						ErrorStatistics v = entry.getValue();
						ErrorStatistics n = m.get(key);
						if(n == null)
							m.put(key, v);
						else
						{
							n.merge(v);
							n.sortAgentList();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			QueryLog.logError(getVersion(), "public boolean meth51():3:", e);
		}

		try
		{
			Iterator<Entry<String, HashMap<String, TaskStatistics>>> iter4 = tree.overTimeStats.entrySet().iterator();
			while(iter4.hasNext())
			{
				Entry<String, HashMap<String, TaskStatistics>> entry4 = iter4.next();
				int pos = entry4.getKey().indexOf("@");
				if(pos <= 0)
					continue;

				String k = entry4.getKey().substring(0, pos);
				HashMap<String, TaskStatistics> values = new HashMap<String, TaskStatistics>(entry4.getValue().size());
				for(Entry<String, TaskStatistics> entry: entry4.getValue().entrySet())
				{
					TaskStatistics b = entry.getValue().copyWithTask(k);
					values.put(entry.getKey(), b);
				}

				HashMap<String, TaskStatistics> m = tree.overTimeStats.get(k);
				if(m == null)
				{
					tree.overTimeStats.put(k, values);
				}
				else
				{
					for(Entry<String, TaskStatistics> entry: values.entrySet())
					{
						String key = entry.getKey();
						TaskStatistics v = entry.getValue();
						TaskStatistics n = m.get(key);
						if(n == null)
							m.put(key, v);
						else
						{
							n.merge(v);
							n.sortIfNeeded();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			QueryLog.logError(getVersion(), "public boolean meth52():4:", e);
		}
	}

	public String getVersion()
	{
		return "PET16";
	}
}

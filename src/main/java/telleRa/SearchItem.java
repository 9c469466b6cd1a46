package telleRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SearchItem
{
	public ArrayList<UrlStatistics> filtered = null;
	public ArrayList<UrlStatistics> failedUrls = new ArrayList<>();
	public String filter = null;
	public String name;
	int index;
	TestController owner;

	public SearchItem(String s, int i, TestController l)
	{
		name = s;
		index = i;
		owner = l;
	}

	/**
	 * Order matters: collectNonEmpty walks the list that filterItems builds.
	 */
	public void setFilter(String s)
	{
		filter = s;
		filterItems(s);
		collectNonEmpty(s);
	}

	/**
	 * A null filter takes every entry; otherwise only keys starting with s are kept. Each kept
	 * item gets its map key written into taskDes.
	 */
	public void filterItems(String s)
	{
		if(filtered != null)
		{
			filtered.clear();
			filtered = null;
		}

		if(s == null)
		{
			filtered = new ArrayList<UrlStatistics>();
			for(Map.Entry<String, ArrayList<UrlStatistics>> entry: owner.runState.urlStats.entrySet())
			{
				ArrayList<UrlStatistics> bookmarks = entry.getValue();
				for(int i = 0; i < bookmarks.size(); i++)
				{
					UrlStatistics b = bookmarks.get(i);
					b.taskDes = entry.getKey();
					filtered.add(b);
				}
			}
		}
		else
		{
			filtered = new ArrayList<UrlStatistics>();

			// Entries without "@" go to the front when the filter is a known base key
			int pos = 0;
			for(Map.Entry<String, ArrayList<UrlStatistics>> entry: owner.runState.urlStats.entrySet())
			{
				if(entry.getKey().startsWith(s))
				{
					ArrayList<UrlStatistics> bookmarks = entry.getValue();
					for(int i = 0; i < bookmarks.size(); i++)
					{
						UrlStatistics b = bookmarks.get(i);
						b.taskDes = entry.getKey();
						if(s != null && owner.runState.mergedKeys.contains(s))
						{
							if(b.taskDes.indexOf("@") < 0)
							{
								filtered.add(pos, b);
								pos++;
							}
							else
							{
								filtered.add(b);
							}
						}
						else
							filtered.add(b);
					}
				}
			}
			// When s is in mergedKeys, the sort by getIndex sets the final order over the front
			// placement built above.
			if(s != null && owner.runState.mergedKeys.contains(s))
			{
				Collections.sort(filtered, new Comparator<UrlStatistics>() {
					public int compare(UrlStatistics o1, UrlStatistics o2)
					{
						if (o1.getIndex() == o2.getIndex())
							return 0;
						return o1.getIndex() > o2.getIndex() ? 1 : -1;
					}});
			}
		}
	}

	public void collectNonEmpty(String s)
	{
		// Needs filterItems to have run first, because filtered starts out null.
		failedUrls.clear();
		for(int i = 0, count = filtered.size(); i < count; i++)
		{
			UrlStatistics b = filtered.get(i);
			if(b.failedNumber.size() > 0)
				failedUrls.add(b);
		}
	}

	/**
	 * Falls back to the first key of fullKeys when taskList is null or empty. That map then must
	 * hold a key, or next() throws NoSuchElementException.
	 */
	public String getDefaultName()
	{
		return owner.runState.taskList != null && owner.runState.taskList.size() > 0 ? 
			owner.runState.taskList.get(0).key : 
			owner.runState.fullKeys.keySet().iterator().next();
	}
}

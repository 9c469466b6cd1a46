package telleRa;

import com.cloud.analysis.entity.UserInfoErrorSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Per-task counts that can be combined from several sources with merge().
 */
public class ErrorStatistics
{


	public String taskDes=null;
	public int failedType=1;
	public String displayName=null;
	public long totalNumber=0;
	public HashMap<Integer,Integer> urlNumber=new HashMap<Integer,Integer>();
	/**
	 * Each entry is an int[]: [0] is an agent index looked up in agentMap, [1] is its count, and
	 * any further elements are copied as text by toSummary.
	 */
	public ArrayList<int[]> agentTotalNumberList=null;
	boolean inOrder=false;
	public void merge(ErrorStatistics stat)
	{
		// Totals add, and urlNumber counts for the same key are summed: {3:2} merged with {3:5}
		// gives {3:7}.
		totalNumber+=stat.totalNumber;
		if(stat.agentTotalNumberList!=null)
		{
			// New agent entries clear the sorted flag, so sortAgentList sorts again.
			inOrder=false;
			// Takes the other list by reference, not a copy, so later additions here also appear
			// in stat's list.
			if(agentTotalNumberList==null) agentTotalNumberList=stat.agentTotalNumberList;
			else
			{
				int size2=stat.agentTotalNumberList.size();
				for(int i=0;i<size2;i++)
					agentTotalNumberList.add(stat.agentTotalNumberList.get(i));
			}
		}
		if(stat.urlNumber.size()>0)
		{
			Entry<Integer,Integer> entry;
			for(Iterator<Entry<Integer,Integer>> it=stat.urlNumber.entrySet().iterator();it.hasNext();)
			{
				entry=it.next();
				int key=entry.getKey();
				int value=entry.getValue();
				Integer count=urlNumber.get(key);
				if(count==null) urlNumber.put(key, value);
				else urlNumber.put(key, value+count);
			}
		}
	}
	
	public void sortAgentList()
	{
		if(agentTotalNumberList!=null&&inOrder==false)
		{
			Comparator<int[]> comp=new Comparator<int[]>()
			{
				// Orders entries by count, element [1], highest first.
				public int compare(int[] array1,int[] array2)
				{
					if(array1[1]<array2[1])
						return 1;
					else if(array1[1]==array2[1])
						return 0;
					else return -1;
				}
			};
			Collections.sort(agentTotalNumberList,comp);
		}
		// Set even when there is no list, so a list assigned later through the setter is not
		// sorted.
		inOrder=true;
	}
	
	/**
	 * Sample data: one entry for agent 0 with count 10, then ten entries for agent 1 with count 20
	 * each.
	 */
	public void initSample()
	{
		agentTotalNumberList=new ArrayList<int[]>();
		int[] temp=new int[]{0,10};
		agentTotalNumberList.add(temp);
		for(int i=0;i<10;i++)
		{
			temp=new int[]{1,20};
			agentTotalNumberList.add(temp);
		}
	}
	
	public String getTaskDes()
	{
		return taskDes;
	}
	public void setTaskDes(String taskDes)
	{
		this.taskDes = taskDes;
	}
	public int getFailedType()
	{
		return failedType;
	}
	public void setFailedType(int failedType)
	{
		this.failedType = failedType;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	public long getTotalNumber()
	{
		return totalNumber;
	}
	public void setTotalNumber(long totalNumber)
	{
		this.totalNumber = totalNumber;
	}
	public HashMap<Integer, Integer> getUrlNumber()
	{
		return urlNumber;
	}
	public void setUrlNumber(HashMap<Integer, Integer> urlNumber)
	{
		this.urlNumber = urlNumber;
	}
	public ArrayList<int[]> getAgent_totalNumberList()
	{
		return agentTotalNumberList;
	}
	public void setAgent_totalNumberList(ArrayList<int[]> agent_totalNumberList)
	{
		this.agentTotalNumberList = agent_totalNumberList;
	}
	public boolean isInOrder()
	{
		return inOrder;
	}
	public void setInOrder(boolean inOrder)
	{
		this.inOrder = inOrder;
	}
	/**
	 * The copy has no agent list. urlNumber is copied entry by entry, so the two maps are
	 * independent.
	 */
	public ErrorStatistics copyNamed(String named)
	{
		ErrorStatistics stat=new ErrorStatistics();
		stat.taskDes=named;
		stat.failedType=failedType;
		stat.displayName=displayName;
		stat.totalNumber=totalNumber;
		stat.inOrder=inOrder;
		for(Iterator<Entry<Integer,Integer>> it=urlNumber.entrySet().iterator();it.hasNext();)
		{
			Entry<Integer,Integer> entry=it.next();
			stat.urlNumber.put(entry.getKey(), entry.getValue());
		}
		return stat;
	}
	
	public UserInfoErrorSummary toSummary(HashMap<Integer,String> agentMap)
	{
		UserInfoErrorSummary summary=new UserInfoErrorSummary();
		summary.setName(displayName);
		summary.setTask(taskDes);
		summary.setTotal(totalNumber);
		summary.setUrls(urlNumber.size());
		if(agentTotalNumberList!=null)
		{
			int size=agentTotalNumberList.size();
			ArrayList<String[]> agents=new ArrayList<String[]>(size);
			for(int i=0;i<size;i++)
			{
				int[] temp=agentTotalNumberList.get(i);
				String[] arr=new String[temp.length];
				// An agent index missing from agentMap gives a null name.
				arr[0]=agentMap.get(temp[0]);
				for(int j=1;j<arr.length;j++)
					arr[j]=String.valueOf(temp[j]);
				agents.add(arr);
			}
			summary.setAgent(agents);
		}
		return summary;
	}
	public String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append("number = ").append(totalNumber).append(", urls = ").append(urlNumber.size());
		if(agentTotalNumberList!=null)
		{
			int size=agentTotalNumberList.size();
			for(int i=0;i<size;i++)
				builder.append(", agentIndex = ").append(agentTotalNumberList.get(i)[0]).append(", num = ").append(agentTotalNumberList.get(i)[1]);
		}
		
		return builder.toString();
	}
}

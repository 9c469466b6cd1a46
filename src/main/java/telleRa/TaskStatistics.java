package telleRa;

import com.cloud.analysis.entity.UserInfoOver5Summary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Totals for one task, plus per-agent counts stored as int[]{agent index, number}.
 */
public class TaskStatistics
{
	public String taskDes = null;
	public String displayName = null;

	public long totalNumber = 0;
	public ArrayList<int[]> agentTotalNumberList = null;
	boolean inOrder = false;
	
	/**
	 * The first incoming agent list is adopted by reference, so both objects share it. Later lists
	 * are appended to it. Any incoming list clears inOrder so the next sortIfNeeded sorts again.
	 */
	public void merge(TaskStatistics taskStatistics)
	{
		totalNumber += taskStatistics.totalNumber;
		
		if(taskStatistics.agentTotalNumberList != null)
		{
			inOrder = false;
			
			if(agentTotalNumberList == null)
			{
				agentTotalNumberList = taskStatistics.agentTotalNumberList;
			}
			else
			{
				int len = taskStatistics.agentTotalNumberList.size();
				for(int i = 0; i<len; ++i)
				{
					agentTotalNumberList.add(taskStatistics.agentTotalNumberList.get(i));
				}
			}
		}
	}
	
	/**
	 * Sorts by number, largest first. Integer.compare avoids the overflow a subtraction could hit.
	 * Collections.sort is stable, so ties keep their order. inOrder is set even when the list is
	 * null.
	 */
	public void sortIfNeeded()
	{
		if(agentTotalNumberList != null && !inOrder)
		{
			// descending by number
			Comparator<int[]> comp = new Comparator<int[]>() {
				@Override
				public int compare(int[] o1, int[] o2)
				{
					return Integer.compare(o2[1], o1[1]);
				}
			};					
			
			Collections.sort(agentTotalNumberList, comp);			
		}
		
		inOrder = true;
	}
	
	/**
	 * Replaces the list with agent 0 counting 10 and ten entries for agent 1 counting 20 each.
	 * inOrder is left as it was.
	 */
	public void fillSampleData()
	{
		this.agentTotalNumberList = new ArrayList<int[]>();
		int[] array = new int[2];
		array[0] = 0;
		array[1] = 10;
		this.agentTotalNumberList.add(array);

		for(int k = 0; k<10; ++k)
		{
			array = new int[2];
			array[0] = 1;
			array[1] = 20;
			this.agentTotalNumberList.add(array);			
		}
	}
	
	public String getTaskDes()
	{
		return this.taskDes;
	}
		
	public void setTaskDes(String taskDes)
	{
		this.taskDes = taskDes;
	}
		
	public String getDisplayName()
	{
		return this.displayName;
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
	public ArrayList<int[]> getAgent_totalNumberList()
	{
		return agentTotalNumberList;
	}
	public void setAgent_totalNumberList(ArrayList<int[]> agentTotalNumberList)
	{
		this.agentTotalNumberList = agentTotalNumberList;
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
	 * Everything except the agent list is copied, so the copy's list stays null.
	 */
	public TaskStatistics copyWithTask(String task)
	{
		TaskStatistics newTask = new TaskStatistics();
		newTask.taskDes = task;
		newTask.displayName = displayName;
		newTask.totalNumber = totalNumber;
		newTask.inOrder = inOrder;
		return newTask;
	}

	/**
	 * An agent index missing from agentNameMap gives a null name. Each array needs at least one
	 * element.
	 */
	public UserInfoOver5Summary toSummary(HashMap<Integer, String> agentNameMap)
	{
		UserInfoOver5Summary userInfoOver5Summary = new UserInfoOver5Summary();
		userInfoOver5Summary.setName(this.displayName);
		userInfoOver5Summary.setTask(this.taskDes);
		userInfoOver5Summary.setTotal(this.totalNumber);

		if(agentTotalNumberList != null)
		{
			int len = agentTotalNumberList.size();
			ArrayList<String[]> agentinfos = new ArrayList<String[]>(len);

			for(int k = 0; k<len; ++k)
			{
				int[] values = agentTotalNumberList.get(k);
				String[] svalues = new String[values.length];

				svalues[0] = agentNameMap.get(values[0]);
				for(int i = 1; i<svalues.length; ++i)
				{
					svalues[i] = String.valueOf(values[i]);
				}

				agentinfos.add(svalues);
			}

			userInfoOver5Summary.setAgent(agentinfos);
		}

		return userInfoOver5Summary;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("number = ").append(totalNumber);

		if(agentTotalNumberList !=  null)
		{
			for(int i = 0, len = agentTotalNumberList.size(); i<len; ++i)
			{
				sb.append(", agentIndex = ");
				sb.append(agentTotalNumberList.get(i)[0]);
				sb.append(", num = ");
				sb.append(agentTotalNumberList.get(i)[1]);
			}
		}

		return sb.toString();
	}
}

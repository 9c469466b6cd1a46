/*
 * Merges groups of part files ending in "__download" found beside a given path, one
 * PartGroupMerger worker per group, and records which groups finished. The constructor first loads
 * the group names already listed in the sibling mergeFile, then scans the directory, summing every
 * part's size into totalSize and grouping the unmerged parts by the text before the first "__".
 * run starts the workers, polls getActiveCount until it reads zero, then appends each succeeded
 * group's name to mergeFile and writes mergeResult.
 */
package telleRa;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.StringTokenizer;

public class PartMerger extends Thread
{
	String filePath;
	public boolean running=true;
	public long totalSize=0;
	public long mergedSize;
	String[] mergeFiles=null;
	 /**
	  * Unmerged part files keyed by group name; filled by the constructor's filter and cleared
	  * near the end of run.
	  */
	 HashMap<String,ArrayList<File>> fileGroups=new HashMap<String,ArrayList<File>>();
	 public int activeCount=0;
	 /**
	  * Group names read from mergeFile; parts of these groups are left out of fileGroups.
	  */
	 HashSet<String> mergedNames=new HashSet<String>();
	public PartMerger(String path)
	{
		filePath=path;
		File top=new File(filePath);
		// Must run before the scan below, since the filter consults mergedNames.
		loadMergedRecords();
		mergeFiles=top.getParentFile().list(
			new FilenameFilter()
			{
				 public boolean accept(File file, String str)
				 {
					 boolean ends=str.endsWith("__download");
					 if(ends)
					 {
						 File full=new File(file.getAbsoluteFile()+"/"+str);
						 // Counts every part, including parts of groups that were already merged.
						 totalSize+=full.length();
						 // For example, "movie.mp4__3__download" gives the group name "movie.mp4".
						 String mergedName=str.substring(0,str.indexOf("__"));
						 if(!mergedNames.contains(mergedName))
						 {
							 ArrayList<File>list=fileGroups.get(mergedName);
							 if(list==null)
							 {
								 list=new ArrayList<File>();
								 list.add(full);
								 fileGroups.put(mergedName,list);
							 }
							 else list.add(full);
						 }
						 
					 }
					 return ends;
				 }
			}
		);
	}
	public void loadMergedRecords()
	{
		try
		{
			File top=new File(filePath);
			byte[] readByte=ByteUtil.readFile(top.getParent()+"/mergeFile");
			if(readByte==null) return;
			// Names are separated by backticks; a missing file leaves the set empty and any read
			// error is ignored.
			StringTokenizer tokenizer=new StringTokenizer(new String(readByte,"utf-8"),"`");
			while(tokenizer.hasMoreElements())
				mergedNames.add(tokenizer.nextToken());
		}
		catch(Exception exp){}
	}
	public void run()
	{
		ArrayList<PartGroupMerger>threads=new ArrayList<PartGroupMerger>();
		Entry<String,ArrayList<File>>entry;
		for(Iterator<Entry<String,ArrayList<File>>>it=fileGroups.entrySet().iterator();it.hasNext();)
		{
			entry=it.next();
			PartGroupMerger merger=new PartGroupMerger(this,entry.getKey(),entry.getValue());
			threads.add(merger);
			merger.start();
		}
		try
		{
			// Checks the counter in 100 ms steps.
			while(getActiveCount()!=0)
				Thread.sleep(100);
			running=false;
		}
		catch(Exception exp){}
		fileGroups.clear();
		boolean succeeded=true;
		File result;
		PartGroupMerger one;
		result=new File(filePath);
		try (RandomAccessFile accessor=new RandomAccessFile(result.getParent()+"/mergeFile","rw"))
		{
			// Seeking to the end makes the writes append after the existing records.
			accessor.seek(accessor.length());
			for(int i=0,size=threads.size();i<size;i++)
			{
				one=threads.get(i);
				// Only groups whose worker succeeded are recorded. Any other group, or a failure
				// to record, makes mergeResult "failed"; otherwise it holds the single byte '0'.
				if(one.succeeded)
				{
					accessor.write(one.groupName.getBytes("utf-8"));
					accessor.write("`".getBytes());
				}
				else succeeded=false;
			}
			threads.clear();
		}
		catch(Exception exp){succeeded=false;}
		if(succeeded==false)
			ByteUtil.writeFile(result.getParent()+"/mergeResult","failed".getBytes());
		else
			ByteUtil.writeFile(result.getParent()+"/mergeResult",new byte[]{'0'});
	}
	public synchronized void incrementActive()
	{
		activeCount++;
	}
	public synchronized void decrementActive()
	{
		activeCount--;
	}
	public synchronized int getActiveCount()
	{
		return activeCount;
	}
	public synchronized void addMergedSize(int added)
	{
		mergedSize+=added;
	}
}

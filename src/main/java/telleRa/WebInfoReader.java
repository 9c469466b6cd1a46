/*
 * Reads a file of length-prefixed records named after a given name and turns the ones that pass
 * its filters into chart points of start value and computed cost. The constructor opens the file
 * only if it exists, leaving input null otherwise so run does nothing; setRanges narrows the
 * accepted start and cost ranges; run parses, closes the stream and sets done. For each record
 * that passes the agent, start-range and flag filters, the 24-byte entries from offset 27 are
 * scanned for the earliest start and latest end, minus the type-4 spans, giving the cost.
 */
package telleRa;

import com.cloud.utils.UIGlobalConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class WebInfoReader extends LogScanner
{
	ArrayList<ChartPoint> results=null;
	int minValue;
	int maxValue=Integer.MAX_VALUE;
	boolean strictMatch=false,filterFlag=true;
	String ownerKey,targetName=null;
	int agentFilter=-1;
	
	RunState owner;
	int maxCount;
	public WebInfoReader(String ownerKey,String name,String recordPath,long fileLength,boolean filterFlag,
			String strictUrl,boolean strictMatch,int agentFilter,RunState owner)
	{
		try
		{
			File file=new File(recordPath+"/"+name+"_webInfo");
			if(file.exists()==false)
				return;
			this.ownerKey=ownerKey;
			this.filterFlag=filterFlag;
			targetName=strictUrl;
			this.strictMatch=strictMatch;
			this.agentFilter=agentFilter;
			this.owner=owner;
			// The result list is capped at UIGlobalConfig.changePoints, or at fileLength when that
			// is smaller.
			maxCount=fileLength>UIGlobalConfig.changePoints?UIGlobalConfig.changePoints:(int)fileLength;
			results=new ArrayList<ChartPoint>(maxCount);
			input=new FileInputStream(file);
			fileSize=file.length();
			bytesRead=0;
		}
		catch(Exception exp)
		{QueryLog.logError(getTag(),"",exp);}
	}
	public void setRanges(int min,int max,int min2,int max2)
	{
		minStart=min;
		// An upper bound changes only when it exceeds its lower bound; otherwise the earlier upper
		// bound stays.
		if(max>min)
			maxStart=max;
		minValue=min2;
		if(max2>min2)
			maxValue=max2;
	}
	public void run()
	{
		if(input==null) return;
		parseRecords();
		closeStream();
		done=true;
	}
	
	public void parseRecords()
	{
		try
		{
			int len,ofset2,type;
			byte[] record,lenbyte=new byte[4];
			boolean successed;
			TaskInfo item;
			ChartPoint topRecord;
			long first,end,sub,cost;
			// Each record is a 4-byte length, then a body. The loop stops at end of file, on a
			// short read, or once done is set.
			while(bytesRead<fileSize&&done==false&&input.read(lenbyte)>=4)
			{
				len=ByteUtil.readInt(lenbyte,0,4);
				// A negative length, or one running past the remaining bytes, ends reading.
				if(len<0||len>fileSize-bytesRead-4)
					break;
				record=new byte[len];
				input.read(record);
				owner.addProgress(len+4);
				bytesRead+=len+4;
				// Body bytes 0 to 1 hold the agent id; -1 accepts every agent.
				if(agentFilter!=-1)
				{
					if(ByteUtil.readInt(record,0,2)!=agentFilter)
						continue;
				}
				
				// Body bytes 2–5 hold the value checked against the minStart..maxStart range. A value
				// above the upper bound ends the whole read, not just this record.
				len=ByteUtil.readInt(record,2,4);
				if(len>=minStart&&len<=maxStart)
				{
					if(strictMatch==false&&targetName==null)
					{
						// With neither a target name nor strict matching, byte 22 decides:
						// filterFlag true keeps records whose byte 22 is zero, false keeps the
						// others.
						type=record[22]==0?1:0;
						if(filterFlag&&type==0 ||(filterFlag==false&&type!=0))
							continue;
					}
					ofset2=27;
					boolean getTop=false;
					first=-1;
					end=0;
					sub=0;
					scan:
					while(ofset2<record.length)
					{
						item=RecordParser.parse(ofset2,record,false);
						ofset2+=24;
						switch(item.type)
						{
						case 0:
							if(first==-1) 
								first=item.startTime;
							// The end moves to a later positive endTime, or else to connectTime
							// when that is later than the current end.
							if(item.endTime>0&&item.endTime>end)
								end=item.endTime;
							else if(end<item.connectTime)
								end=item.connectTime;
							break;
						case 3:
							//only the entry matching the target name ends the scan
							if(targetName!=null)
							{
								// continue moves to the next entry of the inner loop, skipping
								// entries for other URLs.
								if(owner.pageUrls.get(ownerKey).get(item.urlId).url.equals(targetName)==false)
									continue;
								successed=true;
								if(strictMatch==false)
								{
									if(filterFlag&&item.errorCode>0)
										successed=false;
									else if(filterFlag==false&&item.errorCode==0)
										successed=false;
								}
								if(successed)
								{
									// On a passing match the timing becomes that entry's first
									// byte to end, with nothing subtracted.
									end=item.endTime;
									first=item.firstByteTime;
									sub=0;
									getTop=true;
								}
								// Leaves the scan whether or not the matching entry passed, so
								// later entries are never read.
								break scan;
							}
							break;
						case 4:
							sub+=item.endTime-item.connectTime;
							break;
						case 10:
							if(first==-1) first=item.startTime;
							if(end<item.connectTime)
								end=item.connectTime;
							break;
						case 1:
							if(first==-1) first=item.firstByteTime;
							if(end<item.endTime)
								end=item.endTime;
							break;
						default:
						}
					}//end while(ofset2
					// With a target name, records without a passing match are dropped.
					if(targetName!=null&&getTop==false)
						continue;
					
					// For example, first 100, end 900 and type-4 spans totalling 200 give a cost
					// of 600.
					cost=end-first-sub;
					// Strict matching also requires the cost to exceed owner.overTimeLimit.
					if((strictMatch==false||(strictMatch&&cost>owner.overTimeLimit))&&cost<=maxValue&&cost>=minValue)
					{
						topRecord=new ChartPoint();
						topRecord.cost=(int)cost;
						// len here still holds the start value read from body bytes 2 to 5.
						topRecord.start=len;
						results.add(topRecord);
						// Reaching maxCount sets done, which stops further reading.
						if(results.size()==maxCount)
						{
							done=true;
							break;
						}	
					}
				}
				else if(len>maxStart) break;
			}//end while(read
		}
		catch(Exception exp)
		{QueryLog.logError(getTag(),"",exp);}
	}
	
	public void closeStream()
	{
		try
		{
			if(input!=null)
				input.close();
		}
		catch(Exception exp)
		{QueryLog.logError(getTag(),"",exp);}
	}
	
	public String getTag()
	{
		return "PET15";
	}
}

package telleRa;

import com.cloud.analysis.entity.OneUserEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds one OneUserEntity per record, taking static details from the info found by the record's
 * urlId.
 */
public class UserEntityBuilder
{
	HashMap<Integer,UrlIndexEntry> infoMap;
	public ArrayList<TaskInfo> records=null;
	TestController owner;
	int agentIndex;
	public UserEntityBuilder(TestController oner,HashMap<Integer,UrlIndexEntry> infoMapper,int size,int infoKey)
	{
		owner=oner;infoMap=infoMapper;
		agentIndex=infoKey;
		records=new ArrayList<TaskInfo>(size);
	}
	
	public ArrayList<OneUserEntity> buildEntities()
	{
		int size=records.size();
		ArrayList<OneUserEntity> entities=new ArrayList<OneUserEntity>(size);
		for(int i=0;i<size;i++)
		{
			OneUserEntity entity=new OneUserEntity();
			UrlIndexEntry info=findInfo(i);
			entity.setName(info.url);
			// The method text gets a "-HTTPs" suffix when the info's https flag is set.
			if(info.https) entity.setMethod(info.method+"-HTTPs");
			else entity.setMethod(info.method);
			entity.setDes(CodeTexts.typeText(info.typeCode));
			TaskInfo record=records.get(i);
			if(record.type==0||record.type==1)
			{
				if(record.errorCode>1)
					entity.setResponse(CodeTexts.failureText(record.errorCode,null));
				else entity.setResponse(record.httpStatus==null?"":record.httpStatus);
			}
			
			// urlId values above 10000 get the "embedded" label instead of the info text.
			if(record.urlId>10000)
				entity.setRecordC(Messages.bundle.getString("embedded"));
			else
			{
				String tempSet=info.recordedCode;
				// An info value of "0" is shown as empty.
				if(tempSet!=null&&tempSet.equals("0")) entity.setRecordC("");
				else entity.setRecordC(tempSet==null?"":tempSet);
			}
			entity.setDns(record.dnsTime);
			//TCP connect time
			if(record.type==2||record.type==3||record.type==1)
				entity.setTcp(0);
			else if(record.newConnection>0)
			{
				// Types 1, 2 and 3 report 0 TCP time. When newConnection is positive, a
				// non-positive difference is reported as 1.
				entity.setnTCP(1);
				long temp=record.connectTime-record.startTime;
				if(temp<=0) entity.setTcp(1);
				else entity.setTcp((int)temp);
			}
			else entity.setTcp((int)(record.connectTime-record.startTime));
			//time to first byte
			if(record.type==10||record.type==3)
				entity.setFirst(0);
			else
			{
				// A non-positive difference reports 1 when errorCode is 0, otherwise 0.
				long temp=(record.firstByteTime-record.connectTime);
				if(temp<=0)
				{
					if(record.errorCode==0)
						entity.setFirst(1);
					else entity.setFirst(0);
				}
				else entity.setFirst((int)temp);
			}
			long temp=(record.endTime-record.firstByteTime);
			// Negative remaining time is clamped to 0.
			if(temp<0) entity.setLeft(0);
			else entity.setLeft((int)temp);
			
			if(info.recordedTime>0)
			{
				// Diff is set only when info.recordedTime is positive and the overrun is positive.
				temp=(record.endTime-record.startTime-info.recordedTime);
				if(temp>0) entity.setDiff((int)temp);
			}
			
			entity.setRecordT(info.recordedTime);
			entity.setRecordB(info.recordedBytes);
			entity.setBytes(record.receivedBytes);
			entity.setHost(info.host);
			entity.setBelong(info.transactions);
			entities.add(entity);
		}
		return entities;
	}
	
	public UrlIndexEntry findInfo(int index)
	{
		// Falls back to the owner's map under agentIndex when the local map has no entry.
		UrlIndexEntry result=this.infoMap.get(records.get(index).urlId);
		if(result==null)
			result=owner.runState.agentUrls.get(agentIndex).get(records.get(index).urlId);
		return result;
	}
}

package telleRa;

import com.cloud.analysis.entity.OneUserEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds one OneUserEntity per record, taking static details from the info found by the record's
 * _$13.
 */
public class UserEntityBuilder
{
	HashMap<Integer,UrlIndexEntry> infoMap;
	public ArrayList<TaskInfo> records=null;
	TestController owner;
	int key;
	public UserEntityBuilder(TestController oner,HashMap<Integer,UrlIndexEntry> infoMapper,int size,int infoKey)
	{
		owner=oner;infoMap=infoMapper;
		key=infoKey;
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
			// The method text gets a "-HTTPs" suffix when the info's _$11 flag is set.
			if(info.https) entity.setMethod(info.method+"-HTTPs");
			else entity.setMethod(info.method);
			entity.setDes(CodeTexts.typeText(info.typeCode));
			TaskInfo record=records.get(i);
			if(record._$11==0||record._$11==1)
			{
				if(record._$10>1)
					entity.setResponse(CodeTexts.failureText(record._$10,null));
				else entity.setResponse(record._$4==null?"":record._$4);
			}
			
			// _$13 values above 10000 get the "embedded" label instead of the info text.
			if(record._$13>10000)
				entity.setRecordC(Messages.bundle.getString("embedded"));
			else
			{
				String tempSet=info.recordedCode;
				// An info value of "0" is shown as empty.
				if(tempSet!=null&&tempSet.equals("0")) entity.setRecordC("");
				else entity.setRecordC(tempSet==null?"":tempSet);
			}
			entity.setDns(record.kind);
			//TCP connect time
			if(record._$11==2||record._$11==3||record._$11==1)
				entity.setTcp(0);
			else if(record.flags>0)
			{
				// Types 1, 2 and 3 report 0 TCP time. When _$12 is positive, a non-positive
				// difference is reported as 1.
				entity.setnTCP(1);
				long temp=record._$7-record._$9;
				if(temp<=0) entity.setTcp(1);
				else entity.setTcp((int)temp);
			}
			else entity.setTcp((int)(record._$7-record._$9));
			//time to first byte
			if(record._$11==10||record._$11==3)
				entity.setFirst(0);
			else
			{
				// A non-positive difference reports 1 when _$10 is 0, otherwise 0.
				long temp=(record._$6-record._$7);
				if(temp<=0)
				{
					if(record._$10==0)
						entity.setFirst(1);
					else entity.setFirst(0);
				}
				else entity.setFirst((int)temp);
			}
			long temp=(record._$5-record._$6);
			// Negative remaining time is clamped to 0.
			if(temp<0) entity.setLeft(0);
			else entity.setLeft((int)temp);
			
			if(info.recordedTime>0)
			{
				// Diff is set only when info._$5 is positive and the overrun is positive.
				temp=(record._$5-record._$9-info.recordedTime);
				if(temp>0) entity.setDiff((int)temp);
			}
			
			entity.setRecordT(info.recordedTime);
			entity.setRecordB(info.recordedBytes);
			entity.setBytes(record.priority);
			entity.setHost(info.host);
			entity.setBelong(info.transactions);
			entities.add(entity);
		}
		return entities;
	}
	
	public UrlIndexEntry findInfo(int index)
	{
		// Falls back to the owner's map under key when the local map has no entry.
		UrlIndexEntry result=this.infoMap.get(records.get(index)._$13);
		if(result==null)
			result=owner.runState.agentUrls.get(key).get(records.get(index)._$13);
		return result;
	}
}

package telleRa;

import com.alibaba.fastjson.JSON;
import com.cloud.analysis.entity.AnalysisQueryConfig;
import com.cloud.analysis.entity.OneUserAnalysis;
import com.cloud.analysis.entity.UsersAnalysisEntity;
import com.cloud.config.IteratorTimes;
import com.cloud.config.LoadAgentConfig;
import com.cloud.config.LoadResult;
import com.cloud.config.Model;
import com.cloud.config.Rendezvous;
import com.cloud.config.StartConfig;
import com.cloud.config.StopConfig;
import com.cloud.config.TestcaseTask;
import com.cloud.config.TestcaseTasks;
import com.cloud.pojo.UserLog;
import com.cloud.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class TestController
{	
	public boolean orderedOutput=true;
	public long _$35=0;
	public String _$34=null;
	public String userName=null;
	public String _$32=null;
	public TestcaseTasks _$31;
	public PetOption outputLock=new PetOption();
	public Vector<AgentInfo> agents=new Vector<AgentInfo>();
	public boolean _$28=false;
	public boolean _$27=true;
	public boolean cooledDown=true;
	
	public String _$25=null;
	public String resultFile=null;
	public String summary=null;
	public long _$22=Long.MAX_VALUE;
	public long _$21=0;
	public int _$20=0;
	public int taskCount=0;
	public int sizeHint=0;
	
	public ConcurrentHashMap<String,String> _$17=new ConcurrentHashMap<String,String>();
	public ConcurrentHashMap<String,Integer> _$16=new ConcurrentHashMap<String,Integer>();
	public ConcurrentHashMap<String,Long> _$15=new ConcurrentHashMap<String,Long>();
	public ConcurrentHashMap<String,Long> _$14=new ConcurrentHashMap<String,Long>();
	public ConcurrentHashMap<Integer,Integer> agentCounts=new ConcurrentHashMap<Integer,Integer>();
	public TreeNodeItem _$12=new TreeNodeItem(TreeNodeItem.totalTaskName);
	public MessageRouter listener=null;
	public WriterThread _$10;
	public RequestState _$9=new RequestState();
	public RunState _$8=new RunState();
	public TaskScheduler monitor;
	public ReportWriter reportWriter;
	public AnalysisService analysis;
	public LogQueryState _$4;
	int workerCount=0;
	public boolean _$2=false;
	int runnerCount=0;
	
	public TestController(String userName,String prefix)
	{
		this._$32=prefix;
		this.userName=userName;
		this.listener=new MessageRouter(this);
	}
	
	public boolean start(LoadResult rs,TestcaseTasks tasks)
	{
		if (!this.createResultDir())
			return false;
		
		this._$31=tasks;
		this._$28=true;
		this._$27=false;
		
		this.cooledDown=false;
		FileOutputStream fos=null;
		
		try
		{
			// The file is "agentSocket" when saveMode is above 0, else "agentSocketReal". finish
			// and checkResultReady only look for "agentSocket".
			fos=new FileOutputStream(_$25+"/agentSocket"+(tasks.getSaveMode()>0?"":"Real"));
	
			int len=tasks.getTestcaseTasks().size();
			for (int i=0;i<len;i++)
				this.addTask(tasks.getTestcaseTasks().get(i),fos,i==0);
		
			if (this._$12.getChildCount()>1)
				this.mergeTaskNode(this._$12,false);
			
			this.updateTree();
			
			//只有一个任务时，创建实际结果统计节点
			if (this._$12.getChildCount()>1)
				this._$9.handler=this._$12._$8;
			else
				this._$9.handler=((TreeNodeItem)this._$12.getChildAt(0))._$8;
		
			PetWriterThread runner=new PetWriterThread(this);
			this._$10=new WriterThread(this,this._$8);
			this._$10.start();
		
			//Agent线程--发送线程，可并行
			boolean nt=this.startAgents(runner,this._$10);
			// When no agent was started, running is cleared and the RunnerThread is never started,
			// but the monitor still starts.
			if (!nt)
				this._$28=false;
			else if (runner!=null)
				runner.start();
		
			//管理(监控)线程
			monitor=new TaskScheduler(runner,this._$10,this);
			monitor.start();
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"public void meth37()",e);
			this._$28=false;
			this._$27=true;
			return false;
		}
		finally
		{
			if (fos!=null)
			try
			{
				fos.close();
			}
			catch (Exception e)
			{					
			}
		}
		// Returns false when the result folder could not be created or an error (logged) stopped
		// the run's setup; the run then reads as stopped.
		return true;
	}
	
	public boolean initResults()
	{
		this.createResultDir();
		return false;
	}
	
	public boolean canStop()
	{
		return false;
	}
	
	public boolean canPause()
	{
		return false;
	}
	
	public boolean canResume()
	{
		return false;
	}
	
	public void _$1(String msg)
	{
		_$2(msg,0);
	}
	
	public void _$2(String msg,int level)
	{
		// Messages logged before the execution thread exists are dropped.
		if (this._$10!=null)
			this._$10._$2.addRecord(level,msg);
	}
	
	/**
	 * Walks task nodes with getNextSibling, then each task's agent nodes in preorder until the
	 * first node without an agent. Start delays are staggered by the running sum of totalUsers of
	 * the agents started so far. For agents of 10, 20 and 5 users the delays are 0, 10 and 30.
	 * Skipped agents add nothing.
	 */
	public boolean startAgents(PetWriterThread runner,WriterThread exec)
	{
		boolean nt=false;
		TreeNodeItem tn=(TreeNodeItem)this._$12.getNextNode();
		while (tn!=null)
		{
			if (!tn._$7)
			{
				long timeStart=0;
				TreeNodeItem stn=(TreeNodeItem)tn.getNextNode();
				while (stn!=null&&stn._$10!=null)
				{
					if (!stn._$7)
					{
						stn._$9.timeSpan=timeStart;
						new AgentWorker(stn,this._$15,
								this._$14,runner,exec,this).start();
						this.onStart();
						nt=true;
						long dura=Long.valueOf(stn._$9.totalUsers);
						timeStart+=dura;
					}
					stn=(TreeNodeItem)stn.getNextNode();
				}
			}
			tn=(TreeNodeItem)tn.getNextSibling();
		}
		
		return nt;
	}
	
	public boolean createResultDir()
	{
		try
		{
			Date now=new Date();
			// Second-precision name, so two runs started within the same second get the same
			// folder. mkdir creates only the last level; resultRootDir makes the parents.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String rd=this.resultRootDir();
			this._$25=rd+"/"+this._$32+"_"+sdf.format(now);
			File f=new File(this._$25);
			f.mkdir();
			return f.exists();
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"public void meth38()",e);
			return false;
		}
	}
	
	public String resultRootDir()
	{
		File ws=new File(Utils.webInfoPath+"workspace/"+this.userName);
		if (!ws.exists())
			ws.mkdir();
		
		File fd=new File(ws.getAbsolutePath()+"/ResultData");
		if (!fd.exists())
			fd.mkdir();
		return fd.getAbsolutePath();
	}
	
	public void addTask(TestcaseTask task,FileOutputStream fos,boolean first)
	{
		TreeNodeItem tn=new TreeNodeItem(task.getName());
		tn._$11=new PetResultFile();
		tn._$11._$20=task.getName();
		String sc=task.getScripterID();
		// Script IDs ending in "spet" are used as given when they lie in the user's folder; any
		// other ID is resolved to a ".spet" file in the user's scripter folder and must stay inside
		// that folder.
		if (sc!=null&&!sc.endsWith("spet"))
		{
			String scriptDir=Utils.webInfoPath+"workspace/"+this.userName+"/scripter/";
			sc=this.withinFolder(scriptDir,scriptDir+sc+".spet");
		}
		else if (sc!=null)
			sc=this.withinFolder(Utils.webInfoPath+"workspace/"+this.userName+"/",sc);
		tn._$11.load(sc);
		String pf=task.getParaID();
		// An empty parameter ID is kept as is; a non-empty ID not ending in "csv" is resolved and
		// checked, one ending in "csv" must lie in the user's folder.
		if (pf!=null&&pf.length()>0&&!pf.endsWith("csv"))
		{
			String paraDir=Utils.webInfoPath+"workspace/"+this.userName+"/scripter/para/";
			pf=this.withinFolder(paraDir,paraDir+pf+".csv");
		}
		else if (pf!=null&&pf.length()>0)
			pf=this.withinFolder(Utils.webInfoPath+"workspace/"+this.userName+"/",pf);
		tn._$11.title=pf;
		tn._$9=new TestConfig();
		this.fillTaskConfig(tn._$9,task.getModel(),task.getStartConfig(),
				task.getStopConfig(),task.getIteratorTimes(),task.getRendezvous());
		
		HashMap<String,ArrayList<TreeNodeItem>> groups=this.addAgents(task,tn,fos);
		NodeAdder na=new NodeAdder(this._$12);
		na.add(tn);
		this.mergeTaskNode(tn,first);
		
		if (groups.size()>1)
			this.addGroupNodes(tn,groups);
		else
			this._$12.add(tn);
		
		groups.clear();
	}
	
	/**
	 * Returns path unchanged only when its canonical form lies inside base; otherwise, or on any
	 * I/O error, returns null. A separator is appended to base before the prefix test, so a
	 * sibling folder such as "scripterX" does not count as inside "scripter".
	 */
	private String withinFolder(String base,String path)
	{
		try
		{
			String b=new File(base).getCanonicalPath();
			String p=new File(path).getCanonicalPath();
			if (p.startsWith(b.endsWith(File.separator)?b:b+File.separator))
				return path;
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"private String withinFolder():",e);
		}
		return null;
	}
	
	/**
	 * Folds this node's script settings into the root's. The first call copies them. Later calls
	 * reset mode to 0 when modes differ, pin limit at 0 once any node has 0, and make enabled and
	 * repeat true if any node has them.
	 */
	public boolean mergeTaskNode(TreeNodeItem tn,boolean first)
	{
		boolean hasScript=false;
		if (tn._$11.needsReload())
			hasScript=true;
		
		if (first)
		{
			this._$12._$11._$15=tn._$11._$15;
			this._$12._$11._$13=tn._$11._$13;
			this._$12._$11._$12=tn._$11._$12;
			this._$12._$11._$11=tn._$11._$11;
		}
		else
		{
			if (tn._$11._$15!=this._$12._$11._$15)
				this._$12._$11._$15=0;
			
			if (this._$12._$11._$13!=0)
			{
				if (tn._$11._$13==0)
					this._$12._$11._$13=0;
			}
			
			if (!this._$12._$11._$12)
				this._$12._$11._$12=tn._$11._$12;
			
			if (!this._$12._$11._$11)
				this._$12._$11._$11=tn._$11._$11;
		}
		
		tn.refresh();
		// Finishes the agent nodes directly after tn in preorder, stopping at the first node that
		// has no agent.
		TreeNodeItem stn=(TreeNodeItem)tn.getNextNode();
		while (stn!=null&&stn._$10!=null)
		{
			stn.refresh();
			stn=(TreeNodeItem)stn.getNextNode();
		}
		
		return hasScript;
	}
	
	public void addGroupNodes(TreeNodeItem tn,HashMap<String,ArrayList<TreeNodeItem>> groups)
	{
		ArrayList<TreeNodeItem> tns=new ArrayList<TreeNodeItem>();
		for(Map.Entry<String,ArrayList<TreeNodeItem>> entry:groups.entrySet()) 
		{
			TreeNodeItem sub=new TreeNodeItem((String)tn.getUserObject()+"@"+(String)entry.getKey());
			tn.copyTo(sub);
			this._$12.add(sub);
			int len=entry.getValue().size();
			for (int i=0;i<len;i++)
				sub.add(entry.getValue().get(i));
			
			this.mergeTaskNode(sub,false);
			tns.add(sub);
		}
	}
	
	/**
	 * Load agents that match no registered ip and port are skipped. Each match is written to the
	 * agent file with an index equal to the number of keys in agentIndexes so far.
	 */
	public HashMap<String,ArrayList<TreeNodeItem>> addAgents(TestcaseTask task,TreeNodeItem tn,FileOutputStream fos)
	{
		HashMap<String,ArrayList<TreeNodeItem>> groups=new HashMap<String,ArrayList<TreeNodeItem>>();
		int len=task.getLoadAgent().size();
		for (int i=0;i<len;i++)
		{
			LoadAgentConfig lg=task.getLoadAgent().get(i);
			AgentInfo ai=this.findAgent(lg.getIp(),lg.getPort());
			if (ai!=null)
			{
				ai.active=true;
				TreeNodeItem stn=new TreeNodeItem(ai);
				stn._$11=tn._$11;
				// Each agent runs its share of the task's users; the first ones take the remainder.
				stn._$9=tn._$9.copy(false);
				stn._$9.totalUsers=String.valueOf(Long.valueOf(tn._$9.totalUsers)/len+(i<Long.valueOf(tn._$9.totalUsers)%len?1:0));
				stn.id=tn.getChildCount();
				tn.add(stn);
				this._$17.put(ai.agentName,task.getName());
				int index=this._$16.size();
				this._$16.put(ai.agentName,index);
				this.writeAgentLine(fos,ai,index,task.getName());
				// Agents are grouped by address. addTask creates one "task@address" node per group
				// only when there is more than one address.
				ArrayList<TreeNodeItem> group=groups.get(lg.getAddress());
				if (group==null)
				{
					group=new ArrayList<TreeNodeItem>();
					groups.put(lg.getAddress(),group);
				}
						
				group.add(stn);
			}
		}
		return groups;
	}
	
	public AgentInfo findAgent(String ip,int port)
	{
		int len=this.agents.size();
		AgentInfo ai=null;
		for (int i=0;i<len;i++)
		{
			ai=this.agents.get(i);
			// The port is compared as the string form of the configured int.
			if (ai.host.equals(ip)&&ai.port.equals(String.valueOf(port)))
				return ai;
		}
		
		return null;
	}
	
	public void fillTaskConfig(TestConfig tc,Model model,StartConfig stc,StopConfig stpc,IteratorTimes it,Rendezvous rd)
	{
		// All five config objects must be non-null.
		tc.isCaps=model.getIsCaps();
		tc.modelType=model.getModelType();
		tc.totalUsers=model.getTotalUsers();
		tc.caps=model.getCaps();
		tc.limit=model.getLimit();
		tc.keepTime=model.getKeepTime();
		tc.step=model.getStep();
		tc.chooseType=model.getChooseType();
		tc.startIndex=stc.getStartIndex();
		tc.startUser=stc.getSleepTime();
		tc.startTime=stc.getStartTime();
		tc.stopIndex=stpc.getStopIndex();
		tc.stopUser=stpc.getStopUser();
		tc.stopPercent=stpc.getStopPercent();
		tc.stopSpan=stpc.getRunTime();
		tc.stopTime=stpc.getStopTime();
		tc.onlineIndex=it.getOnlineIndex();
		tc.loopTimes=it.getLoopTimes();
		tc.sampleSize=rd.getRendezvousEnable();
		tc.retries=rd.getPolicy();
		tc.seed=rd.getPolicyUsers_Percent();
	}
	
	public void scheduleReport(final int delaySeconds)
	{
		// cooledDown acts as a latch. While it is set, further calls return at once. The timer
		// clears it only if resultDir is unchanged, so a newer run is not affected. With a delay
		// of 0 or less it stays set until start clears it.
		if (this.cooledDown)
			return;
		
		this.cooledDown=true;
		if (delaySeconds>0)
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						String resultPath=_$25;
						Thread.sleep(delaySeconds*1000);
						if (_$25.equals(resultPath))
							cooledDown=false;
					}
					catch (Exception e)
					{
					}
				}
			}.start();
		}
	}
	
	//在低优先级后台线程中写出result.rpet
	public void saveResultInBackground()
	{
		new Thread()
		{
			public void run()
			{
				// Priority 3 is below the normal thread priority of 5. Holding resultState.lock
				// keeps this write from overlapping the one in finish.
				this.setPriority(3);
				if (_$25!=null)
				{
					synchronized (_$9.lock1)
					{
						ResultFileWriter rfw=new ResultFileWriter(_$25+"/result.rpet",TestController.this);
						rfw.write();
					}
				}
			}
		}.start();
	}
	
	/**
	 * The agent code is stored only on the first occurrence of a key; later occurrences just raise
	 * the count.
	 */
	public void _$1(int agent,String key)
	{
		try
		{
			TypeLabel ce=this._$9.tasks.get(key);
			if (ce==null)
			{
				ce=new TypeLabel();
				ce.setType(agent);
				ce._$2=key;
				this._$9.tasks.put(key,ce);
			}
			
			ce._$1++;
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"public void meth39():",e);
		}
	}
	
	public void finish()
	{
		try
		{
			// Polls every 500 ms for at most 10 s. It stops early as soon as the error count is
			// the same on two polls in a row.
			int preErrors=this._$10._$2._$10;
			long t1=System.currentTimeMillis()+10*1000;
			while (System.currentTimeMillis()<t1)
			{
				Thread.sleep(500);
				if (this._$10._$2._$10==preErrors)
					break;
				else
					preErrors=this._$10._$2._$10;
			}
		}
		catch (Exception e)
		{			
		}

		UserLog ul=new UserLog();
		ul.setUser(this.userName);
		ul.setAction(4);
		ul.setErrorType(this._$12._$8==null?0:this._$12._$8._$12._$8);
		Utils.saveLogToFile(ul);
		
		System.nanoTime();
		String myPath="";
		if (this._$25!=null)
		{
			// myPath is the parent of the result folder; resultDir is always built with "/".
			int index=this._$25.lastIndexOf("/");
			myPath=this._$25.substring(0,index);
		}
		
		try
		{
			ReportGenerator sb=new ReportGenerator(myPath,this);
			this.summary=sb.buildReport(false);
			ByteUtil._$1(this._$25+"/summary.txt",this.summary.getBytes("utf-8"));
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"public void meth40():report:",e);
		}
		
		try
		{
			if (this._$25!=null)
			{
				this.saveTaskFile();
				this.resultFile=this._$25+"/result.rpet";
				this._$10._$2.closeStreams();
				
				synchronized (this._$9.lock1)
				{
					ResultFileWriter rfw=new ResultFileWriter(this.resultFile,this);
					rfw.write();
				}
				
				if (this._$31.getWebDetail()>0)
				{
					boolean needMerge=false;
					if (this._$31.getSaveMode()==1)
					{
						//带详细信息
						DetailReader dr=new DetailReader(this.resultFile,true,this._$8,this);
						dr.read();
						if (dr.result.progress.size()==0)
						{
							ProgressMonitor dw=new ProgressMonitor(this.resultFile,this._$8,this);
							dw.waitForMerge();
						}
						else
							needMerge=true;
					}
					else if (this._$31.getSaveMode()==2)
						needMerge=true;	
				
					try
					{
						// A merge is only requested when the plain "agentSocket" file exists
						// beside the result file.
						if (needMerge&&!(new File((new File(this.resultFile)).getParent()+"/agentSocket")).exists())
							needMerge=false;
					}
					catch (Exception e1)
					{
						
					}
					this.writeReport(needMerge,true);
				}
			}
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"",e);
		}
		
		this._$27=true;
		this._$35=System.currentTimeMillis();
	}
	
	public synchronized void writeReport(boolean needMerge,boolean ordered)
	{
		// The report is built at most once; later calls return as soon as reportWriter is set.
		if (this.reportWriter!=null)
			return;
		
		this._$8._$39=this._$10._$2._$10;
		File f=new File(this.resultFile);
		this.reportWriter=new ReportWriter(this.resultFile,f.getParent(),this._$8,this);
		this.reportWriter.prepare();
		this.reportWriter.write(needMerge,ordered);
		this.reportWriter.write(this._$9._$6,this._$9._$7);
	}
	
	public boolean checkResultReady()
	{
		boolean needMerge=false;
		if (this.reportWriter!=null)
			return true;
		
		//没有agentSocket文件时结果未就绪
		if (!(new File(this._$25+"/agentSocket")).exists())
			return false;
		
		File download=new File(this._$25+"/download");
		if (download.exists()&&download.length()>0)
		{
			//带详细信息
			DetailReader dr=new DetailReader(this.resultFile,false,this._$8,this);
			dr.read();
			if (dr.result.progress.size()==0)
			{
				ProgressMonitor dw=new ProgressMonitor(this.resultFile,this._$8,this);
				dw.waitForMerge();
			}
			else
				needMerge=true;
		}
		else
		{
			File mergeResult=new File(this._$25+"/mergeResult");
			// mergeResult needs more than 4 bytes before a detail file is written from it.
			if (mergeResult.exists()&&mergeResult.length()>4)
			{
				ProgressMonitor dw=new ProgressMonitor(this.resultFile,this._$8,this);
				dw.waitForMerge();
			}
		}
		
		// Returns true when there is no download file and false when it is empty. Otherwise it
		// returns true only when the detail reader found entries.
		return (!download.exists())?true:(download.exists()&&download.length()==0)?false:needMerge;
	}
	
	public String analysis(String result,int cmd,AnalysisQueryConfig aqc)
	{
		String ret=null;
		if (this.analysis==null)
			this.analysis=new AnalysisService(this);
		
		try
		{
			if (cmd==0)
			{
				boolean needWait=this.checkResultReady();	
				writeReport(needWait,this.orderedOutput);				
				return JSON.toJSONString(this.analysis.buildSummary(result));
			}
			else if (cmd==8)
			{
				UsersAnalysisEntity uae=null;
				if (aqc==null)
					uae=this.analysis.analyzeUsers(null,0,0,0,0,0,0,-1,null,-1);
				else
					uae=this.analysis.analyzeUsers(aqc.getAgent(),aqc.getStartTime(),aqc.getEndTime(),aqc.getLargerThan(),aqc.getSmallerThan(),aqc.getRequestStart(),aqc.getRequestEnd(),aqc.getSuccess(),aqc.getFailedReceive(),aqc.getFaileType());
				return JSON.toJSONString(uae);
			}
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"",e);
			ret=LogEntry.escapeJson(e.getMessage());
		}
		
		// Only cmd 0 and 8 return data. Any other cmd, or an exception, gives {"result":"..."}
		// holding the message, or the text null.
		return "{\"result\":\""+ret+"\"}";
	}
	
	/**
	 * analysis is only created lazily by analysis(String,int,AnalysisQueryConfig); this method and
	 * both queryPage overloads rely on it already existing.
	 */
	public String query(String condition,long id,int page)
	{
		String ret=null;
		try
		{
			OneUserAnalysis qr=this.analysis.getOneUser(condition,id,page);
			ret=JSON.toJSONString(qr);
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"",e);
			ret=LogEntry.escapeJson(e.getMessage());
			return "{\"result\":\""+ret+"\"}";
		}
		
		return ret;
	}
	
	public String queryPage(long startId,String condition,int agent,int offset,boolean desc)
	{
		return this.analysis.getUserRecord(startId,condition,agent,offset,desc);
	}
	
	public String queryPage(long startId,String condition,int offset,int maxRows)
	{
		return this.analysis.getLogText(startId,condition,offset,maxRows);
	}
	
	/**
	 * An agent start raises both counters. They are lowered separately through onWorkerEnd and
	 * onRunnerEnd.
	 */
	public synchronized void onStart()
	{
		this.workerCount++;
		this.runnerCount++;
	}
	
	public synchronized void onWorkerStart()
	{
		this.workerCount++;
	}
	
	public synchronized void onWorkerEnd()
	{
		this.workerCount--;
	}

	public synchronized int getWorkerCount()
	{
		return this.workerCount;
	}
	
	public synchronized void onRunnerEnd()
	{
		this.runnerCount--;
	}
	
	public synchronized int getRunnerCount()
	{
		return this.runnerCount;
	}
	
	public void writeAgentLine(FileOutputStream fos,AgentInfo ai,int index,String taskName)
	{
		try
		{
			// One CRLF-terminated line per agent, flushed each time so the file stays complete if
			// a later step fails.
			fos.write(ai.toRecord(0,index,taskName).getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"public void meth41():",e);
		}
	}

	/**
	 * Task nodes with exactly one child share that child's state object. taskCount counts task
	 * nodes plus one for the root when there is more than one task, so two tasks give 3.
	 */
	public void updateTree()
	{
		TreeNodeItem tn=(TreeNodeItem)this._$12.getNextNode();
		while (tn!=null)
		{
			if(tn._$10==null)
			{
				this.taskCount++;
				if (tn.getChildCount()==1)
					tn._$8=((TreeNodeItem)tn.getChildAt(0))._$8;
				
				tn._$8._$2(false);
			}
			tn=(TreeNodeItem)tn.getNextSibling();
		}
		
		if (this._$12.getChildCount()==1)
			this._$12._$8=((TreeNodeItem)this._$12.getChildAt(0))._$8;
		else
		{
			this._$12._$8._$2(false);
			this.taskCount++;
		}
	}
	
	public String _$1(boolean requests,boolean responses,boolean logs)
	{
		// The first capacity guess is 2000 chars per counted task. After that, the largest length
		// seen so far is used.
		StringBuilder buffer=new StringBuilder(this.sizeHint==0?this.taskCount*2000:this.sizeHint);
		buffer.append("{\"start\":");
		buffer.append(this._$21);
		buffer.append(",\"seconds\":");
		buffer.append(this._$20);
		buffer.append(",\"errors\":");
		buffer.append(this._$10._$2._$10);
		buffer.append(",\"requests\":");
		buffer.append(this._$12._$8._$10._$2._$12);
		buffer.append(",\"response\":");
		buffer.append(this._$12._$8._$10._$1._$12);
		buffer.append(",\"download\":");
		buffer.append(this._$12._$8._$9._$12);
		buffer.append(",\"upload\":");
		buffer.append(this._$12._$8._$8._$12);
		
		buffer.append(",\"tasks\":[");
		// In ordered mode, a snapshot waits for outputLock.done, polling every 10 ms while
		// running. appendTasks then clears done, so each ready state is emitted once.
		if (!this.orderedOutput||this.outputLock.flag)
		{
			synchronized (this.outputLock)
			{
				this.appendTasks(buffer,requests,responses);					
			}
		}
		else if (this._$20>0)	
		{
			while (true&&!this.outputLock.flag)
			{
				try
				{
					if (this._$28)
						Thread.sleep(10);
					else
						break;
				}
				catch (Exception e)
				{					
				}
			}
				
			synchronized (this.outputLock)
			{
				this.appendTasks(buffer,requests,responses);					
			}
		}
		else
		{		
			this._$12.appendJson(buffer,requests,responses,true);
			if (this.taskCount>1)
			{
				TreeNodeItem tn=(TreeNodeItem)this._$12.getNextNode();
				while (tn!=null)
				{
					if(tn._$10==null)
						tn.appendJson(buffer,requests,responses,true);
					tn=(TreeNodeItem)tn.getNextSibling();
				}
			}
		}
		buffer.append("]");
		
		if (logs)
		{
			buffer.append(",\"logs\":[");
			this._$10._$2._$1(buffer,responses,!this.orderedOutput);
			buffer.append("]");
		}
		
		buffer.append("}");
		if (buffer.length()>this.sizeHint)
			this.sizeHint=buffer.length();
		
		return buffer.toString();
	}
	
	public void appendTasks(StringBuilder buffer,boolean requests,boolean responses)
	{
		this._$12.appendJson(buffer,requests,responses,false);
		if (this.taskCount>1)
		{
			TreeNodeItem tn=(TreeNodeItem)this._$12.getNextNode();
			while (tn!=null)
			{
				if(tn._$10==null)
					tn.appendJson(buffer,requests,responses,false);
				tn=(TreeNodeItem)tn.getNextSibling();
			}
		}
		this.outputLock.flag=false;
	}
	
	public void saveTaskFile()
	{
		try (FileOutputStream fos=new FileOutputStream(this._$25+"/"+this._$31.getA()+".cpet"))
		{
			fos.write(JSON.toJSONString(this._$31).getBytes("utf-8"));
		}
		catch (Exception e)
		{
			QueryLog._$1(this.tag(),"public void meth42():",e);
		}
	}
	
	public String tag()
	{
		return "PET52";
	}
}

/*
 * Runs one load test for a user. start makes a timestamped result folder and builds a tree under
 * root: one node per task, or per task and agent address, with one child node per matched agent.
 * Each agent's record goes to the agentSocket file, then the writer thread, one AgentWorker per
 * agent node and the TaskScheduler monitor are started. While the run goes on, toJson serializes
 * totals and per-task state, using outputLock to pace ordered output. finish writes summary.txt,
 * the task file, result.rpet and the report, after which the analysis and query methods read
 * results through an AnalysisService created on first use.
 */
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
	/**
	 * When true, toJson waits for outputLock.done before appending task state, and the log drain
	 * is told not to skip ordering.
	 */
	public boolean orderedOutput=true;
	/**
	 * Set to the current time in milliseconds at the end of finish.
	 */
	public long lastUsed=0;
	public String clientId=null;
	public String userName=null;
	public String orderId=null;
	public TestcaseTasks tasks;
	/**
	 * toJson and appendTasks synchronize on this object; appendTasks sets done back to false after
	 * each append, so an ordered toJson waits until done is true again.
	 */
	public PetOption outputLock=new PetOption();
	public Vector<AgentInfo> agents=new Vector<AgentInfo>();
	/**
	 * start sets running true, stopped false and cooledDown false; finish sets stopped true;
	 * scheduleReport uses cooledDown as a one-shot gate.
	 */
	public boolean running=false;
	public boolean stopped=true;
	public boolean cooledDown=true;
	
	public String resultDir=null;
	public String resultFile=null;
	public String summary=null;
	public long startNanos=Long.MAX_VALUE;
	public long startTime=0;
	public int elapsedSeconds=0;
	public int taskCount=0;
	/**
	 * Initial capacity of toJson's buffer; it grows to the longest output so far, and while it is
	 * 0 taskCount*2000 is used (3 tasks give 6000).
	 */
	public int sizeHint=0;
	
	/**
	 * Maps each agent name to the name of the task it was assigned to; a later task using the same
	 * agent overwrites the entry.
	 */
	public ConcurrentHashMap<String,String> agentTaskNames=new ConcurrentHashMap<String,String>();
	/**
	 * Each new agent name gets the map's size at insertion, so the first agents get 0, 1, 2; the
	 * same index is written into the agent's agentSocket record.
	 */
	public ConcurrentHashMap<String,Integer> agentIndexes=new ConcurrentHashMap<String,Integer>();
	/**
	 * Both count maps are handed to every AgentWorker, so all agents add into the same maps.
	 */
	public ConcurrentHashMap<String,Long> serverCounts=new ConcurrentHashMap<String,Long>();
	public ConcurrentHashMap<String,Long> codeCounts=new ConcurrentHashMap<String,Long>();
	public ConcurrentHashMap<Integer,Integer> agentCounts=new ConcurrentHashMap<Integer,Integer>();
	/**
	 * Top of the result tree: its children are task nodes or per-address group nodes, and their
	 * children are agent nodes.
	 */
	public TreeNodeItem root=new TreeNodeItem(TreeNodeItem.totalTaskName);
	public MessageRouter listener=null;
	public WriterThread writerThread;
	public RequestState requestState=new RequestState();
	public RunState runState=new RunState();
	public TaskScheduler monitor;
	public ReportWriter reportWriter;
	public AnalysisService analysis;
	public LogQueryState logQuery;
	/**
	 * workerCount and runnerCount are read and changed only through the synchronized methods
	 * below.
	 */
	int workerCount=0;
	public boolean agentsStarted=false;
	int runnerCount=0;
	
	/**
	 * prefix becomes orderId, the first part of the result folder name.
	 */
	public TestController(String userName,String prefix)
	{
		this.orderId=prefix;
		this.userName=userName;
		this.listener=new MessageRouter(this);
	}
	
	public boolean start(LoadResult rs,TestcaseTasks tasks)
	{
		// A failed folder creation returns before any flag is changed.
		if (!this.createResultDir())
			return false;
		
		this.tasks=tasks;
		this.running=true;
		this.stopped=false;
		
		this.cooledDown=false;
		FileOutputStream fos=null;
		
		try
		{
			// The record file is named agentSocket when saveMode is above 0 and agentSocketReal
			// otherwise; finish and checkResultReady look for the plain name.
			fos=new FileOutputStream(resultDir+"/agentSocket"+(tasks.getSaveMode()>0?"":"Real"));
	
			int len=tasks.getTestcaseTasks().size();
			// Only the first task is added with first=true, so its script settings seed the root's
			// merged settings.
			for (int i=0;i<len;i++)
				this.addTask(tasks.getTestcaseTasks().get(i),fos,i==0);
		
			// Calling this on root with first=false compares root's settings with themselves, so
			// they stay as merged by addTask; root itself is refreshed.
			if (this.root.getChildCount()>1)
				this.mergeTaskNode(this.root,false);
			
			// Must follow all addTask calls, since it counts tasks and decides which nodes share
			// state objects.
			this.updateTree();
			
			//只有一个任务时，创建实际结果统计节点
			if (this.root.getChildCount()>1)
				this.requestState.stats=this.root.state;
			else
				this.requestState.stats=((TreeNodeItem)this.root.getChildAt(0)).state;
		
			// runner and writerThread are both passed to startAgents, so every AgentWorker gets
			// the same pair.
			PetWriterThread runner=new PetWriterThread(this);
			this.writerThread=new WriterThread(this,this.runState);
			this.writerThread.start();
		
			//Agent线程--发送线程，可并行
			boolean nt=this.startAgents(runner,this.writerThread);
			// When no agent was started, running is cleared and the PetWriterThread is never started,
			// but the monitor still starts.
			if (!nt)
				this.running=false;
			else if (runner!=null)
				runner.start();
		
			//管理(监控)线程
			monitor=new TaskScheduler(runner,this.writerThread,this);
			// The monitor receives runner even in the case where runner was never started.
			monitor.start();
		}
		catch (Exception e)
		{
			// Any exception here, including a non-numeric user count parsed in startAgents, ends
			// the run as stopped; fos is still closed by finally.
			QueryLog.logError(this.tag(),"public void meth37()",e);
			this.running=false;
			this.stopped=true;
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
	
	/**
	 * Replaces resultDir with a new timestamped folder, ignores whether that worked and returns
	 * false in every case.
	 */
	public boolean initResults()
	{
		this.createResultDir();
		return false;
	}
	
	/**
	 * canStop, canPause and canResume all return false in every case.
	 */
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
	
	public void log(String msg)
	{
		log(msg,0);
	}
	
	/**
	 * Records are dropped until start has created writerThread.
	 */
	public void log(String msg,int level)
	{
		if (this.writerThread!=null)
			this.writerThread.writer.addRecord(level,msg);
	}
	
	/**
	 * Visits each top-level node (first via getNextNode, then siblings) and, for each one not
	 * skipped, the agent nodes that follow it in tree order. Each agent's timeSpan is the sum of
	 * the user counts of the earlier agents in the same task: agents with 3, 3 and 2 users get 0,
	 * 3 and 6. Returns true when at least one worker was started.
	 */
	public boolean startAgents(PetWriterThread runner,WriterThread exec)
	{
		boolean nt=false;
		TreeNodeItem tn=(TreeNodeItem)this.root.getNextNode();
		while (tn!=null)
		{
			if (!tn.skipped)
			{
				long timeStart=0;
				TreeNodeItem stn=(TreeNodeItem)tn.getNextNode();
				while (stn!=null&&stn.agent!=null)
				{
					if (!stn.skipped)
					{
						stn.config.timeSpan=timeStart;
						new AgentWorker(stn,this.serverCounts,
								this.codeCounts,runner,exec,this).start();
						// Raises both workerCount and runnerCount once per started worker.
						this.onStart();
						nt=true;
						// totalUsers is a string; a non-numeric value throws NumberFormatException
						// out to start.
						long dura=Long.valueOf(stn.config.totalUsers);
						timeStart+=dura;
					}
					stn=(TreeNodeItem)stn.getNextNode();
				}
			}
			tn=(TreeNodeItem)tn.getNextSibling();
		}
		
		return nt;
	}
	
	/**
	 * Builds <root>/<orderId>_yyyy_MM_dd_HH_mm_ss. mkdir creates only the last level, so
	 * resultRootDir must make the parents first; two starts within the same second get the same
	 * folder, and exists still returns true.
	 */
	public boolean createResultDir()
	{
		try
		{
			Date now=new Date();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String rd=this.resultRootDir();
			this.resultDir=rd+"/"+this.orderId+"_"+sdf.format(now);
			File f=new File(this.resultDir);
			f.mkdir();
			return f.exists();
		}
		catch (Exception e)
		{
			QueryLog.logError(this.tag(),"public void meth38()",e);
			return false;
		}
	}
	
	/**
	 * Creates workspace/<userName> and its ResultData folder when missing; mkdir results are not
	 * checked here, so a failure shows up only in createResultDir's exists check.
	 */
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
	
	/**
	 * Builds one task node: loads its script and parameter file, fills its config, adds one child
	 * per matched agent, assigns its id and merges its script settings into root's, then attaches
	 * it to root directly or as group nodes.
	 */
	public void addTask(TestcaseTask task,FileOutputStream fos,boolean first)
	{
		TreeNodeItem tn=new TreeNodeItem(task.getName());
		tn.script=new PetResultFile();
		tn.script.name=task.getName();
		String sc=task.getScripterID();
		// Script IDs ending in "spet" are used as given when they lie in the user's folder; any
		// other ID is resolved to a ".spet" file in the user's scripter folder and must stay inside
		// that folder.
		if (sc!=null&&!sc.endsWith("spet"))
		{
			String scriptDir=Utils.webInfoPath+"workspace/"+this.userName+"/scripter/";
			// For example an ID "login" becomes <scripter folder>/login.spet; a path that leaves
			// the folder yields null, which is then passed to load.
			sc=this.withinFolder(scriptDir,scriptDir+sc+".spet");
		}
		else if (sc!=null)
			sc=this.withinFolder(Utils.webInfoPath+"workspace/"+this.userName+"/",sc);
		tn.script.load(sc);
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
		tn.script.paramPath=pf;
		tn.config=new TestConfig();
		this.fillTaskConfig(tn.config,task.getModel(),task.getStartConfig(),
				task.getStopConfig(),task.getIteratorTimes(),task.getRendezvous());
		
		// Agents are added before mergeTaskNode so that the merge refreshes the new agent children
		// too.
		HashMap<String,ArrayList<TreeNodeItem>> groups=this.addAgents(task,tn,fos);
		NodeAdder na=new NodeAdder(this.root);
		na.assignId(tn);
		this.mergeTaskNode(tn,first);
		
		// With agents at more than one address, the task node itself is not attached to root;
		// copies named per address are attached instead.
		if (groups.size()>1)
			this.addGroupNodes(tn,groups);
		else
			this.root.add(tn);
		
		groups.clear();
	}
	
	/**
	 * Compares canonical paths; adding the separator keeps a sibling such as scripter2 from
	 * matching base scripter, and the base folder itself is rejected. Returns the path as given,
	 * not its canonical form, or null on mismatch or error.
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
			QueryLog.logError(this.tag(),"private String withinFolder():",e);
		}
		return null;
	}
	
	/**
	 * Folds this node's script settings into the root's. The first call copies them. Later calls
	 * reset minType to 0 when they differ, pin minVersion at 0 once any node has 0, and make
	 * hasSsl and hasTransactions true if any node has them.
	 */
	public boolean mergeTaskNode(TreeNodeItem tn,boolean first)
	{
		boolean hasScript=false;
		// The return value reports whether the script needs reloading; the callers here do not use
		// it.
		if (tn.script.needsReload())
			hasScript=true;
		
		if (first)
		{
			this.root.script.minType=tn.script.minType;
			this.root.script.minVersion=tn.script.minVersion;
			this.root.script.hasSsl=tn.script.hasSsl;
			this.root.script.hasTransactions=tn.script.hasTransactions;
		}
		else
		{
			if (tn.script.minType!=this.root.script.minType)
				this.root.script.minType=0;
			
			if (this.root.script.minVersion!=0)
			{
				if (tn.script.minVersion==0)
					this.root.script.minVersion=0;
			}
			
			if (!this.root.script.hasSsl)
				this.root.script.hasSsl=tn.script.hasSsl;
			
			if (!this.root.script.hasTransactions)
				this.root.script.hasTransactions=tn.script.hasTransactions;
		}
		
		tn.refresh();
		// Refreshes the agent nodes that follow tn in tree order, stopping at the first node
		// without an agent.
		TreeNodeItem stn=(TreeNodeItem)tn.getNextNode();
		while (stn!=null&&stn.agent!=null)
		{
			stn.refresh();
			stn=(TreeNodeItem)stn.getNextNode();
		}
		
		return hasScript;
	}
	
	/**
	 * Makes one node per address named "<task>@<address>", copies the task node's data into it,
	 * moves that address's agent nodes under it and merges it. HashMap order is not defined, so
	 * the order of these nodes under root is arbitrary.
	 */
	public void addGroupNodes(TreeNodeItem tn,HashMap<String,ArrayList<TreeNodeItem>> groups)
	{
		ArrayList<TreeNodeItem> tns=new ArrayList<TreeNodeItem>();
		for(Map.Entry<String,ArrayList<TreeNodeItem>> entry:groups.entrySet()) 
		{
			TreeNodeItem sub=new TreeNodeItem((String)tn.getUserObject()+"@"+entry.getKey());
			tn.copyTo(sub);
			this.root.add(sub);
			int len=entry.getValue().size();
			for (int i=0;i<len;i++)
				sub.add(entry.getValue().get(i));
			
			this.mergeTaskNode(sub,false);
			tns.add(sub);
		}
	}
	
	/**
	 * len counts every configured agent, including ones findAgent does not match, so the user
	 * split is based on the configured count. With 10 users and 3 agents, 10/3 is 3 and 10%3 is 1,
	 * so agent 0 gets 4 and agents 1 and 2 get 3; if agent 0 is not matched, its 4 users are not
	 * run. A matched agent's id is the task node's child count before it is added.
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
				stn.script=tn.script;
				// Each agent runs its share of the task's users; the first ones take the remainder.
				stn.config=tn.config.copy(false);
				stn.config.totalUsers=String.valueOf(Long.valueOf(tn.config.totalUsers)/len+(i<Long.valueOf(tn.config.totalUsers)%len?1:0));
				stn.id=tn.getChildCount();
				tn.add(stn);
				this.agentTaskNames.put(ai.agentName,task.getName());
				int index=this.agentIndexes.size();
				this.agentIndexes.put(ai.agentName,index);
				this.writeAgentLine(fos,ai,index,task.getName());
				// Agent nodes are grouped by address, and addTask splits the task into group nodes
				// when there is more than one group.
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
	
	/**
	 * Linear search returning the first agent whose host and port match; the port is compared as
	 * its decimal string.
	 */
	public AgentInfo findAgent(String ip,int port)
	{
		int len=this.agents.size();
		AgentInfo ai=null;
		for (int i=0;i<len;i++)
		{
			ai=this.agents.get(i);
			if (ai.host.equals(ip)&&ai.port.equals(String.valueOf(port)))
				return ai;
		}
		
		return null;
	}
	
	/**
	 * Copies every model, start, stop, iteration and rendezvous value into tc; any null argument
	 * throws NullPointerException.
	 */
	public void fillTaskConfig(TestConfig tc,Model model,StartConfig stc,StopConfig stpc,IteratorTimes it,Rendezvous rd)
	{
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
	
	/**
	 * Runs at most once per open gate: it closes cooledDown and, when delaySeconds is positive,
	 * reopens it after delaySeconds*1000 milliseconds (30 gives 30000). It reopens only if
	 * resultDir is unchanged, so a run started in between keeps its own state. With 0 or less the
	 * gate stays closed until the next start.
	 */
	public void scheduleReport(final int delaySeconds)
	{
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
						String resultPath=resultDir;
						Thread.sleep(delaySeconds*1000);
						if (resultDir.equals(resultPath))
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
				// Priority 3 is below the normal thread priority of 5. Holding
				// requestState.resultFileLock keeps this write from overlapping the one in finish.
				this.setPriority(3);
				// Nothing is written when no result folder has been set.
				if (resultDir!=null)
				{
					synchronized (requestState.resultFileLock)
					{
						ResultFileWriter rfw=new ResultFileWriter(resultDir+"/result.rpet",TestController.this);
						rfw.write();
					}
				}
			}
		}.start();
	}
	
	/**
	 * The type code is stored only on the first occurrence of a key; later occurrences just raise
	 * the count.
	 */
	public void recordIssue(int type,String key)
	{
		try
		{
			TypeLabel ce=this.requestState.issues.get(key);
			if (ce==null)
			{
				ce=new TypeLabel();
				ce.setType(type);
				ce.name=key;
				this.requestState.issues.put(key,ce);
			}
			
			// Counts every call for the key, including the first.
			ce.count++;
		}
		catch (Exception e)
		{
			QueryLog.logError(this.tag(),"public void meth39():",e);
		}
	}
	
	public void finish()
	{
		try
		{
			// Waits up to about 10 seconds for the error count to settle. It polls every 500 ms
			// and stops at the first poll with no change: a count of 5 that reads 7 and then 7
			// again ends after about one second.
			int preErrors=this.writerThread.writer.errorCount;
			long t1=System.currentTimeMillis()+10*1000;
			while (System.currentTimeMillis()<t1)
			{
				Thread.sleep(500);
				if (this.writerThread.writer.errorCount==preErrors)
					break;
				else
					preErrors=this.writerThread.writer.errorCount;
			}
		}
		catch (Exception e)
		{			
		}

		UserLog ul=new UserLog();
		ul.setUser(this.userName);
		ul.setAction(4);
		// Action 4 is logged with the root state's summary state as error type, or 0 when root has
		// no state.
		ul.setErrorType(this.root.state==null?0:this.root.state.summary.state);
		Utils.saveLogToFile(ul);
		
		System.nanoTime();
		String myPath="";
		if (this.resultDir!=null)
		{
			// Takes the parent of resultDir, the ResultData folder, relying on the "/" that
			// createResultDir put there.
			int index=this.resultDir.lastIndexOf("/");
			myPath=this.resultDir.substring(0,index);
		}
		
		try
		{
			ReportGenerator sb=new ReportGenerator(myPath,this);
			this.summary=sb.buildReport(false);
			ByteUtil.writeFile(this.resultDir+"/summary.txt",this.summary.getBytes("utf-8"));
		}
		catch (Exception e)
		{
			QueryLog.logError(this.tag(),"public void meth40():report:",e);
		}
		
		try
		{
			if (this.resultDir!=null)
			{
				// The task file is written first, then the writer's streams are closed before
				// result.rpet is written under the same lock saveResultInBackground uses.
				this.saveTaskFile();
				this.resultFile=this.resultDir+"/result.rpet";
				this.writerThread.writer.closeStreams();
				
				synchronized (this.requestState.resultFileLock)
				{
					ResultFileWriter rfw=new ResultFileWriter(this.resultFile,this);
					rfw.write();
				}
				
				// Reports are produced only when webDetail is above 0. saveMode 1 reads the
				// details and waits for the merge when no download progress is pending, else it
				// asks for a merge; saveMode 2 always asks for one.
				if (this.tasks.getWebDetail()>0)
				{
					boolean needMerge=false;
					if (this.tasks.getSaveMode()==1)
					{
						//带详细信息
						DetailReader dr=new DetailReader(this.resultFile,true,this.runState,this);
						dr.read();
						if (dr.downloader.progress.size()==0)
						{
							ProgressMonitor dw=new ProgressMonitor(this.resultFile,this.runState,this);
							dw.waitForMerge();
						}
						else
							needMerge=true;
					}
					else if (this.tasks.getSaveMode()==2)
						needMerge=true;	
				
					try
					{
						// A merge is dropped when no agentSocket file lies beside the result file.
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
			QueryLog.logError(this.tag(),"",e);
		}
		
		// The run reads as stopped even when a step above failed and was logged.
		this.stopped=true;
		this.lastUsed=System.currentTimeMillis();
	}
	
	/**
	 * One-shot: once reportWriter exists, later calls from finish or analysis return at once.
	 * resultFile is set only by finish, so an earlier call makes new File throw
	 * NullPointerException.
	 */
	public synchronized void writeReport(boolean needMerge,boolean ordered)
	{
		if (this.reportWriter!=null)
			return;
		
		this.runState.errorCount=this.writerThread.writer.errorCount;
		File f=new File(this.resultFile);
		this.reportWriter=new ReportWriter(this.resultFile,f.getParent(),this.runState,this);
		this.reportWriter.prepare();
		this.reportWriter.write(needMerge,ordered);
		this.reportWriter.write(this.requestState.referenceTable,this.requestState.referenceTime);
	}
	
	/**
	 * Returns true when the report already exists and false when there is no agentSocket file.
	 * Otherwise: no download file gives true, an empty one gives false, and a non-empty one gives
	 * true only when DetailReader found pending progress. A mergeResult file longer than 4 bytes
	 * causes a wait but does not change the result.
	 */
	public boolean checkResultReady()
	{
		boolean needMerge=false;
		if (this.reportWriter!=null)
			return true;
		
		//没有agentSocket文件时结果未就绪
		if (!(new File(this.resultDir+"/agentSocket")).exists())
			return false;
		
		File download=new File(this.resultDir+"/download");
		if (download.exists()&&download.length()>0)
		{
			//带详细信息
			DetailReader dr=new DetailReader(this.resultFile,false,this.runState,this);
			dr.read();
			if (dr.downloader.progress.size()==0)
			{
				ProgressMonitor dw=new ProgressMonitor(this.resultFile,this.runState,this);
				dw.waitForMerge();
			}
			else
				needMerge=true;
		}
		else
		{
			File mergeResult=new File(this.resultDir+"/mergeResult");
			if (mergeResult.exists()&&mergeResult.length()>4)
			{
				ProgressMonitor dw=new ProgressMonitor(this.resultFile,this.runState,this);
				dw.waitForMerge();
			}
		}
		
		return (!download.exists())?true:(download.exists()&&download.length()==0)?false:needMerge;
	}
	
	/**
	 * Creates the AnalysisService on first use. cmd 0 makes sure the report exists and returns the
	 * summary; cmd 8 returns the user analysis, with all-default filters (-1 for success and fail
	 * type) when aqc is null. Any other cmd returns {"result":"null"}, and errors return their
	 * escaped message.
	 */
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
			QueryLog.logError(this.tag(),"",e);
			ret=LogEntry.escapeJson(e.getMessage());
		}
		
		return "{\"result\":\""+ret+"\"}";
	}
	
	public String query(String condition,long id,int page)
	{
		String ret=null;
		try
		{
			// analysis is created only by the analysis method, so before that call this throws and
			// the error JSON is returned.
			OneUserAnalysis qr=this.analysis.getOneUser(condition,id,page);
			ret=JSON.toJSONString(qr);
		}
		catch (Exception e)
		{
			QueryLog.logError(this.tag(),"",e);
			ret=LogEntry.escapeJson(e.getMessage());
			return "{\"result\":\""+ret+"\"}";
		}
		
		return ret;
	}
	
	/**
	 * Neither queryPage overload creates analysis or catches errors, so analysis must have been
	 * called first.
	 */
	public String queryPage(long startId,String condition,int agent,int offset,boolean desc)
	{
		return this.analysis.getUserRecord(startId,condition,agent,offset,desc);
	}
	
	public String queryPage(long startId,String condition,int offset,int maxRows)
	{
		return this.analysis.getLogText(startId,condition,offset,maxRows);
	}
	
	/**
	 * Counts one worker and one runner; onWorkerEnd and onRunnerEnd lower them.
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
	
	/**
	 * Writes one CRLF-terminated record per agent, in the platform's default charset, flushed line
	 * by line. A write error is logged and not rethrown, so start continues.
	 */
	public void writeAgentLine(FileOutputStream fos,AgentInfo ai,int index,String taskName)
	{
		try
		{
			fos.write(ai.toRecord(0,index,taskName).getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
		}
		catch (Exception e)
		{
			QueryLog.logError(this.tag(),"public void meth41():",e);
		}
	}

	/**
	 * Treats each root child without an agent as a task and counts it. A task with one child
	 * shares that child's state object, so both report the same numbers. Root shares its only
	 * child's state, or keeps its own and counts as one more: two tasks give taskCount 3, one task
	 * gives 1.
	 */
	public void updateTree()
	{
		TreeNodeItem tn=(TreeNodeItem)this.root.getNextNode();
		while (tn!=null)
		{
			if(tn.agent==null)
			{
				this.taskCount++;
				if (tn.getChildCount()==1)
					tn.state=((TreeNodeItem)tn.getChildAt(0)).state;
				
				tn.state.init(false);
			}
			tn=(TreeNodeItem)tn.getNextSibling();
		}
		
		if (this.root.getChildCount()==1)
			this.root.state=((TreeNodeItem)this.root.getChildAt(0)).state;
		else
		{
			this.root.state.init(false);
			this.taskCount++;
		}
	}
	
	/**
	 * Writes the run totals, then task state in one of three ways. Unordered output, or done
	 * already set, appends under outputLock. Ordered output after the first second polls every 10
	 * ms while running until done is set. At second 0 it appends without the lock and leaves done
	 * unchanged. writerThread must exist, so this needs start to have run.
	 */
	public String toJson(boolean requests,boolean responses,boolean logs)
	{
		StringBuilder buffer=new StringBuilder(this.sizeHint==0?this.taskCount*2000:this.sizeHint);
		buffer.append("{\"start\":");
		buffer.append(this.startTime);
		buffer.append(",\"seconds\":");
		buffer.append(this.elapsedSeconds);
		buffer.append(",\"errors\":");
		buffer.append(this.writerThread.writer.errorCount);
		buffer.append(",\"requests\":");
		buffer.append(this.root.state.http.requests.total);
		buffer.append(",\"response\":");
		buffer.append(this.root.state.http.responses.total);
		buffer.append(",\"download\":");
		buffer.append(this.root.state.throughput.total);
		buffer.append(",\"upload\":");
		buffer.append(this.root.state.sendThroughput.total);
		
		buffer.append(",\"tasks\":[");
		if (!this.orderedOutput||this.outputLock.done)
		{
			synchronized (this.outputLock)
			{
				this.appendTasks(buffer,requests,responses);					
			}
		}
		else if (this.elapsedSeconds>0)	
		{
			while (true&&!this.outputLock.done)
			{
				try
				{
					if (this.running)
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
			this.root.appendJson(buffer,requests,responses,true);
			if (this.taskCount>1)
			{
				TreeNodeItem tn=(TreeNodeItem)this.root.getNextNode();
				while (tn!=null)
				{
					if(tn.agent==null)
						tn.appendJson(buffer,requests,responses,true);
					tn=(TreeNodeItem)tn.getNextSibling();
				}
			}
		}
		buffer.append("]");
		
		if (logs)
		{
			buffer.append(",\"logs\":[");
			// Logs are drained from the writer, so each record is returned once.
			this.writerThread.writer.drain(buffer,responses,!this.orderedOutput);
			buffer.append("]");
		}
		
		buffer.append("}");
		if (buffer.length()>this.sizeHint)
			this.sizeHint=buffer.length();
		
		return buffer.toString();
	}
	
	/**
	 * With one task, root shares that task's state, so only root is written; otherwise root is
	 * followed by every task node.
	 */
	public void appendTasks(StringBuilder buffer,boolean requests,boolean responses)
	{
		this.root.appendJson(buffer,requests,responses,false);
		if (this.taskCount>1)
		{
			TreeNodeItem tn=(TreeNodeItem)this.root.getNextNode();
			while (tn!=null)
			{
				if(tn.agent==null)
					tn.appendJson(buffer,requests,responses,false);
				tn=(TreeNodeItem)tn.getNextSibling();
			}
		}
		this.outputLock.done=false;
	}
	
	public void saveTaskFile()
	{
		// The file is named after the tasks' getA value with ".cpet" and holds the tasks as UTF-8
		// JSON; try-with-resources closes it.
		try (FileOutputStream fos=new FileOutputStream(this.resultDir+"/"+this.tasks.getA()+".cpet"))
		{
			fos.write(JSON.toJSONString(this.tasks).getBytes("utf-8"));
		}
		catch (Exception e)
		{
			QueryLog.logError(this.tag(),"public void meth42():",e);
		}
	}
	
	/**
	 * Constant tag passed with every error this class logs.
	 */
	public String tag()
	{
		return "PET52";
	}
}

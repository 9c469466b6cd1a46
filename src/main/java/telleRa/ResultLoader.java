/*
 * Loads a saved test result into the TestController: it reads summary.txt from the result file's
 * folder, passes the three sections of the result file through ResultSectionCoder.code into one
 * text, and parses that text into context fields and a tree of TreeNodeItem nodes under
 * context.root. Lines before the first "node=" line are result info, parsed only when not cached.
 * Each "node=" line creates or selects a node, and the lines after it fill that node's statistics
 * until a "monitors:" line. parseNode keeps lastNode so that address-only lines can attach under
 * the last full node. When not cached, run finishes by building a ReportWriter.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.StringTokenizer;

public class ResultLoader implements Runnable {

	public String path = null;
	/**
	 * Set only by parseNode, and only for full node lines, because address-only nodes hang under
	 * it.
	 */
	TreeNodeItem lastNode = null;//前一个节点
	/**
	 * When true, summary.txt, the result info lines and the report step are all skipped.
	 */
	boolean cached = false;
	TestController context;
	/**
	 * Stays null unless loadResults fails, so a caller can check it after run returns.
	 */
	public String errorMessage = null;
	public ResultLoader(TestController context,String path,boolean cached) {
		this.context=context;
		this.path = path;
		this.cached=cached;
	}
	
	public void run(){
		if(!cached){
			// If summary.txt is missing or unreadable, the error is only logged and loading goes
			// on.
			try {
				File f = new File(path);
				File f_summary = new File(f.getParentFile() + File.separator + "summary.txt");//获得汇总文件
				FileInputStream fis = new FileInputStream(f_summary);//输入流
				byte[] b = new byte[fis.available()];//得到新的字节buffer
				fis.read(b);//读入到缓冲区
				context.summary = new String(b, "utf-8");//按utf-8解码
				fis.close();
			} catch (Exception e) {
				QueryLog.logError(getTag(), "", e);
			}
		}
		if (!loadResults()) {
			errorMessage = Messages.format("errorFile",path);
			return;
		}
		loadExpand();
		// With a single task, the root takes that child's chart data and script, so the root view
		// shows the same figures.
		if (context.root.getChildCount() == 1) {
			context.root.state = ((TreeNodeItem) context.root.getChildAt(0)).state;
			context.root.script = ((TreeNodeItem) context.root.getChildAt(0)).script;
		}
		if (!cached) {
			// The error count is copied before the report is prepared, so ReportWriter gets the
			// value that parseResultInfo stored in the writer.
			context.runState.errorCount=context.writerThread.writer.errorCount;
			new ReportWriter(path,context.resultDir,context.runState,context).prepare();
		}
	}
	
	/**
	 * Fields are comma-separated in a fixed order, and the fifth is skipped. The range field is a
	 * first value followed by key;value pairs. For example, "5;1;10;2;20" sets referenceTime to 5
	 * and puts 1→10 and 2→20. An odd number of pair tokens throws, and loadResults logs and skips
	 * that line.
	 */
	public void parseResultInfo(String line) {
		StringTokenizer st = new StringTokenizer(line, ",");
		context.startTime = Long.valueOf(st.nextToken());//测试周期
		context.elapsedSeconds = Integer.valueOf(st.nextToken());//Period
		context.writerThread.writer.logCount = Integer.valueOf(st.nextToken());//hitcounters
		context.writerThread.writer.errorCount = Integer.valueOf(st.nextToken());//totalTps
		st.nextToken();//忽略
		context.requestState.maxTcpTime = Integer.valueOf(st.nextToken());//totalLog
		context.requestState.slowTcpCount = Integer.valueOf(st.nextToken());//totalChange
		String rangeStr = st.nextToken();
		StringTokenizer st2 = new StringTokenizer(rangeStr, ";");
		if (st2.countTokens() == 1){
			context.requestState.referenceTime = Integer.valueOf(st2.nextToken());
		}
		else {
			context.requestState.referenceTime = Integer.valueOf(st2.nextToken());
			// 其余为成对的键值
			while (st2.hasMoreTokens()) {
				context.runState.rangePairs.put(Integer.valueOf(st2.nextToken()),Integer.valueOf(st2.nextToken()));
			}
		}
		if (st.hasMoreElements()) {
			String word = st.nextToken();
			// 数字开头：后面跟着指定个数的条目，每条一个键加6个整数
			if(word.length()>1||Character.isDigit(word.charAt(0))){
				int size = Integer.valueOf(word);
				for (int i = 0; i < size; i++) {
					String key = st.nextToken();
					int[] values = new int[6];
					for (int j = 0; j < values.length; j++){
						values[j] = Integer.valueOf(st.nextToken());
					}
					context.requestState.referenceTable.put(key, values);
				}
				// If the entries end the line, word still holds the count text, so the "i" check
				// fails and the final loop finds nothing.
				if(st.hasMoreElements()){
					word = st.nextToken();
				}
			}
			// "i"之后为地址和数值对，遇到单字符标记结束
			if (word.equals("i")) {
				while (st.hasMoreElements()) {
					String addr = st.nextToken();
					// A one-character token ends the server list, and the tokens after it are read
					// as code and count pairs by the loop below.
					if (addr.length() == 1){
						break;
					}
					context.serverCounts.put(addr, Long.valueOf(st.nextToken()));
				}
			}
			while (st.hasMoreElements()){
				context.codeCounts.put(st.nextToken(), Long.valueOf(st.nextToken()));
			}
		}
	}
		
	/**
	 * Takes first plus exactly five more tokens: Long, int, int, float, int. "null" keeps the
	 * existing name.
	 */
	public void fillItem(LineStats item, String first, StringTokenizer st) {
		if (!first.equals("null")){
			item.name = first;
		}
		item.total = Long.valueOf(st.nextToken());
		item.max = Integer.valueOf(st.nextToken());
		item.min = Integer.valueOf(st.nextToken());
		item.average = Float.valueOf(st.nextToken());
		item.value = Integer.valueOf(st.nextToken());
	}

	/**
	 * An address equal to TreeNodeItem.totalTaskName reuses the root. An address-only line
	 * becomes a virtual child of the last full node, so a full node line must come before it.
	 */
	public TreeNodeItem parseNode(String str) {//str以node=开头
		StringTokenizer tkz = new StringTokenizer(str, ",");
		// substring(5) removes the "node=" prefix and keeps the address.
		String addr = tkz.nextToken().substring(5);
		TreeNodeItem node = null;
		if (addr.equals(TreeNodeItem.totalTaskName))
			node = context.root;
		else {
			// 只有地址时作为虚拟节点挂到前一个节点下
			if (!tkz.hasMoreElements()) {
				AgentInfo virtualNodeInfo = new AgentInfo(context);
				virtualNodeInfo.agentName = addr;
				node = new TreeNodeItem(virtualNodeInfo, true);
				lastNode.add(node);
			} else {
				node = new TreeNodeItem(addr, true);
				context.root.add(node);
				context.taskCount++;
				lastNode = node;
			}
		}
		// Every parsed node gets new chart data, which parseNodeDetail fills later.
		node.state = new NodeChartData(true, true);
		// A node with only an address shares its parent's script object.
		if (!tkz.hasMoreElements()) {
			node.script = ((TreeNodeItem) node.getParent()).script;
			return node;
		}
		node.script = new PetResultFile();
		// The name comes from the task list and not from the line, so all full nodes take their
		// name from context.tasks.getA().
		node.script.name = context.tasks.getA();
		node.script.minType = Integer.valueOf(tkz.nextToken());
		node.script.minVersion = Integer.valueOf(tkz.nextToken());
		node.script.hasSsl = Boolean.valueOf(tkz.nextToken());
		node.script.hasTransactions = Boolean.valueOf(tkz.nextToken());
		if (node.script.hasTransactions && tkz.hasMoreTokens()) {
			// The array is sized to all remaining tokens, so "node=x,1,2,false,true,a,b" gives two
			// transaction names, a and b.
			node.script.transactionNames = new String[tkz.countTokens()];
			int i = 0;
			while (tkz.hasMoreTokens()) {
				node.script.transactionNames[i] = tkz.nextToken();
				i++;
			}
		}
		return node;
	}
	
	/**
	 * Tokens are read in a fixed order, and each fillItem call uses six of them. An optional
	 * section starts with a single space when it is absent, or else with the first token of its
	 * first item. Too few tokens throws, and loadResults then fails.
	 */
	public void parseNodeDetail(String str,TreeNodeItem node){
		StringTokenizer st = new StringTokenizer(str, ",");
		node.state.elapsedSeconds = Integer.valueOf(st.nextToken());

		node.state.summary.total = Long.valueOf(st.nextToken());
		String first = st.nextToken();
		fillItem(node.state.summary.successStat, first, st);
		first = st.nextToken();
		fillItem(node.state.summary.startedStat, first, st);
		first = st.nextToken();
		fillItem(node.state.summary.failStat, first, st);
		first = st.nextToken();
		fillItem(node.state.summary.runningStat, first, st);
		first = st.nextToken();
		// 空格表示该部分不存在
		if (!first.equals(" ")) {
			fillItem(node.state.transaction.transaction, first, st);
			first = st.nextToken();
			fillItem(node.state.transaction.transactionDeviation, first, st);
			// Each histogram row uses two Long tokens, so this part reads histogram.length times
			// two tokens.
			for (int i = 0; i < node.state.transaction.histogram.length; i++){
				node.state.transaction.histogram[i][0] = Long.valueOf(st.nextToken());
				node.state.transaction.histogram[i][1] = Long.valueOf(st.nextToken());
			}
		}
		first = st.nextToken();
		fillItem(node.state.http.requests, first, st);
		first = st.nextToken();
		fillItem(node.state.http.responses, first, st);
		first = st.nextToken();
		fillItem(node.state.throughput, first, st);
		first = st.nextToken();
		if (!first.equals(" ")) {
			node.state.sendThroughput = new LineStats(true, 10);
			node.state.sendThroughput.name = Messages.bundle.getString("sendThroughput_s");
			fillItem(node.state.sendThroughput, first, st);
		}
		first = st.nextToken();
		if (!first.equals(" ")) {
			// The first token is the slot count: "3" makes slots with ids 21, 22 and 23, each
			// followed by its own six tokens.
			int size = Integer.valueOf(first);
			node.state.slots = new LineStats[size];
			for (int i = 0; i < size; i++) {
				node.state.slots[i] = new LineStats(true, 21 + i);
				String first1 = st.nextToken();
				fillItem(node.state.slots[i], first1, st);
			}
		}
		first = st.nextToken();
		if (!first.equals(" ")) {
			int size = Integer.valueOf(first);
			node.state.transactions = new StatSet[size];
			for (int i = 0; i < size; i++) {
				// Ids step by ten from 100, and each transaction reads four items, 24 tokens in
				// all.
				node.state.transactions[i] = new StatSet(true, 100 + i * 10);
				String str4 = st.nextToken();
				fillItem(node.state.transactions[i].time, str4, st);
				String str2 = st.nextToken();
				fillItem(node.state.transactions[i].timeDeviation, str2, st);
				String str3 = st.nextToken();
				fillItem(node.state.transactions[i].success, str3, st);
				String str1 = st.nextToken();
				fillItem(node.state.transactions[i].failure, str1, st);
			}
		}
		first = st.nextToken();
		if (!first.equals(" ")) {
			node.state.connection = new TcpStats(true);
			fillItem(node.state.connection.success, first, st);
			first = st.nextToken();
			fillItem(node.state.connection.failure, first, st);
			first = st.nextToken();
			fillItem(node.state.connection.createTime, first, st);
			first = st.nextToken();
			fillItem(node.state.connection.onlineCount, first, st);
		}
		first = st.nextToken();
		if (!first.equals(" ")) {
			node.state.ssl = new SslStats(true);
			fillItem(node.state.ssl.success, first, st);
			first = st.nextToken();
			fillItem(node.state.ssl.failure, first, st);
		}
		node.state.computeFrameSize();
		// The root never keeps the transaction section, even if the line carried one.
		if (node == context.root)
			node.state.transaction = null;
		node.state.init(true);

		// 只有一个子节点的情况
		if (node.agent == null && node.getChildCount() == 1) {
			TreeNodeItem child = (TreeNodeItem) node.getChildAt(0);
			child.state = node.state;
			child.script = node.script;
		}
	}

	/**
	 * Six tokens include the Long total and return false. Any other count reads five fields without
	 * it and returns true.
	 */
	public boolean parseItemLine(String line, LineStats item) {
		StringTokenizer st = new StringTokenizer(line, ",");
		// "a,1,2,3.5,4" has five tokens: name a, max 1, min 2, average 3.5 and value 4, and total
		// stays as it was.
		if (st.countTokens() != 6) {
			item.name = st.nextToken();
			item.max = Integer.valueOf(st.nextToken());
			item.min = Integer.valueOf(st.nextToken());
			item.average = Float.valueOf(st.nextToken());
			item.value = Integer.valueOf(st.nextToken());
			return true;
		}
		item.name = st.nextToken();
		item.total = Long.valueOf(st.nextToken());
		item.max = Integer.valueOf(st.nextToken());
		item.min = Integer.valueOf(st.nextToken());
		item.average = Float.valueOf(st.nextToken());
		item.value = Integer.valueOf(st.nextToken());
		return false;
	}
	
	// 文件由三段组成，每段为4字节长度加解密前的内容
	public String readAll(){
		try {
			String encoding ="utf-8";
			FileInputStream fis=new FileInputStream(new File(path));
			byte[] buf=new byte[4];
			fis.read(buf);
			// buf is reused for all three 4-byte length headers, and ByteUtil.readInt turns each
			// header into the size of the section after it.
			int firstLen=ByteUtil.readInt(buf, 0, 4);
			byte[] b=new byte[firstLen];
			fis.read(b);
			// The first section has no fallback, so a failure here goes to the outer catch and
			// returns null, while failures in the second and third sections only leave them empty.
			b=ResultSectionCoder.code(b, new String(QueryLog.sectionKey), ByteUtil.keyCharset);
			fis.read(buf);
			int secondLen=ByteUtil.readInt(buf, 0, 4);
			byte[] b2=new byte[secondLen];
			fis.read(b2);
			try{
				b2=ResultSectionCoder.code(b2, new String(QueryLog.sectionKey), ByteUtil.keyCharset);
			} catch (Exception nullException) {
				b2 = "".getBytes();
			}
			fis.read(buf);
			int thirdLen=ByteUtil.readInt(buf, 0, 4);
			byte[] b3=new byte[thirdLen];
			fis.read(b3);
			try{
				b3=ResultSectionCoder.code(b3, new String(QueryLog.sectionKey), ByteUtil.keyCharset);
			} catch (Exception nullException) {
				b3 = "".getBytes();
			}
			StringBuilder sb=new StringBuilder(b.length+b2.length+b3.length);
			// Only the first section is decoded as UTF-8; the other two use the platform's default
			// charset.
			sb.append(new String(b,encoding));
			sb.append(new String(b2));
			sb.append(new String(b3));
			fis.close();
			return sb.toString();
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
			return null;
		}
	}
	
	public boolean loadResults() {
		try {
			String transformed=readAll();
			if(transformed==null)
				return false;
			BufferedReader br=new BufferedReader(new StringReader(transformed));
			TreeNodeItem lastNode = null;
			String line;
			// 第一个节点之前的行为结果汇总信息
			while ((line = br.readLine()) != null) {
				if (line.startsWith("node=")){
					lastNode = parseNode(line);
					lastNode.skipped = false;
					// The first node line ends the header loop, and the second loop starts with
					// that node as the current one.
					break;
				}
				else if (!cached) {
					try {
						parseResultInfo(line);
					} catch (Exception e) {
						QueryLog.logError(getTag(),
								"read result info line=" + line, e);
					}
				}
			}
			// Each detail line goes to the most recent node. Empty lines are skipped, and a
			// "monitors:" line ends parsing, so anything after it is ignored.
			while ((line = br.readLine()) != null) {
				if (line.startsWith("node=")) {
					lastNode = parseNode(line);
					lastNode.skipped = false;
					continue;
				}
				if (line.startsWith("monitors:"))
					break;
				if(line.length()>0)
					parseNodeDetail(line, lastNode);
			}
			br.close();
			context.root.visible = true;
			// With exactly one task, the root uses that child's script and the child is made
			// visible.
			if (context.root.getChildCount() == 1) {
				lastNode = (TreeNodeItem) context.root.getChildAt(0);
				context.root.script = lastNode.script;
				lastNode.visible = true;
			}
			return true;
		}
		catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
			return false;
		}
	}
	
	public void loadExpand() {
		try {
			File f = new File(path);
			File file = new File(f.getParentFile() + File.separator+ "expand.txt");
			// A missing expand.txt is not an error: the method returns without reading anything.
			if (!file.exists())
				return;
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("area:")&& line.indexOf("true") > 0) {
				}
			}
			fis.close();
			br.close();
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
	}
	
	/**
	 * This tag is used in every QueryLog.logError call in this class.
	 */
	public String getTag() {
		return "PET3";
	}

}

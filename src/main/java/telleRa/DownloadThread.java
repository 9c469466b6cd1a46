/*
 * Runs a set of per-agent file downloads and keeps a resume record for them. run starts
 * FileDownloadThread workers either from the controller's tree or from the record file beside
 * filePath. It then polls the shared activeCount every 100 ms until that count reaches zero. Last,
 * it rewrites the record file with one CRLF-terminated line for each progress entry whose value is
 * not negative, looking up the worker under the same key. Each worker is handed the progress map
 * and this object, whose synchronized methods guard the shared counters, and toHtml reports each
 * worker's state.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadThread extends Thread {
	/**
	 * Passed to every worker; run writes an entry back only when its value is 0 or more, and looks
	 * up the worker under the entry's key, so keys must match those in workers.
	 */
	public ConcurrentHashMap<String, Long> progress = new ConcurrentHashMap<String, Long>();
	public boolean running = true;
	public boolean fromTree;
	public String filePath;
	/**
	 * Holds every started worker; run and toHtml read it after the start methods have filled it.
	 */
	public HashMap<String, FileDownloadThread> workers = new HashMap<String, FileDownloadThread>();
	TestController testcase;
	public int activeCount = 0;
	public long totalBytes = 0, receivedBytes = 0;

	public DownloadThread(String filePath, boolean fromTree, TestController testcase) {
		this.filePath = filePath;
		this.fromTree = fromTree;
		this.testcase = testcase;
	}

	public void run() {

		if (fromTree) {
			startFromTree(filePath);
		} else {
			loadRecords();
		}
		try {
			// The wait ends the first time the count reads zero; an interrupted sleep skips
			// clearing running but still lets the record file be written.
			while (this.getActiveCount() != 0) {
				Thread.sleep(100);
			}
			running = false;
		} catch (Exception e) {
		}
		try {
			File file = new File(filePath);
			// The record file is named download and sits in the parent directory of filePath; it
			// is overwritten each run, and left empty when progress has no entries.
			FileOutputStream fos = new FileOutputStream(file.getParent() + "/download");
			if (progress.size() > 0) {
				for (Map.Entry<String, Long> e : progress.entrySet()) {
					if (e.getValue() >= 0) {
						FileDownloadThread download = workers.get(e.getKey());
						fos.write(download.agent.toRecord(e.getValue(), download.index, download.fileName).getBytes("utf-8"));
						// CR LF ends each record so loadRecords can read it back line by line.
						fos.write(new byte[] { 13, 10 });
					}
				}
			}
			fos.close();
		} catch (Exception e) {
			QueryLog.logError(getTag(), "public void meth22():", e);
		}
	}

	/**
	 * Each line holds six backtick-separated fields: offset, file id, file name, then host, port
	 * and agentName. The worker is keyed by agentName. A short line throws, which is logged and
	 * stops reading the remaining lines.
	 */
	public void loadRecords() {
		try {
			File file = new File(filePath);
			File db = new File(file.getParent() + "/download");
			if (db.exists()) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(db), "utf-8"))) {
					String line = null;
					StringTokenizer st;
					FileDownloadThread download;
					long offset;
					int file_id;
					String fileName;
					AgentInfo pc;
					while ((line = reader.readLine()) != null) {
						st = new StringTokenizer(line, "`");
						offset = Long.valueOf(st.nextToken());
						file_id = Integer.valueOf(st.nextToken());
						fileName = st.nextToken();
						pc = new AgentInfo(testcase);
						pc.host = st.nextToken();
						pc.port = st.nextToken();
						pc.agentName = st.nextToken();
						pc.connect(false);
						download = new FileDownloadThread(pc, offset, filePath, fileName, file_id, progress, this);
						workers.put(pc.agentName, download);
						download.start();
					}
				}
			}
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
	}

	/**
	 * Walks the sibling nodes and skips any with skipped set. Under each one, workers are taken in
	 * order while agent is non-null. Each starts at offset 0, and its file id defaults to 0 when
	 * agentIndexes has no entry.
	 */
	public void startFromTree(String filePath) {
		// Starts at the node that follows root in traversal order, then moves sibling to sibling.
		TreeNodeItem node1 = (TreeNodeItem) this.testcase.root.getNextNode();
		while (node1 != null) {
			if (!node1.skipped) {
				// getNextNode walks depth-first, so the workers are the nodes that follow node1
				// until one has no agent.
				TreeNodeItem worker = (TreeNodeItem) node1.getNextNode();
				while (worker != null && worker.agent != null) {
					String nodePath = (String) worker.getUserObject();
					Integer file_id = this.testcase.agentIndexes.get(nodePath);
					if (file_id == null)
						file_id = 0;
					FileDownloadThread download = new FileDownloadThread(worker.agent, 0L, filePath,
							this.testcase.agentTaskNames.get(nodePath), file_id, progress, this);
					workers.put(nodePath, download);
					download.start();
					worker = (TreeNodeItem) worker.getNextNode();
				}
			}
			node1 = (TreeNodeItem) node1.getNextSibling();
		}
	}

	public String toHtml() {
		// Capacity guess of 60 characters per worker plus 20 for the wrapper tags.
		StringBuilder sb = new StringBuilder(workers.size() * 60 + 20);
		sb.append("<html><body>");
		Map.Entry<String, FileDownloadThread> entry;
		FileDownloadThread down;
		int i = 0;
		for (Iterator<Map.Entry<String, FileDownloadThread>> it = workers.entrySet().iterator(); it.hasNext();) {
			// Puts a break between entries but not before the first.
			if (i > 0)
				sb.append("<br>");
			i++;
			entry = it.next();
			down = entry.getValue();
			// A worker's error message replaces its remaining-bytes line.
			if (down.errorMessage != null)
				sb.append(down.errorMessage);
			else {
				sb.append(Messages.format("downloadLeft", down.agent.agentName, String.valueOf(down.remaining)));
			}
			// The TCP failure text is added only while remaining is still positive.
			if (down.finished && down.remaining > 0) {
				sb.append(Messages.bundle.getString("downloadTCPFailed"));
			}
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	/**
	 * activeCount, totalBytes and receivedBytes are changed only through these synchronized methods.
	 */
	public synchronized void register() {
		this.activeCount++;
	}

	public synchronized void unregister() {
		this.activeCount--;
	}

	public synchronized int getActiveCount() {
		return activeCount;
	}

	public synchronized void addTotalBytes(long l) {
		this.totalBytes += l;
	}

	public synchronized void addReceivedBytes(long l) {
		this.receivedBytes += l;
	}

	public String getTag() {
		return "PET60";
	}
}

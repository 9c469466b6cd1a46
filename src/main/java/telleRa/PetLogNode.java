/*
 * Turns one page's URL index into a tree of request nodes, fills the nodes from a binary per-user
 * log, and renders them as a JSON array. getResult drives the sequence. buildTree must run first
 * because parseLogs and buildErrorLog both look nodes up in nodeMap, and the tipsFlag it may set
 * changes how parseLogs merges repeated messages. The log bytes come from a cached file under
 * basePath/logs or, when that is absent, from a UserLogReader over result.rpet. toJson walks the
 * tree depth first from the synthetic rootNode, which never appears in the output, and appends a
 * separate errorLog entry when the error scan produced text.
 */
package telleRa;

import com.cloud.analysis.entity.UserAnalysisEntity;
import com.cloud.utils.DebugEmbededLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PetLogNode {
	long userId;
	int index;
	RequestLogNode previousNode = null;
	HashMap<Integer, RequestLogNode> nodeMap = null;
	String basePath = null;
	UserAnalysisEntity entity;
	int logId;
	int counter;
	public StringBuilder errorLog = null;
	boolean filterFlag;
	public Vector<Integer> ids = new Vector();
	public int count = 0;
	public boolean ready = false;

	public PetLogNode(TestController r, long fs, int idx, String path, UserAnalysisEntity e, int log_id,
			boolean filter) {
		owner = r;
		userId = fs;
		index = idx;
		basePath = path;
		filterFlag = filter;
		entity = e;
		logId = log_id;
	}

	/**
	 * Resolves the page key for index, then its URL map, before parsing. An exception from parsing
	 * or the error scan is printed, and the JSON is still built from whatever the nodes hold so
	 * far.
	 */
	public String getResult() {
		String log = owner.runState.agentPageKeys.get(index);
		buildTree((HashMap) owner.runState.pageUrls.get(log));
		try {
			parseLogs();

			buildErrorLog();
		} catch (Exception E) {
			E.printStackTrace();
		}
		return toJson();
	}

	/**
	 * Set by addNode once any entry has a non-empty host and is neither a step nor type 120 or
	 * 121. It is never cleared, so from then on it affects how type 0 and type 1 messages merge
	 * for every node.
	 */
	boolean tipsFlag = false;
	TestController owner;

	public void parseLogs() throws Exception {
		byte[] logData = null;

		// The cached log is keyed by log id, user and start second joined with underscores.
		File f = new File(basePath + "/logs/" + logId + "_" + entity.getUser() + "_" + entity.getStart());
		if (f.exists()) {
			logData = ByteUtil.readFile(f.getAbsolutePath());
		} else {
			logData = buildResultFile();
		}

		// Null only when buildResultFile caught an exception, and then no node is filled.
		if (logData == null) {
			return;
		}

		// record: id(4) time(8) type(1) charsetLen(1) charset msgLen(4) msg
		int pos = 0;
		while (true) {
			if (pos >= logData.length)
				break;

			boolean isEmbedded = false;

			int id = ByteUtil.readInt(logData, pos, 4);
			pos += 4;

			// ids offset by 100000 mark embedded log records
			if (id >= 100000) {
				isEmbedded = true;
				id -= 100000;
			}

			long time = ByteUtil.readLong(logData, pos);
			pos += 8;

			byte type = logData[pos];
			pos++;

			byte len = logData[pos];
			pos++;

			String charset = null;
			if (len > 0) {
				charset = new String(logData, pos, len);
				pos += len;
			}

			int msgLength = ByteUtil.readInt(logData, pos, 4);
			pos += 4;

			// A record with a zero message length carries no body, so pos already sits at the next
			// record.
			if (msgLength <= 0)
				continue;
			RequestLogNode node = null;
			// Falls back to the previous id, so a record for id 8 with no node 8 lands on node 7.
			// Ids that addNode skipped, such as type 100 entries, end up here.
			node = nodeMap.get(Integer.valueOf(id));
			if (node == null) {
				node = nodeMap.get(Integer.valueOf(id - 1));
			}
			// Records matching neither id are stepped over whole.
			if (node == null) {
				pos += msgLength;
				continue;
			}

			// Color 1 marks a node that received any log. Color 2, the error color set below, is
			// never lowered back.
			if (node.color != 2) {
				node.color = 1;
			}

			String msg = null;
			// A zero charset length means a binary body, shown as a hex dump. Otherwise the body
			// is decoded with the charset read above, or UTF-8 when none was read.
			if (len == 0)
				msg = QueryLog.hexDump(logData, pos, msgLength);
			else {
				msg = new String(logData, pos, msgLength, charset == null ? "utf-8" : charset);
			}

			if (isEmbedded) {
				DebugEmbededLog log = new DebugEmbededLog();
				// Embedded records go to their own list and touch no text field; a type above 9
				// flags one as an error.
				log.isError = (type > 9);
				log.log = msg;
				node.embeddedLogs.add(log);
			} else if (type == 0) {
				// Only the first request timestamp is kept.
				if (node.requestTime == 0L) {
					node.requestTime = time;
				}
				// The first type 0 message becomes the request text. Later ones overwrite tipsText
				// when tipsFlag is set, and are appended with no separator otherwise.
				if (node.requestText == null) {
					node.requestText = msg;
				} else if (tipsFlag) {
					node.tipsText = msg;
				} else {
					node.requestText = (node.requestText + msg);
				}

			} else if (type == 1) {
				if (node.responseTime == 0L) {
					node.responseTime = time;
				}
				// With tipsFlag set, later type-1 messages replace tipsText only when it is already
				// set.
				if (node.responseText == null) {
					node.responseText = msg;
				} else if ((tipsFlag) && (node.tipsText != null))
					node.tipsText = msg;
				else {
					node.responseText = (node.responseText + msg);
				}

			} else if (type == 2) {
				// Type 2 and type 3 messages accumulate line by line, joined with CRLF.
				if (node.type2Text == null) {
					node.type2Text = msg;
				} else {
					node.type2Text = (node.type2Text + "\r\n" + msg);
				}
			} else if (type == 3) {
				if (node.type3Time == 0L) {
					node.type3Time = time;
				}
				if (node.type3Text == null) {
					node.type3Text = msg;
				} else {
					node.type3Text = (node.type3Text + "\r\n" + msg);
				}
			} else {

				// Every other type, such as 4 or a negative byte, counts as an error. The node
				// turns color 2, the text is appended with no separator, and requestTime is seeded
				// if still unset.
				node.color = 2;

				if (node.requestTime == 0L) {
					node.requestTime = time;
				}
				if (node.errorText == null) {
					node.errorText = msg;
				} else {
					node.errorText = (node.errorText + msg);
				}

			}

			// Steps over the body of the record just consumed.
			pos += msgLength;
		}
	}

	/**
	 * Builds the log bytes from result.rpet when no cached file exists. It selects by logId and
	 * index and scopes the reader to this user, start second and page. Any exception is logged and
	 * null is returned.
	 */
	public byte[] buildResultFile() {
		try {
			UserLogReader r = new UserLogReader(owner, basePath + "/result.rpet", false);

			r.select(19, String.valueOf(logId), index);

			r.userId = userId;
			r.startSecond = entity.getStart();
			r.pageId = logId;

			r.read();
			return r.logData;
		} catch (Exception e) {
			QueryLog.logError("", "", e);
		}
		return null;
	}

	public void buildErrorLog() {
		LogQueryReader e = new LogQueryReader(owner, 0L, 0L, basePath, false);

		String eip = entity.getAgent();
		// The scan window runs from the start second to start + time/1000 + 10, so start 1000 and
		// time 4500 give 1000 to 1014. Records are filtered by agent address and user.
		e.setFilter(entity.getStart(), entity.getStart() + entity.getTime() / 1000 + 10, eip, 0,
				String.valueOf(entity.getUser()), null);

		// Needs the node map, so buildTree must already have run.
		e.setNodes(nodeMap);
		e.textMode = true;
		// The reader writes its text output into this fresh builder, which becomes errorLog.
		e.output = new StringBuilder();
		e.scan();
		errorLog = e.output;
	}

	public ArrayList<RequestLogNode> collectNodes() {
		// Every tree node is also in nodeMap, so its size is an exact capacity for the list.
		ArrayList list = new ArrayList(nodeMap.size());
		RequestLogNode root = rootNode;
		collectNodes(list, root);
		return list;
	}

	public void collectNodes(ArrayList<RequestLogNode> list, RequestLogNode root) {
		// Pre-order walk: each node is added before its children, which are visited in insertion
		// order; only the synthetic root is left out.
		if (root != rootNode) {
			list.add(root);
		}

		int size = root.children.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				RequestLogNode child = root.children.get(i);
				collectNodes(list, child);
			}
		}
	}

	public String toJson() {
		ArrayList<RequestLogNode> nodes = collectNodes();

		int size = nodes.size();

		// Rough capacity of 1000 characters per node.
		StringBuilder json = new StringBuilder(size * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		json.append("[");

		for (int i = 0; i < size; i++) {
			RequestLogNode node = nodes.get(i);

			// After the opening bracket the length is 1, and any rendered object is longer than
			// 10, so this test tells whether a comma is needed.
			if (json.length() > 10) {
				json.append(",");
			}

			json.append("{\"url\":\"");
			json.append(LogEntry.escapeJson(node.url));
			json.append("\"");
			if (node.tips != null) {
				json.append(",\"tips\":\"");
				json.append(LogEntry.escapeJson(node.tips));
				json.append("\"");
			}
			json.append(",\"level\":").append(node.level);

			int icon = node.icon;
			// Icon 1 is split by the method prefix: "G" gives 111, "PO" gives 112, anything else
			// gives 113.
			if (icon == 1) {
				if (node.parts.first.method.startsWith("G"))
					icon = 111;
				else if (node.parts.first.method.startsWith("PO"))
					icon = 112;
				else {
					icon = 113;
				}
			}
			json.append(",\"icon\":").append(icon);
			json.append(",\"color\":").append(node.color);

			json.append(",\"logs\":[");
			boolean flag = false;

			// Filtered nodes with urlType 2 to 5 get an empty logs array. Their color is reset
			// only after it has already been written.
			if ((filterFlag) && (node.urlType >= 2) && (node.urlType <= 5))
				node.color = 0;
			else {
				// Entries go out in a fixed order: type 3 text, request time and text, response
				// time and text, type 2 text, error text, then embedded logs. The third argument
				// is the entry color: 0 for timestamps and banners, 2 for request and response, 4
				// for type 2, 1 for errors and 5 for non-error embedded logs. Only the request
				// text gets no trailing <br>.
				if ((node.type3Time > 0L) && (node.type3Text != null)) {
					flag = appendLog(json, "[" + sdf.format(new Date(node.type3Time)) + "]" + node.type3Text, 0, true,
							flag);
				}

				if (node.requestTime > 0L) {
					flag = appendLog(json, "[" + sdf.format(new Date(node.requestTime)) + "]", 0, true, flag);
				}

				if (node.requestText != null) {
					flag = appendLog(json, node.requestText, 2, false, flag);
				}

				if (node.responseTime > 0L) {
					flag = appendLog(json, "\r\n[" + sdf.format(new Date(node.responseTime)) + "]", 0, true,
							flag);
				}

				if (node.responseText != null) {
					flag = appendLog(json, node.responseText, 2, true, flag);
				}

				if (node.type2Text != null) {
					flag = appendLog(json, node.type2Text, 4, true, flag);
				}

				// node.color is set after the color was written, so it changes node state, not this output.
				if (node.errorText != null) {
					node.color = 2;
					flag = appendLog(json, node.errorText, 1, true, flag);
				}

				int ecount = node.embeddedLogs.size();
				if (ecount > 0) {
					flag = appendLog(json, "\r\n---------------------"
							+ Messages.bundle.getString("embedded")
							+ "------------------------", 0, true, flag);

					for (int k = 0; k < ecount; k++) {
						DebugEmbededLog del = node.embeddedLogs.get(k);
						flag = appendLog(json, del.log, del.isError ? 1 : 5, true, flag);
					}
					flag = appendLog(json,
							"\r\n---------------------" + Messages.bundle.getString("embedded")
									+ " finish------------------------",
							0, true, flag);
				}
			}

			json.append("]}");
		}

		// The error scan output becomes one extra level-1 object named errorLog, with no icon or
		// color field, placed after all tree nodes.
		if ((errorLog != null) && (errorLog.length() > 0)) {
			if (json.length() > 10) {
				json.append(",");
			}

			json.append("{\"url\":\"errorLog\"");
			json.append(",\"level\":").append(1);

			json.append(",\"logs\":[");
			appendLog(json, errorLog.toString(), 1, true, false);
			json.append("]}");
		}

		json.append("]");

		return json.toString();
	}

	/**
	 * Writes one {color, log} object, preceded by a comma when flag shows an earlier entry in the
	 * same array. It always returns true, and callers pass that into the next call. The <br> is
	 * appended after escaping, so it reaches the JSON unescaped.
	 */
	public boolean appendLog(StringBuilder json, String log, int level, boolean nl, boolean flag) {
		if (flag) {
			json.append(",");
		}
		flag = true;

		json.append("{\"color\":").append(level);

		json.append(",\"log\":\"").append(LogEntry.escapeJson(log));
		if (nl) {
			json.append("<br>");
		}
		json.append("\"}");

		return flag;
	}

	/**
	 * Entries are added in ascending id order because attachNode searches only the ancestor chain
	 * of the previously added node. So a child's parent must be that node or one of its ancestors.
	 */
	public void buildTree(HashMap<Integer, UrlIndexEntry> map) {
		nodeMap = new HashMap(map.size());

		List list = new ArrayList(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<Integer, UrlIndexEntry>>() {
			public int compare(Map.Entry<Integer, UrlIndexEntry> m1, Map.Entry<Integer, UrlIndexEntry> m2) {
				return m1.getKey().compareTo(m2.getKey());
			}

		});
		// The parent search for the first entry starts at the synthetic root.
		previousNode = rootNode;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			addNode((Map.Entry) list.get(i));
		}
	}

	RequestLogNode rootNode = new RequestLogNode();

	/**
	 * Maps typeCode to an icon: 120 gives 5, 121 gives 6, a step gives 3, a null or empty host
	 * gives 2, and anything else gives 1 and sets tipsFlag. Entries with typeCode 100 get no node
	 * at all.
	 */
	public void addNode(Map.Entry<Integer, UrlIndexEntry> e) {
		UrlIndexEntry logNode = e.getValue();

		if (logNode.typeCode == 100)
			return;
		int type = 1;

		if (logNode.typeCode == 120)
			type = 5;
		else if (logNode.typeCode == 121)
			type = 6;
		else if (logNode.isStep)
			type = 3;
		else if ((logNode.host == null) || (logNode.host.length() == 0))
			type = 2;
		else {
			tipsFlag = true;
		}

		ComponentHolder node = new ComponentHolder();
		node.first.url = logNode.url;
		node.first.displayUrl = logNode.url;
		node.first.method = logNode.method;
		node.first.https = logNode.https;

		// Steps also carry their URL as the second component's name.
		if (logNode.isStep)
			node.second.name = logNode.url;
		RequestLogNode tree = new RequestLogNode(node);
		tree.icon = type;
		tree.urlId = e.getKey().intValue();
		tree.urlType = logNode.typeCode;

		nodeMap.put(Integer.valueOf(tree.urlId), tree);

		// A parent id of -1 or a set isMain places the node at the top level.
		if ((logNode.parentId == -1) || (logNode.isMain)) {
			rootNode.addChild(tree);
			tree.level = 1;
		} else {
			int pid = Integer.valueOf(logNode.parentId).intValue();
			// Any other entry hangs under the nearest node, walking up from the previous node,
			// whose urlId equals parentId.
			attachNode(tree, previousNode, pid);
		}

		// The new node becomes the starting point for the next entry's parent search.
		previousNode = tree;
	}

	// walks up from the given node until the node with the parent id is found
	public void attachNode(RequestLogNode child, RequestLogNode parent, int pid) {
		if (parent.urlId == pid) {
			parent.addChild(child);
			child.level = (parent.level + 1);
		} else {
			attachNode(child, parent.parent, pid);
		}
	}
}

/*
 * Builds an HTML test report in a shared StringBuilder from the run state held by a
 * TestController, and can write that report to summary.html under the run directory. writeReport
 * clears the buffer and adds the header and testcase summary. buildReport then appends the
 * transaction, distribution, custom transaction, response code and server tables, followed by
 * writeResults. The table writers walk the controller's root tree through writeRows and, while
 * printing, record failures, slow transactions and error codes in the public maps and the
 * hasProblems flag. writeResults depends on that order: it reads those maps, adds codes and issues
 * from the log writer and request state, then prints either a success note or one section per
 * problem found. saveSummary writes the buffer as it stands, so it must run after the report is
 * built.
 */
package telleRa;

import com.cloud.utils.UIGlobalConfig;

import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one report's state. Nothing in this class clears the maps, totalSuccesses or hasProblems,
 * so a second writeReport on the same instance adds to the first run's findings.
 */
public class ReportGenerator {
	/**
	 * Report buffer that every write method appends to; writeReport empties it first, while
	 * buildReport(false) does not.
	 */
	public StringBuilder html = new StringBuilder(256);
	/**
	 * Run directory, shown with backslashes in the testcase cell and used as the base of the
	 * summary.html path.
	 */
	String resultDir = null;
	/**
	 * Offset in html where the results section starts, set at the top of writeResults.
	 */
	int summaryStart = 0;
	/**
	 * Set by any writer or collector that finds a failure, slow transaction, error code, slow TCP
	 * connection or request issue; writeResults prints the success note only while it is still
	 * false.
	 */
	boolean hasProblems = false;
	/**
	 * Filled by writeSummaryRow with each row whose fail total is above zero; a repeated name
	 * overwrites the earlier count.
	 */
	public HashMap<String, Integer> failedTransactions = new HashMap(); // 失败的事务名和失败次数
	/**
	 * Filled by writeCustomRows with each custom transaction name that has failures; a name seen
	 * in two nodes keeps the later count.
	 */
	public HashMap<String, Integer> failedRequests = new HashMap(); // 失败的请求名和失败次数
	/**
	 * Filled by writeDistributionRow and writeCustomRows with the maximum time of rows at least
	 * 2000 above their reference time.
	 */
	public HashMap<String, Integer> slowTransactions = new HashMap(); // 最大响应时间较大的事务
	/**
	 * Three-character codes from writeResponseCodes and collectErrorCodes; the set drops
	 * duplicates, and codes print in HashSet iteration order.
	 */
	public HashSet<String> errorCodes = new HashSet(); // 应用错误码
	/**
	 * Section builders that collectIssues creates lazily, one per issue group; writeResults
	 * appends them and then resets each to null.
	 */
	StringBuilder networkWarning = null;
	StringBuilder agentWarning = null;
	StringBuilder mediaWarning = null;
	StringBuilder sizeWarning = null;
	StringBuilder memoryWarning = null;
	StringBuilder memoryWarningOther = null;
	StringBuilder garbageWarning = null;
	/**
	 * Strings looked up in the log writer's filterLines set; some of them decide whether
	 * hasProblems is set and which explanation sections writeResults prints.
	 */
	public String sslKey = "ssl";
	public String dnsKey = "dns";
	public String connectionFailedKey = "connection failed";// 不同于connect
															// timed
															// out的失败
	public String connectTimeoutKey = "connect timed out";
	public String bindPortKey = "bind port";
	public String tlsFailedKey = "tls failed";
	public String receiveFinKey = "receive fin";
	public String receivingBodyKey = "receiving body";
	public String overTimeKey = "over time";
	public String serverCloseKey = "server close tcp";
	public String notHttp1Key = "not begin with 'HTTP/1'";
	public String uploadFailedKey = "uploadFile failed";
	public String fileNotFoundKey = "can' find file";
	public String encodingKey = "encoding";
	public String readContentLengthKey = "read content_length";
	public String cantFindKey = "can't find";
	public String mediaKey = "Media";
	/**
	 * Sum of success totals over every row writeSummaryRow prints, including the parent row
	 * written when a node has more than one child; writeResults only tests it for zero.
	 */
	public int totalSuccesses = 0;
	/**
	 * Source of all run data: start time, elapsed seconds, the root tree, request state, code and
	 * server counts, and the log writer.
	 */
	TestController context;


	/**
	 * Stores the run directory and controller; no report is built until writeReport or buildReport
	 * is called.
	 */
	public ReportGenerator(String rundir, TestController context) {
		this.resultDir = rundir;
		this.context = context;
	}

	/**
	 * Clears html, writes the document head and testcase summary, then lets buildReport finish the
	 * document. Any exception is logged under the product name and leaves html partly written.
	 */
	public void writeReport() {
		try {
			// Clearing here keeps a repeated call from appending a second report after the first.
			this.html.delete(0, this.html.length());
			this.html
					.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html><body><table align=\"center\" ><tr><td align=\"center\"><h1>Testcase Report</h1></td></tr></table>");
			writeTestcaseSummary();
			buildReport(true);
		} catch (Exception ex) {
			QueryLog.logError(getProductName(), "", ex);
		}
	}

	/**
	 * Appends the summary sections and closes the document. With started true the caller has
	 * already opened the document and null is returned. With false the method opens the body
	 * itself and returns the whole buffer, which still holds anything appended earlier.
	 */
	public String buildReport(boolean started) {
		if (!started) {
			html.append("<html><body>");
		}

		html.append("<h1><font color=#8f8fbd>"
				+ Messages.bundle.getString("testcaseSummary")
				+ "</font></h1>");
		// The table writers must run before writeResults, because they fill the failure and slow
		// maps that writeResults reports on.
		writeTransactionSummary();

		html.append("<h1><font color=#8f8fbd>"
				+ Messages.bundle.getString("wholeTransactionSummary")
				+ "</font></h1>");
		writeDistributionTable();
		writeCustomTransactions();
		writeResponseCodes();
		writeServerBalance();
		writeResults();
		html.append("</body></html>");
		if (started) {
			return null;
		} else {
			return html.toString();
		}
	}

	/**
	 * Writes the testcase path and the run's start and end times. The end time is startTime plus
	 * elapsedSeconds times 1000, so startTime is read as epoch milliseconds.
	 */
	public void writeTestcaseSummary() {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		html.append("<table><tr><td>Testcase: </td><td>");
		// Each forward slash becomes a backslash; the replacement string holds an escaped
		// backslash, so run/case1 prints as run\case1.
		html.append(resultDir.replaceAll("/", "\\\\"));
		html.append("</td></tr><tr><td>Time: </td><td>");
		html.append(sd.format(new Date(
				context.startTime)));
		html.append("  --  ");
		html.append(sd.format(new Date(
				context.startTime + context.elapsedSeconds * 1000)));
		html.append("  ( ");
		html.append(ByteUtil.formatSeconds(context.elapsedSeconds));
		html.append(" )");

		// The error log cell appears only when the writer has counted at least one error.
		if (context.writerThread.writer.errorCount > 0) {
			html.append("</td><td><font color=red>Error Logs: </font></td><td><font color=red>");
			html.append(context.writerThread.writer.errorCount);
			html.append("</font>");
		}
		html.append("</td></tr></table>");
	}

	/**
	 * Writes the per-task summary table. When the root script's minType is 1, the hit columns
	 * replace the request columns; the row cells are the same either way.
	 */
	public void writeTransactionSummary() {
		TreeNodeItem rootNode = context.root;
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>"
				+ Messages.bundle.getString("task")
				+ "</th><th>"
				+ Messages.bundle.getString("total")
				+ "</th>"
				+ "<th>"
				+ Messages.bundle.getString("success")
				+ "</th><th>"
				+ Messages.bundle.getString("failed")
				+ "</th><th>"
				+ Messages.bundle.getString("maxOnline")
				+ "</th>");
		if (rootNode.script.minType == 1) {
			html.append("<th>"
					+ Messages.bundle.getString("hits")
					+ "</th><th>"
					+ Messages.bundle.getString("hits_s")
					+ "</th>"
					);
		} else {
			html.append("<th>"
					+ Messages.bundle.getString("requests")
					+ "</th><th>"
					+ Messages.bundle.getString("request_s")
					+ "</th>"
					);
		}
		html.append("<th>"
				+ Messages.bundle.getString("throughput")
				+ "(KB)</th><th>"
				+ Messages.bundle.getString("throughput_s")
				+ "</th>");
		html.append("<th>" + Messages.bundle.getString("sendThroughput")
				+ "(KB)</th><th>"
				+ Messages.bundle.getString("sendThroughput_s")
				+ "</th>"
				+ "</tr>");
		// Mode 0 sends each row to writeSummaryRow.
		writeRows(rootNode, null, 0);
		html.append("</table>");
	}

	/**
	 * Writes one row per node for the chosen mode: 0 summary, 1 distribution, 2 custom
	 * transactions. testcaseName is passed on as a name prefix, and every caller here passes null.
	 * Traversal starts at parentnode.getNextNode() and then steps with getNextSibling().
	 */
	public void writeRows(TreeNodeItem parentnode, String testcaseName, int mode) {

		// In summary mode, a parent with more than one child first gets its own totals row,
		// written as a leaf so its name shows.
		if (parentnode.getChildCount() > 1 && mode == 0)
			writeSummaryRow(parentnode, true, testcaseName);
		TreeNodeItem childnode = (TreeNodeItem) parentnode
				.getNextNode();
		while (childnode != null) {
			// A child carrying script counts as a leaf. In the summary a non-leaf is skipped unless
			// its visible flag is set, while the other modes write it with an empty name cell.
			boolean isLeaf = childnode.script != null;
			if (mode == 0) {
				writeSummaryRow(childnode, isLeaf, testcaseName);
			} else if (mode == 1) {
				writeDistributionRow(childnode, isLeaf, testcaseName);
			} else if (mode == 2) {
				writeCustomRows(childnode, isLeaf, testcaseName);
			}
			childnode = (TreeNodeItem) childnode.getNextSibling();
		}
	}

	/**
	 * Appends one summary row and records its failures; a non-leaf that is not marked visible is
	 * skipped.
	 */
	public void writeSummaryRow(TreeNodeItem childnode, boolean isLeaf,
			String testcaseName) {
		if (!isLeaf && !childnode.visible)
			return;
		html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
		html.append("<td>");
		if (isLeaf) {
			// A prefix that does not end in an underscore gets one, so case1 and node login print
			// as case1_login; the change stays local to this call.
			if (testcaseName != null) {
				if (!testcaseName.endsWith("_")) {
					testcaseName += "_";
				}
				html.append(testcaseName);
			}
			html.append(childnode.getUserObject());
		}
		html.append("</td><td>");
		html.append(childnode.state.summary.total);

		html.append("</td><td>");
		html.append(childnode.state.summary.successStat.total);
		totalSuccesses += childnode.state.summary.successStat.total;

		html.append("</td><td>");
		html.append(childnode.state.summary.failStat.total);
		// Only rows with at least one failure enter failedTransactions. The user object is cast to
		// String, so it must be one.
		if (childnode.state.summary.failStat.total > 0) {
			failedTransactions.put((String) childnode.getUserObject(),
					(int) childnode.state.summary.failStat.total);
			hasProblems = true;
		}
		html.append("</td><td>");
		html.append(childnode.state.summary.runningStat.max);

		html.append("</td><td>");
		html.append(childnode.state.http.requests.total);
		// The zero divisor is replaced by 1 and written back into the node, so later reads of
		// state.elapsedSeconds also see 1.
		if (childnode.state.elapsedSeconds == 0)
			childnode.state.elapsedSeconds = 1;

		// The two division groups are guarded separately. A failure in the first is logged with
		// its own tag, and the second group and the closing row tag are still written.
		try {
			html.append("</td><td>");
			html.append(childnode.state.http.requests.total
					/ childnode.state.elapsedSeconds);
			html.append("</td><td>");
			html.append(childnode.state.throughput.total);
			html.append("</td><td>");
			html.append(childnode.state.throughput.total
					/ childnode.state.elapsedSeconds);
		} catch (Exception ex) {
			QueryLog.logError(getProductName(), "report session:1", ex);
		}
		try {
			html.append("</td><td>");
			html.append(childnode.state.sendThroughput.total);
			html.append("</td><td>");
			html.append(childnode.state.sendThroughput.total
					/ childnode.state.elapsedSeconds);
		} catch (Exception ex) {
			QueryLog.logError(getProductName(), "report session:2", ex);
		}
		html.append("</td></tr>");
	}

	/**
	 * Appends one response time row: max, min, average, deviation, the global reference time and,
	 * when getWebDetail() returns 0, five estimated percentile cells.
	 */
	public void writeDistributionRow(TreeNodeItem childnode,
			boolean isLeaf, String testcaseName) {
		html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
		html.append("<td>");
		if (isLeaf) {
			if (testcaseName != null) {
				if (!testcaseName.endsWith("_"))
					testcaseName += "_";
				html.append(testcaseName);
			}
			html.append(childnode.getUserObject());
		}
		html.append("</td><td>");
		html.append(childnode.state.transaction.transaction.max);

		// A leaf is flagged slow only when minType is 1, a reference time is set, the config
		// exists with onlineIndex 0, and the maximum is at least 2000 above the reference. With a
		// reference of 3000, a max of 5000 is flagged and 4999 is not.
		if (isLeaf && childnode.script.minType == 1
				&& context.requestState.referenceTime > 0
				&& context.requestState.referenceTime + 2000 <= childnode.state.transaction.transaction.max
				&& childnode.config != null
				&& childnode.config.onlineIndex == 0) {
			slowTransactions.put((String) childnode.getUserObject(),
					childnode.state.transaction.transaction.max);
			hasProblems = true;
		}
		html.append("</td><td>");
		// A minimum above this threshold prints as 0.
		if (childnode.state.transaction.transaction.min > 1147483647)
			html.append(0);
		else
			html.append(childnode.state.transaction.transaction.min);
		html.append("</td><td>");
		html.append(childnode.state.transaction.transaction.average);
		html.append("</td><td>");
		html.append(childnode.state.transaction.transactionDeviation.average);
		html.append("</td><td>");
		// A reference time of 0 prints as NULL.
		html.append(context.requestState.referenceTime == 0 ? "NULL" : context.requestState.referenceTime);
		if ((context.tasks.getWebDetail()) == 0) {
			// percentiles 50%..90% estimated from the 10 response time buckets
			int mcount = 5;
			int percentages[] = new int[mcount];
			int percentIndex = 0;
			// percentages[0] holds the 50% value and percentages[4] the 90% value; the first
			// cut-off is half the success total, rounded.
			int limit = Math.round(childnode.state.summary.successStat.total * 0.5f);
			int scount = 0;
			long sum = 0;
			for (int i = 0; i < 10; i++) {
				// A bucket enters this branch only when it pushes the running count past the
				// cut-off. scount never exceeds the cut-off, so this bucket's count is above zero
				// and the integer division by histogram[i][0] cannot be by zero. The bucket's second
				// column is taken in proportion to the part of its count still needed, and the
				// result is divided by the cut-off. With a cut-off of 0, as when there are no
				// successes, that float division gives NaN or infinity rather than throwing.
				if (scount + childnode.state.transaction.histogram[i][0] > limit) {
					long lastSum = sum;
					// Each value is the estimated mean of the fastest cut-off successes. With 10
					// successes, counts 4 and 6 and sums 400 and 1200 in the first two buckets,
					// cut-off 5 passes bucket 0 and gives (400 + 1200*1/6)/5 = 120 in bucket 1.
					percentages[percentIndex] = Math.round((sum + (
							childnode.state.transaction.histogram[i][1] * (limit - scount)
							/ childnode.state.transaction.histogram[i][0])) * 1.0f / limit);
					// After the fifth value the loop stops; if the buckets run out first, the
					// remaining entries stay 0.
					if (++percentIndex == mcount)
						break;

					// The next cut-offs are 6, 7, 8 and 9 tenths of the success total, and i--
					// revisits the same bucket, so the example goes on to 133, 143, 150 and 156.
					limit = (int) (childnode.state.summary.successStat.total
							* (5 + percentIndex) / 10L);
					sum = lastSum;
					i--;
				} else {
					scount += childnode.state.transaction.histogram[i][0];
					sum += childnode.state.transaction.histogram[i][1];
				}
			}
			// Printed from index 4 down to 0 so the cells follow the 90% to 50% header order.
			for (int i = mcount - 1; i >= 0; i--) {
				html.append("</td><td>");
				html.append(percentages[i]);
			}
		}
		html.append("</td>");
		html.append("</tr>");
	}

	/**
	 * Appends one row per custom transaction of the node; a null transactions array adds nothing.
	 * Names come from script.transactionNames at the same index, so that array must be at least as
	 * long.
	 */
	public void writeCustomRows(TreeNodeItem childnode,
			boolean isLeaf, String testcaseName) {
		if (childnode.state.transactions == null) {
			return;
		}
		for (int k = 0; k < childnode.state.transactions.length; k++) {
			html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			html.append("<td>");
			if (isLeaf) {
				if (testcaseName != null) {
					if (!testcaseName.endsWith("_"))
						testcaseName += "_";
					html.append(testcaseName);
				}
				html.append(childnode.getUserObject());
			}
			html.append("</td><td>");
			html.append(childnode.script.transactionNames[k]);
			html.append("</td><td>");
			html.append(childnode.state.transactions[k].time.max);
			html.append("</td><td>");
			if (childnode.state.transactions[k].time.min > 1147483647)
				html.append(0);
			else
				html.append(childnode.state.transactions[k].time.min);
			html.append("</td><td>");
			html.append(childnode.state.transactions[k].time.average);

			html.append("</td><td>");
			html.append(childnode.state.transactions[k].timeDeviation.average);
			// The reference and percentile cells exist only when referenceTable has entries, which
			// matches the header in writeCustomTransactions.
			if (context.requestState.referenceTable.size() > 0) {
				int[] limit = context.requestState.referenceTable
						.get(childnode.script.transactionNames[k]);
				html.append("</td><td>");
				// A missing entry or a non-positive limit[0] prints NULL.
				html.append(limit == null ? "NULL" : (limit[0] <= 0 ? "NULL"
						: limit[0]));

				// Same 2000 rule as writeDistributionRow, measured against this transaction's own
				// reference limit[0].
				if (childnode.script.minType == 1
						&& limit != null
						&& limit[0] > 0
						&& limit[0] + 2000 <= childnode.state.transactions[k].time.max) {
					slowTransactions.put(childnode.script.transactionNames[k],
							childnode.state.transactions[k].time.max);
					hasProblems = true;
				}
				if ((context.tasks.getWebDetail()) == 0) {
					// limit[5] down to limit[1] fill the 90% to 50% columns, so a table entry
					// needs at least six values; a missing entry prints NULL in each cell.
					for (int j = 5; j > 0; j--) {
						html.append("</td><td>");
						html.append(limit==null?"NULL":limit[j]);
					}
				}
			}
			html.append("</td><td>");
			html.append(childnode.state.transactions[k].success.total);

			html.append("</td><td>");
			html.append(childnode.state.transactions[k].failure.total);
			// Failed custom transactions go to failedRequests, keyed by transaction name.
			if (childnode.state.transactions[k].failure.total > 0) {
				failedRequests.put(childnode.script.transactionNames[k],
						(int) childnode.state.transactions[k].failure.total);
				hasProblems = true;
			}
			html.append("</td></tr>");
		}
	}

	/**
	 * Writes the response time table; the percentile headers use the same getWebDetail() test as
	 * the row cells.
	 */
	public void writeDistributionTable() {
		TreeNodeItem rootNode = context.root;
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>"
				+ Messages.bundle.getString("task") + "</th><th>Max</th>"
				+ "<th>Min</th><th>Ave</th><th>Std</th><th>"
				+ Messages.bundle.getString("referTo") + "</th>");
		if ((context.tasks.getWebDetail()) == 0) {
			html.append("<th>90%</th><th>80%</th><th>70%</th><th>60%</th><th>50%</th>");
		}
		html.append("</tr>");
		writeRows(rootNode, null, 1);
		html.append("</table>");
	}

	/**
	 * Writes the custom transaction table, with header columns that follow the same referenceTable
	 * and getWebDetail() conditions as writeCustomRows.
	 */
	public void writeCustomTransactions() {
		TreeNodeItem rootNode = context.root;

		// The custom transaction section is written only when the root's script.hasTransactions
		// is set.
		if (!rootNode.script.hasTransactions)
			return;
		html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("customTransaction") + "</font></h1>");

		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>" + Messages.bundle.getString("task")
				+ "</th><th>Name</th><th>Max</th>" + "<th>Min</th><th>Ave</th><th>Std</th>");
		if (context.requestState.referenceTable.size() > 0) {
			html.append("<th>" + Messages.bundle.getString("referTo") + "</th>");
			if ((context.tasks.getWebDetail()) == 0) {
				html.append("<th>90%</th><th>80%</th><th>70%</th><th>60%</th><th>50%</th>");
			}
		}
		html.append("<th>" + Messages.bundle.getString("success") + "</th><th>" + Messages.bundle.getString("failed") + "</th>"
				+ "</tr>");
		writeRows(rootNode, null, 2);
		html.append("</table>");
	}

	/**
	 * Lists every status code count and flags error codes; when codeCounts is empty it writes
	 * nothing.
	 */
	public void writeResponseCodes() {
		if (context.codeCounts.size() == 0)
			return;
		html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("responseSummary") + "</font></h1>");
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>Name</th><th>" + Messages.bundle.getString("total") + "</th></tr>");
		Map.Entry<String, Integer> e;
		Iterator it = context.codeCounts.entrySet()
				.iterator();

		while (it.hasNext()) {
			e = (Map.Entry<String, Integer>) it.next();
			html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			html.append("<td>");
			html.append(e.getKey());
			html.append("</td><td>");
			html.append(e.getValue());
			html.append("</td>");
			html.append("</tr>");
			// Status codes are flagged only when minType is below 4. Three-character codes starting
			// with 5 are flagged, and so are those starting with 4 except 401 and 407.
			if (context.root.script.minType < 4) {
				// 503 and 404 are flagged by the first two branches, and 401 is not flagged. The
				// third branch only sees keys that begin with 404 but are longer than three
				// characters, such as 4041, and records each of them as 404.
				if (e.getKey().startsWith("5")
						&& e.getKey().length() == 3) {
					errorCodes.add(e.getKey());
					hasProblems = true;
				} else if (e.getKey().startsWith("4")
						&& e.getKey().length() == 3 &&
						// 401/407 是预期错误，不须从结果当中标记出来
						!e.getKey().equals("401") && !e.getKey().equals("407")) {
					errorCodes.add(e.getKey());
					hasProblems = true;
				} else if (e.getKey().startsWith("404")) {
					errorCodes.add("404");
					hasProblems = true;
				}
			}
		}
		html.append("</table>");
	}

	/**
	 * Lists request counts per server address; when serverCounts is empty it writes nothing.
	 */
	public void writeServerBalance() {
		if (context.serverCounts.size() == 0)
			return;
		html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("serverBalance") + "</font></h1>");
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>IP</th><th>" + Messages.bundle.getString("total") + "</th></tr>");
		Map.Entry<String, Integer> e;
		Iterator it = context.serverCounts.entrySet()
				.iterator();

		while (it.hasNext()) {
			e = (Map.Entry<String, Integer>) it.next();
			html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			html.append("<td>");
			html.append(e.getKey());
			html.append("</td><td>");
			html.append(e.getValue());
			html.append("</td>");
			html.append("</tr>");
		}
		html.append("</table>");
	}

	/**
	 * Writes the maximum TCP time and the count of slow connections; skipped when maxTcpTime is
	 * not positive.
	 */
	public void writeTcpSummary() {
		if (context.requestState.maxTcpTime <= 0) return;
		html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("tcpConnection") + "</font></h1>");
		html.append("<h3>" + Messages.bundle.getString("maximumTCP") + context.requestState.maxTcpTime + "</h3>");
		html.append("<h3>" + Messages.bundle.getString("over3000s") + context.requestState.slowTcpCount + "</h3>");
	}

	/**
	 * Sets hasProblems when any of six failure keys appears among the log writer's filterLines,
	 * and adds every three-digit filter line to errorCodes.
	 */
	public void collectErrorCodes() {
		if (context.writerThread.writer.filterLines.contains(connectionFailedKey)
				|| context.writerThread.writer.filterLines.contains(bindPortKey)
				|| context.writerThread.writer.filterLines.contains(overTimeKey)
				|| context.writerThread.writer.filterLines.contains(receivingBodyKey)
				|| context.writerThread.writer.filterLines.contains(serverCloseKey)
				|| context.writerThread.writer.filterLines.contains(cantFindKey)) {
			hasProblems = true;
		}
		Iterator<String> it = context.writerThread.writer.filterLines.iterator();
		String key;
		while (it.hasNext()) {
			key = it.next();
			// 错误代码是3位数字，故找出这样的key
			if (key.length() == 3 && Character.isDigit(key.charAt(0))
					&& Character.isDigit(key.charAt(1))
					&& Character.isDigit(key.charAt(2))) {
				hasProblems = true;
				errorCodes.add(key);
			}
		}
	}

	/**
	 * Writes the final verdict. It first folds in slow TCP connections, filter-line codes and
	 * request issues, then prints either a success note or the problem sections in a fixed order.
	 */
	public void writeResults() {
		summaryStart = html.length();
		if (context.requestState.slowTcpCount > 0) {
			hasProblems = true;
		}
		// 判断结果集中errorCodes是否存在关键的错误代码
		collectErrorCodes();
		// The width is the screen width less 400, kept within 600 to 800. A 1920-pixel screen
		// gives 800 and a 900-pixel screen gives 600. A headless JVM has no screen and takes 600.
		int width = java.awt.GraphicsEnvironment.isHeadless() ? 600 : java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - 400;
		if (width < 600) {
			width = 600;
		}
		if (width > 800) {
			width = 800;
		}

		html.append("<br>").append("<h1>").append(Messages.bundle.getString("securityWarn")).append("</h1>");
		// collectIssues must run before the hasProblems test, because any issue sets the flag and
		// fills the warning builders printed below.
		collectIssues(width);
		if (!hasProblems) {// 测试成功
			StringBuilder success = new StringBuilder();

			// With no successes at all, the note uses resultDes1 in red instead of resultDes2.
			if (totalSuccesses == 0) {
				success.append("<br><br><h1><font color=red>").append(Messages.bundle.getString("resultDes1")).append("<br></font>");
			} else {
				success.append("<br><br><h1>").append(Messages.bundle.getString("resultDes2"));
			}
			// Logged errors add one more line even to the success note.
			if (context.writerThread.writer.errorCount > 0) {
				success.append("<br>");
				success.append(Messages.bundle.getString("resultDes3"));
			}
			success.append("</h1>");
			html.append(success.toString());
			return;
		}

		html.append("<h1 align=\"center\" style=\"border-bottom: 1px solid;\">").append(Messages.bundle.getString("resultDes4")).append("</h1>");
		// Each problem section appears only when its map or set has entries; the map sections
		// print one red line per name with its count.
		if (failedTransactions.size() > 0) {
			html.append("<h1><font color=#8f8fbd>").append(Messages.bundle.getString("resultDes5")).append("</font></h1>");
			html.append("<h3 width=");
			html.append(width);
			html.append("px>")
					.append(Messages.bundle.getString("resultDes6"))
					.append("</h3>");
			Map.Entry<String, Integer> m;
			Iterator it = failedTransactions.entrySet().iterator();

			while (it.hasNext()) {
				m = (Map.Entry<String, Integer>) it.next();
				html.append("<h3><font color=red>");
				html.append(m.getKey());
				html.append(Messages.bundle.getString("resultDes7"));
				html.append(m.getValue());
				html.append("</font></h3>");
			}
		}

		if (failedRequests.size() > 0) {
			html.append("<h1><font color=#8f8fbd>").append(Messages.bundle.getString("resultDes8")).append("</font></h1>");
			html.append("<h3 width=");
			html.append(width);
			html.append("px>")
					.append(Messages.bundle.getString("resultDes9"))
					.append("</h3>");
			Map.Entry<String, Integer> m;
			Iterator it = failedRequests.entrySet()
					.iterator();

			while (it.hasNext()) {
				m = (Map.Entry<String, Integer>) it.next();
				html.append("<h3><font color=red>");
				html.append(m.getKey());
				html.append(Messages.bundle.getString("resultDes7"));
				html.append(m.getValue());
				html.append("</font></h3>");
			}
		}

		if (slowTransactions.size() > 0) {
			html.append("<h1><font color=#8f8fbd>").append(Messages.bundle.getString("resultDes10")).append("</font></h1>");
			html.append("<h3 width=");
			html.append(width);
			html.append("px>")
					.append(Messages.bundle.getString("resultDes11"))
					.append("</h3>");
			Map.Entry<String, Integer> m;
			Iterator it = slowTransactions.entrySet()
					.iterator();

			while (it.hasNext()) {
				m = (Map.Entry<String, Integer>) it.next();
				html.append("<h3><font color=red>");
				html.append(m.getKey());
				html.append(Messages.bundle.getString("resultDes12"));
				html.append(m.getValue());
				html.append("</font></h3>");
			}
		}

		if (errorCodes.size() > 0) {
			html.append("<h1><font color=#8f8fbd>").append(Messages.bundle.getString("resultDes13")).append("</font></h1>");

			html.append("<h3 width=");
			html.append(width);
			html.append("px>")
					.append(Messages.bundle.getString("resultDes14"))
					.append("<font color=red>");
			// count only places separators between codes, giving for example 500, 503.
			int count = 0;
			Iterator<String> it = errorCodes.iterator();

			while (it.hasNext()) {
				if (count > 0) {
					html.append(", ");
				}
				html.append(it.next());
				count++;
			}
			html.append("</font></h3>");
		}

		// Warning sections print in this fixed order, whatever order the issues arrived in.
		if (networkWarning != null) {
			html.append(networkWarning.toString());
		}
		if (agentWarning != null) {
			html.append(agentWarning.toString());
		}
		if (mediaWarning != null) {
			html.append(mediaWarning.toString());
		}
		if (sizeWarning != null) {
			html.append(sizeWarning.toString());
		}
		if (memoryWarning != null) {
			html.append(memoryWarning.toString());
		}
		if (memoryWarningOther != null) {
			html.append(memoryWarningOther.toString());
		}
		if (garbageWarning != null) {
			html.append(garbageWarning.toString());
		}
		// remember whether a throughput warning was reported before the builders are cleared
		boolean throughputWarned = networkWarning != null || agentWarning != null;
		// Resetting the builders lets a later collectIssues call start new sections instead of
		// appending to ones already printed.
		networkWarning = null;
		agentWarning = null;
		mediaWarning = null;
		sizeWarning = null;
		memoryWarning = null;
		memoryWarningOther = null;
		garbageWarning = null;

		if (context.requestState.slowTcpCount > 0) {
			html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("tcpConnection") + "</font></h1>");
			html.append("<h3 width=");
			html.append(width);
			html.append("px>").append(Messages.bundle.getString("resultDes15")).append("</h3>");
			html.append("<h3><font color=red>" + Messages.bundle.getString("maximumTCP") + context.requestState.maxTcpTime + " " + Messages.bundle.getString("timeMill") + "</font></h3>");
			html.append("<h3><font color=red>" + Messages.bundle.getString("over3000s") + context.requestState.slowTcpCount + "</font></h3>");
		}

		// Each explanation below depends on one specific filter line being present.
		if (context.writerThread.writer.filterLines.size() > 0) {

			if (context.writerThread.writer.filterLines.contains(connectionFailedKey)) {
				html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("resultDes16") + "</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>" + Messages.bundle.getString("resultDes17") + "<br>"
						+ Messages.bundle.getString("resultDes18")
						+ Messages.format("resultDes19", "<font color=red>" + connectionFailedKey + "</font>") + "</h3>");
				// The connect timeout note is nested, so it appears only together with the
				// connection failed section.
				if (context.writerThread.writer.filterLines.contains(connectTimeoutKey)) {
					html.append("<h3 width=");
					html.append(width);
					html.append("px>" + Messages.format("resultDes28", "<font color=red>" + connectTimeoutKey + "</font>") + "<br>" + Messages.bundle.getString("resultDes29")
							+ "</h3>");
				}
			}

			// This section and the receiving body section are fixed text printed only when
			// UIGlobalConfig.language is 1.
			if (context.writerThread.writer.filterLines
					.contains(bindPortKey) && UIGlobalConfig.language == 1) {
				html.append("<h1><font color=#8f8fbd>Agent无端口可用</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>会出现bind port的失败日志。TCP关闭到完全结束有一定的时间，由操作系统决定，如果打开关闭端口太快，将导致操作系统无端口可用。"
						+ "解决方法：1、是否在Controller的Agent配置界面使用了固定端口，则运行间隔时间最好超过1分支<br>"
						+ "2、修改操作系统注册表的TcpTimedWaitDelay值表更小，晃TCP关闭等待时间，TIME_WAIT状态的时间<br>"
						+ "3、如果是模拟浏览器并发，可在Scripter的设置勾选“重用端口”<br>" + "4、使用多个agent代替，这样端口范围就更大<br>"
						+ "5、使用IP欺骗，这样端口范围就更大<br><br>"
						+ "您可以在analysis的日志过滤" + "<font color=red>" + bindPortKey
						+ "</font>，分析出现失败的时间点，对比其他曲线指标对应时间点是否有异常。</h3>");
			}

			if (context.writerThread.writer.filterLines.contains(serverCloseKey)) {
				html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("resultDes26") + "</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>" + Messages.bundle.getString("resultDes27") + "<br>"
						+ Messages.format("resultDes24", "<font color=red>" + serverCloseKey + "</font>") + "</h3>");
			}

			if (context.writerThread.writer.filterLines.contains(overTimeKey)) {
				html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("resultDes22") + "</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>" + Messages.bundle.getString("resultDes23") + "<br>");
				// The extra hint is added only when no network or agent throughput section was
				// printed.
				if (!throughputWarned) {
					html.append(Messages.bundle.getString("resultDes25") + "<br>");
				}
				html.append(Messages.format("resultDes24", "<font color=red>" + overTimeKey + "</font>") + "</h3>");
			}

			if (context.writerThread.writer.filterLines
					.contains(receivingBodyKey) && UIGlobalConfig.language == 1) {
				html.append("<h1><font color=#8f8fbd>接收完HTTP头部，但在接收它的消息体超时</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>出现发送请求后，在等待响应消息时，超过了设置的接收时间，导致接收失败。可能是服务器因为CPU过高或压力太大、网络带宽达到极限或网络延时大导致。<br>"
						+ "另外，请确认是否响应消息的接收时间设置太小，如果是请改大些；响应时间如果超过客户接受时间，虽然执行成功，但将导致事务时间长，客户无法忍受。<br>");

				if (!throughputWarned) {
					html.append("另外，工具没检测到吞吐量指标超值，需要关注CPU过高、网络延时等情况。<br>");
				}
				html.append("您可以在analysis的日志过滤" + "<font color=red>" + receivingBodyKey
						+ "</font>，分析出现失败的时间点，对比其他曲线指标对应时间点是否有异常。</h3>");
			}

			if (context.writerThread.writer.filterLines
					.contains(cantFindKey)) {
				html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("resultDes20") + "</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>"
						+ Messages.format("resultDes21", "<font color=red>" + cantFindKey + "</font>") + "</h3>");
			}

			// These two keys are matched as literal strings rather than through the key fields.
			if (context.writerThread.writer.filterLines
					.contains("monitor failed")) {
				html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("resultDes41") + "</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>"
						+ Messages.format("resultDes42", "<font color=red>" + "monitor failed" + "</font>") + "</h3>");
			}

			if (context.writerThread.writer.filterLines
					.contains("can't detect stream")) {
				html.append("<h1><font color=#8f8fbd>" + Messages.bundle.getString("resultDes43") + "</font></h1>");
				html.append("<h3 width=");
				html.append(width);
				html.append("px>"
						+ Messages.format("resultDes44", "<font color=red>" + "can't detect stream" + "</font>") + "</h3>");
			}

		}
	}

	/**
	 * Groups issues by their type. The heading of each group comes from the first issue of that
	 * kind. Kinds not listed still set hasProblems but add no section.
	 */
	public void collectIssues(int width) {
		// Only the map's values are used, and each one must be a TypeLabel.
		Iterator it = context.requestState.issues
				.entrySet().iterator();
		while (it.hasNext()) {
			// Every issue sets hasProblems, including types with no case below.
			hasProblems = true;
			TypeLabel issue = (TypeLabel) ((Map.Entry) it.next()).getValue();
			switch (issue.type) {
			case 0:
			case 1:
				// Types 0 and 1 share one section whose heading comes from the first such issue's
				// label; each issue then adds its own name and count line.
				if (networkWarning == null) {
					networkWarning = new StringBuilder();
					networkWarning.append("<h1><font color=#8f8fbd>"
							+ issue.label + "</font></h1>");
					networkWarning.append("<h3 width=").append(width)
							.append("px>")
							.append("70Mbps * 125 = 8750 KB "+ Messages.bundle.getString("resultDes30"))
							.append("</h3>");
				}
				networkWarning.append("<h3><font color=red>").append(
						issue.name).append(Messages.bundle.getString("resultDes31"))
						.append(issue.count).append("</font></h3>");
				break;
			case 2:
				// Types 2 and 3 put a localized word before the label, and both use resultDes33
				// for their per-issue lines.
				if (agentWarning == null) {
					agentWarning = new StringBuilder();
					agentWarning.append("<h1><font color=#8f8fbd>"
							+Messages.bundle.getString("monitorAgents")+" "
							+ issue.label + "</font></h1>");
					agentWarning.append("<h3 width=").append(width)
							.append("px>")
							.append("90Mbps * 125 = 11250 KB "+ Messages.bundle.getString("resultDes32"))
							.append("</h3>");
				}
				agentWarning.append("<h3><font color=red>")
						.append(issue.name)
						.append(Messages.bundle.getString("resultDes33"))
						.append(issue.count)
						.append("</font></h3>");
				break;
			case 3:
				if (mediaWarning == null) {
					mediaWarning = new StringBuilder();
					mediaWarning.append("<h1><font color=#8f8fbd>"
							+ Messages.bundle.getString("mediaAgents")+" "
							+ issue.label + "</font></h1>");
					mediaWarning.append("<h3 width=").append(width)
							.append("px>")
							.append("90Mbps * 125 = 11250 KB "+ Messages.bundle.getString("resultDes34"))
							.append("</h3>");
				}
				mediaWarning.append("<h3><font color=red>")
						.append(issue.name)
						.append(Messages.bundle.getString("resultDes33"))
						.append(issue.count)
						.append("</font></h3>");
				break;
			case 10:
				if (sizeWarning == null) {
					sizeWarning = new StringBuilder();
					sizeWarning.append(
							"<h1><font color=#8f8fbd>"
									+ issue.label
									+ "</font></h1>");
					sizeWarning.append("<h3 width=").append(width)
							.append("px>").append(Messages.bundle.getString("resultDes35"))
							.append("</h3>");
				}
				sizeWarning.append("<h3><font color=red>").append(issue.name)
						.append(Messages.bundle.getString("resultDes36"))
						.append(issue.count).append("</font></h3>");
				break;
			case 18:
			case 20:
				// Types 18 and 20 go to memoryWarning, while 19, 21 and 25 go to
				// memoryWarningOther; both use the memory heading instead of the issue label.
				if (memoryWarning == null) {
					memoryWarning = new StringBuilder();
					memoryWarning.append(
							"<h1><font color=#8f8fbd>" + Messages.bundle.getString("memory") + "</font></h1>");
					memoryWarning.append("<h3 width=").append(width)
							.append("px>")
							.append(Messages.bundle.getString("resultDes39"))
							.append("</h3>");
				}
				memoryWarning.append("<h3><font color=red>")
						.append(issue.name)
						.append(Messages.bundle.getString("resultDes40"))
						.append(issue.count).append("</font></h3>");
				break;
			case 19:
			case 21:
			case 25:
				if (memoryWarningOther == null) {
					memoryWarningOther = new StringBuilder();
					memoryWarningOther.append(
							"<h1><font color=#8f8fbd>"
									+ Messages.bundle.getString("memory")
									+ "</font></h1>");
					memoryWarningOther.append("<h3 width=").append(width)
							.append("px>")
							.append(Messages.bundle.getString("resultDes37"))
							.append("</h3>");
				}
				memoryWarningOther.append("<h3><font color=red>")
						.append(issue.name)
						.append(Messages.bundle.getString("resultDes38"))
						.append(issue.count).append("</font></h3>");
				break;

			case 26:
				// Type 26 uses fixed text rather than bundle keys for its explanation and its
				// per-issue lines.
				if (garbageWarning == null) {
					garbageWarning = new StringBuilder();
					garbageWarning.append("<h1><font color=#8f8fbd>"+ Messages.bundle.getString("garbageCount")+"</font></h1>");
					garbageWarning
							.append("<h3 width=")
							.append(width)
							.append("px>垃圾回收次数大于0，表示存在垃圾回收，垃圾回收将导致业务暂停一段时间，导致请求数低、响应时间长、及连接失败的情况。"
									+ "您可以在analysis的曲线界面右键菜单过滤出超过0的记录，分析出现内存预警的时间点、个数。请检查是否存在内存溢出或可增大内存</h3>");
				}
				garbageWarning.append("<h3><font color=red>").append(issue.name)
						.append("：出现大于0 的次数为 ")
						.append(issue.count).append("</font></h3>");
				break;

			}
		}
	}

	// writes the report HTML to source/summary.html
		public void saveSummary() throws Exception {
			// Writes the buffer as it stands, encoded by getBytes() in the platform default
			// charset, to source/summary.html under resultDir. The source directory must already
			// exist, and any exception from opening or writing propagates to the caller.
			FileOutputStream fosHead = new FileOutputStream(resultDir
					+ "/source/summary.html");
			fosHead.write(html.toString().getBytes());

			fosHead.flush();
			fosHead.close();
		}

	/**
	 * Supplies the fixed name passed to QueryLog.logError on each error path in this class.
	 */
	public String getProductName() {
		return "PET5";
	}
}

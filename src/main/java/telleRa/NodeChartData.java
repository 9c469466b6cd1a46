package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Holds the chart series of one run and serves them as JSON, selected by a numeric id or table
 * column. Summary, http and both throughputs always exist. Transaction, slots, transactions,
 * connection and ssl may be null.
 */
public class NodeChartData {
	public RunStats summary;
	public TransactionMetrics transaction;
	public HttpStats http;
	public LineStats sendThroughput;
	public LineStats throughput;
	public LineStats[] slots;
	public StatSet[] transactions;
	public TcpStats connection;
	public SslStats ssl;
	public int elapsedSeconds = 0;
	public int frameSize = 0;
	String prefix = null;

	public NodeChartData(boolean gui, boolean first) {
		summary = new RunStats(gui);
		transaction = new TransactionMetrics(true);
		http = new HttpStats(gui);
		// The second argument, 9 or 10, matches the id and column under which this series is
		// served.
		throughput = new LineStats(true, 9);
		throughput.name = "吞吐量";
		sendThroughput = new LineStats(true, 10);
		sendThroughput.name = "发送吞吐";
	}

	public void init(boolean aggregated) {
		summary.init(aggregated);
		if (transaction != null)
			transaction.init(aggregated);
		http.init(aggregated);
		throughput.init(aggregated);
		sendThroughput.init(aggregated);
		if (slots != null && slots.length > 0) {
			for (int i = 0; i < slots.length; i++) {
				slots[i].init(aggregated);
			}
		}
		if (transactions != null && transactions.length > 0) {
			for (int i = 0; i < transactions.length; i++)
				transactions[i].init(aggregated);
		}
		if (connection != null)
			connection.init(aggregated);
		if (ssl != null)
			ssl.init(aggregated);
	}

	public void appendLines(StringBuilder sb, boolean ms, boolean success, boolean isElk) {
		sb.append("\"lines\":[");
		summary.append(sb, ms, success);
		// When isElk is true the transaction lines are left out.
		if (isElk == false) {
			if (transaction != null) {
				transaction.appendTo(sb, ms, success);
			}
		}
		http.appendTo(sb, ms, success);

		throughput.appendJson(sb, ms, success, false);
		sendThroughput.appendJson(sb, ms, success, false);

		if (slots != null && slots.length > 0) {
			for (int i = 0; i < slots.length; i++) {
				slots[i].appendJson(sb, ms, success, false);
			}
		}

		if (transactions != null && transactions.length > 0) {
			for (int i = 0; i < transactions.length; i++)
				transactions[i].write(sb, ms, success);
		}
		if (connection != null)
			connection.appendTo(sb, ms, success);
		if (ssl != null)
			ssl.appendTo(sb, ms, success);

		sb.append("]");
	}

	public byte[] getData(int id, TreeNodeItem lastSelectedNode, String rinID) {
		String exception = null;
		try {
			switch (id) {
			case 1:
				return buildJson(summary.successStat.rebuildPoints(), rinID + " -- " + Messages.bundle.getString("success_s"),
						Messages.bundle.getString("users"), new byte[][] { "".getBytes() });
			case 2:
				return buildJson(summary.failStat.rebuildPoints(), rinID + " -- " + Messages.bundle.getString("failed_s"),
						Messages.bundle.getString("users"), new byte[][] { "".getBytes() });
			case 3:
				return buildJson(summary.runningStat.rebuildPoints(), rinID + " -- " + Messages.bundle.getString("running_s"),
						Messages.bundle.getString("users"), new byte[][] { "".getBytes() });
			case 4:
				return buildJson(summary.startedStat.rebuildPoints(), rinID + " -- " + Messages.bundle.getString("caps_s_s"),
						Messages.bundle.getString("caps"), new byte[][] { "".getBytes() });
			case 5:
				if (lastSelectedNode != null) {
					return getTreeData(lastSelectedNode, id, rinID, Messages.bundle.getString("wholeTran"),
							Messages.bundle.getString("timeMill"));
				} else {
					return buildJson(transaction.transaction.rebuildPoints(),
							rinID + " -- " + Messages.bundle.getString("wholeTran"),
							Messages.bundle.getString("timeMill"), new byte[][] { "".getBytes() });
				}
			case 6:
				if (lastSelectedNode != null) {
					return getTreeData(lastSelectedNode, id, rinID, Messages.bundle.getString("wholeTranStd"),
							Messages.bundle.getString("timeMill"));
				} else {
					return buildJson(transaction.transactionDeviation.rebuildPoints(),
							rinID + " -- " + Messages.bundle.getString("wholeTranStd"),
							Messages.bundle.getString("timeMill"), new byte[][] { "".getBytes() });
				}
			case 7:
				return buildJson(http.requests.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("request_s"),
						Messages.bundle.getString("requests"), new byte[][] { "".getBytes() });
			case 8:
				return buildJson(http.responses.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("response_s"),
						Messages.bundle.getString("responses"), new byte[][] { "".getBytes() });
			case 9:
				return buildJson(throughput.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("throughput_s"), "KB/s (1Mbps = 128KB)",
						new byte[][] { "".getBytes() });
			case 10:
				return buildJson(sendThroughput.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("sendThroughput_s"), "KB/s (1Mbps = 128KB)",
						new byte[][] { "".getBytes() });
			case 11:
				return buildJson(connection.success.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("connectionSuccess_s"),
						Messages.bundle.getString("connections"), new byte[][] { "".getBytes() });
			case 12:
				return buildJson(connection.failure.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("connectionFailed_s"),
						Messages.bundle.getString("connections"), new byte[][] { "".getBytes() });
			case 13:
				return buildJson(connection.createTime.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("connectionTime"),
						Messages.bundle.getString("timeMill"), new byte[][] { "".getBytes() });
			case 14:
				return buildJson(connection.onlineCount.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("running_s"),
						Messages.bundle.getString("connections"), new byte[][] { "".getBytes() });
			case 15:
				return buildJson(ssl.success.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("sslSuccess_s"),
						Messages.bundle.getString("sslConnections"), new byte[][] { "".getBytes() });
			case 16:
				return buildJson(ssl.failure.rebuildPoints(),
						rinID + " -- " + Messages.bundle.getString("sslFailed_s"),
						Messages.bundle.getString("sslConnections"), new byte[][] { "".getBytes() });
			default:
				// Ids 21 to 29 all chart every slot together, so the exact id within the range
				// does not change the result. Ids 17 to 20, 30 to 99 and negatives match nothing
				// and produce {"t":"null"}.
				if (id > 20 && id < 30) {
					return getTreeData(null, id, rinID, Messages.bundle.getString("responseCode_s"),
							Messages.bundle.getString("codeNumbers"));
				} else if (id >= 100) {
					// the last digit selects the transaction metric
					int tIndex = id % 10;
					String title = null;
					String yTitle = null;
					// Digit 1 gives time, 2 gives std, 3 gives success, and any other digit,
					// including 0, gives failed. Example: 103 is success, while 104 and 110 are
					// both failed. tIndex is also the selector that collectSeries receives.
					if (tIndex == 1) {
						title = Messages.bundle.getString("transactionTime");
						yTitle = Messages.bundle.getString("timeMill");
					} else if (tIndex == 2) {
						title = Messages.bundle.getString("transStd");
						yTitle = Messages.bundle.getString("timeMill");
					} else if (tIndex == 3) {
						title = Messages.bundle.getString("transactionSuccess_s");
						yTitle = Messages.bundle.getString("numbers");
					} else {
						title = Messages.bundle.getString("transactionFailed_s");
						yTitle = Messages.bundle.getString("numbers");
					}
					// The run's own transactions take precedence over the selected node, but only
					// when the first one already holds data. If neither source applies, control
					// falls through to the break and the reply is {"t":"null"}.
					if (transactions != null && transactions.length > 0 && transactions[0].time.points.getSize() > 0) {
						return getNodeData(null, tIndex, rinID, title, yTitle);
					} else if (lastSelectedNode != null) {
						return getNodeData(lastSelectedNode, tIndex, rinID, title, yTitle);
					}
				}
				break;
			}
		} catch (Exception ex) {
			// Any failure ends here, including a null connection, ssl or slots array and an empty
			// series list. The reply keeps the JSON shape with the message in "t", and a null
			// message is written as the text null.
			exception = LogEntry.escapeJson(ex.getMessage());
			QueryLog.logError(getTag(), "", ex);
		}
		return ("{\"t\":\"" + exception + "\"}").getBytes();
	}

	public byte[] getTreeData(TreeNodeItem lastSelectedNode, int id, String rinID, String title, String yTitle)
			throws Exception {
		ArrayList<StringBuilder[]> lists = new ArrayList<StringBuilder[]>();
		ArrayList<String> names = new ArrayList<String>();
		if (id < 10) {
			for (TreeNodeItem child = (TreeNodeItem) lastSelectedNode
					.getNextNode(); child != null; child = (TreeNodeItem) child.getNextSibling()) {
				StringBuilder[] b = null;
				// Id 5 reads transaction and any other id below 10 reads transactionDeviation, the
				// same pair used for columns 5 and 6.
				if (id == 5) {
					b = child.state.transaction.transaction.rebuildPoints();
				} else {
					b = child.state.transaction.transactionDeviation.rebuildPoints();
				}
				lists.add(b);
				names.add((String) child.getUserObject());
			}
		} else if (id < 30) {
			for (int i = 0; i < slots.length; i++) {
				lists.add(slots[i].rebuildPoints());
				names.add(slots[i].name);
			}
		}
		// The first list supplies both the shared x axis and its own y values; every later list
		// adds only y values. Example: three children give four entries, [x0, y0, y1, y2]. An
		// empty list makes get(0) throw, and getData reports that as {"t":...}.
		StringBuilder[] xy = new StringBuilder[lists.size() + 1];
		xy[0] = lists.get(0)[0];
		xy[1] = lists.get(0)[1];
		for (int i = 2; i < xy.length; i++) {
			xy[i] = lists.get(i - 1)[1];
		}
		byte[][] zn = new byte[names.size()][];
		for (int i = 0; i < zn.length; i++) {
			zn[i] = names.get(i).getBytes("utf-8");
		}
		return buildJson(xy, rinID + " -- " + title, yTitle, zn);
	}

	public byte[] getNodeData(TreeNodeItem last, int id, String rinID, String title, String yTitle)
			throws Exception {
		ArrayList<StringBuilder[]> lists = new ArrayList<StringBuilder[]>();
		ArrayList<String> names = new ArrayList<String>();

		if (last != null) {
			for (TreeNodeItem child = (TreeNodeItem) last
					.getNextNode(); child != null; child = (TreeNodeItem) child.getNextSibling()) {
				// Children without transactions, or whose first transaction has a zero count, add
				// no series and no name.
				if (child.state.transactions != null && child.state.transactions.length > 0 && child.state.transactions[0].time.points.getSize() > 0) {
					collectSeries(lists, names, id, child.state.transactions);
				}
			}
		} else {
			collectSeries(lists, names, id, transactions);
		}
		// Same layout as in getTreeData: x axis from the first series, then one y array per
		// series. If every child was skipped, lists is empty and get(0) throws.
		StringBuilder[] xy = new StringBuilder[lists.size() + 1];
		xy[0] = lists.get(0)[0];
		xy[1] = lists.get(0)[1];
		for (int i = 2; i < xy.length; i++) {
			xy[i] = lists.get(i - 1)[1];
		}
		byte[][] zn = new byte[names.size()][];
		for (int i = 0; i < zn.length; i++) {
			zn[i] = names.get(i).getBytes("utf-8");
		}
		return buildJson(xy, rinID + " -- " + title, yTitle, zn);
	}

	public void collectSeries(ArrayList<StringBuilder[]> xys, ArrayList<String> names, int id,
			StatSet[] transactions) {
		// Selector 1 reads time, 2 reads timeDeviation, 3 reads success, and anything else reads
		// failure. The name always comes from time, so each name stays aligned with the series
		// added in the same pass.
		for (int i = 0; i < transactions.length; i++) {
			if (id == 1) {
				xys.add(transactions[i].time.rebuildPoints());
			} else if (id == 2) {
				xys.add(transactions[i].timeDeviation.rebuildPoints());
			} else if (id == 3)
				xys.add(transactions[i].success.rebuildPoints());
			else {
				xys.add(transactions[i].failure.rebuildPoints());
			}
			names.add(transactions[i].time.name);
		}

	}

	// writes {"x":[..],"y":[[..],[..]],"xT":[..],"t":"..","yT":".."}
	public byte[] buildJson(StringBuilder[] xy, String rinID, String yTitle, byte[][] names) throws Exception {
		byte[] rinIDbytes = rinID.getBytes("utf-8");
		byte[] yTitleBytes = yTitle.getBytes("utf-8");
		byte[] xs = "{\"x\":[".getBytes();
		byte[] ys = "],\"y\":[[".getBytes();
		byte[] zns = "]],\"xT\":[".getBytes();
		byte[] title = "],\"t\":\"".getBytes();
		byte[] yt = "\",\"yT\":\"".getBytes();
		byte[] xc = "\"}".getBytes();
		int len = xs.length + ys.length + zns.length + rinIDbytes.length + yt.length + yTitleBytes.length + xc.length;
		for (int i = 0; i < xy.length; i++) {
			len += xy[i].length();
		}
		for (int i = 0; i < names.length; i++) {
			len += names[i].length;
		}
		// The initial capacity is only a size hint and the stream grows as needed. The extra five
		// bytes per series roughly cover the "],[" separators between y arrays.
		ByteArrayOutputStream out = new ByteArrayOutputStream(len + xy.length * 5);
		out.write(xs);
		out.write(xy[0].toString().getBytes());
		out.write(ys);
		for (int i = 1; i < xy.length; i++) {
			out.write(xy[i].toString().getBytes());
			if (i < xy.length - 1)
				out.write("],[".getBytes());
		}
		out.write(zns);
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				out.write(',');
			}
			out.write('"');
			if (names[i].length > 0)
				out.write(names[i]);
			out.write('"');
		}
		out.write(title);
		out.write(rinIDbytes);
		out.write(yt);
		out.write(yTitleBytes);
		out.write(xc);
		return out.toByteArray();
	}

	public void setPrefix(String text) {
		// "run" becomes "run_", while "run_" is kept as is. A null text throws.
		if (text.endsWith("_")) {
			prefix = text;
		} else {
			prefix = text + "_";
		}
	}

	public void reset(boolean checked) {
		summary.reset(checked);
		if (transaction != null)
			transaction.reset(checked);
		http.reset(checked);
		// Throughput, send throughput and slots are always set to true, whatever checked is.
		throughput.onReset(true);
		if (sendThroughput != null)
			sendThroughput.onReset(true);
		if (slots != null) {
			int length = slots.length;
			for (int i = 0; i < length; i++) {
				slots[i].onReset(true);
			}
		}
		if (transactions != null) {
			int size = transactions.length;
			for (int i = 0; i < size; i++) {
				transactions[i].reset(checked);
			}
		}
		if (null != connection) {
			connection.reset(checked);
		}
		if (null != ssl) {
			ssl.reset(checked);
		}
	}

	public void clear() {
	}

	/**
	 * Example with transaction, send throughput, four slots, two transactions, connection and ssl:
	 * 40 + 4 + 16 + 32 + 16 + 8 = 116. Without transaction, the base drops to 32.
	 */
	public void computeFrameSize() {
		frameSize = 40;
		if (transaction == null) {
			frameSize -= 8;
		}
		if (sendThroughput != null)
			frameSize += 4;
		if (slots != null) {
			frameSize += slots.length * 4;
		}
		if (transactions != null) {
			frameSize += transactions.length * 16;
		}
		if (connection != null)
			frameSize += 16;
		if (ssl != null)
			frameSize += 8;
	}

	/**
	 * Column numbers differ from getData ids. Columns 1, 2 and 3 map to summary series that
	 * getData serves as ids 3, 1 and 2. Connection uses columns 16 to 19 here but ids 11 to 14
	 * there, and ssl uses 20 and 21 here but 15 and 16 there.
	 */
	public void addSeries(PetResultFile row, int column, ArrayList<LineStats> series) {
		if (column == 2) {
			series.add(summary.successStat);
		} else if (column == 3) {
			series.add(summary.failStat);
		} else if (column == 1) {
			series.add(summary.runningStat);
		} else if (column == 4) {
			series.add(summary.startedStat);
		} else if (column == 5) {
			series.add(transaction.transaction);
		} else if (column == 6) {
			series.add(transaction.transactionDeviation);
		} else if (column == 7) {
			series.add(http.requests);
		} else if (column == 8) {
			series.add(http.responses);
		} else if (column == 9) {
			series.add(throughput);
		} else if (column == 10) {
			series.add(sendThroughput);
		} else if (column == 11) {
			// Column 11 requires at least four slots; fewer throws an index exception.
			series.add(slots[0]);
			series.add(slots[1]);
			series.add(slots[2]);
			series.add(slots[3]);
		} else if (column == 12 && row.hasTransactions) {
			for (int i = 0; i < transactions.length; i++)
				series.add(transactions[i].time);
		} else if (column == 13 && row.hasTransactions) {
			for (int i = 0; i < transactions.length; i++)
				series.add(transactions[i].timeDeviation);
		} else if (column == 14 && row.hasTransactions) {
			for (int i = 0; i < transactions.length; i++)
				series.add(transactions[i].success);
		} else if (column == 15 && row.hasTransactions) {
			for (int i = 0; i < transactions.length; i++)
				series.add(transactions[i].failure);
		} else if (column == 16) {
			series.add(connection.success);
		} else if (column == 17) {
			series.add(connection.failure);
		} else if (column == 18) {
			series.add(connection.createTime);
		} else if (column == 19) {
			series.add(connection.onlineCount);
		}else if (column == 20) {
			series.add(ssl.success);
		} else if (column == 21) {
			series.add(ssl.failure);
		}
	}

	/**
	 * Columns 12 to 15 go to the children only when the node's script.hasTransactions flag is set;
	 * otherwise they fall through to the row overload.
	 */
	public void addSeriesForNode(TreeNodeItem lastSelectedNode, int column, ArrayList<LineStats> series) {
		if (column == 5) {
			addNodeSeriesFirst(lastSelectedNode, 0, series);
		} else if (column == 6) {
			addNodeSeriesFirst(lastSelectedNode, 4, series);
		} else if (column == 12 && lastSelectedNode.script.hasTransactions) {
			addNodeSeriesFirst(lastSelectedNode, 1, series);
		} else if (column == 13 && lastSelectedNode.script.hasTransactions) {
			addNodeSeriesFirst(lastSelectedNode, 5, series);
		} else if (column == 14 && lastSelectedNode.script.hasTransactions) {
			addNodeSeriesFirst(lastSelectedNode, 2, series);
		} else if (column == 15 && lastSelectedNode.script.hasTransactions) {
			addNodeSeriesFirst(lastSelectedNode, 3, series);
		} else {
			addSeries(lastSelectedNode.script, column, series);
		}
	}

	public void addNodeSeriesFirst(TreeNodeItem lastSelectedNode, int field, ArrayList<LineStats> series) {
		boolean firstExt = true;
		TreeNodeItem child = (TreeNodeItem) lastSelectedNode.getNextNode();
		while (child != null) {
			if (!child.skipped) {
				if (firstExt) {
					if (field == 0)
						series.add(child.state.transaction.transaction);
					else if (field == 4)
						series.add(child.state.transaction.transactionDeviation);
					else if (field == 1 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].time);
					} else if (field == 5 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].timeDeviation);
					} else if (field == 2 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].success);
					} else if (field == 3 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].failure);
					}
					firstExt = false;
				} else {
					if (field == 0)
						series.add(child.state.transaction.transaction);
					else if (field == 4)
						series.add(child.state.transaction.transactionDeviation);
					else if (field == 1 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].time);
					} else if (field == 5 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].timeDeviation);
					} else if (field == 2 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].success);
					} else if (field == 3 && child.script.hasTransactions) {
						for (int j = 0; j < child.state.transactions.length; j++)
							series.add(child.state.transactions[j].failure);
					}
				}
			}
			child = (TreeNodeItem) child.getNextSibling();
		}
	}

	/**
	 * Unlike the row overload, this one checks transactions for null. For columns 5, 6 and 12 to
	 * 15 it takes the children of last when last is given.
	 */
	public void addSeries(TreeNodeItem last, int column, ArrayList<LineStats> series) {
		if (column == 2) {
			series.add(summary.successStat);
		} else if (column == 3) {
			series.add(summary.failStat);
		} else if (column == 1) {
			series.add(summary.runningStat);
		} else if (column == 4) {
			series.add(summary.startedStat);
		} else if (column == 5) {
			if (last != null) {
				addNodeSeries(series, last, 0);
			} else
				series.add(transaction.transaction);
		} else if (column == 6) {
			if (last != null) {
				addNodeSeries(series, last, 4);
			} else
				series.add(transaction.transactionDeviation);
		} else if (column == 7) {
			series.add(http.requests);
		} else if (column == 8) {
			series.add(http.responses);
		} else if (column == 9) {
			series.add(throughput);
		} else if (column == 10) {
			series.add(sendThroughput);
		} else if (column == 11) {
			series.add(slots[0]);
			series.add(slots[1]);
			series.add(slots[2]);
			series.add(slots[3]);
		} else if (column == 12) {
			if (last != null) {
				addNodeSeries(series, last, 1);
			} else {
				if (transactions != null) {
					for (int i = 0; i < transactions.length; i++)
						series.add(transactions[i].time);
				}
			}
		} else if (column == 13) {
			if (last != null) {
				addNodeSeries(series, last, 5);
			} else if (transactions != null) {
				for (int i = 0; i < transactions.length; i++)
					series.add(transactions[i].timeDeviation);
			}
		} else if (column == 14) {
			if (last != null) {
				addNodeSeries(series, last, 2);
			} else if (transactions != null) {
				for (int i = 0; i < transactions.length; i++)
					series.add(transactions[i].success);
			}
		} else if (column == 15) {
			if (last != null) {
				addNodeSeries(series, last, 3);
			} else if (transactions != null) {
				for (int i = 0; i < transactions.length; i++)
					series.add(transactions[i].failure);
			}
		} else if (column == 16) {
			series.add(connection.success);
		} else if (column == 17) {
			series.add(connection.failure);
		} else if (column == 18) {
			series.add(connection.createTime);
		} else if (column == 19) {
			series.add(connection.onlineCount);
		}else if (column == 20) {
			series.add(ssl.success);
		} else if (column == 21) {
			series.add(ssl.failure);
		}
	}

	/**
	 * Field codes 0 and 4 select the whole-transaction series for columns 5 and 6. Codes 1, 5, 2
	 * and 3 select the per-transaction series for columns 12 to 15. Children whose skipped is set
	 * contribute nothing.
	 */
	public void addNodeSeries(ArrayList<LineStats> series, TreeNodeItem last, int field) {
		TreeNodeItem child = (TreeNodeItem) last.getNextNode();
		while (child != null) {
			if (!child.skipped) {
				if (field == 0)
					series.add(child.state.transaction.transaction);
				else if (field == 4)
					series.add(child.state.transaction.transactionDeviation);
				else if (field == 1 && child.script.hasTransactions) {
					for (int j = 0; j < child.state.transactions.length; j++)
						series.add(child.state.transactions[j].time);
				} else if (field == 5 && child.script.hasTransactions) {
					for (int j = 0; j < child.state.transactions.length; j++)
						series.add(child.state.transactions[j].timeDeviation);
				} else if (field == 2 && child.script.hasTransactions) {
					for (int j = 0; j < child.state.transactions.length; j++)
						series.add(child.state.transactions[j].success);
				} else if (field == 3 && child.script.hasTransactions) {
					for (int j = 0; j < child.state.transactions.length; j++)
						series.add(child.state.transactions[j].failure);
				}
			}
			child = (TreeNodeItem) child.getNextSibling();
		}
	}

	/**
	 * Used as the log tag for failures caught in getData.
	 */
	public String getTag() {
		return "PET78";
	}
}

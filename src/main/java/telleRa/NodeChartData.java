package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Holds the chart series of one run and serves them as JSON, selected by a numeric id or table
 * column. Summary, http and both throughputs always exist. Transaction, slots, transactions,
 * connection and ssl may be null.
 */
public class NodeChartData {
	public RunStats _$12;
	public TransactionMetrics _$11;
	public HttpStats _$10;
	public LineStats _$8;
	public LineStats _$9;
	public LineStats[] slots;
	public StatSet[] _$6;
	public TcpStats _$5;
	public SslStats _$4;
	public int _$3 = 0;
	public int _$2 = 0;
	String prefix = null;

	public NodeChartData(boolean gui, boolean first) {
		_$12 = new RunStats(gui);
		_$11 = new TransactionMetrics(true);
		_$10 = new HttpStats(gui);
		// The second argument, 9 or 10, matches the id and column under which this series is
		// served.
		_$9 = new LineStats(true, 9);
		_$9._$14 = "吞吐量";
		_$8 = new LineStats(true, 10);
		_$8._$14 = "发送吞吐";
	}

	public void _$2(boolean visible) {
		_$12.setEnabled(visible);
		if (_$11 != null)
			_$11.setEnabled(visible);
		_$10._$2(visible);
		_$9._$3(visible);
		_$8._$3(visible);
		if (slots != null && slots.length > 0) {
			for (int i = 0; i < slots.length; i++) {
				slots[i]._$3(visible);
			}
		}
		if (_$6 != null && _$6.length > 0) {
			for (int i = 0; i < _$6.length; i++)
				_$6[i].init(visible);
		}
		if (_$5 != null)
			_$5.setEnabled(visible);
		if (_$4 != null)
			_$4._$2(visible);
	}

	public void appendLines(StringBuilder sb, boolean ms, boolean success, boolean isElk) {
		sb.append("\"lines\":[");
		_$12.append(sb, ms, success);
		// When isElk is true the transaction lines are left out.
		if (isElk == false) {
			if (_$11 != null) {
				_$11.appendTo(sb, ms, success);
			}
		}
		_$10._$1(sb, ms, success);

		_$9._$1(sb, ms, success, false);
		_$8._$1(sb, ms, success, false);

		if (slots != null && slots.length > 0) {
			for (int i = 0; i < slots.length; i++) {
				slots[i]._$1(sb, ms, success, false);
			}
		}

		if (_$6 != null && _$6.length > 0) {
			for (int i = 0; i < _$6.length; i++)
				_$6[i].write(sb, ms, success);
		}
		if (_$5 != null)
			_$5.appendTo(sb, ms, success);
		if (_$4 != null)
			_$4._$1(sb, ms, success);

		sb.append("]");
	}

	public byte[] getData(int id, TreeNodeItem lastSelectedNode, String rinID) {
		String exception = null;
		try {
			switch (id) {
			case 1:
				return buildJson(_$12._$7._$4(), rinID + " -- " + Messages.bundle.getString("success_s"),
						Messages.bundle.getString("users"), new byte[][] { "".getBytes() });
			case 2:
				return buildJson(_$12._$6._$4(), rinID + " -- " + Messages.bundle.getString("failed_s"),
						Messages.bundle.getString("users"), new byte[][] { "".getBytes() });
			case 3:
				return buildJson(_$12._$3._$4(), rinID + " -- " + Messages.bundle.getString("running_s"),
						Messages.bundle.getString("users"), new byte[][] { "".getBytes() });
			case 4:
				return buildJson(_$12._$1._$4(), rinID + " -- " + Messages.bundle.getString("caps_s_s"),
						Messages.bundle.getString("caps"), new byte[][] { "".getBytes() });
			case 5:
				if (lastSelectedNode != null) {
					return getTreeData(lastSelectedNode, id, rinID, Messages.bundle.getString("wholeTran"),
							Messages.bundle.getString("timeMill"));
				} else {
					return buildJson(_$11._$3._$4(),
							rinID + " -- " + Messages.bundle.getString("wholeTran"),
							Messages.bundle.getString("timeMill"), new byte[][] { "".getBytes() });
				}
			case 6:
				if (lastSelectedNode != null) {
					return getTreeData(lastSelectedNode, id, rinID, Messages.bundle.getString("wholeTranStd"),
							Messages.bundle.getString("timeMill"));
				} else {
					return buildJson(_$11._$2._$4(),
							rinID + " -- " + Messages.bundle.getString("wholeTranStd"),
							Messages.bundle.getString("timeMill"), new byte[][] { "".getBytes() });
				}
			case 7:
				return buildJson(_$10._$2._$4(),
						rinID + " -- " + Messages.bundle.getString("request_s"),
						Messages.bundle.getString("requests"), new byte[][] { "".getBytes() });
			case 8:
				return buildJson(_$10._$1._$4(),
						rinID + " -- " + Messages.bundle.getString("response_s"),
						Messages.bundle.getString("responses"), new byte[][] { "".getBytes() });
			case 9:
				return buildJson(_$9._$4(),
						rinID + " -- " + Messages.bundle.getString("throughput_s"), "KB/s (1Mbps = 128KB)",
						new byte[][] { "".getBytes() });
			case 10:
				return buildJson(_$8._$4(),
						rinID + " -- " + Messages.bundle.getString("sendThroughput_s"), "KB/s (1Mbps = 128KB)",
						new byte[][] { "".getBytes() });
			case 11:
				return buildJson(_$5._$4._$4(),
						rinID + " -- " + Messages.bundle.getString("connectionSuccess_s"),
						Messages.bundle.getString("connections"), new byte[][] { "".getBytes() });
			case 12:
				return buildJson(_$5.failure._$4(),
						rinID + " -- " + Messages.bundle.getString("connectionFailed_s"),
						Messages.bundle.getString("connections"), new byte[][] { "".getBytes() });
			case 13:
				return buildJson(_$5._$2._$4(),
						rinID + " -- " + Messages.bundle.getString("connectionTime"),
						Messages.bundle.getString("timeMill"), new byte[][] { "".getBytes() });
			case 14:
				return buildJson(_$5._$1._$4(),
						rinID + " -- " + Messages.bundle.getString("running_s"),
						Messages.bundle.getString("connections"), new byte[][] { "".getBytes() });
			case 15:
				return buildJson(_$4._$2._$4(),
						rinID + " -- " + Messages.bundle.getString("sslSuccess_s"),
						Messages.bundle.getString("sslConnections"), new byte[][] { "".getBytes() });
			case 16:
				return buildJson(_$4._$1._$4(),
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
					if (_$6 != null && _$6.length > 0 && _$6[0]._$2.points._$1() > 0) {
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
				// Id 5 reads _$3 and any other id below 10 reads _$2, the same pair used for
				// columns 5 and 6.
				if (id == 5) {
					b = child.state._$11._$3._$4();
				} else {
					b = child.state._$11._$2._$4();
				}
				lists.add(b);
				names.add((String) child.getUserObject());
			}
		} else if (id < 30) {
			for (int i = 0; i < slots.length; i++) {
				lists.add(slots[i]._$4());
				names.add(slots[i]._$14);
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
				if (child.state._$6 != null && child.state._$6.length > 0 && child.state._$6[0]._$2.points._$1() > 0) {
					collectSeries(lists, names, id, child.state._$6);
				}
			}
		} else {
			collectSeries(lists, names, id, _$6);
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
		// Selector 1 reads _$2, 2 reads _$1, 3 reads _$4, and anything else reads _$3. The name
		// always comes from _$2, so each name stays aligned with the series added in the same
		// pass.
		for (int i = 0; i < transactions.length; i++) {
			if (id == 1) {
				xys.add(transactions[i]._$2._$4());
			} else if (id == 2) {
				xys.add(transactions[i]._$1._$4());
			} else if (id == 3)
				xys.add(transactions[i]._$4._$4());
			else {
				xys.add(transactions[i]._$3._$4());
			}
			names.add(transactions[i]._$2._$14);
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

	public void setChecked(boolean checked) {
		_$12.reset(checked);
		if (_$11 != null)
			_$11.reset(checked);
		_$10._$1(checked);
		// Throughput, send throughput and slots are always set to true, whatever checked is.
		_$9._$2(true);
		if (_$8 != null)
			_$8._$2(true);
		if (slots != null) {
			int length = slots.length;
			for (int i = 0; i < length; i++) {
				slots[i]._$2(true);
			}
		}
		if (_$6 != null) {
			int size = _$6.length;
			for (int i = 0; i < size; i++) {
				_$6[i].reset(checked);
			}
		}
		if (null != _$5) {
			_$5.reset(checked);
		}
		if (null != _$4) {
			_$4._$1(checked);
		}
	}

	public void clear() {
	}

	/**
	 * Example with transaction, send throughput, four slots, two transactions, connection and ssl:
	 * 40 + 4 + 16 + 32 + 16 + 8 = 116. Without transaction, the base drops to 32.
	 */
	public void _$2() {
		_$2 = 40;
		if (_$11 == null) {
			_$2 -= 8;
		}
		if (_$8 != null)
			_$2 += 4;
		if (slots != null) {
			_$2 += slots.length * 4;
		}
		if (_$6 != null) {
			_$2 += _$6.length * 16;
		}
		if (_$5 != null)
			_$2 += 16;
		if (_$4 != null)
			_$2 += 8;
	}

	/**
	 * Column numbers differ from getData ids. Columns 1, 2 and 3 map to summary series that
	 * getData serves as ids 3, 1 and 2. Connection uses columns 16 to 19 here but ids 11 to 14
	 * there, and ssl uses 20 and 21 here but 15 and 16 there.
	 */
	public void addSeries(PetResultFile row, int column, ArrayList<LineStats> series) {
		if (column == 2) {
			series.add(_$12._$7);
		} else if (column == 3) {
			series.add(_$12._$6);
		} else if (column == 1) {
			series.add(_$12._$3);
		} else if (column == 4) {
			series.add(_$12._$1);
		} else if (column == 5) {
			series.add(_$11._$3);
		} else if (column == 6) {
			series.add(_$11._$2);
		} else if (column == 7) {
			series.add(_$10._$2);
		} else if (column == 8) {
			series.add(_$10._$1);
		} else if (column == 9) {
			series.add(_$9);
		} else if (column == 10) {
			series.add(_$8);
		} else if (column == 11) {
			// Column 11 requires at least four slots; fewer throws an index exception.
			series.add(slots[0]);
			series.add(slots[1]);
			series.add(slots[2]);
			series.add(slots[3]);
		} else if (column == 12 && row.hasTransactions) {
			for (int i = 0; i < _$6.length; i++)
				series.add(_$6[i]._$2);
		} else if (column == 13 && row.hasTransactions) {
			for (int i = 0; i < _$6.length; i++)
				series.add(_$6[i]._$1);
		} else if (column == 14 && row.hasTransactions) {
			for (int i = 0; i < _$6.length; i++)
				series.add(_$6[i]._$4);
		} else if (column == 15 && row.hasTransactions) {
			for (int i = 0; i < _$6.length; i++)
				series.add(_$6[i]._$3);
		} else if (column == 16) {
			series.add(_$5._$4);
		} else if (column == 17) {
			series.add(_$5.failure);
		} else if (column == 18) {
			series.add(_$5._$2);
		} else if (column == 19) {
			series.add(_$5._$1);
		}else if (column == 20) {
			series.add(_$4._$2);
		} else if (column == 21) {
			series.add(_$4._$1);
		}
	}

	/**
	 * Columns 12 to 15 go to the children only when the node's _$11._$11 flag is set; otherwise
	 * they fall through to the row overload.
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
						series.add(child.state._$11._$3);
					else if (field == 4)
						series.add(child.state._$11._$2);
					else if (field == 1 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$2);
					} else if (field == 5 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$1);
					} else if (field == 2 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$4);
					} else if (field == 3 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$3);
					}
					firstExt = false;
				} else {
					if (field == 0)
						series.add(child.state._$11._$3);
					else if (field == 4)
						series.add(child.state._$11._$2);
					else if (field == 1 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$2);
					} else if (field == 5 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$1);
					} else if (field == 2 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$4);
					} else if (field == 3 && child.script.hasTransactions) {
						for (int j = 0; j < child.state._$6.length; j++)
							series.add(child.state._$6[j]._$3);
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
			series.add(_$12._$7);
		} else if (column == 3) {
			series.add(_$12._$6);
		} else if (column == 1) {
			series.add(_$12._$3);
		} else if (column == 4) {
			series.add(_$12._$1);
		} else if (column == 5) {
			if (last != null) {
				addNodeSeries(series, last, 0);
			} else
				series.add(_$11._$3);
		} else if (column == 6) {
			if (last != null) {
				addNodeSeries(series, last, 4);
			} else
				series.add(_$11._$2);
		} else if (column == 7) {
			series.add(_$10._$2);
		} else if (column == 8) {
			series.add(_$10._$1);
		} else if (column == 9) {
			series.add(_$9);
		} else if (column == 10) {
			series.add(_$8);
		} else if (column == 11) {
			series.add(slots[0]);
			series.add(slots[1]);
			series.add(slots[2]);
			series.add(slots[3]);
		} else if (column == 12) {
			if (last != null) {
				addNodeSeries(series, last, 1);
			} else {
				if (_$6 != null) {
					for (int i = 0; i < _$6.length; i++)
						series.add(_$6[i]._$2);
				}
			}
		} else if (column == 13) {
			if (last != null) {
				addNodeSeries(series, last, 5);
			} else if (_$6 != null) {
				for (int i = 0; i < _$6.length; i++)
					series.add(_$6[i]._$1);
			}
		} else if (column == 14) {
			if (last != null) {
				addNodeSeries(series, last, 2);
			} else if (_$6 != null) {
				for (int i = 0; i < _$6.length; i++)
					series.add(_$6[i]._$4);
			}
		} else if (column == 15) {
			if (last != null) {
				addNodeSeries(series, last, 3);
			} else if (_$6 != null) {
				for (int i = 0; i < _$6.length; i++)
					series.add(_$6[i]._$3);
			}
		} else if (column == 16) {
			series.add(_$5._$4);
		} else if (column == 17) {
			series.add(_$5.failure);
		} else if (column == 18) {
			series.add(_$5._$2);
		} else if (column == 19) {
			series.add(_$5._$1);
		}else if (column == 20) {
			series.add(_$4._$2);
		} else if (column == 21) {
			series.add(_$4._$1);
		}
	}

	/**
	 * Field codes 0 and 4 select the whole-transaction series for columns 5 and 6. Codes 1, 5, 2
	 * and 3 select the per-transaction series for columns 12 to 15. Children whose _$7 is set
	 * contribute nothing.
	 */
	public void addNodeSeries(ArrayList<LineStats> series, TreeNodeItem last, int field) {
		TreeNodeItem child = (TreeNodeItem) last.getNextNode();
		while (child != null) {
			if (!child.skipped) {
				if (field == 0)
					series.add(child.state._$11._$3);
				else if (field == 4)
					series.add(child.state._$11._$2);
				else if (field == 1 && child.script.hasTransactions) {
					for (int j = 0; j < child.state._$6.length; j++)
						series.add(child.state._$6[j]._$2);
				} else if (field == 5 && child.script.hasTransactions) {
					for (int j = 0; j < child.state._$6.length; j++)
						series.add(child.state._$6[j]._$1);
				} else if (field == 2 && child.script.hasTransactions) {
					for (int j = 0; j < child.state._$6.length; j++)
						series.add(child.state._$6[j]._$4);
				} else if (field == 3 && child.script.hasTransactions) {
					for (int j = 0; j < child.state._$6.length; j++)
						series.add(child.state._$6[j]._$3);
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

/*
 * Reads the fixed-size frames that PetWriterThread.writeNode appends to a node's .dpet file and
 * turns them into chart points on the node's LineStats fields. readNode first calls computeCount
 * to set the stride samplesPerPoint and aggregateMode, then resolves the file, limits the byte
 * range with computeRange, and loops: decodeFrame walks each frame field by field through
 * readValueAt and readValue, and skipChunk jumps over frames when no aggregation is used. For a
 * node without a transaction, startThreads first spawns a readChunk thread for each non-skipped
 * node reached from getNextNode() and its next siblings, and readNode polls the synchronized
 * activeCount until they finish. locate, computeRangeFromList, advanceChunk and skipSamples share
 * buffer and chunkInfo to map sample positions onto data whose block size changes between
 * segments.
 */
package telleRa;

import com.cloud.utils.UIGlobalConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class PetSampleReader {
	/**
	 * Frames merged into one plotted point, or, when no aggregation is used, frames skipped after
	 * each read; 0 reads every frame. Set by computeCount.
	 */
	int samplesPerPoint = 0;
	// 合并方式：1 平均，2 最大，3 最小
	int aggregateMode = 0;
	/**
	 * In sequential mode, values whose LineStats has no minutePoints are stepped over instead of
	 * read, and computeCount ignores expectedSamples.
	 */
	boolean sequential = false;
	/**
	 * First frame (1-based) and last frame (inclusive) to read; 0 means from the start or to the
	 * end of the file.
	 */
	int startOffset = 0;
	int endOffset = 0;
	/**
	 * Cleared by setLimits when low > high, which switches readValue from keeping values outside
	 * the range to keeping values inside it.
	 */
	boolean ascending = true;
	/**
	 * -1 turns off threshold filtering, and computeCount then sets samplesPerPoint to 0.
	 */
	int lowLimit = -1;
	int highLimit = Integer.MAX_VALUE;
	/**
	 * Timestamps of the first and the latest value that passed the threshold filter; firstIndex
	 * stays -1 until one passes.
	 */
	int firstIndex = -1;
	int lastIndex = 0;
	String basePath = null;
	boolean aligned = false;
	/**
	 * Sized by locate, computeRangeFromList and advanceChunk to the block bytes of the current
	 * segment.
	 */
	byte[] buffer;
	/**
	 * Holds {next segment start minus IntArrayHolder.samplesPerBlock, next segment block bytes,
	 * next segment index}, or null when no later segment exists.
	 */
	int chunkInfo[] = null;
	/**
	 * On a buffer-less readValue call the open group is flushed only when the timestamp exceeds
	 * this.
	 */
	int sampleSpan = 0;
	PetTask parentSvc;

	/**
	 * Number of readChunk threads still running, changed only through the synchronized increment,
	 * decrement and pending.
	 */
	int activeCount = 0;

	public PetSampleReader(PetTask serva, boolean sequential, int start, int end, String path) {
		this.parentSvc = serva;
		this.sequential = sequential;
		this.startOffset = start;
		this.endOffset = end;
		this.basePath = path;
	}

	/**
	 * setLimits(20, 100) keeps values at or below 20 or at or above 100; setLimits(100, 20) keeps
	 * values from 20 to 100.
	 */
	public void setLimits(int low, int high) {
		lowLimit = low;
		highLimit = high;
		if (low > high)
			ascending = false;
	}

	/**
	 * Must run before any frame is decoded, because readValue depends on samplesPerPoint and
	 * aggregateMode.
	 */
	public void computeCount(int lengthLen, int expectedSamples, int test) {
		// Any threshold set forces every frame to be read, so no value escapes the filter.
		if (lowLimit != -1) {
			samplesPerPoint = 0;
			return;
		}

		// Visible span in samples, e.g. lengthLen 1000, end 600, start 100 gives 500, and 500 /
		// linePoints rounded up samples go into each plotted point.
		int lineLen = lengthLen;
		if (endOffset > 0 && endOffset < lengthLen)
			lineLen = endOffset;
		if (startOffset > 0)
			lineLen -= startOffset;
		// Outside sequential mode a positive expectedSamples is used as the stride unchanged.
		if (!sequential && expectedSamples > 0) {
			samplesPerPoint = expectedSamples;
		} else if (lineLen < 120) {
			samplesPerPoint = 0;
		} else {
			samplesPerPoint = (lineLen + UIGlobalConfig.linePoints - 1) / UIGlobalConfig.linePoints;
		}
		// Rounds up to a whole multiple of IntArrayHolder.samplesPerBlock.
		if (aligned && samplesPerPoint > 0) {
			// With samplesPerBlock 4, a stride of 5 becomes 8.
			int r = samplesPerPoint % IntArrayHolder.samplesPerBlock;
			if (r != 0) {
				samplesPerPoint += IntArrayHolder.samplesPerBlock - r;
			}
		}

		// With aggregation on, a stride of 1 over a span longer than linePoints is raised to 2
		// when no expectedSamples was given.
		if (samplesPerPoint > 0 && parentSvc.chartOptions.aggregateMode > 0) {
			aggregateMode = parentSvc.chartOptions.aggregateMode;
			if (samplesPerPoint == 1 && lineLen > UIGlobalConfig.linePoints && expectedSamples <= 0)
				samplesPerPoint = 2;
		} else if (parentSvc.chartOptions.aggregateMode == 0 && samplesPerPoint > 0) {
			// Without aggregation one frame is read and then samplesPerPoint frames are skipped, so
			// one is taken off to keep the stride equal to the original count.
			if (aligned) {
				// E.g. stride 5 becomes 4: one frame is read and four skipped, so every fifth
				// frame is plotted.
				samplesPerPoint -= IntArrayHolder.samplesPerBlock;
			} else {
				samplesPerPoint -= 1;
			}
		}
	}

	/**
	 * Reads the node unaligned and, outside sequential mode, records the stride used in
	 * node.level.
	 */
	public void processNode(TreeNodeItem node) {
		if (node instanceof TreeNodeItem) {
			aligned = false;
			TreeNodeItem petNode = node;
			readNode(petNode);
			if (!sequential)
				petNode.level = samplesPerPoint;
		}
	}

	/**
	 * indexVec entries are {timestamp, position}, and entry i is expected near timestamp i *
	 * lineDistance, so the search starts there. Forward starts one index lower and steps back
	 * until an entry's timestamp is not above the target, returning its position. Otherwise it
	 * steps ahead until one is not below, adding 255 on an exact hit. E.g. timestamp 250 and
	 * lineDistance 100 give index 2, or 1 going forward. Walking off either end returns 0.
	 */
	public long findEntry(int timestamp, ArrayList<long[]> indexVec, int lineDistance, boolean forward) {
		int idx = timestamp / lineDistance;
		if (forward)
			idx -= 1;
		if (idx < 0)
			return 0;

		long ts[] = null;
		int cnt = indexVec.size();
		while (idx > -1 && idx < cnt) {
			ts = indexVec.get(idx);
			if (forward && ts[0] > timestamp) {
				idx -= 1;
			} else if (!forward && ts[0] < timestamp) {
				idx += 1;
			} else if (!forward && ts[0] == timestamp) {
				return ts[1] + 255;
			} else {
				return ts[1];
			}
		}
		return 0;
	}

	public void readNode(TreeNodeItem chartNode) {
		try {
			// computeCount must come before startThreads because the worker threads read
			// samplesPerPoint through readChunk.
			computeCount(chartNode.state.elapsedSeconds, parentSvc.chartOptions.samplesPerPoint, parentSvc.chartOptions.aggregateMode);
			if (chartNode.state.transaction == null) {
				startThreads(chartNode);
			}
			File file = resolveFile(chartNode);
			// resolveFile has already logged the missing file; the node's state is left as it was.
			if (file == null)
				return;
			chartNode.state.init(true);
			try (FileInputStream fis = new FileInputStream(file)) {
				long fileLen = file.length();
				long filePos = 0;
				// Transaction fields are decoded only when the transaction exists and its points
				// are still empty; otherwise decodeFrame skips them. Sequential mode always
				// decodes them.
				boolean hasHistogram = chartNode.state.transaction == null ? true : chartNode.state.transaction.transaction.points.getSize() > 0;
				if (sequential)
					hasHistogram = false;

				byte[] frameData = new byte[chartNode.state.frameSize];
				long[] posRange = computeRange(fis, fileLen, chartNode.state.frameSize);
				long range0 = posRange[0];
				long range1 = posRange[1];

				while (range0 < range1) {
					// Each read fills one whole frame; range0 grows by the frame length, so the
					// loop ends at range1.
					fis.read(frameData);
					decodeFrame(chartNode, frameData, hasHistogram);
					range0 += frameData.length;

					// Only the plain stride mode skips frames, because aggregation needs every
					// frame of a group.
					if (parentSvc.chartOptions.aggregateMode == 0 && samplesPerPoint > 0) {
						range0 = skipChunk(fis, range1, chartNode.state.frameSize, range0);
					}
				}
			}
			if (chartNode.state.transaction == null) {
				// Waits for the sibling threads started above, polling every 10 ms.
				while (pending() != 0) {
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
	}

	/**
	 * Moves to the next segment: buffer takes its block size and chunkInfo[2] its index. If
	 * pointIdx still lies past that index, chunkInfo is loaded from the following entry of
	 * itemsHist.arrays. Otherwise chunkInfo becomes null, which skipSamples treats as having no
	 * later boundary.
	 */
	public void advanceChunk(int pointIdx, IntArrayHolder itemsHist) {
		buffer = new byte[chunkInfo[1]];
		chunkInfo[2] += 1;
		if (pointIdx >= (chunkInfo[2] + 1)) {
			int offsets[] = itemsHist.arrays.get(chunkInfo[2]);
			chunkInfo[0] = offsets[0] - IntArrayHolder.samplesPerBlock;
			chunkInfo[1] = offsets[1];
		} else {
			chunkInfo = null;
		}
	}

	/**
	 * Returns offset + 4 in every mode. With buf, the value is read from buf at offset. Without
	 * it, val is used, and an open group is flushed first when timestamp exceeds sampleSpan.
	 */
	public int readValue(LineStats node, int timestamp, byte[] buf, int offset, int val) {
		if (buf != null)
			val = ByteUtil.readInt(buf, offset, 4);

		if (aggregateMode > 0) {
			if (buf == null) {
				if (timestamp > sampleSpan) {
					if (aggregateMode == 1) {
						node.value = Math.round(node.value * 1f / samplesPerPoint);
					}
					updateEntry(node, timestamp);
					node.value = 0;
				}
			}
			if (aggregateMode == 1) {
				node.value += val;
			} else if (aggregateMode == 2) {
				if (node.value < val) {
					node.value = val;
				}
			} else if (aggregateMode == 3) {
				// Mode 3 restarts the minimum on the first sample of each group: with
				// samplesPerPoint 4 and start 0, timestamps 1 to 4 form one group.
				if ((timestamp - startOffset) % samplesPerPoint == 1) {
					node.value = val;
				} else if (node.value > val) {
					node.value = val;
				}
			}

			// A group closes when (timestamp - startOffset) is a multiple of samplesPerPoint. With
			// samplesPerPoint 4 the average of 10, 20, 30, 40 is stored as 25.
			if (buf == null || ((timestamp - startOffset) % samplesPerPoint != 0)) {
			} else {
				if (aggregateMode == 1) {
					// Aligned averages scale the sum by samplesPerBlock: a sum of 30 with
					// samplesPerBlock 4 and samplesPerPoint 8 gives 15.
					if (aligned) {
						node.value = Math.round(node.value * 1f * IntArrayHolder.samplesPerBlock / samplesPerPoint);
					} else {
						node.value = Math.round(node.value * 1f / samplesPerPoint);
					}

				}
				updateEntry(node, timestamp);
				node.value = 0;
			}
		} else {
			// Without aggregation every value is stored unless a threshold is set. Ascending keeps
			// values at or beyond either limit. Descending keeps values between highLimit and
			// lowLimit.
			node.value = val;
			if (lowLimit == -1) {
				updateEntry(node, timestamp);
			} else if (ascending && (node.value <= lowLimit || node.value >= highLimit)) {
				if (firstIndex == -1)
					firstIndex = timestamp;
				lastIndex = timestamp;
				updateEntry(node, timestamp);
			} else if (!ascending && node.value <= lowLimit && node.value >= highLimit) {
				if (firstIndex == -1)
					firstIndex = timestamp;
				lastIndex = timestamp;
				updateEntry(node, timestamp);
			}
		}

		offset += 4;
		return offset;
	}

	/**
	 * Widens the running tickMax and tickMin, then appends the value with its timestamp.
	 */
	public void updateEntry(LineStats itemNode, int timestamp) {
		if (itemNode.tickMax < itemNode.value)
			itemNode.tickMax = itemNode.value;
		if (itemNode.tickMin > itemNode.value)
			itemNode.tickMin = itemNode.value;

		itemNode.points.add(itemNode.value, timestamp);
	}

	public int readValueAt(LineStats node, int timestamp, byte[] buf, int pos) {
		int offset = pos;
		// In sequential mode a LineStats without minutePoints is stepped over by 4 bytes, keeping
		// the offset in line with the frame layout.
		if (sequential) {
			if (node.minutePoints == null) {
				offset += 4;
			} else {
				offset = readValue(node, timestamp, buf, offset, 0);
			}
		} else {
			offset = readValue(node, timestamp, buf, offset, 0);
		}
		return offset;
	}

	/**
	 * Passes skip as the value through readValue's buffer-less path, under the same sequential
	 * rule as readValueAt.
	 */
	public void maybeReadValue(LineStats node, int timestamp, int skip) {
		if (!sequential || node.minutePoints != null)
			readValue(node, timestamp, null, 0, skip);
	}

	/**
	 * Fields are read in the order writeNode writes them, 4 bytes each after the leading
	 * timestamp. Each read returns the next offset, so a field skipped or read in error shifts
	 * every later one.
	 */
	public void decodeFrame(TreeNodeItem chartNode, byte[] frameData, boolean hasHistogram) {
		int offset = 0;
		int ts = ByteUtil.readInt(frameData, offset, 4);
		offset += 4;
		int i = 0, newOff = readValueAt(chartNode.state.summary.runningStat, ts, frameData, offset);
		int pos = readValueAt(chartNode.state.summary.successStat, ts, frameData, newOff);
		newOff = readValueAt(chartNode.state.summary.failStat, ts, frameData, pos);
		pos = readValueAt(chartNode.state.summary.startedStat, ts, frameData, newOff);
		if (hasHistogram || chartNode.state.transaction != null) {
			if (hasHistogram) {
				// Skips two 4-byte fields. Each transactions entry below skips four fields, which
				// is 16 bytes.
				pos += 8;
			} else {
				newOff = readValueAt(chartNode.state.transaction.transaction, ts, frameData, pos);
				pos = readValueAt(chartNode.state.transaction.transactionDeviation, ts, frameData, newOff);
			}
		}
		newOff = readValueAt(chartNode.state.http.requests, ts, frameData, pos);
		pos = readValueAt(chartNode.state.http.responses, ts, frameData, newOff);
		newOff = readValueAt(chartNode.state.throughput, ts, frameData, pos);

		if (chartNode.state.sendThroughput != null) {
			pos = readValueAt(chartNode.state.sendThroughput, ts, frameData, newOff);
			newOff = pos;
		}
		if (chartNode.state.slots != null) {
			int len = chartNode.state.slots.length;
			for (i = 0; i < len; i++) {
				pos = readValueAt(chartNode.state.slots[i], ts, frameData, newOff);
				newOff = pos;
			}
		}
		if (chartNode.state.transactions != null) {
			if (hasHistogram) {
				newOff += (chartNode.state.transactions.length * 16);
			} else {
				int len = chartNode.state.transactions.length;
				for (i = 0; i < len; i++) {
					newOff = readValueAt(chartNode.state.transactions[i].time, ts, frameData, newOff);
					newOff = readValueAt(chartNode.state.transactions[i].timeDeviation, ts, frameData, newOff);
					newOff = readValueAt(chartNode.state.transactions[i].success, ts, frameData, newOff);
					newOff = readValueAt(chartNode.state.transactions[i].failure, ts, frameData, newOff);
				}
			}
		}
		if (chartNode.state.connection != null) {
			newOff = readValueAt(chartNode.state.connection.success, ts, frameData, newOff);
			newOff = readValueAt(chartNode.state.connection.failure, ts, frameData, newOff);
			newOff = readValueAt(chartNode.state.connection.createTime, ts, frameData, newOff);
			newOff = readValueAt(chartNode.state.connection.onlineCount, ts, frameData, newOff);
		}
		if (chartNode.state.ssl != null) {
			newOff = readValueAt(chartNode.state.ssl.success, ts, frameData, newOff);
			newOff = readValueAt(chartNode.state.ssl.failure, ts, frameData, newOff);
		}
	}

	/**
	 * A node with exactly one child is stored under that child's name. The path has the same form
	 * PetWriterThread.writeItem builds. Returns null after logging if the file is absent.
	 */
	public File resolveFile(TreeNodeItem chartNode) {
		String chunkName = null;
		File file = null;
		if (chartNode.getChildCount() == 1) {
			TreeNodeItem gNode = (TreeNodeItem) chartNode.getChildAt(0);
			chunkName = (String) gNode.getUserObject();
		} else {
			chunkName = (String) chartNode.getUserObject();
		}
		String filePath = basePath + "/" + chunkName + ".dpet";
		file = new File(filePath);
		if (!file.exists()) {
			QueryLog.logError(getTag(), Messages.format("errorFile", filePath));
			return null;
		}
		return file;
	}

	/**
	 * Returns {first byte, end byte} and leaves the stream at the first byte. Start frames are
	 * 1-based: start 3 with 64-byte frames skips 128 bytes. A start at or past the file end makes
	 * the range empty, and an exception keeps whatever range was set so far.
	 */
	public long[] computeRange(FileInputStream stream, long fileLen, int entrySize) {
		long[] range = new long[2];
		range[1] = fileLen;
		try {
			if (endOffset > 0) {
				// The end frame is included: with end 5 and 64-byte frames, reading stops at byte
				// 320.
				range[1] = endOffset * entrySize;
				if (range[1] > fileLen)
					range[1] = fileLen;
			}
			if (startOffset > 0) {
				int pos = (startOffset - 1) * entrySize;
				if (pos < fileLen) {
					stream.skip(pos);
					range[0] = pos;
				} else {
					range[0] = fileLen;
				}
			}
		} catch (Exception e) {
		}
		return range;
	}

	/**
	 * Segment-aware form of computeRange, with byte positions from locate. Without a start, buffer
	 * is sized for the first segment and chunkInfo points at the second one, if any, with index 1.
	 */
	public long[] computeRangeFromList(FileInputStream stream, long fileLen, ArrayList<int[]> offsets) {
		long[] range = new long[2];
		range[1] = fileLen;
		try {
			if (startOffset > 0) {
				int pos = locate(offsets, startOffset, true);
				if (pos < fileLen) {
					stream.skip(pos);
					range[0] = pos;
				} else {
					range[0] = fileLen;
				}
			} else {
				buffer = new byte[offsets.get(0)[1]];
				if (offsets.size() > 1) {
					chunkInfo = new int[3];
					int[] item = offsets.get(1);
					chunkInfo[0] = item[0] - IntArrayHolder.samplesPerBlock;
					chunkInfo[1] = item[1];
					chunkInfo[2] = 1;
				}
			}
			if (endOffset > 0) {
				range[1] = locate(offsets, endOffset, false);
				if (range[1] > fileLen)
					range[1] = fileLen;
			}
		} catch (Exception e) {

		}
		return range;
	}

	/**
	 * offsets holds {first sample, block bytes} per segment. Bytes = covered samples /
	 * IntArrayHolder.samplesPerBlock times the block bytes, summed over each segment before pos.
	 */
	public int locate(ArrayList<int[]> offsets, int pos, boolean mark) {
		int absOffset = 0;
		int[] item = offsets.get(0);
		int[] item2 = null;

		int size = offsets.size();
		int idx = 1;
		if (size == 1) {
			// Division runs first: with samplesPerBlock 4 and 16-byte blocks, pos 50 gives 12 * 16
			// = 192.
			absOffset = pos / IntArrayHolder.samplesPerBlock * item[1];
		} else {
			// E.g. offsets {0,16},{100,32}, samplesPerBlock 4, pos 150: 100 * 16 / 4 = 400 for the
			// first segment, then 50 * 32 / 4 = 400, for a total of 800.
			for (idx = 1; idx < size; idx++) {
				item2 = offsets.get(idx);

				if (item2[0] < pos) {
					absOffset += (item2[0] - item[0]) * item[1] / IntArrayHolder.samplesPerBlock;
					item = item2;
				} else {
					break;
				}
			}
			absOffset += (pos - item[0]) * item[1] / IntArrayHolder.samplesPerBlock;
		}

		// With mark, buffer takes the block size of the segment holding pos. chunkInfo points at
		// the next segment when the loop stopped before it: for pos 50 in the example above that
		// gives {96, 32, 1}.
		if (mark) {
			buffer = new byte[item[1]];
			if (item2 != null && item2 != item) {
				chunkInfo = new int[3];
				chunkInfo[0] = item2[0] - IntArrayHolder.samplesPerBlock;
				chunkInfo[1] = item2[1];
				chunkInfo[2] = idx;
			}
		}
		return absOffset;
	}

	/**
	 * Advances cur by samplesPerPoint frames. The stream is skipped only while cur stays before
	 * total, and a returned cur at or past total ends the caller's loop.
	 */
	public long skipChunk(FileInputStream stream, long total, int chunkBytes, long cur) {
		try {
			long skipLen = samplesPerPoint * chunkBytes;
			cur += skipLen;
			if (cur < total)
				stream.skip(skipLen);
		} catch (Exception e) {

		}
		return cur;
	}

	/**
	 * Skips samplesPerPoint samples that may span several segments with different block sizes,
	 * moving chunkInfo forward as each boundary is passed.
	 */
	public long skipSamples(FileInputStream stream, long total, int chunkBytes, int sampleLen, long cur, int chunkIdx,
			IntArrayHolder itemsHist) {
		try {
			int skipLen = 0;
			if (chunkInfo == null) {
				// With no later boundary, only whole blocks are skipped: samplesPerPoint /
				// samplesPerBlock blocks of chunkBytes.
				skipLen = samplesPerPoint / IntArrayHolder.samplesPerBlock * chunkBytes;
			} else {
				int newLen = sampleLen + samplesPerPoint;
				if (newLen > chunkInfo[0]) {
					int count = samplesPerPoint;
					int skipDataLen = 0;
					// Each pass counts the samples up to the next boundary at the current block
					// size, then switches to the next segment. E.g. samplesPerBlock 4, sampleLen
					// 0, samplesPerPoint 12, boundary 8, and blocks of 16 then 32 bytes with no
					// later segment: 2 * 16 + 1 * 32 = 64 bytes.
					while (true) {
						int dstSize = count;
						if (chunkInfo != null)
							dstSize = chunkInfo[0] - sampleLen;
						skipDataLen += (dstSize / IntArrayHolder.samplesPerBlock) * chunkBytes;
						count -= dstSize;
						if (count <= 0) {
							if (count < 0) {
								// 超出当前段的部分退回
								skipDataLen -= (0 - count) / IntArrayHolder.samplesPerBlock * chunkBytes;
								break;
							}
							if (chunkInfo != null) {
								advanceChunk(chunkIdx, itemsHist);
							}
							break;
						}
						chunkBytes = chunkInfo[1];
						sampleLen = chunkInfo[0];
						advanceChunk(chunkIdx, itemsHist);
					}
					skipLen = skipDataLen;
				} else {
					skipLen = samplesPerPoint / IntArrayHolder.samplesPerBlock * chunkBytes;
					// Landing exactly on the boundary also moves to the next segment.
					if (newLen == chunkInfo[0]) {
						advanceChunk(chunkIdx, itemsHist);
					}
				}
			}

			cur += skipLen;
			if (cur < total)
				stream.skip(skipLen);
		} catch (Exception e) {

		}
		return cur;
	}

	public void startThreads(TreeNodeItem chartNode) {
		TreeNodeItem juj = (TreeNodeItem) chartNode.getNextNode();
		while (juj != null) {
			if (!juj.skipped) {
				// Each thread is counted before it starts, so pending() is already nonzero when
				// readNode begins waiting.
				increment();
				final TreeNodeItem inputJuj = juj;
				Thread t = new Thread() {
					public void run() {
						inputJuj.state.init(true);
						readChunk(inputJuj);
						decrement();
					}
				};
				t.start();
			}
			juj = (TreeNodeItem) juj.getNextSibling();
		}
	}

	// 读取后续同级节点的数据文件，只解析其中的部分参数
	public void readChunk(TreeNodeItem chartNode) {
		// A node whose startedStat already has points is not read again.
		if (chartNode.state.summary.startedStat.points.getSize() > 0)
			return;
		try {
			File file = resolveFile(chartNode);
			if (file == null)
				return;
			try (FileInputStream fis = new FileInputStream(file)) {
				long fileLen = file.length();
				long filePos = 0;
				byte frameData[] = new byte[chartNode.state.frameSize];
				long[] posRange = computeRange(fis, fileLen, chartNode.state.frameSize);
				long range0 = posRange[0];
				long range1 = posRange[1];

				// Uses the same range and stride as readNode, taken from the fields computeCount
				// set.
				while (range0 < range1) {
					fis.read(frameData);
					decodeChunk(chartNode, frameData);
					range0 += frameData.length;

					if (parentSvc.chartOptions.aggregateMode == 0 && samplesPerPoint > 0) {
						range0 = skipChunk(fis, range1, chartNode.state.frameSize, range0);
					}
				}
			}
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
	}

	/**
	 * Reads only the transaction totals and the per-transaction values, stepping over the rest by
	 * the writeNode layout. state.transaction is dereferenced, so it must be non-null.
	 */
	public void decodeChunk(TreeNodeItem chartNode, byte[] frameData) {
		int offset = 0;
		int ts = ByteUtil.readInt(frameData, offset, 4);
		// Skips the timestamp and the four summary values. Later skips follow the same layout as
		// writeNode.
		offset += (4 * 5);
		int newOff = readValueAt(chartNode.state.transaction.transaction, ts, frameData, offset);
		int pos = readValueAt(chartNode.state.transaction.transactionDeviation, ts, frameData, newOff);
		// Skips http.requests, http.responses and throughput.
		pos += (3 * 4);
		if (chartNode.state.sendThroughput != null) {
			pos += 4;
		}
		if (chartNode.state.slots != null) {
			pos += (chartNode.state.slots.length * 4);
		}
		if (chartNode.state.transactions != null) {
			int len = chartNode.state.transactions.length;
			for (int i = 0; i < len; i++) {
				newOff = readValueAt(chartNode.state.transactions[i].time, ts, frameData, pos);
				newOff = readValueAt(chartNode.state.transactions[i].timeDeviation, ts, frameData, newOff);
				newOff = readValueAt(chartNode.state.transactions[i].success, ts, frameData, newOff);
				newOff = readValueAt(chartNode.state.transactions[i].failure, ts, frameData, newOff);
				pos = newOff;
			}
		}
	}

	public synchronized void increment() {
		activeCount += 1;
	}

	public synchronized void decrement() {
		activeCount -= 1;
	}

	public synchronized int pending() {
		return activeCount;
	}

	public String getTag() {
		return "PET4";
	}
}

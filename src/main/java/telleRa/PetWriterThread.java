/*
 * Writes sampled node values to per-node .dpet files on its own thread. writeNode packs a node's
 * current values into one fixed-size frame and queues it. run drains the queue while
 * config.running holds, sleeping 100 ms when it is empty, then drains what remains and closes
 * every stream. writeItem opens each node's file on first use, keeps it in streams, and appends
 * and flushes each frame.
 */
package telleRa;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PetWriterThread extends Thread {
	/**
	 * One open output stream per node, closed and dropped by closeStreams.
	 */
	public HashMap<TreeNodeItem, FileOutputStream> streams = new HashMap<TreeNodeItem, FileOutputStream>();
	NodeFrameQueue queue = new NodeFrameQueue();
	TestController config;

	public PetWriterThread(TestController conf) {
		this.config = conf;
	}

	public void run() {
		try {
			while (config.running) {
				if (queue.isEmpty()) {
					Thread.sleep(100);
				} else {
					// The head is removed only after writeItem returns, so a frame leaves the
					// queue once it has been written or dropped.
					ByteChunk item = queue.peek();
					writeItem(item);
					queue.removeHead();
				}
			}

			// Frames queued before running turned false are still written.
			while (queue.getSize() > 0) {
				ByteChunk item = queue.peek();
				writeItem(item);
				queue.removeHead();
			}
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
		closeStreams();
	}

	/**
	 * Layout: the timestamp from elapsedSeconds, then 4-byte values, with optional groups present
	 * only when non-null. PetSampleReader.decodeFrame and decodeChunk read frames in this order.
	 * Bytes past the last field stay zero up to frameSize.
	 */
	public void writeNode(TreeNodeItem node) {
		byte data[] = new byte[node.state.frameSize];
		int offset = 0;
		int timeVal = node.state.elapsedSeconds;
		ByteUtil.writeValue(timeVal, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state.summary.runningStat.value, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state.summary.successStat.value, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state.summary.failStat.value, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state.summary.startedStat.value, 4, data, offset);
		offset += 4;
		if (node.state.transaction != null) {
			ByteUtil.writeValue(node.state.transaction.transaction.value, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state.transaction.transactionDeviation.value, 4, data, offset);
			offset += 4;
		}
		ByteUtil.writeValue(node.state.http.requests.value, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state.http.responses.value, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state.throughput.value, 4, data, offset);
		offset += 4;
		if (node.state.sendThroughput != null) {
			ByteUtil.writeValue(node.state.sendThroughput.value, 4, data, offset);
			offset += 4;
		}
		if (node.state.slots != null) {
			int len = node.state.slots.length;
			for (int i = 0; i < len; i++) {
				ByteUtil.writeValue(node.state.slots[i].value, 4, data, offset);
				offset += 4;
			}
		}
		if (node.state.transactions != null) {
			int len = node.state.transactions.length;
			for (int i = 0; i < len; i++) {
				ByteUtil.writeValue(node.state.transactions[i].time.value, 4, data, offset);
				offset += 4;
				ByteUtil.writeValue(node.state.transactions[i].timeDeviation.value, 4, data, offset);
				offset += 4;
				ByteUtil.writeValue(node.state.transactions[i].success.value, 4, data, offset);
				offset += 4;
				ByteUtil.writeValue(node.state.transactions[i].failure.value, 4, data, offset);
				offset += 4;
			}
		}
		if (node.state.connection != null) {
			ByteUtil.writeValue(node.state.connection.success.value, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state.connection.failure.value, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state.connection.createTime.value, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state.connection.onlineCount.value, 4, data, offset);
			offset += 4;
		}
		if (node.state.ssl != null) {
			ByteUtil.writeValue(node.state.ssl.success.value, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state.ssl.failure.value, 4, data, offset);
			offset += 4;
		}
		queue.add(node, data);
	}

	public void writeItem(ByteChunk item) {
		try {
			// While the known free space is below minFreeSpace, the frame is discarded rather than
			// written; a freeSpace of 0 or less skips this check.
			if (TaskScheduler.freeSpace > 0 && TaskScheduler.freeSpace < TaskScheduler.minFreeSpace) {
				return;
			}

			FileOutputStream fos = streams.get(item.node);
			if (fos == null) {
				fos = new FileOutputStream(config.resultDir + "/" + item.node.getUserObject() + ".dpet");
				streams.put(item.node, fos);
			}

			fos.write(item.data);
			fos.flush();
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
	}

	/**
	 * An exception while closing is logged and ends the loop; the map is still cleared and set to
	 * null.
	 */
	public void closeStreams() {
		try {
			Iterator<?> ee = streams.entrySet().iterator();
			while (ee.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) ee.next();
				FileOutputStream fos = (FileOutputStream) entry.getValue();
				fos.close();
			}
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
		streams.clear();
		streams = null;
	}

	public String getTag() {
		return "PET91";
	}
}

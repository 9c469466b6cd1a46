package telleRa;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PetWriterThread extends Thread {
	public HashMap<TreeNodeItem, FileOutputStream> streams = new HashMap<TreeNodeItem, FileOutputStream>();
	NodeFrameQueue queue = new NodeFrameQueue();
	TestController config;

	public PetWriterThread(TestController conf) {
		this.config = conf;
	}

	public void run() {
		try {
			// Sleeps 100 ms while the queue is empty. Once the flag clears, it drains what is left
			// and closes every stream.
			while (config.running) {
				if (queue.isEmpty()) {
					Thread.sleep(100);
				} else {
					ByteChunk item = queue.peek();
					writeItem(item);
					queue.removeHead();
				}
			}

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

	public void writeNode(TreeNodeItem node) {
		// The buffer size must equal the frame size the reader reads with, and field order must
		// match decodeFrame.
		byte data[] = new byte[node.state._$2];
		int offset = 0;
		int timeVal = node.state._$3;
		ByteUtil.writeValue(timeVal, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state._$12._$3._$11, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state._$12._$7._$11, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state._$12._$6._$11, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state._$12._$1._$11, 4, data, offset);
		offset += 4;
		if (node.state._$11 != null) {
			ByteUtil.writeValue(node.state._$11._$3._$11, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state._$11._$2._$11, 4, data, offset);
			offset += 4;
		}
		ByteUtil.writeValue(node.state._$10._$2._$11, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state._$10._$1._$11, 4, data, offset);
		offset += 4;
		ByteUtil.writeValue(node.state._$9._$11, 4, data, offset);
		offset += 4;
		if (node.state._$8 != null) {
			ByteUtil.writeValue(node.state._$8._$11, 4, data, offset);
			offset += 4;
		}
		if (node.state.slots != null) {
			int len = node.state.slots.length;
			for (int i = 0; i < len; i++) {
				ByteUtil.writeValue(node.state.slots[i]._$11, 4, data, offset);
				offset += 4;
			}
		}
		if (node.state._$6 != null) {
			int len = node.state._$6.length;
			for (int i = 0; i < len; i++) {
				ByteUtil.writeValue(node.state._$6[i]._$2._$11, 4, data, offset);
				offset += 4;
				ByteUtil.writeValue(node.state._$6[i]._$1._$11, 4, data, offset);
				offset += 4;
				ByteUtil.writeValue(node.state._$6[i]._$4._$11, 4, data, offset);
				offset += 4;
				ByteUtil.writeValue(node.state._$6[i]._$3._$11, 4, data, offset);
				offset += 4;
			}
		}
		if (node.state._$5 != null) {
			ByteUtil.writeValue(node.state._$5._$4._$11, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state._$5.failure._$11, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state._$5._$2._$11, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state._$5._$1._$11, 4, data, offset);
			offset += 4;
		}
		if (node.state._$4 != null) {
			ByteUtil.writeValue(node.state._$4._$2._$11, 4, data, offset);
			offset += 4;
			ByteUtil.writeValue(node.state._$4._$1._$11, 4, data, offset);
			offset += 4;
		}
		queue.add(node, data);
	}

	public void writeItem(ByteChunk item) {
		try {
			// Frames arriving while this condition holds are dropped, not queued.
			if (TaskScheduler.freeSpace > 0 && TaskScheduler.freeSpace < TaskScheduler.minFreeSpace) {
				return;
			}

			FileOutputStream fos = streams.get(item.node);
			if (fos == null) {
				// One stream per node, opened on first use. The name follows the same
				// <dir>/<userObject>.dpet rule the reader resolves.
				fos = new FileOutputStream(config.resultDir + "/" + item.node.getUserObject() + ".dpet");
				streams.put(item.node, fos);
			}

			fos.write(item.data);
			// Flushed after every frame, so the file only grows by whole frames.
			fos.flush();
		} catch (Exception e) {
			QueryLog.logError(getTag(), "", e);
		}
	}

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
		// Set to null once closed, so writeItem must not run afterwards.
		streams = null;
	}

	public String getTag() {
		return "PET91";
	}
}

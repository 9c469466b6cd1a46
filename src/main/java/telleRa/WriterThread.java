package telleRa;

import java.io.FileOutputStream;
import java.util.Map;

public class WriterThread extends Thread {
	TestController owner = null;
    public LogWriter writer;
    public boolean running = true;
    public PacketQueue queue = new PacketQueue();
    RunState config = null;
	public WriterThread(TestController o, RunState config) {
		this.owner = o;
		this.config = config;
		try {
			writer = new LogWriter(o, config);
			// Priority 3 is below Thread.NORM_PRIORITY, which is 5.
			setPriority(3);
		} catch (Exception e) {
			QueryLog.logError(getVersion(), "public meth25():" + e.getMessage(), e);
        }
    }

    @Override
    public void run() {
		if (QueryLog.logger.isInfoEnabled())  QueryLog.logInfo(getVersion(), "public void meth26()");

        try {
            // An empty queue is polled again every 50 ms until running turns false.
            while (running) {
                PetDataBlock data = queue.peek();
                if (data == null) {
                    Thread.sleep(50);
                    continue;
                }
                queue.removeHead();
                writer.parsePacket(data.name, data.data, 0);
            }
            //关闭前写完队列中剩余的数据
            PetDataBlock data = null;
            while ((data = queue.peek()) != null) {
                queue.removeHead();
                writer.parsePacket(data.name, data.data, 0);
            }
        } catch (Exception e) {
			QueryLog.logError(getVersion(), "public void meth27(1):" + e.getMessage(), e);
        }

        // This runs even when writing threw.
        queue.clear();
        try {
			// Each agentIndex record holds a one-byte length and the UTF-8 bytes of the
			// agentTaskNames value, then a one-byte length and the key bytes, then the
			// agentIndexes value as two bytes.
			try (FileOutputStream fos = new FileOutputStream(owner.resultDir + "/agentIndex")) {
				byte[] linkId = new byte[2];
	            for (Map.Entry<String, Integer> en : owner.agentIndexes.entrySet()) {
					// Every key of agentIndexes needs an entry in agentTaskNames. A missing one
					// ends the loop through the catch.
					byte[] pt = owner.agentTaskNames.get(en.getKey()).getBytes("utf-8");
	                fos.write(pt.length);
	                fos.write(pt);

					pt = en.getKey().getBytes("utf-8");
	                fos.write(pt.length);
	                fos.write(pt);

					ByteUtil.writeValue(en.getValue(), 2, linkId, 0);
	                fos.write(linkId);
	            }
			}
        } catch (Exception e) {
            QueryLog.logError(getVersion(), "public void meth28(2): save agentIndex: " + e.getMessage(), e);
        }
    }

	public String getVersion() {
		return "PET72";
	}
}

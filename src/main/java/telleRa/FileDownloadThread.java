package telleRa;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Fetches one segment into a part file chosen by index. progressMap, keyed by agent.agentName,
 * tracks the offset to resume from.
 */
public class FileDownloadThread extends Thread
{
    AgentInfo agent;
    long startOffset = 0;
    public long remaining = 0;
    public long endOffset = 0;
    public boolean finished = false;
    String filePath;
    String fileName = null;
    int index = 0;
    public ConcurrentHashMap<String, Long> progressMap;
    DownloadThread  parent;
    public String errorMessage = null;

    public FileDownloadThread(AgentInfo agent, long startOffset, String filePath,
            String fileName, int index,
            ConcurrentHashMap<String, Long> progressMap,DownloadThread parent) {
        this.agent = agent;
        this.startOffset = startOffset;
        this.filePath = filePath;
        this.fileName = fileName;
        this.index = index;
        this.progressMap = progressMap;
        this.parent = parent;
        // Paired with parent.unregister() at the end of run, which executes even when the handshake
        // fails.
        parent.register();
        progressMap.put(agent.agentName, startOffset);
    }

    @Override
    public void run()
    {
        if (!agent.isConnected()) {
            agent.connect(false);
        }

        // A failed handshake opens no file and resets the resume offset to startOffset.
        if (!handshake()) {
             progressMap.put(agent.agentName,startOffset);
        }else{
        parent.addTotalBytes(this.remaining);
        RandomAccessFile file = null;

        try {
            File fileFolder = new File(filePath);
            // Example name: "a.bin__2__download" beside filePath.
            file = new RandomAccessFile(fileFolder.getParent() + "/" + fileName
                    + "__" +
                    index + "__" + "download", "rw");

            // Appends, so bytes from an earlier attempt are kept.
            file.seek(file.length());

            long finalOffset = receive(file);

            // Stores the next offset to request. Example: endOffset 1000 with 300 left gives 700.
            // A complete segment is removed instead.
            if (finalOffset > 0) {
                progressMap.put(agent.agentName,endOffset-finalOffset);
            }else{
                progressMap.remove(agent.agentName);
            }
        } catch (Exception e) {
            QueryLog.logError(getTag(), "public void meth23():", e);
        }finally{
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {

                }
            }
        }
        }
        parent.unregister();
        finished = true;
    }

    public long receive(RandomAccessFile file)
    {
        try {
            // Read timeouts are caught and retried, so the loop waits as long as parent.running
            // holds.
            agent.socket.setSoTimeout(10 * 1000);
            GZIPInputStream agentDIs = new GZIPInputStream(agent.input);
            int bufferSize = 320000;
            byte buffer[] = new byte[bufferSize];
            int readBytes = 0;

            while (remaining > 0 && parent.running) {
                try {
                    readBytes = agentDIs.read(buffer);
                    if (readBytes > 0) {
                        file.write(buffer, 0, readBytes);
                        remaining -= readBytes;
                        parent.addReceivedBytes(readBytes);
                    }
                    else if (readBytes == -1) {
                        // End of stream returns the bytes still missing.
                        agent.closeSocket();
                        return remaining;
                    }
                } catch (SocketTimeoutException e) {

                }
            }

            if (remaining>0) {
                if(!parent.running){
                    agent.closeSocket();
                    return remaining;
                }
            }

            return -1;

        } catch (Exception e) {
            QueryLog.logError(getTag(),
                    "public void meth24():" + e.getMessage(), e);
            agent.closeSocket();
            return remaining;
        }
    }

    public boolean handshake()
    {
        try {
        String fileName = new File(filePath).getParentFile().getName();
        byte fileNameBytes[] = fileName.getBytes("utf-8");
        // Layout: a 4-byte length (name + 8), then 'n', then the 8-byte startOffset at 5, then the
        // UTF-8 name of filePath's parent folder at 13. A 6-byte name gives 19 bytes with length
        // 14.
        byte offsetRequest[] = new byte[13 + fileNameBytes.length];
        ByteUtil.writeValue(fileNameBytes.length + 8, 4, offsetRequest, 0);
        offsetRequest[4] = 'n';
        ByteUtil.writeValue(startOffset, 8, offsetRequest, 5);
        System.arraycopy(fileNameBytes, 0, offsetRequest, 13, fileNameBytes.length);
        agent.sendData(offsetRequest);
        // Polls up to 10 s. A null socket on the agent ends the wait early.
        long index = System.currentTimeMillis() + 10 * 1000;

        while (System.currentTimeMillis() < index) {

            byte[] agentReturn = agent.readLengthPrefixed();

            if (agentReturn != null) {
                // Two bytes means refusal: {0,0} busy, {1,1} missing. Eight bytes give the segment
                // length. Other lengths are ignored.
                if (agentReturn.length == 2) {
                    if (agentReturn[0] == 0 && agentReturn[1] == 0) {
                            errorMessage = "agent [" + agent.agentName
                                    + "] is busy.";
                    }
                    else if (agentReturn[0] == (byte) 1 && agentReturn[1] == 1) {
                            errorMessage = "agent [" + agent.agentName + "] " + fileName
                                    + " not exsits.";
                    }
                    return false;
                }
                else if (agentReturn.length == 8) {
                    remaining = ByteUtil.readLong(agentReturn, 0);
                    endOffset = remaining + startOffset;
                    return true;
                }
            }
            else if (agent.socket == null) {
                    errorMessage = "agent [" + agent.agentName
                            + "] tcp disconnect.";
                return false;
            }
        }
        }catch(Exception e){
            QueryLog.logError(getTag(), "", e);
        }
        return false;
    }

    public String getTag()
    {
        return "PET61";
    }
}

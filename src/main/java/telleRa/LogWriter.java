/*
 * Turns log records from local calls and from agent packets into queued entries for JSON output,
 * and writes them into files under the result directory. addRecord and parsePacket both hold lock
 * while they number entries from sequence and count level-0 entries in errorCount. parsePacket
 * chooses a handler by the packet's first byte: log records, filter text, script index plus URL
 * data, web info, HTTP info or listener text. Output streams are opened on first use and stay open
 * until closeStreams. The drain methods empty queue into outQueue and/or append each entry's JSON.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

public class LogWriter 
{			
	public int sequence = 0;
	public int logCount = 0;
	/**
	 * Keyed by page id, holding the names addUrlIndex parses from URL-index bytes; a later packet
	 * for the same page id replaces the entry.
	 */
	public HashMap<Integer, HashMap<Integer, String>> indexMap = new HashMap<Integer, HashMap<Integer, String>>();
	/**
	 * Guards sequence, errorCount and additions to queue in addRecord and parsePacket; the drain
	 * methods do not take it.
	 */
	public Object lock = new Object();
	public int errorCount = 0;
	public FileOutputStream logStream = null;
	public FileOutputStream scripterIndexStream = null;
	public HashSet<String> filterLines = new HashSet<>();
	/**
	 * Keyed by "<taskName>_<infoType>", with one open stream per key until closeStreams.
	 */
	public HashMap<String, FileOutputStream> webInfoStreams = new HashMap<String, FileOutputStream>();
	public FileOutputStream httpInfoStream = null;
	RunState options;
	public TestController config;
	public LogEntryQueue queue = new LogEntryQueue();
	public LogEntryQueue outQueue = new LogEntryQueue();
	
	public LogWriter(TestController config, RunState options)
	{
		this.config = config;
		this.options = options;
	}
	
	public void addRecord(int flag, String content)
	{
		synchronized (lock) 
		{
			LogEntry levelT = new LogEntry(this);
			levelT.index = sequence;
			levelT.level = flag;
			if(flag == 0)
			{
				errorCount++;
			}
			// Whole seconds since config.startNanos before formatting, so 125.7e9 ns elapsed gives
			// 125.
			levelT.seconds = ByteUtil.formatSeconds((int)((System.nanoTime() - config.startNanos) / 1000000000L));
			levelT.name = "Controller";
			levelT.log = content;
			queue.add(levelT);
			sequence++;
			// Only level-2 records reach the log file. The record has the header layout
			// parsePacket accepts: level byte, 255 (read back as byte -1), 4-byte seconds taken
			// from config.elapsedSeconds, a zero user-length byte, a 4-byte content length, then
			// the content. If writing fails, the entry stays queued.
			if (config.resultDir != null && flag == 2) 
			{
				try 
				{
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					os.write(2);
					os.write(255);
					byte[] t1 = new byte[4];
					ByteUtil.writeValue(config.elapsedSeconds, 4, t1, 0);
					os.write(t1);
					os.write(0);
					byte[] contentBytes = content.getBytes();
					ByteUtil.writeValue(contentBytes.length, 4, t1, 0);
					os.write(t1);
					os.write(contentBytes);
					writeLog(levelT.name,os.toByteArray(), 0, os.size());
					os.close();
					os = null;
				} catch (Exception e) 
				{
				}
			}
		}
	}

	public void parsePacket(String name, byte[] input, int offset)
	{
		
		int  i = 0;

		synchronized (lock) {
			try {
				// Start of the packet is kept so writeLog gets the header and the payload as one
				// raw record.
				int offerLog = offset;
				// Log packet: level 0 to 5, followed by the byte 0xFF.
				if(input[offset] >= 0 && input[offset] <= 5 && input[offset + 1] == -1)
				{	
					LogEntry recordTT1 = new LogEntry(this); 
					recordTT1.index = sequence;
					sequence++;
					recordTT1.level = (int)input[offset];
					if(recordTT1.level == 0)
					{
						errorCount++;
					}
					offset += 2;
					recordTT1.seconds = ByteUtil
							.formatSeconds(ByteUtil.readInt(
							input, offset, 4));
					offset += 4;
					// With a user name of n = 3 bytes at offset 0, the detail flag sits at 10, the
					// 3-byte payload length at 11 to 13 and the payload from 14.
					int t1 = input[offset] & (0xFF);
					offset++;
					if(t1 > 0)
					{
						recordTT1.user = new String(input, offset, t1);
						offset += t1;
					}
					recordTT1.name = name;
					recordTT1.isDetailed = input[offset] == 1;
					int tlength2 = ByteUtil.readInt(
							input, offset + 1, 3);
					offset += 4;	
					// Levels 4 and 5 always keep raw bytes in chartData; lower levels keep raw
					// bytes only when the detail flag is 1 and are otherwise decoded as text.
					if(recordTT1.level > 3)
					{
						recordTT1.chartData = new byte[tlength2];
						System.arraycopy(input, offset, recordTT1.chartData, 0, tlength2);
					}
					else
					{
						
						if(recordTT1.isDetailed)
						{
							recordTT1.chartData = new byte[tlength2];
							System.arraycopy(input, offset, recordTT1.chartData, 0, tlength2);
						}
						else
						{
							recordTT1.log = new String(input, offset, tlength2);
							// A payload of "?" is replaced by a fixed message and credited to
							// Controller.
							if(recordTT1.log.equals("?"))
							{
								byte[] temp = {'#','l','i','c','e','n','s','e',' ','l','i','m','i','t'};
								recordTT1.name = "Controller";
								recordTT1.log = new String(temp);
							}
						}				
					}	
					queue.add(recordTT1);
					int fullLength = (offset + tlength2);

					// writeLog opens log.lpet from resultDir if no stream is open yet.
					if (config.resultDir != null || logStream != null) 
					{
						writeLog(name,input, offerLog, fullLength - offerLog);
					}
				}
				else if(input[offset] == 40 )
				{
										
					// Type 40: bytes offset+1 to offset+6 are skipped, a 4-byte text length sits
					// at offset+7 and the text follows. The text overwrites logFilter.txt and its
					// lines join filterLines.
					i = offset + 7;
					int isn = ByteUtil.readInt(input, i, 4);
					i += 4;
					String bbtmp = new String(input, i, isn);
					if (config.resultDir != null)
						writeLogFilter(input,i,isn);
					i += isn;
					addLines(bbtmp);
				}
				else if(input[offset] == 10)
				{
					// Type 10: a page id byte, a 2-byte length, that many bytes, then 2 more
					// bytes. Example at offset 0 with length 5: i ends at 11, the script index
					// gets bytes 1 to 10, and URL data starts at 11. Both slices are measured from
					// the start of input, not from offset.
					i = offset;
					i += 1;
					int t4 = input[i] & (0xFF);
					i += 1;
					int tlength1 = ByteUtil.readInt(
							input, i, 2);
					 i += 2;
					if (tlength1 > 0)
					{
						i += tlength1;
					}
					i += 2;					
					writeScripterIndex(name,input, 1, i - 1);
					writeUrlData(t4, input, i, input.length - i, name);
				}
				else if(input[offset] == 11) 
				{
					// Type 11: info type at offset+1 and payload length at offset+23.
					writeWebInfo(input[offset + 1] & (0xFF), input, offset, ByteUtil.readInt
							(input, offset + 23, 4),name);
				}
				else if(input[offset] == 12)
				{
					// Type 12: the whole array from index 1 goes to the HTTP info file.
					writeHttpInfo(input, name);
				}
				else if (input[offset] == 19)
				{
					// Type 19: same length layout as type 40, but UTF-8 text passed to
					// config.listener along with the agent name.
					i = offset + 7; 
					int isut = ByteUtil.readInt(input,i,4);
					i += 4;
					String bbtmp = new String(input, i, isut,"utf-8");
					config.listener.handle(bbtmp, name);
					i += isut;
				}
			} catch (Exception e) {
				QueryLog.logError(getTag(),"get log error,maybe lost part of packet", e);
			}
				
		}
		
	}

	/**
	 * StringTokenizer skips empty tokens, so blank lines are never stored.
	 */
	public void addLines(String content)
	{
		StringTokenizer reader = new StringTokenizer(content, "\n");
		while(reader.hasMoreElements())
		{
			String line = reader.nextToken();
			if(!filterLines.contains(line))
			{
				filterLines.add(line);
			}
		}
	}
	
	/**
	 * length is a start position: a 4-byte timing length, the timing bytes, then index bytes to
	 * the end of input. File names use the agent's task name, or "1" when none is mapped.
	 */
	public void writeUrlData(int pageid, byte[] input, int length, int count,
					String agentName) 
	{
		String name = config.agentTaskNames.get(agentName);
		if (name == null) 
		{
			name = "1";
		}
		name += "_" + pageid;
		int kyu = ByteUtil
				.readInt(input, length, 4);
		length += 4;
		if (kyu > 0) 
		{
			writeUrlTime(input, length, kyu, name);
			length += kyu;
		}
		addUrlIndex(input, length, input.length - length, name, pageid);
	}

	/**
	 * Written once per task and page; later data for an existing file is ignored.
	 */
	public void writeUrlTime(byte[] input, int length, int leg, String fileName) 
	{
		try 
		{
			File outputFile = new File(config.resultDir + "/"
					+ fileName + "_url_time");
			if (outputFile.exists()) 
			{
				return;
			}
			try (FileOutputStream fs = new FileOutputStream(outputFile))
			{
				fs.write(input, length, leg);
			}
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "void meth16():", e);
		}
	}

	/**
	 * indexMap is refreshed on every call even when the file already exists. That early return
	 * also skips writeUserPrint.
	 */
	public void addUrlIndex(byte[] input, int length, int count, String name, int pageid) 
	{
		try 
		{
			IndexLoader builder = new IndexLoader(null, null, null, null, this.options);
			indexMap.put(pageid, builder.parseNames(input, length, count));
		} catch (Exception e) 
		{
			QueryLog.logError(getTag(), "void meth17():", e);
		}

		try 
		{
			File outputFile = new File(config.resultDir + "/"
					+ name + "_url_index");
			if (outputFile.exists()) 
			{
				return;
			}
			try (FileOutputStream fs = new FileOutputStream(outputFile))
			{
				fs.write(input, length, count);
			}
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "void meth18():", e);
		}
		writeUserPrint();
	}

	/**
	 * Written once: the web detail setting, CRLF, then the log level.
	 */
	public void writeUserPrint()
	{
		try 
		{
			File output = new File(config.resultDir + "/"
					+ "user_print");
			if (output.exists()) 
			{
				return;
			}
			try (FileOutputStream fs = new FileOutputStream(output))
			{
				fs.write(String.valueOf(config.tasks.getWebDetail()).getBytes());
				fs.write("\r\n".getBytes());
				fs.write(String.valueOf(config.tasks.getLogLevel()).getBytes());
			}
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "void meth19():", e);
		}
	}
	
	public void writeWebInfo(int infoType, byte[] data, int start, int length,String agentName)
	{
		try 
		{
			String name = config.agentTaskNames.get(agentName);
			if (name == null) 
			{
				name = "1";
			}
			name += "_" + infoType;
			FileOutputStream fs = webInfoStreams.get(name);
			if (fs == null) 
			{
				fs = new FileOutputStream(config.resultDir + "/"
						+ name + "_webInfo");
				webInfoStreams.put(name, fs);
			}
			// Writes are skipped only when freeSpace is positive and below minFreeSpace; the
			// stream is still opened first.
			if (TaskScheduler.freeSpace > 0 && 
					TaskScheduler.freeSpace < TaskScheduler.minFreeSpace) 
				{
					return;
			}
			// A record is a 4-byte size, a 2-byte agent index, then 25 header bytes from start+2
			// plus the payload. A payload length of 100 copies 125 bytes and writes 127 as the
			// size.
			length += 25;
			byte[] sb = new byte[4];
			ByteUtil.writeValue(length + 2, 4, sb, 0);
			fs.write(sb);
			sb = new byte[2];
			Integer t = config.agentIndexes.get(agentName);
			if(t == null)
			{
				t = 0;
			}
			ByteUtil.writeValue(t, 2, sb, 0);
			fs.write(sb);
			fs.write(data, start + 2, length);
			fs.flush();
		}
		catch(Exception e)
		{
			QueryLog.logError(getTag(), "void meth20():", e);
		}
	}
	
	/**
	 * Frames each record as a 4-byte size (length+2), a 2-byte agent index (0 if the agent is
	 * unknown) and the bytes. Opening without append truncates any existing log.lpet. logCount
	 * counts framed records since the stream was opened.
	 */
	public void writeLog(String agentName,byte[] record, int start, int length)
	{
		try 
		{
			if (logStream == null) 
			{				
				logStream = new FileOutputStream(config.resultDir + "/"
						+ "log.lpet");
				logCount = 0;
			}
			
			// When space is low, records whose first byte is not level 2 are dropped.
			if (TaskScheduler.freeSpace > 0 && 
					TaskScheduler.freeSpace < TaskScheduler.minFreeSpace 
					&& record[start] != 2) 
				{
					return;
			}
			
			byte[] lb = new byte[4];
			ByteUtil.writeValue(length + 2, 4, lb, 0);
						
			logStream.write(lb);
			lb = new byte[2];
			Integer t = config.agentIndexes.get(agentName);
			if(t == null)
			{
				t = 0;
			}
			ByteUtil.writeValue(t, 2, lb, 0);
			logStream.write(lb);
			logStream.write(record, start, length);
			logStream.flush();
			logCount++;
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "", e);
		}
	}
	
	/**
	 * Each record is a 2-byte name length, the UTF-8 task name, then the raw bytes; unlike
	 * writeLog it does not flush.
	 */
	public void writeScripterIndex(String agentName, byte[] record, int start, int length)
	{
		try 
		{
			if (scripterIndexStream == null) 
			{				
				scripterIndexStream = new FileOutputStream(config.resultDir + "/"
						+ "scripter_index_name");
			}
			String name = config.agentTaskNames.get(agentName);
			if (name == null) 
			{
				name = "1";
			}
			byte[] t1 = new byte[2];
			byte[] t2 = name.getBytes("utf-8");
			ByteUtil.writeValue(t2.length, 2, t1, 0);
			scripterIndexStream.write(t1);
			scripterIndexStream.write(t2);
			scripterIndexStream.write(record, start, length);
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "", e);
		}
	}
	
	/**
	 * Streams are nulled so the next write reopens them, which truncates their files. An exception
	 * stops the remaining closes, but webInfoStreams is still cleared.
	 */
	public void closeStreams()
	{
		try 
		{
			if (logStream != null) 
			{
				logStream.close();
				logStream = null;
			}
			for (Map.Entry<String, FileOutputStream> e : webInfoStreams.entrySet()) 
			{
				e.getValue().close();
			}
			if (scripterIndexStream != null) 
			{
				scripterIndexStream.close();
				scripterIndexStream = null;
			}
			if (httpInfoStream != null) 
			{
				httpInfoStream.close();
				httpInfoStream = null;
			}
		} catch (Exception e) 
		{
			QueryLog.logError(getTag(), "", e);
		}
		webInfoStreams.clear();
	}

	/**
	 * Each call overwrites logFilter.txt.
	 */
	public void writeLogFilter(byte[] input, int length,int count)
	{
		try (FileOutputStream g = new FileOutputStream(config.resultDir + "/"
				+ "logFilter.txt"))
		{
			g.write(input, length, count);
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "", e);
		}
	}
	
	/**
	 * Each record is a 2-byte agent index, a 4-byte length, then input from index 1.
	 */
	public void writeHttpInfo(byte[] input, String name)
	{
		try 
		{
			if (httpInfoStream == null) 
			{
				httpInfoStream = new FileOutputStream(config.resultDir + "/"
						+ "httpInfo");
			}
			
			byte[] sl = new byte[2];
			Integer t = config.agentIndexes.get(name);
			if(t == null)
			{
				t = 0;
			}
			ByteUtil.writeValue(t, 2, sl, 0);
			httpInfoStream.write(sl);
			sl = new byte[4];
			ByteUtil.writeValue(input.length - 1, 4, sl, 0);
			httpInfoStream.write(sl);
			httpInfoStream.write(input, 1, input.length - 1);
		} 
		catch (Exception e) 
		{
			QueryLog.logError(getTag(), "void meth21()", e);
		}
	}
	
	/**
	 * With print set, the whole outQueue is output; otherwise each entry is output once, and
	 * synchronize decides whether it is also kept in outQueue.
	 */
	public void drain(StringBuilder outRecord, boolean print, boolean synchronize)
	{
		if(print)
		{
			drain(outRecord);
		}
		else 
		{
			drain(outRecord, synchronize);
		}
	}	
	
	/**
	 * When synchronize is false, drained entries are also kept in outQueue for the print path.
	 */
	public void drain(StringBuilder outRecord, boolean synchronize)
	{	
		while(!queue.isEmpty())
		{
			LogEntry obj = queue.poll();
			if(!synchronize)
			{
				outQueue.add(obj);
			}
			obj.appendJson(outRecord);
		}
	}
	
	/**
	 * outQueue still holds entries kept by earlier drains when its appendJson is called.
	 */
	public void drain(StringBuilder outRecord)
	{
		while(!queue.isEmpty())
		{
			LogEntry obj = queue.poll();
			outQueue.add(obj);			
		}
		outQueue.appendJson(outRecord);
	}
	
	/**
	 * The tag for every QueryLog.logError call in this class.
	 */
	public String getTag()
	{
		return "PET71";
	}
	
}

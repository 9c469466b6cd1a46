package telleRa;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads one user's log records out of the run's "httpInfo" file beside result.rpet. Each entry
 * there is what LogWriter wrote for an agent's packet 12: the agent id (2), the length (4), then
 * the packet from its byte 1 on: page id (1), user id (8), the pass's start second (4) and the
 * user's log records (id (4), time (8), type (1), charset length (1), charset, text length (4),
 * text). The records of every entry of the agent, page, user and start asked for are joined in
 * logData.
 */
public class UserLogReader
{
	public byte[] logData = null;
	/**
	 * The pass's start second.
	 */
	public long startSecond = 0;
	/**
	 * The user id.
	 */
	public long userId = 0;
	/**
	 * The page (log) id.
	 */
	public int pageId = 0;
	String dir;
	int agent = -1;

	public UserLogReader(TestController owner, String path, boolean cached)
	{
		dir = new File(path).getParent();
	}

	/**
	 * section and key name the user-log part of the log id asked for; the httpInfo file holds only
	 * user logs, so only the agent id (index) is kept.
	 */
	public void select(int section, String key, int index)
	{
		agent = index;
	}

	public void read()
	{
		File file = new File(dir, "httpInfo");
		if (!file.exists())
			return;
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			long left = file.length();
			while (left >= 6)
			{
				int id = in.readUnsignedShort();
				int length = in.readInt();
				left -= 6 + length;
				if (length < 13 || left < 0)
					break;
				byte[] entry = new byte[length];
				in.readFully(entry);
				if (id == agent && (entry[0] & 0xFF) == pageId && ByteUtil.readLong(entry, 1) == userId
						&& ByteUtil.readInt(entry, 9, 4) == startSecond)
					records.write(entry, 13, length - 13);
			}
		}
		catch (Exception e)
		{
			QueryLog.logError("PET19", "httpInfo", e);
		}
		logData = records.toByteArray();
	}
}

package telleRa;

/**
 * Decodes one 24-byte request item of a user record (a "<name>_webInfo" record body: 2-byte agent
 * id, then the agent's packet 11 from its byte 2 on). The item is what the agent writes:
 * url id (2), item type (1), error code (1), new-TCP flag (1), then four 3-byte times in ms after
 * the user's start (start, connected, first byte, end; 0xFFFFFF for a time not reached), dns ms
 * (2), bytes received (3) and the HTTP status (2, 0 for none). The user's start in epoch ms is the
 * record's bytes 6 to 13, so the times come out as epoch ms, and 0 for a time not reached.
 */
public class RecordParser
{
	/**
	 * detail is accepted for the callers' sake; every field of the item is always decoded.
	 */
	public static TaskInfo parse(int offset, byte[] record, boolean detail)
	{
		long base = ByteUtil.readLong(record, 6);
		TaskInfo item = new TaskInfo();
		item.urlId = ByteUtil.readInt(record, offset, 2);
		item.type = record[offset + 2] & 0xFF;
		item.errorCode = record[offset + 3] & 0xFF;
		item.newConnection = record[offset + 4] & 0xFF;
		item.startTime = time(record, offset + 5, base);
		item.connectTime = time(record, offset + 8, base);
		item.firstByteTime = time(record, offset + 11, base);
		item.endTime = time(record, offset + 14, base);
		item.dnsTime = ByteUtil.readInt(record, offset + 17, 2);
		item.receivedBytes = ByteUtil.readInt(record, offset + 19, 3);
		int status = ByteUtil.readInt(record, offset + 22, 2);
		item.httpStatus = status > 0 ? String.valueOf(status) : null;
		return item;
	}

	static long time(byte[] record, int offset, long base)
	{
		int value = ByteUtil.readInt(record, offset, 3);
		return value == 0xFFFFFF ? 0 : base + value;
	}
}

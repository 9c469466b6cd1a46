/*
 * Tracks a main result file plus the further files its title lists, merging their header flags and
 * keeping each file's body for lookup by index. load records the main path and reads traffic
 * counters from its header. needsReload then compares stored modification times and calls reload,
 * which clears the merged state and reparses every file in order. buildReport turns the counters
 * into an HTML summary, and readFileTo streams any file to an agent.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PetResultFile {
	public String name = null;

	public ArrayList<ResponseEntry> entries = new ArrayList();

	public String mainPath = null;

	public String paramPath = null;

	public boolean enabled = true;

	/**
	 * Lowest header type seen, where 0 means none yet; a header type of 4 counts as 1.
	 */
	public int minType = 0;

	public boolean hasFlagA = false;

	/**
	 * Starts at 1, so only a header version of 0 lowers it; a version of 3 leaves it at 1.
	 */
	public int minVersion = 1;

	public boolean hasSsl = false;

	public boolean hasTransactions = false;

	public ArrayList<String> stringList = new ArrayList();

	/**
	 * Rebuilt from stringList by reload.
	 */
	public String[] transactionNames = null;

	public String[] extraArray = null;

	public boolean hasFlagC = false;

	/**
	 * Returns true when there is no main path, or when the main file is gone, which also clears
	 * state. It also returns true after reloading, when entries is empty or any tracked file's
	 * time differs. It returns false only when every recorded time still matches.
	 */
	public boolean needsReload() {
		if (mainPath == null)
			return true;
		File f = new File(mainPath);
		if (!f.exists()) {
			QueryLog.logError(getId(), "can't find [" + mainPath + "].");
			mainPath = null;
			clear();
			return true;
		}

		int size = entries.size();
		if (size > 0) {
			boolean flag = false;

			for (int i = 0; i < size; i++) {
				ResponseEntry e = entries.get(i);
				File f2 = new File(e.name);
				// A deleted file reports 0 from lastModified, which also counts as a change.
				if (e.time != f2.lastModified()) {
					flag = true;
				}
			}
			if (!flag) {
				return false;
			}
		}

		reload();
		return true;
	}

	/**
	 * The main file's title is a semicolon-separated list of further paths. Each is parsed without
	 * its title and added after the main entry, so getData(0) is the main body whenever its header
	 * was valid.
	 */
	public void reload() {
		clear();

		ResponseEntry e = new ResponseEntry();
		e.name = mainPath;
		String str = parseEntry(e, true);
		if ((str != null) && (str.length() > 0)) {
			StringTokenizer st = new StringTokenizer(str, ";");
			while (st.hasMoreElements()) {
				e = new ResponseEntry();
				e.name = st.nextToken();
				parseEntry(e, false);
			}
		}

		// transactionNames is rebuilt only when some header had strings, so after clear() it stays
		// null.
		if (hasTransactions) {
			int size = stringList.size();
			transactionNames = new String[size];
			for (int i = 0; i < size; i++) {
				transactionNames[i] = stringList.get(i);
			}
		}
	}

	/**
	 * A missing or empty path clears everything. Switching to a different path clears the previous
	 * entries, while the same path keeps them for needsReload.
	 */
	public void load(String path) {
		if ((path == null) || (path.length() == 0)) {
			mainPath = null;
			clear();
			return;
		}

		File f = new File(path);
		if (!f.exists()) {
			mainPath = null;
			clear();
			return;
		}

		if ((mainPath != null) && (!mainPath.equals(path))) {
			clear();
		}
		mainPath = path;

		try {
			FileInputStream fis = new FileInputStream(f);
			// The file starts with a 2-byte length followed by that many header bytes; only the
			// header is read here.
			byte[] bytes = new byte[2];
			fis.read(bytes);
			int len = ByteUtil.readInt(bytes, 0, 2);
			bytes = new byte[len];
			fis.read(bytes);
			fis.close();

			// skip two length-prefixed sections and one flag byte before the counters
			int pos = 4;
			len = ByteUtil.readInt(bytes, pos, 2);
			pos += 2;
			pos += len;
			len = ByteUtil.readInt(bytes, pos, 2);
			pos += 2;
			pos += len;

			pos++;
			// A header that ends here leaves the counters at their previous values.
			if (pos >= bytes.length) {
				return;
			}

			// The counters are a 2-byte thread count followed by five 4-byte values, 22 bytes in
			// all.
			threads = ByteUtil.readInt(bytes, pos, 2);
			pos += 2;

			totalUpBytes = ByteUtil.readInt(bytes, pos, 4);
			pos += 4;

			totalDownBytes = ByteUtil.readInt(bytes, pos, 4);
			pos += 4;

			agentCount = ByteUtil.readInt(bytes, pos, 4);
			pos += 4;

			tcpUp = ByteUtil.readInt(bytes, pos, 4);
			pos += 4;

			tcpDown = ByteUtil.readInt(bytes, pos, 4);
			pos += 4;
		} catch (Exception e) {
			QueryLog.logError(getId(), "", e);
		}
	}

	public int totalUpBytes;
	public int totalDownBytes;
	public int agentCount = 0;
	public int tcpUp = 0;
	public int tcpDown = 0;
	public int threads = 0;

	/**
	 * hasFlagA, hasFlagC, name, paramPath and the byte counters are not reset here.
	 */
	public void clear() {
		entries.clear();
		stringList.clear();

		minType = 0;
		minVersion = 1;
		hasSsl = false;
		hasTransactions = false;
		transactionNames = null;
		extraArray = null;
	}

	/**
	 * Layout: 2-byte header length, the header into header, then the rest of the file into body.
	 */
	public void readEntry(ResponseEntry e) {
		try {
			File f = new File(e.name);

			if (!f.exists()) {
				QueryLog.logError(getId(), "can't find [" + e.name + "].");
				return;
			}
			// The time is stored before reading so needsReload can compare against it. A missing
			// file leaves header null, and parseEntry then drops the entry.
			e.time = f.lastModified();

			FileInputStream fis = new FileInputStream(f);
			byte[] bytes = new byte[2];
			fis.read(bytes);
			int l = ByteUtil.readInt(bytes, 0, 2);
			e.header = new byte[l];
			fis.read(e.header);
			e.body = new byte[fis.available()];
			fis.read(e.body);
			fis.close();
		} catch (Exception e2) {
			QueryLog.logError(getId(), "", e2);
		}
	}

	/**
	 * Header layout: type, version, flag C, SSL flag, a 2-byte length and that many
	 * backtick-separated strings, then a 2-byte title length and the title. Headers shorter than 8
	 * bytes are not kept. hasFlagC and hasSsl only ever switch on, so one file with the flag sets
	 * it for the whole set.
	 */
	public String parseEntry(ResponseEntry e, boolean readTitle) {
		readEntry(e);

		if ((e.header == null) || (e.header.length < 8)) {
			return null;
		}

		entries.add(e);

		int pos = 0;

		int type = e.header[pos] & 0xFF;
		if (type == 4) {
			type = 1;
		}
		// Example: types 3 then 1 leave minType at 1, and a type 4 header also gives 1.
		if ((minType == 0) || (minType > type)) {
			minType = type;
		}
		pos++;

		int version = e.header[pos] & 0xFF;
		if (minVersion > version) {
			minVersion = version;
		}
		pos++;

		byte flag3 = e.header[pos];
		if ((!hasFlagC) && (flag3 == 1)) {
			hasFlagC = true;
		}
		pos++;

		byte flag = e.header[pos];
		if ((!hasSsl) && (flag == 1)) {
			hasSsl = true;
		}
		pos++;

		int len = ByteUtil.readInt(e.header, pos, 2);
		pos += 2;
		if (len > 0) {
			// Strings from every parsed file are appended to stringList in file order.
			hasTransactions = true;
			try {
				String str = new String(e.header, pos, len, "utf-8");
				StringTokenizer st = new StringTokenizer(str, "`");
				int count = st.countTokens();
				for (int i = 0; i < count; i++) {
					stringList.add(st.nextToken());
				}
			} catch (Exception e2) {
				QueryLog.logError(getId(), "", e2);
			}
			pos += len;
		}

		String title = null;
		int titleLength = ByteUtil.readInt(e.header, pos, 2);
		pos += 2;

		// Only the main file's title is decoded, using the platform default charset.
		if ((readTitle) && (titleLength > 0)) {
			title = new String(e.header, pos, titleLength);
		}
		pos += titleLength;
		pos++;

		return title;
	}

	public byte[] getData(int idx) {
		ResponseEntry e = entries.get(idx);
		return e.body;
	}

	/**
	 * Both this and fileModified return 0 for a null, empty or missing path.
	 */
	public long fileLength(String path) {
		if ((path != null) && (path.length() > 0)) {
			File file = new File(path);
			if (file.exists()) {
				return file.length();
			}
		}
		return 0L;
	}

	public long fileModified(String path) {
		if ((path != null) && (path.length() > 0)) {
			File file = new File(path);
			if (file.exists()) {
				return file.lastModified();
			}
		}
		return 0L;
	}

	/**
	 * Streams the file to hpd in 2048-byte chunks. A missing file sends nothing, and
	 * try-with-resources closes the stream.
	 */
	public void readFileTo(AgentInfo hpd, String path) throws Exception {
		File file = new File(path);
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {

				byte[] bytes = new byte[2048];

				int read = 0;
				while ((read = fis.read(bytes)) > -1) {
					hpd.sendData(bytes, 0, read);
				}

			}
		}
	}

	public String buildReport() {
		StringBuilder sb = new StringBuilder(2000);
		sb.append("<html><body>");

		// The whole summary is skipped when agentCount is 0, which also keeps the per-agent rates
		// from dividing by zero.
		if (agentCount > 0) {
			sb.append(Messages.bundle.getString("agentMaxUsers")).append("<br>").append("<br>");

			// A zero thread count is treated as 1; with 4 threads the two figures are 1250 and
			// 5000.
			sb.append(Messages.bundle.getString("agentMaxthreads")).append(": ")
					.append(5000 / (threads == 0 ? 1 : threads));

			sb.append(", ").append(Messages.bundle.getString("vuserThreads")).append(": ")
					.append(20000 / (threads == 0 ? 1 : threads));

			sb.append("<br>");

			sb.append(Messages.bundle.getString("totalDownBytes")).append(totalDownBytes).append(" ");
			sb.append(Messages.bundle.getString("bytesUnit")).append(", ");

			// The TCP totals add tcpDown or tcpUp to the matching byte count.
			sb.append(Messages.bundle.getString("totalBytesTCP")).append(totalDownBytes + tcpDown)
					.append(" ");
			sb.append(Messages.bundle.getString("bytesUnit")).append(", ");

			// Rates divide bytes by 1048576, and the per-agent figure also multiplies by 1000 and
			// divides by agentCount. For example, 2097152 bytes over 2 agents gives 2.000 and
			// 1000.000.
			DecimalFormat df = new DecimalFormat("######0.000");
			sb.append(Messages.bundle.getString("bytesToBW"))
					.append(df.format((totalDownBytes + tcpDown) * 1.0D / 1048576L)).append(" Mbps, ");

			sb.append(Messages.bundle.getString("mbpsSecond"))
					.append(df.format((totalDownBytes + tcpDown) * 1000.0D / (1048576L * agentCount)))
					.append(" Mbps");

			sb.append("<br>");

			sb.append(Messages.bundle.getString("totalUPBytes")).append(totalUpBytes).append(" ");
			sb.append(Messages.bundle.getString("bytesUnit")).append(", ");

			sb.append(Messages.bundle.getString("totalBytesTCP")).append(totalUpBytes + tcpUp).append(" ");
			sb.append(Messages.bundle.getString("bytesUnit")).append(", ");

			sb.append(Messages.bundle.getString("bytesToBW"))
					.append(df.format((totalUpBytes + tcpUp) * 1.0D / 1048576L)).append(" Mbps, ");

			sb.append(Messages.bundle.getString("mbpsSecond"))
					.append(df.format((totalUpBytes + tcpUp) * 1000.0D / (1048576L * agentCount)))
					.append(" Mbps");
		}

		sb.append("<br></body></html>");
		return sb.toString();
	}

	/**
	 * Fixed identifier passed to every QueryLog.logError call in this class.
	 */
	public String getId() {
		return "PET101";
	}
}

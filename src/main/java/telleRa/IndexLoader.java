/*
 * Parses a binary URL index file from the data directory into UrlIndexEntry objects in
 * store.pageUrls under key, and writes per-key totals to store.recordedCounts. Each record is a
 * two-byte length, that many UTF-8 bytes, a two-byte id, a two-byte type and a one-byte flag. load
 * reads the whole file through readIndexBytes, then walks the records in order and tracks open
 * labels so later records are counted against them. parseNames reads the same layout from a byte
 * range into an id-to-text map and leaves store alone.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IndexLoader {
    public ConcurrentHashMap<String, int[]> sizes;
    public RunState store;
    String key;
    String name;
    String dir = null;
    public IndexLoader(String key, String topName, String dataDir, ConcurrentHashMap<String, int[]> sizes, RunState store) {
		this.name = topName;
        this.key = key;
		this.dir = dataDir;
        this.sizes = sizes;
		this.store = store;
    }

    /**
     * Returns null when dir/name_url_index is absent or any read step throws, so load treats an
     * unreadable file like a missing one.
     */
    public byte[] readIndexBytes() {
        try {
            File file = new File(dir + "/" + name + "_url_index");
            if (!file.exists()) {
                return null;
            }
            FileInputStream fin = new FileInputStream(file);
            byte[] content = new byte[fin.available()];
			fin.read(content);
            fin.close();

            return content;
        } catch (Exception e2) {
            //读取失败则忽略
        }
        return null;
    }
    public void load() {
		byte[] origin = readIndexBytes();
        if (origin == null)
			return;

        try {
			// There is one map per key, created on first use and shared through store.pageUrls. A
			// repeated id replaces the earlier node.
			HashMap<Integer, UrlIndexEntry> map = store.pageUrls.get(key);
            if (map == null) {
                map = new HashMap<Integer, UrlIndexEntry>();
				store.pageUrls.put(key, map);
            }

            int index = 0;
            int count = 0;
			ArrayList<PetLabel> uuids = new ArrayList<PetLabel>();
			HashMap<String, PetLabel> siteUUIDs = new HashMap<String, PetLabel>();

            // Each record consumes 7 + len bytes: length, text, id, type and flag.
            while (index < origin.length) {
				UrlIndexEntry node = new UrlIndexEntry();
				int len = ByteUtil.readInt(origin, index, 2);
                index += 2;
                node.url = new String(origin, index, len, "utf-8");
				if (node.url.startsWith("http")) {
					int pos1 = node.url.indexOf(":");
					// Starting at pos1 + 4 skips the "://". Any exception ends parsing: nodes
					// already read stay in the map, but no counts reach recordedCounts.
					int pos2 = node.url.indexOf("/", 4 + pos1);
					if (pos2 < 0)
						pos2 = node.url.lastIndexOf("`") > pos1 ? node.url.lastIndexOf("`") : node.url.length();
					node.host = node.url.substring(pos1 + 3, pos2);
					if (node.url.startsWith("https")) {
						node.https = true;
                    }
					int pos3 = node.url.lastIndexOf("`");
					if (pos3 > 0) {
						node.method = node.url.substring(pos3 + 1);
						int pos = node.method.indexOf("_");
						if (pos > 0) {
							if (node.method.endsWith("0")) {
								node.isMain = false;
                            }
							// The parentId is the text between the underscore and the final
							// character, so the last character only serves as the isMain marker.
							node.parentId = Integer.valueOf(node.method.substring(pos + 1, node.method.length() - 1));
							node.method = node.method.substring(0, pos);
                        }
						node.url = node.url.substring(pos2, pos3);
					} else {
						node.url = node.url.substring(pos2);
                    }
                }
                index += len;
				int id = ByteUtil.readInt(origin, index, 2);
                index += 2;
                node.id = id;

				int type = ByteUtil.readInt(origin, index, 2);
				// Type 120 opens a label named by the url, which stays open until a type 121
				// record with the same url removes the first match.
				if (type == 120) {
					PetLabel u = new PetLabel();
					u.name = node.url;
					uuids.add(u);
					siteUUIDs.put(u.name, u);
				} else if (type == 121) {
					//去掉对应的一级链接
					int x = uuids.size();
					for (int i = 0; i < x; i++) {
						PetLabel u = uuids.get(i);
						if (u.name.equals(node.url)) {
							uuids.remove(i);
							break;
						}
					}
					// recordedTime is set from element 0 of the sizes entry, only when sizes has
					// one for this url.
					if (sizes != null) {
						int[] xx = sizes.get(node.url);
						if (xx != null)
							node.recordedTime = xx[0];
					}
				} else {
					// Any other type adds to the key total and to the count of every label open at
					// that point, and lists those labels in transactions.
					++count;
					//所有未关闭的链接计数加一
					int x = uuids.size();
					for (int i = 0; i < x; i++) {
						PetLabel u = uuids.get(i);
						++u.count;
					}
					node.transactions = joinIds(uuids);
                }
				node.setType(type);

                index += 2;
                if (origin[index] == 1) {
                    node.flagged = true;
                }
                ++index;

				map.put(id, node);
            }
            // Each label name gets its own entry under key-name; a name opened twice keeps only
            // the later PetLabel.
            store.recordedCounts.put(key, count);

			for (Map.Entry<String, PetLabel> en : siteUUIDs.entrySet()) {
				store.recordedCounts.put(key + "-" + en.getKey(), en.getValue().count);
            }
        } catch (Exception e) {
			QueryLog.logError(getTag(), "public void meth55():", e);
        }
    }

	public String getTag() {
		return "PET14";
	}

    /**
     * Unlike load, the text keeps its host and backtick part and is only cut at the first
     * underscore after the last backtick.
     */
    public HashMap<Integer, String> parseNames(byte[] origin, int startIndex, int totalLen) throws Exception {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
        int s = startIndex;
        int e = startIndex + totalLen;
        while (s < e) {
			UrlIndexEntry node = new UrlIndexEntry();
            int len = ByteUtil.readInt(origin, s, 2);
            s += 2;
            node.url = new String(origin, s, len, "utf-8");
            int x = node.url.lastIndexOf("`");
			if (x > 0) {
				int xx = node.url.indexOf("_", x + 1);
				if (xx > 0) {
					node.url = node.url.substring(0, xx);
				}
            }

            s += len;
            int requestId = ByteUtil.readInt(origin, s, 2);
			s += 2;
            node.id = requestId;

			int type = ByteUtil.readInt(origin, s, 2);
            node.setType(type);

            s += 2;
            if (origin[s] == 1) {
                node.flagged = true;
            }
            s++;

			result.put(requestId, node.url);
        }

		return result;
    }

    /**
     * For names a and b this gives ,a,b, with commas on both ends.
     */
    public String joinIds(ArrayList<PetLabel> ids) {
		if (ids == null || ids.size() == 0)
			return "";
        int x = ids.size();
        StringBuilder sb = new StringBuilder(x * 16);
		sb.append(',');
        for (int i = 0; i < x; i++) {
			sb.append(ids.get(i).name).append(',');
        }
		return sb.toString();
    }
}

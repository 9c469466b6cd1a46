/*
 * Runs one key's filtered, paged query over recorded web results and writes the outcome into the
 * shared result entity. The constructor copies the filter bounds and takes the thread count and
 * result directory from the TestController. load fetches page 1 in one of two ways. With a
 * database, it sends the encoded filter bytes under the key plus their MD5 (opcode 7) and then
 * requests page 1 (opcode 8). Without one, it runs a RecordReader over the key's file and relies
 * on runState.pageMarks, the byte offsets that bound each page. loadPage reuses that state, so
 * load must run first. loadUser reads one record and parses its 24-byte entries into a
 * UserAnalysisBuilder. getKeyList fills keyIndex, which maps each list row to a category code.
 */
package telleRa;

import com.alibaba.fastjson.JSON;
import com.cloud.analysis.entity.OneUserAnalysis;
import com.cloud.analysis.entity.UsersAnalysisEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one user's query: the filter and sort settings, the page shown and the last loaded result.
 * Pages count from 1; agentFilter and resultFilter default to -1.
 */
public class WebUserAnalyzer {
    int agentFilter = -1;
    int minStart = 0;
    int maxStart = 0;
    int minCost = 0;
    int maxCost = 0;
    int minUrls = 0;
    int maxUrls = 0;
    int resultFilter = -1;
    int failedType = 0;
    String filter = null;
    /**
     * Current page, numbered from 1: load resets it to 1 and loadPage sets it to the selected
     * page.
     */
    int page = 1;
    /**
     * 存储分析使用的资源.
     */
    TestController context;
    /**
     * 多线程并发个数.
     */
    int threadCount = 0;
    /**
     * 网页录制数据存储路径.
     */
    String basePath;
    /**
     * 指定的web分析数据的用户.
     */
    String key;
    /**
     * 界面打开user表，选项表使用的索引.
     */
    HashMap<Integer, Integer> keyIndex = new HashMap<Integer, Integer>();
    
    /**
     * Reused across calls; each load overwrites the total, page count, description and list, and
     * loadPage replaces only the list.
     */
    public UsersAnalysisEntity result = new UsersAnalysisEntity();
    
    /**
     * Builder from the last successful loadUser call, kept after that call returns.
     */
    UserAnalysisBuilder table = null;

    /**
     * threadCount and basePath are read once here, so later changes to runState.threadCount or
     * resultDir are not seen. agentFilter is left out of the encoded bytes but is appended to the
     * hash key in hashKey.
     */
    public WebUserAnalyzer(TestController context,String key,int agentFilter,int minStart,int maxStart,int minCost,int maxCost,int minUrls,
            int maxUrls,int resultFilter,String filter,int failedType){
        this.context= context;
        this.threadCount = context.runState.threadCount;
        this.basePath = context.resultDir;
        this.key = key;
        this.agentFilter = agentFilter;
        this.minStart = minStart;
        this.maxStart = maxStart;
        this.minCost = minCost;
        this.maxCost = maxCost;
        this.minUrls = minUrls;
        this.maxUrls = maxUrls;
        this.resultFilter = resultFilter;
        this.failedType = failedType;
        this.filter= filter;
    }

    /**
     * 加载第一页.
     * @param filter 用户过滤时，加载之前是否使用上一次的过滤和顺序来加载.
     */
    public void load(boolean filter) {
        if (context.runState.useDatabase) {
            page = 1;
            // Opcode 7 caches the filter parameters under key plus hash before any page is asked
            // for. Opcode 8 then requests page 1 under the same key, so the two writes must keep
            // this order.
            int opcode = 7;
            /**
             * 发送opcode之前缓存参数.
             */
            byte[] bytes = encode(key, 0, 0, minStart, maxStart, minCost, maxCost, minUrls, maxUrls,
                    resultFilter, failedType, this.filter,context);
            // begin and end are passed as 0 both to encode and here, so the bytes and their hash
            // depend only on the filters, page size and key.
            String keyMd5 = hashKey(bytes, 0, 0, minStart, maxStart, minCost, maxCost, minUrls, maxUrls,
                    resultFilter, failedType, this.filter);
            context.runState.database.writeEntry(opcode, key + keyMd5, agentFilter);
            context.runState.database.begin();
            context.runState.database.writeBytes(bytes);
            context.runState.database.flush();
            opcode = 8;
            context.runState.database.writeEntry(opcode, key + keyMd5, agentFilter);
            context.runState.database.setPage(1);
            context.runState.database.flush();
            // Ceiling division gives the page count. For example, total 45 with pageSize 20 gives
            // 2 with a remainder of 5, so 3 pages. pageSize must not be zero.
            int total = (int) (context.runState.database.total / context.runState.pageSize);
            if ((context.runState.database.total % context.runState.pageSize) != 0) {
                total += 1;
            }
            // recordTime and record come from taskStats even in database mode, so the key must
            // have an entry there.
            KeyStats stats = context.runState.taskStats.get(key);
            result.setTotal(context.runState.database.total);
            result.setPage(total);
            result.setDes(buildDescription(
                    context.runState.database.total, 
                    context.runState.database.successCount, 
                    context.runState.database.maxTime, 
                    context.runState.database.minTime, 
                    stats.recordTime,
                    context.runState.database.maxRequests, 
                    context.runState.database.minRequests, 
                    stats.record));
            result.setList(context.runState.database.list);
        } else {
            // 非数据库模式.
            context.runState.pageMarks.clear();
            long begin = 0;
            long end = 0;
            if (filter) {
                ArrayList<Long> list = context.runState.pageCache.get(key);
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    context.runState.pageMarks.add(list.get(i));
                }
            }
            String fullKey = resolveKey();
            RecordReader loader = new RecordReader(context, fullKey, begin, end, basePath);
            loader.configure(agentFilter, minStart, maxStart, minCost, maxCost, minUrls, maxUrls, resultFilter, failedType, this.filter,
                    filter);
            loader.run();
            // With filter true, totals come from the key's stored taskStats; otherwise they come
            // from the counters this RecordReader run collected.
            if (filter) {
                KeyStats stats = context.runState.taskStats.get(key);
                result.setTotal(stats.total);
                // n+1 boundaries bound n pages. For example, marks [0, 500, 900] give 2 pages.
                result.setPage(context.runState.pageMarks.size() - 1);
                result.setDes(buildDescription(stats.total, stats.successCount, stats.maxTime, stats.minTime,
                        stats.recordTime, stats.maxRequests, stats.minRequests, stats.record));
                result.setList(loader.entities);
            } else {
                KeyStats stats = context.runState.taskStats.get(key);
                result.setTotal(loader.rowCount);
                result.setPage(context.runState.pageMarks.size() - 1);
                result.setDes(buildDescription(loader.rowCount, loader.successCount, loader.maxSuccessTime, loader.minSuccessTime,
                        stats.recordTime, loader.maxUrlsSeen, loader.minUrlsSeen, stats.record));
                result.setList(loader.entities);
            }
            Object progress = null;
        }
        page = 1;
    }

    /**
     * Failed is total minus successCount, so total 10 with 7 successes shows 3. minTime and
     * minRequests equal to Integer.MAX_VALUE mean no value was seen and are shown as 0.
     */
    public String buildDescription(long total, long successCount, int maxTime, int minTime, int recordCost,
            int maxRequests, int minRequests, int record) {
        StringBuilder sb = new StringBuilder(160);
        sb.append(Messages.bundle.getString("success")).append(" = ").append(successCount).append(", ");
        sb.append(Messages.bundle.getString("failed")).append(" = ").append(total - successCount).append(", ");
        sb.append(Messages.bundle.getString("max")).append(" ").append(Messages.bundle.getString("time")).append(" = ")
                .append(maxTime).append(" ms, ");
        sb.append(Messages.bundle.getString("min")).append(" ").append(Messages.bundle.getString("time")).append(" = ")
                .append((minTime == Integer.MAX_VALUE) ? 0 : minTime).append(" ms, ");
        sb.append(Messages.bundle.getString("recordTime")).append(" = ").append(recordCost).append(" ms, ");
        sb.append(Messages.bundle.getString("max")).append(" ").append(Messages.bundle.getString("requests")).append(" = ")
                .append(maxRequests).append(", ");
        sb.append(Messages.bundle.getString("min")).append(" ").append(Messages.bundle.getString("requests")).append(" = ")
                .append((minRequests == Integer.MAX_VALUE) ? 0 : minRequests).append(", ");
        sb.append(Messages.bundle.getString("record")).append(" = ").append(record);
        return sb.toString();
    }

    /**
     * 加载分页数据.
     * @param select 要加载的页码.
     */
    public void loadPage(int select) {
        if (context.runState.useDatabase) {
            // Unlike load, this only sets the opcode and page without writing an entry, so load
            // must have run for the current filter first.
            context.runState.database.opcode = 8;
            context.runState.database.setPage(select);
            context.runState.database.flush();
            result.setList(context.runState.database.list);
        } else {
            // 单文件分页加载.
            long begin = context.runState.pageMarks.get(select - 1).longValue();
            long end = context.runState.pageMarks.get(select).longValue();
            RecordReader loader = new RecordReader(
                    context,
                            resolveKey(), begin, end,this.basePath);
            loader.configure(agentFilter, minStart, maxStart, minCost, maxCost, minUrls, maxUrls, resultFilter, failedType, this.filter,
                    true);
            loader.run();
            result.setList(loader.entities);
            loader = null;
        }
        this.page = select;
    }

    /**
     * 获取用户过滤类别列表.
     * @return json格式的字符串数组.
     */
    public String getCategoryList() {
        int max = 20;
        ArrayList<String> list = new ArrayList<String>();
        // "all" is always the first option.
        list.add(Messages.bundle.getString("all"));
        int size = 0;
        Iterator<Map.Entry<String, String>> iter = context.runState.categoryPrefixes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // A category is offered when its prefix value starts the key; its display name comes
            // from categoryNames under the same map key.
            if (key.startsWith(entry.getValue())) {
                String value = context.runState.categoryNames.get(entry.getKey());
                list.add(value);
                if (max < value.length()) { max = value.length();}
                ++size;
            }
        }
        // When exactly one category matches, index 1 is removed, leaving only ["all"].
        if (size == 1) {
            list.remove(1);
        }
        return JSON.toJSONString(list);
    }

    /**
     * 获取用户过滤列的列表.
     * @return json格式的字符串数组列表.
     */
    public String getKeyList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(Messages.bundle.getString("all"));
        // Row 0 is "all" and maps to category 0.
        keyIndex.put(0, 0);
        HashMap<String, Integer> map = context.runState.fieldsByKey.get(key);
        if (map != null && map.size() > 0) {
            int index = 1;
            // 添加其它用户表列名.
            for (String k : map.keySet()) {
                // Skipped names do not consume an index, so keyIndex rows stay aligned with list
                // positions. Both are built in one pass over the same keySet, so they agree
                // whatever its iteration order.
                if (k.equals("tcpSyn") || k.equals("receiveOver2")) {
                    continue;
                }
                assignCategory(k, index);
                ++index;
                list.add(describeKey(k, context));
            }
        }
        return JSON.toJSONString(list);
    }

    /**
     * Known names map to fixed codes and any other name maps to 1. For example, "tls" at index 3
     * stores {3: 8}.
     */
    public void assignCategory(String k, int index) {
        if (k.equals("time")) {
            keyIndex.put(index, 2);
        } else if (k.equals("tcp")) {
            keyIndex.put(index, 3);
        } else if (k.equals("asset")) {
            keyIndex.put(index, 4);
        } else if (k.equals("tls")) {
            keyIndex.put(index, 8);
        } else if (k.equals("serverTcp")) {
            keyIndex.put(index, 6);
        } else if (k.equals("dns")) {
            keyIndex.put(index, 7);
        } else if (k.equals("other")) {
            keyIndex.put(index, 5);
        } else if (k.equals("callJava")) {
            keyIndex.put(index, 9);
        } else {
            keyIndex.put(index, 1);
        }
    }

    /**
     * 获取指定用户的一条记录.
     * @param key 列名，可带@实例名称.
     * @param begin 记录的开始位置.
     * @param size 记录的大小.
     * @return 解析后的结果，失败时为null.
     */
    public OneUserAnalysis loadUser(String key, long begin, int size) {
        FileInputStream istream = null;
        try {
            // 列名对应的id.
            Integer id = context.runState.agentIndexes.get((key == null) ? "1" : key);
            if (id == null) {
                id = 0;
            }
            byte[] buffer = null;
            String fullKey = this.key;
            if (context.runState.useDatabase) {
                // 数据库模式：按位置、大小和列id查询记录.
                context.runState.database.opcode = 9;
                context.runState.database.argLong = begin;
                context.runState.database.argInt = size;
                context.runState.database.argId = id;
                context.runState.database.flush();
                buffer = context.runState.database.buffer;
                // The id overwrites the first two bytes of the returned buffer, so agentIndex read
                // below equals the id in database mode.
                ByteUtil.writeValue(id.intValue(), 2, buffer, 0);
                // For a merged key, the "@..." suffix of the parameter is appended. For example,
                // this.key "A" with key "x@2" gives "A@2". A key with no "@", or with "@" at
                // position 0, keeps this.key.
                if (context.runState.mergedKeys.contains(this.key)) {
                    int pos = key.indexOf("@");
                    if (pos > 0) {
                        fullKey = this.key + key.substring(pos);
                    }
                }
            } else {
                String subKey = resolveKey();
                int pos = 0;
                // pos is assigned only when this.key has no fullKeys entry. fullKey is then cut at
                // the first "_" after "@", so "A@2_xy" becomes "A@2", or kept whole when no "_"
                // follows.
                if (context.runState.fullKeys.get(this.key) == null && (pos = subKey.indexOf("@")) > 0) {
                    int end = subKey.indexOf("_", pos + 1);
                    if (end < 0) {
                        end = subKey.length();
                    }
                    fullKey = subKey.substring(0, end);
                }
                String recordName = "/" + subKey;
                // Records live in basePath/<subKey>_webInfo; a missing file returns null instead
                // of throwing.
                File file = new File(basePath + recordName + "_webInfo");
                if (!file.exists()) { return null;}
                istream = new FileInputStream(file);
                // 跳过前四个字节.
                istream.skip(begin + 4);
                buffer = new byte[size];
                istream.read(buffer);
            }
            ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
            int offset = 0;
            // Header: 2-byte agentIndex, 4-byte tid, 8-byte startTime; byte 22 is zero when
            // hasValidAll.
            int agentIndex = ByteUtil.readInt(buffer, offset, 2);
            offset += 2;
            int tid = ByteUtil.readInt(buffer, offset, 4);
            offset += 4;
            long startTime = ByteUtil.readLong(buffer, offset);
            // Bytes 14 to 21 are not read here.
            offset = 22;
            boolean hasValidAll = buffer[offset] == 0;
            // 记录从第27字节开始，每条24字节.
            offset = 27;
            // The loop walks the buffer in 24-byte steps until it reaches the end.
            int end = buffer.length;
            long offsetAdd = 0;
            while (offset < end) {
                TaskInfo r = RecordParser.parse(offset, buffer, false);
                // Entries of type 4 are dropped, and their span endTime minus connectTime
                // accumulates. Each kept entry records the total dropped time before it. For
                // example, a type 4 entry from 100 to 150 gives the next kept entry excludedBefore
                // 50.
                if (r.type != 4) {
                    r.excludedBefore = offsetAdd;
                    list.add(r);
                } else {
                    offsetAdd += (r.endTime - r.connectTime);
                }
                offset += 24;
            }
            table = new UserAnalysisBuilder(context, list, fullKey, agentIndex, tid, startTime, hasValidAll);
            return table.toAnalysis();
        } catch (Exception e) {
            QueryLog.logError("WebUserTableDialog", "", e);
            return null;
        } finally {
            // Close errors are ignored so they cannot replace the returned result.
            if (istream != null) {
                try {
                    istream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 将过滤参数写成二进制，用于生成请求服务端数据的KEY值.
     * 
     * @param minCost
     *            最小请求耗时
     * @param maxCost
     *            最大完成耗时
     * @param minUrls
     *            最小吞吐量
     * @param maxUrls
     *            最大吞吐量
     * @param resultFilter
     *            排序列
     * @param failedType
     *            排序方式，正序或逆序
     * @param filter
     *            过滤条件
     * @param key
     *            要处理的用户名
     * @return 二进制参数，失败时为null
     */
    public static byte[] encode(String key, long begin, long end, int minStart, int maxStart, int minCost, int maxCost,
            int minUrls, int maxUrls, int resultFilter, int failedType, String filter,TestController context) {
        try {
            // Layout: begin (8 bytes), end (8), four zero bytes, pageSize (4), then the eight
            // filter ints of 4 bytes each, for 56 fixed bytes. Then come a one-byte filter length
            // and the filter bytes, and last a two-byte key length and the UTF-8 key. 76 is only
            // the initial capacity.
            ByteArrayOutputStream os = new ByteArrayOutputStream(76);
            byte[] temp = new byte[8];
            ByteUtil.writeValue(begin, 8, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(end, 8, temp, 0);
            os.write(temp);
            // The fresh array is all zeros, so this write emits the four zero bytes before
            // pageSize.
            temp = new byte[4];
            os.write(temp);
            ByteUtil.writeValue(context.runState.pageSize, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(minStart, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(maxStart, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(minCost, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(maxCost, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(minUrls, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(maxUrls, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(resultFilter, 4, temp, 0);
            os.write(temp);
            ByteUtil.writeValue(failedType, 4, temp, 0);
            os.write(temp);
            if (filter != null) {
                byte[] filterBytes = filter.getBytes("utf-8");
                os.write(filterBytes.length);
                os.write(filterBytes);
            } else {
                // A null filter is written as a single zero length byte with no text after it.
                os.write(0);
            }
            byte[] keyByte = key.getBytes("utf-8");
            temp = new byte[2];
            ByteUtil.writeValue(keyByte.length, 2, temp, 0);
            os.write(temp);
            os.write(keyByte);
            byte[] data = os.toByteArray();
            os.close();
            return data;
        } catch (Exception e) {
            // Any failure, such as a null key, returns null.
            return null;
        }
    }
    
    /**
     * 请求参数的MD5 HASH值，作为翻页的KEY.
     * 
     * @param minCost
     *            最小请求耗时
     * @param maxCost
     *            最大完成耗时
     * @param minUrls
     *            最小吞吐量
     * @param maxUrls
     *            最大吞吐量
     * @param resultFilter
     *            排序列
     * @param failedType
     *            排序方式，正序或逆序
     * @param filter
     *            过滤条件
     * @return MD5 HASH值
     */
    public String hashKey(byte[] bin, long begin, long end, int minStart, int maxStart, int minCost, int maxCost,
            int minUrls, int maxUrls, int resultFilter, int failedType, String filter) {
        try {
            // Only bin feeds the digest; the separate parameters are used just in the fallback
            // below.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bin);
            // BigInteger drops leading zeros, so the hex text can be shorter than 32 characters.
            // agentFilter is appended, so the same parameters under a different agentFilter give a
            // different key.
            BigInteger bi = new BigInteger(1, md.digest());
            return bi.toString(16) + agentFilter;
        } catch (Exception e) {
            // Reached only if MD5 is unavailable. The values are joined without separators, so
            // different inputs can produce the same text.
            StringBuilder sb = new StringBuilder(60);
            sb.append(begin).append(end).append(minStart).append(maxStart).append(minCost).append(maxCost);
            sb.append(minUrls).append(maxUrls).append(resultFilter).append(failedType);
            if (filter != null) {
                sb.append(filter);
            }
            sb.append(agentFilter);
            return sb.toString();
        }
    }

    public String resolveKey() {
        // A direct fullKeys entry wins. Otherwise, for a merged key, the first entry whose name
        // starts with key + "@" in the map's iteration order is used. If neither applies, null is
        // returned.
        String fullKey = context.runState.fullKeys.get(key);
        if (fullKey != null) { return fullKey;}
        else if (context.runState.mergedKeys.contains(key)) {
            // 表示当前key是一个实例名称，需要找到一个完整的key.
            String prefix = key + "@";
            Iterator<Map.Entry<String, String>> iter = context.runState.fullKeys.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (entry.getKey().startsWith(prefix)) {
                    return entry.getValue();
                }
            }
        }
        return fullKey;
    }

    /**
     * 获取列名的显示文本.
     * @param key 列名.
     * @param context 分析上下文.
     * @return 显示文本.
     */
    public static String describeKey(String key, TestController context) {
        // "over" fills the receiveOver2 pattern with the timeout in whole seconds, so 2500 ms
        // gives "2". "dns" is a fixed literal, and unrecognized keys are returned unchanged.
        if (key.equals("tcpSyn")) {
            return Messages.bundle.getString("errorKeyTCPSyn");
        } else if (key.equals("over")) {
            return Messages.format("receiveOver2", String.valueOf(context.runState.timeoutMillis / 1000));
        } else if (key.equals("time")) {
            return Messages.bundle.getString("overTime");
        } else if (key.equals("tcp")) {
            return Messages.bundle.getString("tcpFail");
        } else if (key.equals("asset")) {
            return Messages.bundle.getString("assetFail");
        } else if (key.equals("tls")) {
            return Messages.bundle.getString("sslFail");
        } else if (key.equals("dns")) {
            return "DNS";
        } else if (key.equals("serverTcp")) {
            return Messages.bundle.getString("serverClose");
        } else if (key.equals("other")) {
            return Messages.bundle.getString("other");
        }
        return key;
    }
}

package telleRa;

import com.cloud.utils.UIGlobalConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PointQuery
{
  public String prefix = null;
  
  int reserved1 = 0;
  
  int reserved2 = 0;
  
  public int count = 0;
  
  public ArrayList<KeyStats> items = null;
  
  int type = 0;
  
  public String basePath;
  
  TestController owner;
  
  public ArrayList<KeyStats> ordered = null;
  
  public ArrayList<KeyStats> failed = null;
  
  public PointQuery(TestController owner)
  {
    this.owner = owner;
  }
  
  public void init(String prefix, ArrayList<KeyStats> items, int type, String basePath)
  {
    this.items = items;
    this.type = type;
    this.basePath = basePath;
    this.prefix = prefix;
    buildOrdered();
    buildFailed();
  }
  
  /**
   * Without a prefix every item is kept in its original order. With a prefix only items whose key
   * starts with it are kept. If the prefix is also in owner.runState.mergedKeys, items with kind of
   * 1 or 3 are dropped and the rest are regrouped.
   */
  public void buildOrdered()
  {
    int maxLength = 10;
    if (this.prefix == null)
    {
      this.ordered = new ArrayList(this.items.size());
      int size = this.items.size();
      for (int n = 0; n < size; n++)
      {
        KeyStats item = this.items.get(n);
        if (item.key.length() > maxLength) {
          maxLength = item.key.length();
        }
        this.ordered.add(item);
      }
    }
    else
    {
      int plainCount = 0;
      int deferredPlainCount = 0;
      // items of type 2 are collected here and appended after the others
      ArrayList<KeyStats> deferred = new ArrayList<>();
      this.ordered = new ArrayList();
      int size = this.items.size();
      for (int n = 0; n < size; n++)
      {
        KeyStats item = this.items.get(n);
        if (!item.key.startsWith(this.prefix)) {
          continue;
        }
        if (item.key.length() > maxLength) {
          maxLength = item.key.length();
        }
        // Names without "@" go to the front in the order met, and names with "@" go after them.
        // For example A, B@x, C gives A, C, B@x.
        if ((this.prefix != null) && (this.owner.runState.mergedKeys.contains(this.prefix)))
        {
          if ((item.kind != 1) && (item.kind != 3)) {
            if (item.kind == 2)
            {
              if (item.key.indexOf("@") < 0)
              {
                // Inserting at the running count keeps the "@"-free names of the deferred list
                // ahead of its "@" names, in the order they were met.
                deferred.add(deferredPlainCount, item);
                deferredPlainCount++;
              }
              else
              {
                deferred.add(item);
              }
            }
            else if (item.key.indexOf("@") < 0)
            {
              this.ordered.add(plainCount, item);
              plainCount++;
            }
            else
            {
              this.ordered.add(item);
            }
          }
        }
        else {
          this.ordered.add(item);
        }
      }
      if ((this.prefix != null) && (this.owner.runState.mergedKeys.contains(this.prefix)))
      {
        int deferredSize = deferred.size();
        if (deferredSize > 0) {
          for (int n = 0; n < deferredSize; n++) {
            this.ordered.add(deferred.get(n));
          }
        }
      }
    }
  }
  
  /**
   * Same filtering and grouping as buildOrdered, but only items with successCount below total are
   * kept.
   */
  public void buildFailed()
  {
    if (this.prefix == null)
    {
      this.failed = new ArrayList(this.items.size());
      int size = this.items.size();
      for (int n = 0; n < size; n++)
      {
        KeyStats item = this.items.get(n);
        if (item.successCount < item.total) {
          this.failed.add(item);
        }
      }
    }
    else
    {
      this.failed = new ArrayList();
      int plainCount = 0;
      int deferredPlainCount = 0;
      // items of type 2 are collected here and appended after the others
      ArrayList<KeyStats> deferred = new ArrayList<>();
      int size = this.items.size();
      for (int n = 0; n < size; n++)
      {
        KeyStats item = this.items.get(n);
        // Items with successCount equal to or above total are skipped before any grouping.
        if ((!item.key.startsWith(this.prefix)) || (item.successCount >= item.total)) {
          continue;
        }
        if ((this.prefix != null) && (this.owner.runState.mergedKeys.contains(this.prefix)))
        {
          if ((item.kind != 1) && (item.kind != 3)) {
            if (item.kind == 2)
            {
              if (item.key.indexOf("@") < 0)
              {
                deferred.add(deferredPlainCount, item);
                deferredPlainCount++;
              }
              else
              {
                deferred.add(item);
              }
            }
            else if (item.key.indexOf("@") < 0)
            {
              this.failed.add(plainCount, item);
              plainCount++;
            }
            else
            {
              this.failed.add(item);
            }
          }
        }
        else {
          this.failed.add(item);
        }
      }
      if ((this.prefix != null) && (this.owner.runState.mergedKeys.contains(this.prefix)))
      {
        size = deferred.size();
        if (size > 0) {
          for (int n = 0; n < size; n++) {
            this.failed.add(deferred.get(n));
          }
        }
      }
    }
  }
  
  public String query(String key, long time, int arg1, int arg2, int arg3, int arg4, boolean flag, boolean force)
  {
    PointQueryKey parsed = parseKey(this.owner, key, time);
    if (parsed != null)
    {
      String str = resolvePrefix(this.owner.runState.currentKey, parsed);
      return buildResponse(flag, str, parsed, force, this.basePath, arg1, arg2, arg3, arg4);
    }
    return "[[],[]]";
  }
  
  /**
   * When base is in mergedKeys, has no "@", and key continues with "@" right after it, base widens
   * to the key up to its first "-". For example, base AB and key AB@x-y make base AB@x and rest y.
   */
  public PointQueryKey parseKey(TestController owner, String key, long time)
  {
    PointQueryKey parsed = new PointQueryKey();
    parsed.time = time;
    parsed.key = key;
    String base = owner.runState.currentKey;
    if ((owner.runState.mergedKeys.contains(base)) && (base.indexOf("@") < 0) && (key.length() > base.length()) && (key.charAt(base.length()) == '@'))
    {
      int i = key.indexOf("-");
      if (i > 0) {
        base = key.substring(0, i);
      } else {
        base = key;
      }
    }
    // The character right after base is skipped without checking. A key no longer than base is
    // taken whole, as an equal one is.
    if (!base.equals(key) && key.length() > base.length())
    {
      String rest = key.substring(base.length() + 1);
      if (owner.runState.agentIndexes.get(rest) != null)
      {
        parsed.agentIndex = owner.runState.agentIndexes.get(rest).intValue();
        parsed.targetName = base;
      }
      else
      {
        // A leading token found in agentIndexes sets agentIndex, and the text after that token and
        // its dash becomes targetName. Otherwise the whole rest is targetName.
        StringTokenizer tokenizer = new StringTokenizer(rest, "-");
        if (tokenizer.countTokens() > 1)
        {
          String str = tokenizer.nextToken();
          if (owner.runState.agentIndexes.get(str) != null)
          {
            parsed.agentIndex = owner.runState.agentIndexes.get(str).intValue();
            parsed.targetName = rest.substring(str.length() + 1);
          }
          else
          {
            parsed.targetName = rest;
          }
        }
        else
        {
          parsed.targetName = rest;
        }
      }
    }
    else
    {
      parsed.targetName = key;
    }
    return parsed;
  }
  
  /**
   * Layout: flag and force bytes, 8-byte time, 4-byte overTimeLimit, then 2-byte length and name,
   * then 2-byte length and targetName (or two zero bytes), then five 8-byte values. Any exception
   * yields null instead of bytes.
   */
  public static byte[] buildRequest(TestController owner, boolean flag, String name, PointQueryKey parsed, boolean force, int arg1, int arg2, int arg3, int arg4)
  {
    try
    {
      ByteArrayOutputStream stream = new ByteArrayOutputStream(44);
      stream.write(flag ? 1 : 0);
      stream.write(force ? 1 : 0);
      byte[] buffer = new byte[8];
      ByteUtil.writeValue(parsed.time, 8, buffer, 0);
      stream.write(buffer);
      // The 8-byte buffer is reused here, so only its first 4 bytes are written.
      ByteUtil.writeValue(owner.runState.overTimeLimit, 4, buffer, 0);
      stream.write(buffer, 0, 4);
      // The length field counts UTF-8 bytes, not characters.
      byte[] nameBytes = name.getBytes("utf-8");
      byte[] lengthBytes = new byte[2];
      ByteUtil.writeValue(nameBytes.length, 2, lengthBytes, 0);
      stream.write(lengthBytes);
      stream.write(nameBytes);
      // A null targetName, or one equal to name, is sent as length zero with no text.
      if ((parsed.targetName != null) && (!parsed.targetName.equals(name)))
      {
        byte[] subBytes = parsed.targetName.getBytes("utf-8");
        ByteUtil.writeValue(subBytes.length, 2, lengthBytes, 0);
        stream.write(lengthBytes);
        stream.write(subBytes);
      }
      else
      {
        stream.write(0);
        stream.write(0);
      }
      ByteUtil.writeValue(arg1, 8, buffer, 0);
      stream.write(buffer);
      ByteUtil.writeValue(arg2, 8, buffer, 0);
      stream.write(buffer);
      ByteUtil.writeValue(arg3, 8, buffer, 0);
      stream.write(buffer);
      ByteUtil.writeValue(arg4, 8, buffer, 0);
      stream.write(buffer);
      ByteUtil.writeValue(UIGlobalConfig.changePoints, 8, buffer, 0);
      stream.write(buffer);
      byte[] result = stream.toByteArray();
      stream.close();
      return result;
    }
    catch (Exception e) {}
    return null;
  }
  
  public String buildResponse(boolean flag, String name, PointQueryKey parsed, boolean force, String basePath, int arg1, int arg2, int arg3, int arg4)
  {
    // force implies flag, so the mode is 3 for force, 2 when flag is false, and 1 otherwise.
    if (force) {
      flag = true;
    }
    ArrayList points = null;
    if (this.owner.runState.useDatabase)
    {
      int mode = 1;
      if (force) {
        mode = 3;
      } else if (!flag) {
        mode = 2;
      }
      this.owner.runState.database.writeEntry(mode, name + parsed.targetName + parsed.agentIndex, parsed.agentIndex);
      byte[] request = buildRequest(this.owner, flag, name, parsed, force, arg1, arg2, arg3, arg4);
      this.owner.runState.database.writeBytes(request);
      this.owner.runState.database.flush();
      points = this.owner.runState.database.list;
    }
    else
    {
      WebInfoReader task = new WebInfoReader(name, this.owner.runState.fullKeys.get(name), basePath, parsed.time, flag, parsed.targetName.equals(name) ? null : parsed.targetName, force, parsed.agentIndex, this.owner.runState);
      task.setRanges(arg1, arg2, arg3, arg4);
      task.run();
      points = task.results;
    }
    int size = points.size();
    StringBuilder builder = new StringBuilder(size * 12 + 20);
    StringBuilder second = new StringBuilder(size * 6);
    // Output is {"points":[[start values],[cost values]]}. For example, two points with start of
    // 5 and 7 and cost of 1 and 2 give {"points":[[5,7],[1,2]]}.
    builder.append("{\"points\":[[");
    for (int k = 0; k < size; k++)
    {
      ChartPoint point = (ChartPoint)points.get(k);
      if (k > 0)
      {
        builder.append(",");
        second.append(",");
      }
      builder.append(point.start);
      second.append(point.cost);
    }
    builder.append("],[");
    builder.append(second.toString());
    builder.append("]]");
    // "limit" is added once the count reaches changePoints.
    if (size >= UIGlobalConfig.changePoints) {
      builder.append(",\"limit\":").append(size);
    }
    builder.append("}");
    return builder.toString();
  }
  
  /**
   * Applies the same "@" widening as parseKey to the full key in parsed.key. A null prefix, or any
   * exception, returns prefix unchanged.
   */
  public String resolvePrefix(String prefix, PointQueryKey parsed)
  {
    try
    {
      if ((prefix != null) && (this.owner.runState.mergedKeys.contains(prefix)) && (parsed.key.length() > prefix.length()) && (parsed.key.charAt(prefix.length()) == '@'))
      {
        int i = parsed.key.indexOf("-");
        if (i > 0) {
          prefix = parsed.key.substring(0, i);
        } else {
          prefix = parsed.key;
        }
      }
    }
    catch (Exception e) {}
    return prefix;
  }
}

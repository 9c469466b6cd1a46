package telleRa;

import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class MessageRouter
{
  public ConcurrentHashMap<String, RendezvousGroup> entries = new ConcurrentHashMap();

  public ConcurrentHashMap<String, RendezvousGroup> groups = new ConcurrentHashMap();
  public TestController owner;

  public MessageRouter(TestController owner)
  {
    this.owner = owner;
  }

  public void handle(String message, String sender)
  {
    // Holding the entries lock handles messages one at a time, including the lazy group build.
    synchronized (this.entries)
    {
      // skip the fixed-length message prefix; the rest is groups of four backquote-separated fields
      StringTokenizer tokenizer = new StringTokenizer(message.substring(11), "`");
      // Tokens come in fours: key, mode, threshold, value. A trailing group of fewer than four
      // throws NoSuchElementException.
      while (tokenizer.hasMoreTokens())
      {
        String key = tokenizer.nextToken();
        String mode = tokenizer.nextToken();
        String threshold = tokenizer.nextToken();
        String value = tokenizer.nextToken();
        // Groups are built on the first message, and built again when a sender is not in them.
        if (this.groups.size() == 0 || !this.groups.containsKey(sender))
          rebuildGroups();
        RendezvousGroup group = this.entries.get(key);
        // A key is bound to the group of the first sender that reports it, and later senders reuse
        // that group. A sender that no group holds is skipped.
        if (group == null)
        {
          group = this.groups.get(sender);
          if (group == null)
            continue;
          this.entries.put(key, group);
        }
        // Each sender's latest value replaces its previous one. A non-numeric value throws
        // NumberFormatException.
        group.counts.put(sender, Integer.valueOf(value));
        int total = group.sumCounts();
        // Mode 0 compares against group.totalUsers and mode 1 against threshold itself. Any other
        // mode treats threshold as a percent of totalUsers, so 200 with 30 gives 60.
        if (mode.equals("0"))
        {
          if (total >= group.totalUsers)
            sendRenderedTo(group, key);
        }
        else if (mode.equals("1"))
        {
          if (total >= Integer.valueOf(threshold).intValue())
            sendRenderedTo(group, key);
        }
        else if (total >= (int)(group.totalUsers * Integer.valueOf(threshold).intValue() / 100.0F))
          sendRenderedTo(group, key);
      }
    }
  }

  public void sendRenderedTo(RendezvousGroup group, String key)
  {
    TreeNodeItem node = (TreeNodeItem)group.groupNode.getNextNode();
    try
    {
      // The walk stops at the first node without an agent, and nodes with skipped set are skipped.
      while ((node != null) && (node.agent != null))
      {
        if (!(node.skipped))
        {
          StringBuilder builder = new StringBuilder(key.length() + 12);
          builder.append("rend:").append(key).append(":");
          builder.append(group.counts.get(node.getUserObject()));
          builder.append(":");
          // Payload is "rend:<key>:<value>:". Key "a" with value 5 gives 9 bytes and a 14-byte
          // frame.
          byte[] payload = builder.toString().getBytes("utf-8");
          // frame: 4-byte length, type byte 101, then the payload
          byte[] frame = new byte[5 + payload.length];
          ByteUtil.writeValue(payload.length, 4, frame, 0);
          frame[4] = 101;
          System.arraycopy(payload, 0, frame, 5, payload.length);
          node.agent.socket.getOutputStream().write(frame);
        }
        node = (TreeNodeItem)node.getNextNode();
      }
    }
    catch (Exception e)
    {
      // One failed write ends the loop, so later nodes get nothing for this key.
      QueryLog.logError("", e.getMessage(), e);
    }
  }

  public void rebuildGroups()
  {
    for (TreeNodeItem groupNode = (TreeNodeItem)this.owner.root.getNextNode(); groupNode != null; groupNode = (TreeNodeItem)groupNode.getNextSibling())
    {
      if (groupNode.skipped)
        continue;
      RendezvousGroup group = new RendezvousGroup();
      group.groupNode = groupNode;
      // totalUsers sums each member's config.totalUsers, and every member's user object maps to
      // the shared group. A non-numeric config.totalUsers throws NumberFormatException.
      for (TreeNodeItem memberNode = (TreeNodeItem)groupNode.getNextNode(); (memberNode != null) && (memberNode.agent != null); memberNode = (TreeNodeItem)memberNode.getNextNode())
      {
        if (memberNode.skipped)
          continue;
        group.totalUsers += Long.valueOf(memberNode.config.totalUsers).longValue();
        this.groups.put((String)memberNode.getUserObject(), group);
      }
    }
  }
}

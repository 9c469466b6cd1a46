/*
 * Scans the file named name plus _webInfo in directory, reading length-prefixed records between
 * two byte offsets, filtering them and building page rows. The constructor opens and positions the
 * stream, configure sets the filters, and run drives scan and then closeInput. Each kept record
 * updates the success and URL stats and becomes a UserAnalysisEntity while fewer than
 * runState.pageSize exist. Every pageSize rows, the row's byte offset is added to
 * runState.pageMarks.
 */
package telleRa;

import com.cloud.analysis.entity.UserAnalysisEntity;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecordReader
  implements Runnable
{
  public boolean finished = false;
  public int rowCount = 0;
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * Start, time and URL bounds default to the whole int range, so no record is excluded until
   * configure narrows them.
   */
  int minStart = 0;int maxStart = 2147483647;
  int minTime = 0;int maxTime = 2147483647;
  int agentFilter = -1;
  int minUrls = 0;int maxUrls = 2147483647;
  int chooseType = -1;
  int chooseIndex = -1;
  String chooseText = null;

  FileInputStream input = null;
  public long fileEnd;
  public long filePos = 0L;
  boolean stopReached = false;
  boolean countOnly = false;
  public int maxSuccessTime = 0;
  public int minSuccessTime = 2147483647;
  public int maxUrlsSeen = 0;
  public int minUrlsSeen = 2147483647;
  public int successCount = 0;

  TestController context;
  public ArrayList<UserAnalysisEntity> entities = new ArrayList(100);

  /**
   * A missing file leaves input null, which makes run return at once. An endOffset of zero, or one
   * at or past the file length, means the scan reads to the end of the file.
   */
  public RecordReader(TestController context, String name, long startOffset, long endOffset, String directory) {
    this.context = context;
    try {
      File file = new File(directory + "/" + name + "_webInfo");
      if (!file.exists()) {
        return;
      }
      this.input = new FileInputStream(file);
      this.fileEnd = file.length();
      if (startOffset > 0L) {
        this.input.skip(startOffset);
      }
      this.filePos = startOffset;
      if ((endOffset > 0L) && (endOffset < this.fileEnd)) {
        this.fileEnd = endOffset;
      }
    } catch (Exception e) {
      QueryLog.logError(logTag(), "", e);
    }
  }

  public void configure(int agentFilter, int minStart, int maxStart, int minTime, int maxTime, int minUrls, int maxUrls, int chooseType, int chooseIndex, String chooseText, boolean countOnly) {
    try { this.countOnly = countOnly;
      this.agentFilter = agentFilter;
      this.chooseType = chooseType;
      this.chooseIndex = chooseIndex;
      this.chooseText = chooseText;
      // A pair left at 0 and 0 keeps its defaults. Otherwise the minimum is always taken, but the
      // maximum only when it is positive and above the minimum, so minTime 500 with maxTime 0
      // gives 500 up to the int maximum.
      if ((minStart != 0) || (maxStart != 0)) {
        this.minStart = minStart;
        if ((maxStart > 0) && (maxStart > minStart))
          this.maxStart = maxStart;
      }
      if ((minTime != 0) || (maxTime != 0)) {
        this.minTime = minTime;
        if ((maxTime > 0) && (maxTime > minTime))
          this.maxTime = maxTime;
      }
      if ((minUrls != 0) || (maxUrls != 0)) {
        this.minUrls = minUrls;
        if ((maxUrls > 0) && (maxUrls > minUrls))
          this.maxUrls = maxUrls;
      }
    } catch (Exception e) { QueryLog.logError(logTag(), "", e); }
  }

  public void run() {
    if (this.input == null)
      return;
    scan();
    closeInput();
    this.finished = true;
  }

  public void scan() {
    try { byte[] header = new byte[4];
      long recordStart = 0L;
      // each record: 4-byte length followed by the record body
      while ((this.filePos < this.fileEnd) && (!this.stopReached) && (!this.finished) && (this.input.read(header) >= 4)) {
        int length = ByteUtil.readInt(header, 0, 4);
        // A negative length, or one larger than the bytes still available, ends the scan instead
        // of reading a partial record.
        if ((length < 0) || (length > this.input.available()))
          break;
        byte[] record = new byte[length];
        this.input.read(record);
        recordStart = this.filePos;
        // Progress is added for every record read, including ones that the filters below drop.
        this.context.runState.addProgress(length + 4);
        this.filePos += length + 4;
        // Record head layout: agent index in bytes 0 to 1, start value in bytes 2 to 5, user read
        // from offset 14, and a success flag at byte 22, where zero means success.
        int agentIndex = ByteUtil.readInt(record, 0, 2);
        if ((this.agentFilter != -1) && (agentIndex != this.agentFilter)) {
          continue;
        }
        int start = ByteUtil.readInt(record, 2, 4);
        // A start above maxStart sets stopReached and ends the whole scan, while one below
        // minStart only skips that record.
        if ((start < this.minStart) || (start > this.maxStart)) {
          if (start <= this.maxStart)
            continue;
          this.stopReached = true;
          break;
        }

        boolean succeeded = record[22] == 0;

        if (this.chooseType != -1)
        {
          // chooseType 0 keeps only successes, a positive value keeps only failures, and -1 keeps
          // both.
          if (((this.chooseType == 0) && (!(succeeded))) || ((this.chooseType > 0) && (succeeded)))
            continue;
        }
        int urls = 0;
        int pos = 27;
        long firstTime = -1L;
        long lastTime = 0L;
        long excludedTime = 0L;
        int errorCode = -1;
        String errorText = null;
        // entries of 24 bytes each follow the 27-byte record head
        while (pos < record.length) {
          TaskInfo item = RecordParser.parse(pos, record, false);
          // The error comes from the last item of type 0, 1 or 10 with a positive errorCode.
          if ((item.errorCode > 0) && ((item.type == 0) || (item.type == 1) || (item.type == 10))) {
            errorCode = item.errorCode;
            errorText = item.httpStatus;
          }
          pos += 24;
          // Type 0 takes firstTime from its startTime and pushes lastTime to its endTime, or to
          // its connectTime when the endTime does not raise it.
          if (item.type == 0) {
            if (firstTime == -1L)
              firstTime = item.startTime;
            if ((item.endTime > 0L) && (item.endTime > lastTime))
              lastTime = item.endTime;
            else if (lastTime < item.connectTime) {
              lastTime = item.connectTime;
            }
            urls++;
          } else {
            // Type 4 time is subtracted from the elapsed total and is not counted as a URL. Types
            // 10 and 1 count as URLs and use their own time fields. Any other type matters only
            // for the error check above.
            if (item.type == 4) {
              excludedTime += item.endTime - item.connectTime;
              continue;
            }
            if (item.type == 10) {
              urls++;
              if (firstTime == -1L)
                firstTime = item.startTime;
              if (lastTime < item.connectTime)
                lastTime = item.connectTime;
            }
            else if (item.type == 1) {
              urls++;
              if (firstTime == -1L)
                firstTime = item.firstByteTime;
              if (lastTime < item.endTime)
                lastTime = item.endTime;
            }
          }
        }
        // With firstTime 1000, lastTime 1800 and 300 excluded, elapsed is 500. A record with no
        // timed items leaves firstTime at -1 and lastTime at 0, giving 1.
        long elapsed = lastTime - firstTime - excludedTime;
        // Time bounds apply only to successes. A failure is dropped when chooseType is 1,
        // chooseIndex is positive and its errorCode differs from chooseIndex, or, when chooseIndex
        // is 1, when both texts are set and differ from chooseText.
        if (succeeded) {
          if ((elapsed < this.minTime) || (elapsed > this.maxTime))
            continue;
        }
        else if ((this.chooseType == 1) && 
          (this.chooseIndex > 0) && 
          ((errorCode != this.chooseIndex) || ((this.chooseIndex == 1) && (this.chooseText != null) && (errorText != null) && (!(errorText.equals(this.chooseText)))))) {
          continue;
        }

        if ((urls < this.minUrls) || (urls > this.maxUrls)) {
          continue;
        }
        // Success times feed only the success bounds, while the URL bounds take every row that
        // passed the filters.
        if (succeeded) {
          ++this.successCount;
          if (elapsed > this.maxSuccessTime) {
            this.maxSuccessTime = ((int)elapsed);
          }
          if (elapsed < this.minSuccessTime) {
            this.minSuccessTime = ((int)elapsed);
          }
        }
        if (urls > this.maxUrlsSeen) {
          this.maxUrlsSeen = urls;
        }
        if (urls < this.minUrlsSeen) {
          this.minUrlsSeen = urls;
        }
        // At most context.runState.pageSize entities are kept, numbered from 1. Later rows still
        // update stats and rowCount. In countOnly mode, reaching the cap ends the scan.
        if (this.rowCount < this.context.runState.pageSize) {
          UserAnalysisEntity entity = new UserAnalysisEntity();
          entity.setRow(this.rowCount + 1);
          entity.setStart(start);
          entity.setUser(ByteUtil.readLong(record, 14));
          entity.setAgent(this.context.runState.agentNames.get(agentIndex));
          entity.setSuccess(succeeded ? 0 : 1);
          entity.setTime((int)elapsed);
          int diff = (int)elapsed - this.context.requestState.referenceTime;
          // Clamped so a time below requestState.referenceTime reports 0 rather than a negative
          // difference.
          entity.setDiff(diff > 0 ? diff : 0);
          entity.setUrls(urls);
          if (!(succeeded)) {
            entity.setFailed(CodeTexts.failureText(errorCode, errorText));
          }
          // len is the body length without the 4-byte prefix, and file is the offset of that
          // prefix, so the record can be read back from there.
          entity.setLen(length);
          entity.setFile(recordStart);
          this.entities.add(entity);
          if ((this.rowCount + 1 == this.context.runState.pageSize) && (this.countOnly))
            this.stopReached = true;
        }
        // Called before rowCount grows, so the first row of each page records its own offset.
        addCheckpoint(recordStart);
        ++this.rowCount;
      }
      // Outside countOnly mode, the end offset is appended last, closing the final page.
      if (!(this.countOnly))
        this.context.runState.pageMarks.add(Long.valueOf(this.fileEnd));
    } catch (Exception e) {
      QueryLog.logError(logTag(), "", e); }
  }

  /**
   * Records the offset of rows 0, N, 2N and so on, where N is context.runState.pageSize, so N 100
   * gives rows 0, 100 and 200. N must be positive: 0 throws ArithmeticException, which scan catches
   * and logs, ending the scan.
   */
  public void addCheckpoint(long offset) {
    if ((!(this.countOnly)) && (this.rowCount % this.context.runState.pageSize == 0))
      this.context.runState.pageMarks.add(Long.valueOf(offset));
  }

  /**
   * Close errors are logged, not thrown; run calls this once scan returns.
   */
  public void closeInput()
  {
    try
    {
      if (this.input != null)
        this.input.close();
    }
    catch (Exception e)
    {
      QueryLog.logError(logTag(), "", e);
    }
  }

  public String logTag()
  {
    return "PET32";
  }
}

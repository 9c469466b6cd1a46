/*
 * Accumulates response statistics for one URL: request and success counts, summed and extreme
 * times, bytes, phase timings, failure counts by name and per agent, and a histogram ttTime. Each
 * of its 500 rows holds a request count in column 0 and their summed time in column 1. merge folds
 * another instance into this one, computePercentiles turns the histogram into percentTime, and
 * appendSummary and toSummary report the totals. computePercentiles must run after the last merge
 * for the percent figures to match, and copy builds a separate instance that still shares the
 * histogram array.
 */
package telleRa;

import com.cloud.analysis.entity.UserInfoURLSummary;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * This class records the statistics info for one URL
 *
 */
public class UrlStatistics{  
   
        
    public String taskDes = null;
    
    int type = 0;
    
    public int index = 0; //the sequence in the total result
    
    public String url = null;

    public String host = null;
    
    public boolean https = false;
    
    public String method = null;

    public String rCode = null;
    
    public int httpType = 100;
    
    /**
     * Printed as record by appendSummary; toSummary sends rTTemp as its rTime instead.
     */
    public int rTime = 0;
    
    public int rTTemp = 0;
    
    public int recordBytes = 0;
    
    public String belongT = ""; //the tag/type this object belongs to;
    
    public boolean repeat = false;
    
    //request
    public long totalNumber = 0; //total number;
    
    //the success response
    public long successNumber = 0;

    /**
     * Summed over merges; appendSummary divides it by successNumber, toSummary by totalNumber.
     */
    public long totalTime = 0; //the total response time;
    
    /**
     * toSummary reports it per request as the average bytes, with a zero count treated as 1.
     */
    public long totalBytes = 0; //the total bytes used;
    
    //the max time
    public int maxTime = 0; //the longest response time ;
    
    //the min time
    public int minTime = Integer.MAX_VALUE;//the smallest response time;
    
    //the time percent
    public int[] percentTime = new int[10]; //the percent result time;
    
    //the time distribution
    public long[][] ttTime = new long[500][2];
    
    //failed number
    public HashMap<String, Integer> failedNumber = new HashMap<String, Integer>();
    
    //agent failed number in all modules
    public HashMap<Integer, HashMap<String, Integer>> agentFailedNumber = new HashMap<Integer, HashMap<String, Integer>>();
    
    //times in different parts
    public long totalDNSTime = 0;//dns time
    
    /**
     * Like totalDNSTime and the two fields below, summed by merge and passed to toSummary as a raw
     * total, not an average.
     */
    public long totalTCPTLSTime = 0;//tcp time
    
    public long totalFirstBufferTime = 0;//first buffer time
    
    public long totalLeftReceiveTime = 0;//left data receive time
    

    /**
     * Adds ss's counts, times, bytes, histogram rows and phase totals into this instance, keeping
     * the larger maxTime and the smaller minTime; ss is only read. Because minTime starts at
     * Integer.MAX_VALUE, merging into a fresh instance takes ss's minimum. Fields such as url,
     * rTime and percentTime stay as they were.
     */
    public void merge(UrlStatistics ss) {
        this.totalNumber+=ss.totalNumber;
        this.successNumber+=ss.successNumber;
        this.totalTime+=ss.totalTime;
        this.totalBytes+=ss.totalBytes;
        
        if (this.maxTime < ss.maxTime) {
        	this.maxTime = ss.maxTime;
        }
        
        if (this.minTime > ss.minTime) {
        	this.minTime = ss.minTime;
        }
        
        // Walks this instance's row count and reads the same rows of ss, so ss's histogram must
        // have at least as many rows.
        for (int i=0; i<ttTime.length; i++) {
        	this.ttTime[i][0]+=ss.ttTime[i][0];
        	this.ttTime[i][1]+=ss.ttTime[i][1];
        }
        
        //try to update failedNumber
        if (ss.failedNumber != null && ss.failedNumber.size() > 0) {
            // Failure counts are summed per name: timeout 2 here and 3 in ss give 5; names found
            // only in ss are added.
            for(Map.Entry<String, Integer> m : ss.failedNumber.entrySet()){
                String tname = m.getKey();
                Integer tsize = this.failedNumber.get(tname);
                if (tsize != null) {
                    this.failedNumber.put(tname, m.getValue() + tsize);
                }
                else {
                    this.failedNumber.put(tname, m.getValue());
                }
            }
        }
        
        //try to update agentFailedNumber
        if (ss.agentFailedNumber != null && ss.agentFailedNumber.size() > 0) {
            for(Map.Entry<Integer, HashMap<String, Integer>> m : ss.agentFailedNumber.entrySet()){
            	// Per-agent maps are taken over whole by key, not summed: an agent present in both
            	// ends up with ss's map object, shared with ss.
            	this.agentFailedNumber.put(m.getKey(), m.getValue());
            }
        }
        
        this.totalDNSTime+=ss.totalDNSTime;
        this.totalTCPTLSTime+=ss.totalTCPTLSTime;
        this.totalFirstBufferTime+=ss.totalFirstBufferTime;
        this.totalLeftReceiveTime+=ss.totalLeftReceiveTime;
    }

    // computes the average time of the fastest 90%/80%/.../50% and of the slowest 10%/20%/.../50%
    // requests from the time distribution
    public void computePercentiles() {
        long count = 0L;
        long time = 0L;
        long end = 0L;
        long pc = 0L;
        long tpc = 0L;

        int len = percentTime.length-1;

        // Five passes, k = 0, 2, 4, 6, 8, with pc the fast share of 90%, 80%, down to 50% of
        // totalNumber, truncated by the cast, and tpc the remaining slow share. Example:
        // totalNumber 100 and k 0 give pc 90 and tpc 10.
        for (int k = 0; k < len; k+=2) {
            pc = (long)(totalNumber*(0.9f-0.1f*(k/2)));

            count = 0;
            time = 0;
            // Adds whole rows from the fastest end until the next row would pass pc, then takes
            // that row's time in proportion to the requests still needed. With row 0 at 60
            // requests/600 ms and row 1 at 40/1200 ms, pc 90 takes 600 plus 1200*30/40 = 900, so
            // time is 1500.
            for (int i = 0; i < ttTime.length; i++) {
                // Reaching this branch needs ttTime[i][0] > pc - count >= 0, so the division never
                // sees an empty row.
                if (count + ttTime[i][0] > pc) {
                    time += ttTime[i][1] * (pc - count) / ttTime[i][0];
                    break;
                }
                count +=ttTime[i][0];
                time+=ttTime[i][1];
            }

            tpc = totalNumber - pc;

            count = 0;
            end = 0;
            // Same walk for tpc from the slowest row down; in the example, empty high rows are
            // skipped and row 1 gives 1200*10/40 = 300.
            for (int i = ttTime.length - 1; i >= 0; i--) {
                if (count + ttTime[i][0] > tpc) {
                    end+= (ttTime[i][1] * (tpc - count) / ttTime[i][0]);
                    break;
                }
                count +=ttTime[i][0];
                end+=ttTime[i][1];
            }

            // When pc is 0, as with totalNumber 0 or 1, the slots keep their previous values;
            // otherwise the example yields round(1500/90) = 17 and round(300/10) = 30.
            if (pc > 0L)
            {
                percentTime[k] = Math.round(time * 1.0f /pc);
                percentTime[k+1] = Math.round(end * 1.0f /tpc);
            }
        }
    }
    
    /**
     * Builds a multi-line text of identity, counts, times, the ten percentTime slots and failure
     * counts, and logs it with QueryLog.logInfo under m. totalNumber and successNumber must both
     * be nonzero, since both are long divisors here and a zero throws ArithmeticException. The
     * success percent truncates, e.g. 2 of 3 gives 66.
     */
    public void appendSummary(String m) {
        StringBuilder sb = new StringBuilder();
        sb.append("name = ").append(this.url);
        if (this.host != null) {
        	sb.append(", host = ").append(host);
        }
        if (this.rCode != null) {
        	sb.append(", recordCode = ").append(rCode);
        }
        sb.append("\r\n    total = ").append(this.totalNumber)
            .append(", success = ").append(this.successNumber)
            .append(", percent = ").append(this.successNumber*100/this.totalNumber)
            .append(", failed = ").append(this.totalNumber - this.successNumber)
            .append("\r\n    ");
        
        sb.append("max = ").append(this.maxTime)
        	.append(", min = ").append(this.minTime)
        	.append(", ave = ").append(this.totalTime / this.successNumber)
        	.append(", record = ");
        sb.append(this.rTime)
            .append("\r\n    ");
        
        // Slots print in pairs, fastest 90% average then slowest 10%, down to the two 50% halves;
        // they are current only after computePercentiles.
        sb.append("90% = ").append(percentTime[0])
        	.append(", 10% = ").append(percentTime[1])
        	.append(", 80% = ").append(percentTime[2])
        	.append(", 20% = ").append(percentTime[3])
        	.append(", 70% = ").append(percentTime[4])
        	.append(", 30% = ").append(percentTime[5])
        	.append(", 60% = ").append(percentTime[6])
        	.append(", 40% = ").append(percentTime[7])
        	.append(", 50% = ").append(percentTime[8])
        	.append(", 50% = ").append(percentTime[9])
            .append("\r\n    ");

        // Each failure name gets a trailing comma; order follows the HashMap.
        for(Map.Entry<String, Integer> m1 : this.failedNumber.entrySet()){
            sb.append(m1.getKey()).append(" = ").append(m1.getValue()).append(", ");
        }
        QueryLog.logInfo(m, sb.toString());
    }
    
    //get/set

	public String getTaskDes() {
		return taskDes;
	}

	public void setTaskDes(String taskDes) {
		this.taskDes = taskDes;
	}

	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getHost() {
		return host;
	}


	public void setHost(String host) {
		this.host = host;
	}


	public boolean isHTTPs() {
		return https;
	}


	public void setHTTPs(boolean https) {
		this.https = https;
	}


	public String getMethod() {
		return method;
	}


	public void setMethod(String method) {
		this.method = method;
	}


	public String getRCode() {
		return rCode;
	}


	public void setRCode(String code) {
		rCode = code;
	}


	public int getHttpType() {
		return httpType;
	}


	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}


	public int getRTime() {
		return rTime;
	}


	public void setRTime(int time) {
		rTime = time;
	}


	public int getRTTemp() {
		return rTTemp;
	}


	public void setRTTemp(int temp) {
		rTTemp = temp;
	}


	public int getRecordBytes() {
		return recordBytes;
	}


	public void setRecordBytes(int recordBytes) {
		this.recordBytes = recordBytes;
	}


	public String getBelongT() {
		return belongT;
	}


	public void setBelongT(String s) {
		this.belongT = s;
	}


	public boolean isRepeat() {
		return repeat;
	}


	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}


	public long getTotalNumber() {
		return totalNumber;
	}


	public void setTotalNumber(long totalNumber) {
		this.totalNumber = totalNumber;
	}


	public long getSuccessNumber() {
		return successNumber;
	}


	public void setSuccessNumber(long successNumber) {
		this.successNumber = successNumber;
	}


	public long getTotalTime() {
		return totalTime;
	}


	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}


	public long getTotalBytes() {
		return totalBytes;
	}


	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}


	public int getMaxTime() {
		return maxTime;
	}


	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}


	public int getMinTime() {
		return minTime;
	}


	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}


	public int[] getPercentTime() {
		return percentTime;
	}


	public void setPercentTime(int[] percentTime) {
		this.percentTime = percentTime;
	}


	public long[][] getTTTime() {
		return ttTime;
	}


	public void setTTTime(long[][] ttTime) {
		this.ttTime = ttTime;
	}


	public HashMap<String, Integer> getFailedNumber() {
		return failedNumber;
	}


	public void setFailedNumber(HashMap<String, Integer> failedNumber) {
		this.failedNumber = failedNumber;
	}


	/**
	 * Returns the live map; copy duplicates its inner maps, while merge hands them to the target
	 * as they are.
	 */
	public HashMap<Integer, HashMap<String, Integer>> getAgent_failedNumber() {
		return agentFailedNumber;
	}


	public void setAgent_failedNumber(
			HashMap<Integer, HashMap<String, Integer>> agent_failedNumber) {
		this.agentFailedNumber = agent_failedNumber;
	}


	public long getTotalDNSTime() {
		return totalDNSTime;
	}


	public void setTotalDNSTime(long totalDNSTime) {
		this.totalDNSTime = totalDNSTime;
	}


	public long getTotalTCPTLSTime() {
		return totalTCPTLSTime;
	}


	public void setTotalTCPTLSTime(long totalTCPTLSTime) {
		this.totalTCPTLSTime = totalTCPTLSTime;
	}


	public long getTotalFirstBufferTime() {
		return totalFirstBufferTime;
	}


	public void setTotalFirstBufferTime(long totalFirstBufferTime) {
		this.totalFirstBufferTime = totalFirstBufferTime;
	}


	public long getTotalLeftReceiveTime() {
		return totalLeftReceiveTime;
	}


	public void setTotalLeftReceiveTime(long totalLeftReceiveTime) {
		this.totalLeftReceiveTime = totalLeftReceiveTime;
	}


	/**
	 * Returns a new instance carrying this one's scalar fields, totals and failure maps; taskDes
	 * is not carried over.
	 */
	public UrlStatistics copy(String urlStr) {
    	
    	UrlStatistics w = new UrlStatistics();
    	
    	w.type = this.type;
    	w.index = this.index;
    	w.url = this.url;
    	w.host = this.host;
    	w.https = this.https;
    	w.method = this.method;
    	w.rCode = this.rCode;
    	w.httpType = this.httpType;
    	w.rTime = this.rTime;
    	w.rTTemp = this.rTTemp;
    	w.recordBytes = this.recordBytes;
    	w.belongT = this.belongT;
    	w.repeat = this.repeat;
    	w.totalNumber = this.totalNumber;
    	w.successNumber = this.successNumber;
    	w.totalTime = this.totalTime;
    	w.totalBytes = this.totalBytes;
    	w.maxTime = this.maxTime;
    	w.minTime = this.minTime;
    	
    	// The histogram array is shared, not duplicated, so a later merge into either instance
    	// adds to both.
    	w.ttTime = this.ttTime;
    	
    	w.totalDNSTime = this.totalDNSTime;
    	w.totalTCPTLSTime = this.totalTCPTLSTime;
    	w.totalFirstBufferTime = this.totalFirstBufferTime;
    	w.totalLeftReceiveTime = this.totalLeftReceiveTime;
    	
        //try to update failedNumber
        for(Map.Entry<String, Integer> m : this.failedNumber.entrySet()){
            // Failure maps are rebuilt entry by entry, so the copy's maps are its own; the Integer
            // values are immutable.
            w.failedNumber.put(m.getKey(), m.getValue());
        }
        
        //try to update agentFailedNumber
        for(Map.Entry<Integer, HashMap<String, Integer>> m : this.agentFailedNumber.entrySet()){
            // Each agent's inner map is rebuilt too, sized to the source map's entry count.
            HashMap<String, Integer> td = new HashMap<String, Integer>(m.getValue().size());
            w.agentFailedNumber.put(m.getKey(), td);
        	
            for (Map.Entry<String, Integer> m1 : m.getValue().entrySet()) {
            	td.put(m1.getKey(), m1.getValue());
            }
        }
    	
        // percentTime is not copied; it can be computed later
		return w;
	}


	/**
	 * Maps the statistics onto a UserInfoURLSummary. Averages divide by totalNumber, with zero
	 * replaced by 1 so an empty instance reports the raw totals, and min stays Integer.MAX_VALUE
	 * when nothing set it.
	 */
	public UserInfoURLSummary toSummary() {
		
		UserInfoURLSummary s = new UserInfoURLSummary();
		
		s.setName(url);
		s.setTask(taskDes);
		s.setTotal(totalNumber);
		s.setType(type);
    	s.setHost(this.host);
		s.setBelong(this.belongT);
		s.setHttpType(this.httpType);
		// For https the method gets a suffix, e.g. GET becomes GET-https.
		s.setMethod(https?(method + "-https"):method);
		
        s.setrCode(this.rCode);
        // The summary's rTime is taken from rTTemp, not rTime.
        s.setrTime(this.rTTemp);
        s.setrBytes(this.recordBytes);
        s.setSuccess(this.successNumber);
        s.setFailed(totalNumber-successNumber);
		
        s.setAve(totalTime/(totalNumber==0?1:totalNumber));
        s.setMax(this.maxTime);
        s.setMin(this.minTime);
        s.setAveBytes(totalBytes/(totalNumber==0?1:totalNumber));
        
        s.setPercent(percentTime);
        
        s.setDnsTime(this.totalDNSTime);
        s.setFirst(this.totalFirstBufferTime);
        s.setLeft(this.totalLeftReceiveTime);
        s.setTcp(this.totalTCPTLSTime);
        s.setFailedType(this.failedNumber);
        
		return s;
	}
}

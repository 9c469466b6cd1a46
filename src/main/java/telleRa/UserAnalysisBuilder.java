/*
 * Builds one user's analysis for a key from TaskInfo records. The constructor hands every record
 * to a UserEntityBuilder; for type-0 records it counts hosts, sums delays, gathers distinct
 * transaction tags and records each delay under the all type. addRecords later records matching
 * records under currentType. record keeps a URLDetailEntity with a count and a time sum per type
 * and key, which countOf, timeOf and bytesOf read back. toAnalysis packs the hosts, the types, the
 * key's KeyStats and the collector's entities into a OneUserAnalysis.
 */
package telleRa;

import com.cloud.analysis.entity.OneUserAnalysis;
import com.cloud.analysis.entity.URLDetailEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class UserAnalysisBuilder {
	
	ArrayList<TaskInfo>	records = null;
	
    String key;

	public HashMap<String, Integer> hostCounts = new HashMap<String, Integer>();
	public HashMap<String, HashMap<String, URLDetailEntity>> detailsByType = new HashMap<String, HashMap<String, URLDetailEntity>>();
	public ArrayList<String> tags = new ArrayList<String>();
	int successCount = 0;
	public String currentType = "";

	public long totalDelay = 0L;

	DecimalFormat decimalFormat = new DecimalFormat("######0.0");
	
	HashMap<Integer, UrlIndexEntry> urlMap;
	TestController context;
	
	int agentIndex = 0;
	int subId = 0;
	long startTime = 0L;
	boolean enabled = true;
	boolean unique = true;
	
	UserEntityBuilder collector;
	
	public UserAnalysisBuilder(TestController ctx, ArrayList<TaskInfo> r, String k, int group, int sub, long time, boolean enable)
	{
		this.context = ctx;
		this.records = r;
		this.agentIndex = group;
		this.subId = sub;
		this.startTime = time;
		this.enabled = enable;
		this.key = k;
		
		if ((this.context.runState.detailFileCounts.get(k)) != null && this.context.runState.detailFileCounts.get(k) > 1) {
			this.unique = false;
		}
		
		int total = r.size();

		this.urlMap = this.context.runState.pageUrls.get(this.key);
		collector = new UserEntityBuilder(ctx, urlMap, total, agentIndex);
		
		if (total > 0) {
			for(int i=0; i< total; i++) {
				TaskInfo cs = r.get(i);
				collector.records.add(cs);

				// URL ids are looked up in the key's page map, then in this agent's map; pageUrls
				// must hold the key, and agentUrls the agent when the first lookup misses, or a
				// NullPointerException follows.
				UrlIndexEntry u = this.context.runState.pageUrls.get(this.key).get(cs.urlId);
				
				if (u == null) {
					u= context.runState.agentUrls.get(agentIndex).get(cs.urlId);
				}
				
				// Only records with type == 0 are counted.
				if (cs.type == 0) {
					if ((u != null) && (u.host != null)) {
						Integer n = hostCounts.get(u.host);
						if (n == null) {
							hostCounts.put(u.host, 1);
						}
						else {
							hostCounts.put(u.host, 1 + n);
						}
					}
					
					// Delay is end minus start, narrowed to int, e.g. 1000 to 1250 gives 250; it
					// counts toward totalDelay and successCount even when u is null.
					int t = (int)(cs.endTime - cs.startTime);
					totalDelay += t;
					successCount++;
					// A record whose id is in neither map has no tags or host to count under.
					if (u == null)
						continue;
					
					if (u.transactions != null) {
						StringTokenizer stt = new StringTokenizer(u.transactions, ",");
						while(stt.hasMoreTokens()) {
							String ss = stt.nextToken();
							if (!tags.contains(ss)) {
								tags.add(ss);
							}
						}
					}
					
					// Each counted record lands in the "all" type three ways: under typeCode, under
					// the host, and under each of its tags.
					this.record(t, String.valueOf(u.typeCode), "all");
					this.record(t, u.host, "all");
					
						if (u.transactions != null && u.transactions.length() > 0) {
							StringTokenizer stt = new StringTokenizer(u.transactions, ",");
							while (stt.hasMoreTokens()) {
								this.record(t, stt.nextToken(), "all");
							}
					}
				}
			}
		}
	}

	public OneUserAnalysis toAnalysis()
	{
		OneUserAnalysis ou = new OneUserAnalysis();
		
		ou.setHost(this.hostCounts);
		ou.setType(this.detailsByType);
		
		// taskStats must have an entry for key, or t is null and the next line throws.
		KeyStats t = this.context.runState.taskStats.get(this.key);
		ou.setRecord(t.recordTime);
		ou.setUrls(t.record);
		
		//convert collector info to entity
		ou.setList(collector.buildEntities());
		return ou;
	}
	
	public void record(int Delay, String k, String type) {
		HashMap<String, URLDetailEntity> m = detailsByType.get(type);
		if (m == null) {
			m = new HashMap<String, URLDetailEntity>();
			detailsByType.put(type, m);
		}
		
		URLDetailEntity up = m.get(k);
		if (up == null) {
			up = new URLDetailEntity();
			m.put(k, up);
		}
		// E.g. delays 120 and 80 recorded under type all and host h leave number 2 and totalTime
		// 200; a null host works as a key too, since HashMap accepts null.
		up.number++;
		
		up.totalTime += Delay;
	}
	
	
	public int countOf(String k) {
		try{
			// An unknown currentType gives a null map whose get throws; the catch turns that, like
			// an unknown key, into 0.
			HashMap<String, URLDetailEntity> m = detailsFor(currentType);
			URLDetailEntity u = m.get(k);
			if (u == null) {
				return 0;
			}
				
			return u.number;
		}
		catch(Exception e) {
			return 0;
		}
	}
	
	//with the "all" type
	public int bytesOf(String k) {
			HashMap<String, URLDetailEntity> m = detailsFor("all");
			URLDetailEntity u = m == null ? null : m.get(k);
			
			// A missing all map or key yields 1, not 0; timeOf does the same.
			if (u == null) {
				return 1;
			}
				
			return u.totalBytes;
	}
	
	//with the "all" type
	public long timeOf(String k) {
			HashMap<String, URLDetailEntity> m = detailsFor("all");
			URLDetailEntity u = m == null ? null : m.get(k);
			
			if (u == null) {
				return 1;
			}
				
			return u.totalTime;
	}	 

	public HashMap<String, URLDetailEntity> detailsFor(String type)
	{
		if (type == null || type.length() == 0) {
			type = "all";
		}
		
		return detailsByType.get(type);
	}
	
	public void addRecords() {
		UrlIndexEntry u;
		
		int total = records.size();

	
		for(int i=0; i<total; i++) {
			TaskInfo c = records.get(i);
			
			u = lookupDetail(this.context, this.urlMap, c.urlId, agentIndex);

			// Matching is by substring: currentType a also matches tags ab,c, and an empty
			// currentType matches every non-null transactions string. Unlike the constructor, this
			// loop does not check the record type.
			if ((u != null) && (u.transactions != null) && (u.transactions.indexOf(this.currentType) >= 0)) {
				int t = (int)(c.endTime - c.startTime);
				
				this.record(t, String.valueOf(u.typeCode), this.currentType);
				this.record(t, u.host, this.currentType);
			}
		}
	}
	
	/**
	 * m must be non-null; an id missing from it falls back to agentUrls for agentIndex, which must
	 * then exist.
	 */
	public static UrlIndexEntry lookupDetail(TestController cxt, HashMap<Integer, UrlIndexEntry> m, int id, int agentIndex) {
		UrlIndexEntry u = m.get(id);
		
		if (u == null) {
			u= cxt.runState.agentUrls.get(agentIndex).get(id);
		}
		
		return u;
	}
}

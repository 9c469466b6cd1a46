/*
 * Holds four LineStats for TCP connections: success, failure, creation time and online count, with
 * ids 11 to 14 and display names. It passes init, JSON output and reset to each of the four in
 * that order.
 */
package telleRa;

public class TcpStats {
	public LineStats success=new LineStats(true, 11);//tcp连接成功
	public LineStats failure;//tcp连接失败
	public LineStats createTime;//建立时间
	public LineStats onlineCount;//在线数
	/**
	 * The summary argument is not used; success is created with the field, and the other three are
	 * created here.
	 */
	public TcpStats(boolean summary){
		success.name="TCP成功";
		failure=new LineStats(true, 12);
		failure.name="TCP失败";
		createTime=new LineStats(true, 13);
		createTime.name="建立时间";
		onlineCount=new LineStats(true, 14);
		onlineCount.name="TCP在线数";
	}
	public void init(boolean aggregated) {
		success.init(aggregated);
		failure.init(aggregated);
		createTime.init(aggregated);
		onlineCount.init(aggregated);
	}
	
	public void appendTo(StringBuilder sb, boolean totalOnly, boolean appendTitle) {
		success.appendJson(sb, totalOnly, appendTitle, false);
		failure.appendJson(sb, totalOnly, appendTitle, false);
		createTime.appendJson(sb, totalOnly, appendTitle, false);
		onlineCount.appendJson(sb, totalOnly, appendTitle, false);
	}
	
	
	/**
	 * The flag argument is ignored, and each item is always reset with true.
	 */
	public void reset(boolean flag) {
		success.onReset(true);
		failure.onReset(true);
		createTime.onReset(true);
		onlineCount.onReset(true);
	}
	
	public void release() {
		
	}
}

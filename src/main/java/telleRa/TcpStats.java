package telleRa;

/**
 * Holds four TCP items, which ResultLoader fills in the order success, failure, createTime,
 * onlineCount.
 */
public class TcpStats {
	public lIIIIIlIllIIIIII success=new lIIIIIlIllIIIIII(true, 11);//tcp连接成功
	public lIIIIIlIllIIIIII failure;//tcp连接失败
	public lIIIIIlIllIIIIII createTime;//建立时间
	public lIIIIIlIllIIIIII onlineCount;//在线数
	/**
	 * The items always get ids 11 to 14 and fixed display names, whatever summary is.
	 */
	public TcpStats(boolean summary){
		success._$14="TCP成功";
		failure=new lIIIIIlIllIIIIII(true, 12);
		failure._$14="TCP失败";
		createTime=new lIIIIIlIllIIIIII(true, 13);
		createTime._$14="建立时间";
		onlineCount=new lIIIIIlIllIIIIII(true, 14);
		onlineCount._$14="TCP在线数";
	}
	public void setEnabled(boolean b) {
		success._$3(b);
		failure._$3(b);
		createTime._$3(b);
		onlineCount._$3(b);
	}
	
	public void appendTo(StringBuilder sb, boolean totalOnly, boolean appendTitle) {
		success._$1(sb, totalOnly, appendTitle, false);
		failure._$1(sb, totalOnly, appendTitle, false);
		createTime._$1(sb, totalOnly, appendTitle, false);
		onlineCount._$1(sb, totalOnly, appendTitle, false);
	}
	
	
	public void reset(boolean flag) {
		success._$2(true);
		failure._$2(true);
		createTime._$2(true);
		onlineCount._$2(true);
	}
	
	public void release() {
		
	}
}

package telleRa;

/**
 * Holds four TCP items, which ResultLoader fills in the order success, failure, createTime,
 * onlineCount.
 */
public class TcpStats {
	public LineStats _$4=new LineStats(true, 11);//tcp连接成功
	public LineStats failure;//tcp连接失败
	public LineStats _$2;//建立时间
	public LineStats _$1;//在线数
	/**
	 * The items always get ids 11 to 14 and fixed display names, whatever summary is.
	 */
	public TcpStats(boolean summary){
		_$4._$14="TCP成功";
		failure=new LineStats(true, 12);
		failure._$14="TCP失败";
		_$2=new LineStats(true, 13);
		_$2._$14="建立时间";
		_$1=new LineStats(true, 14);
		_$1._$14="TCP在线数";
	}
	public void setEnabled(boolean b) {
		_$4._$3(b);
		failure._$3(b);
		_$2._$3(b);
		_$1._$3(b);
	}
	
	public void appendTo(StringBuilder sb, boolean totalOnly, boolean appendTitle) {
		_$4._$1(sb, totalOnly, appendTitle, false);
		failure._$1(sb, totalOnly, appendTitle, false);
		_$2._$1(sb, totalOnly, appendTitle, false);
		_$1._$1(sb, totalOnly, appendTitle, false);
	}
	
	
	public void reset(boolean flag) {
		_$4._$2(true);
		failure._$2(true);
		_$2._$2(true);
		_$1._$2(true);
	}
	
	public void release() {
		
	}
}

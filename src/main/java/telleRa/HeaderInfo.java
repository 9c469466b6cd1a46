package telleRa;

public class HeaderInfo 
{
	public int _$7=0;
	public int _$6=0;
	public int _$5=65534;
	public int mode=0;
	public int _$3=0;
	public String _$2=null;
	public String _$1=null;
	
	/**
	 * Layout: bytes 0–1 are the version, 2–3 the port, 4 the mode, 5–8 the time, 9 the name
	 * length, then the name, then detail to the end.
	 */
	public void _$1(byte[] source)throws Exception
	{
		_$7=source[0];
		_$6=source[1];
		_$5=ByteUtil.readInt(source,2,2);
		mode=source[4];
		_$3=ByteUtil.readInt(source,5,4);
		// Unsigned byte, so a name is read for lengths 1–255.
		int len=source[9]&0xFF;
		if(len>0)
			_$2=new String(source,10,len);
		int offset=len+10;
		if(source.length>offset)
			_$1=new String(source,offset,source.length-offset);
	}
}

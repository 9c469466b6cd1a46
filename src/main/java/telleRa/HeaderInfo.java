package telleRa;

public class HeaderInfo 
{
	public int major=0;
	public int minor=0;
	public int port=65534;
	public int mode=0;
	public int time=0;
	public String name=null;
	public String detail=null;
	
	/**
	 * Layout: bytes 0–1 are the version, 2–3 the port, 4 the mode, 5–8 the time, 9 the name
	 * length, then the name, then detail to the end.
	 */
	public void parse(byte[] source)throws Exception
	{
		major=source[0];
		minor=source[1];
		port=IllllIIIlllIIIIl._$4(source,2,2);
		mode=source[4];
		time=IllllIIIlllIIIIl._$4(source,5,4);
		// Signed byte, so a name is read only for lengths 1–127.
		byte len=source[9];
		if(len>0)
			name=new String(source,10,len);
		int offset=len+10;
		if(source.length>offset)
			detail=new String(source,offset,source.length-offset);
	}
}

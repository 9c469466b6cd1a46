package telleRa;

public class HeaderInfo 
{
	public int kind=0;
	public int subCode=0;
	public int urlId=65534;
	public int pageId=0;
	public int value=0;
	public String address=null;
	public String detail=null;
	
	/**
	 * Layout: bytes 0–1 are the kind and subCode, 2–3 the urlId, 4 the pageId, 5–8 the value,
	 * 9 the address length, then the address, then detail to the end.
	 */
	public void parse(byte[] source)throws Exception
	{
		kind=source[0];
		subCode=source[1];
		urlId=ByteUtil.readInt(source,2,2);
		pageId=source[4];
		value=ByteUtil.readInt(source,5,4);
		// Unsigned byte, so an address is read for lengths 1–255.
		int len=source[9]&0xFF;
		if(len>0)
			address=new String(source,10,len);
		int offset=len+10;
		if(source.length>offset)
			detail=new String(source,offset,source.length-offset);
	}
}

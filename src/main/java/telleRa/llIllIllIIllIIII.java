package telleRa;

/**
 * Creates one of each component in the constructor, so neither field is null afterwards.
 */
public class llIllIllIIllIIII
{
	public IIIllIllIIllIIII _$2=null;
	public lllIIlllIIllIIII second=null;
	public llIllIllIIllIIII()
	{
		_$2=new IIIllIllIIllIIII();
		second=new lllIIlllIIllIIII();
	}
}

package telleRa;

/**
 * Creates one of each component in the constructor, so neither field is null afterwards.
 */
public class ComponentHolder
{
	public IIIllIllIIllIIII first=null;
	public lllIIlllIIllIIII second=null;
	public ComponentHolder()
	{
		first=new IIIllIllIIllIIII();
		second=new lllIIlllIIllIIII();
	}
}

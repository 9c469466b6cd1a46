package telleRa;

/**
 * A link in a singly linked chain of byte arrays, each link carrying a tree node.
 */
public class lIIIIlIIllIIIIII {
	public byte[] data = null;
	public lIIIIlIIllIIIIII next;
	public IIlllIIIlllIIIIl _$3;
}

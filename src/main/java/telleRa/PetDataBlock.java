package telleRa;

/**
 * Named byte block that links to the next block through next.
 */
public class PetDataBlock {
	public byte[] _$3 = null;

	public String _$2 = null;

	public PetDataBlock next;
}

/*
 * Singly linked node holding a named byte array, chained through next.
 */
package telleRa;

public class PetDataBlock {
	public byte[] data = null;

	public String name = null;

	public PetDataBlock next;
}

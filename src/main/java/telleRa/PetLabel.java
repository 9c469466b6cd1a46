/*
 * Plain holder pairing a name with a count that starts at zero.
 */
package telleRa;

public class PetLabel {
	public String name;

	public int count = 0;
}

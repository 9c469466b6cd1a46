/*
 * Mutable record of a kind code and five long values, all starting at zero.
 */
package telleRa;

public class PetStats {
	public int kind = 0;

	public long maxValue = 0L;

	public long minValue = 0L;

	public long total = 0L;

	public long last = 0L;

	public long first = 0L;
}

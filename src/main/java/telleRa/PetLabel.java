package telleRa;

/**
 * A name paired with a count that starts at zero.
 */
public class PetLabel {
	public String _$2;

	public int _$1 = 0;
}

package telleRa;

/**
 * A name paired with a count that starts at zero.
 */
public class IllIIIIIIIllIIII {
	public String _$2;

	public int _$1 = 0;
}

package telleRa;

/**
 * Step part of a log-tree row: the step's name.
 */
public class lllIIlllIIllIIII
{
	public String _$20 = null;
}

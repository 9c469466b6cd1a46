package telleRa;

/**
 * A time-point query key split into its parts.
 */
public class PointQueryKey
{
	public String _$4;
	public String _$3;
	public long _$2;
	/**
	 * Agent id, -1 for all agents.
	 */
	public int _$1 = -1;
}

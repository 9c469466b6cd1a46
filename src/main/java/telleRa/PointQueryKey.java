package telleRa;

/**
 * A time-point query key split into its parts.
 */
public class PointQueryKey
{
	public String key;
	public String targetName;
	public long time;
	/**
	 * Agent id, -1 for all agents.
	 */
	public int agentIndex = -1;
}

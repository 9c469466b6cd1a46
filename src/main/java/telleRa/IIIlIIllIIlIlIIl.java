package telleRa;

/**
 * Chart sampling options of a reopened result.
 */
public class IIIlIIllIIlIlIIl
{
	/**
	 * 0 keeps every sample, 1 averages, 2 takes the maximum, 3 the minimum of each group.
	 */
	public int _$8 = 0;
	/**
	 * Samples per plotted point; 0 derives it from the chart width.
	 */
	public int _$7 = 0;
}

package telleRa;

/**
 * Chart sampling options of a reopened result.
 */
public class SamplingOptions
{
	/**
	 * How a group of samples becomes one point: 0 takes its first sample and skips the rest, 1
	 * averages, 2 takes the maximum, 3 the minimum.
	 */
	public int aggregateMode = 0;
	/**
	 * Samples per group; 0 derives it from the run's length and UIGlobalConfig.linePoints.
	 */
	public int samplesPerPoint = 0;
}

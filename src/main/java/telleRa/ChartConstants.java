package telleRa;

/**
 * Names of the response-code slot series and the percentile the report estimates.
 */
public class ChartConstants
{
	public static double percentile = 0.9;
	public static String[] slotNames = { "2xx", "3xx", "4xx", "5xx" };
}

package telleRa;

/**
 * One point of a time-point chart: start second and cost in ms.
 */
public class ChartPoint
{
	public int start;
	public int cost;
}

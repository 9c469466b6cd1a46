package telleRa;

/**
 * One point of a time-point chart: start second and cost in ms.
 */
public class ChartPoint
{
	public int _$2;
	public int _$1;
}

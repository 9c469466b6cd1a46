package telleRa;

import java.text.DecimalFormat;

/**
 * Shared number format of chart point values.
 */
public class ChartValueFormat {
	public static DecimalFormat _$1 = new DecimalFormat("0.##");
}

package telleRa;

import java.text.DecimalFormat;

/**
 * Shared number format of chart point values.
 */
public class ChartValueFormat {
	public static DecimalFormat decimal = new DecimalFormat("0.##");
}

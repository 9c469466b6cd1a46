package telleRa;

import com.cloud.analysis.entity.UserInfoURLSummary;

/**
 * One row of the url statistics dialog: one url's statistics as the web application's summary
 * shows them.
 */
public class UrlTableRow
{
	int index;
	String url;
	long total;
	long success;
	long failed;
	long average;
	int max;

	/**
	 * The values come from the statistics' summary, so the row agrees with the summary's url list.
	 */
	public UrlTableRow(UrlStatistics u)
	{
		UserInfoURLSummary s = u.toSummary();
		index = u.index;
		url = s.getName();
		total = s.getTotal();
		success = s.getSuccess();
		failed = s.getFailed();
		average = s.getAve();
		max = s.getMax();
	}
}

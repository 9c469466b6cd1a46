package telleRa;

/**
 * Texts of the url-index type codes and of the failure codes of request items. The failure texts
 * are the ones ReportGenerator looks for.
 */
public class CodeTexts
{
	/**
	 * Url-index types: 0 page request, 1 embedded request, 2 think time, 3 script step, 100 hidden,
	 * 120 and 121 the begin and end of a transaction.
	 */
	public static String typeText(int type)
	{
		switch (type)
		{
		case 0:
			return "request";
		case 1:
			return "embedded";
		case 2:
			return "think time";
		case 3:
			return "step";
		case 100:
			return "hidden";
		case 120:
			return "transaction begin";
		case 121:
			return "transaction end";
		default:
			return String.valueOf(type);
		}
	}

	/**
	 * Code 1 is an HTTP status taken as a failure: its text is the status the item carries.
	 */
	public static String failureText(int code, String text)
	{
		switch (code)
		{
		case 0:
			return "";
		case 1:
			return text == null ? "http error" : text;
		case 2:
			return "dns";
		case 3:
			return "connect timed out";
		case 4:
			return "connection failed";
		case 5:
			return "tls failed";
		case 6:
			return "over time";
		case 7:
			return "server close tcp";
		case 8:
			return "receiving body";
		case 9:
			return "not begin with 'HTTP/1'";
		default:
			return "error " + code;
		}
	}
}

package telleRa;

/**
 * Request part of a log-tree row: method, url and scheme.
 */
public class RequestPart
{
	public String displayUrl = null;
	public boolean https = false;
	public String url = null;
	public String method = "";
}

package telleRa;

/**
 * Request part of a log-tree row: method, url and scheme.
 */
public class RequestPart
{
	public String _$45 = null;
	public boolean _$41 = false;
	public String _$40 = null;
	public String _$39 = "";
}

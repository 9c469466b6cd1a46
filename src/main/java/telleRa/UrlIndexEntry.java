package telleRa;

/**
 * One entry of an agent's url index: the request's url, method, type and place in its page.
 */
public class UrlIndexEntry
{
	public int _$14;
	public String _$13 = null;
	public String _$12 = null;
	public boolean _$11 = false;
	public String _$10 = null;
	public boolean _$9 = false;
	public String _$8 = null;
	public int _$7 = 0;
	public int _$6 = 0;
	public int _$5 = 0;
	public String _$4 = null;
	public int _$3 = -1;
	public boolean _$2 = true;
	public boolean _$1 = false;

	/**
	 * Types as CodeTexts._$1(int) names them; think times (2) and script steps (3) are
	 * steps, not requests.
	 */
	public void _$1(int type)
	{
		_$7 = type;
		_$1 = type == 2 || type == 3;
	}
}

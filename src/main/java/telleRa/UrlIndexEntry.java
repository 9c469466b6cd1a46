package telleRa;

/**
 * One entry of an agent's url index: the request's url, method, type and place in its page.
 */
public class UrlIndexEntry
{
	public int id;
	public String url = null;
	public String host = null;
	public boolean https = false;
	public String method = null;
	public boolean flagged = false;
	public String recordedCode = null;
	public int typeCode = 0;
	public int recordedBytes = 0;
	public int recordedTime = 0;
	public String transactions = null;
	public int parentId = -1;
	public boolean isMain = true;
	public boolean isStep = false;

	/**
	 * Types as CodeTexts.typeText(int) names them; think times (2) and script steps (3) are
	 * steps, not requests.
	 */
	public void setType(int type)
	{
		typeCode = type;
		isStep = type == 2 || type == 3;
	}
}

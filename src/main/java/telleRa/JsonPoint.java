/*
 * Appends one x/y point as a JSON object, comma-separated when a previous object precedes it.
 */
package telleRa;

public class JsonPoint
{
	public double y=0;
	public int x=0;
	public JsonPoint next=null;
	public void appendJson(StringBuilder sb)
	{
		if(sb.charAt(sb.length()-1)=='}')
			sb.append(",");
		sb.append("{\"x\":").append(x).append(",\"y\":").append(y).append("}");
	}
}

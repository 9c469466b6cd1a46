/*
 * Holds a RequestPart and a StepPart, both created on construction.
 */
package telleRa;

public class ComponentHolder
{
	public RequestPart first=null;
	public StepPart second=null;
	public ComponentHolder()
	{
		first=new RequestPart();
		second=new StepPart();
	}
}

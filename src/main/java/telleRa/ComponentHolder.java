package telleRa;

/**
 * Creates one of each component in the constructor, so neither field is null afterwards.
 */
public class ComponentHolder
{
	public RequestPart _$2=null;
	public StepPart second=null;
	public ComponentHolder()
	{
		_$2=new RequestPart();
		second=new StepPart();
	}
}

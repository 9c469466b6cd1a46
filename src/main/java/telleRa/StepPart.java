package telleRa;

/**
 * Step part of a log-tree row: the step's name.
 */
public class StepPart
{
	public String name = null;
}

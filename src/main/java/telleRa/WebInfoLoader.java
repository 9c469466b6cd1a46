package telleRa;

/**
 * Reads one agent's detail file into the run state's statistics.
 */
public class WebInfoLoader implements Runnable
{
	public boolean _$11 = true;

	public void run()
	{
		throw new UnsupportedOperationException();
	}
}

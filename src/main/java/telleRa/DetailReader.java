package telleRa;

/**
 * Fetches the agents' detail files with a DownloadThread and waits until it is done, showing its
 * progress in the run state.
 */
public class DetailReader
{
	String resultFile;
	boolean fromTree;
	RunState runState;
	TestController owner;
	public DownloadThread result;

	public DetailReader(String resultFile, boolean fromTree, RunState runState, TestController owner)
	{
		this.resultFile = resultFile;
		this.fromTree = fromTree;
		this.runState = runState;
		this.owner = owner;
	}

	public void read()
	{
		result = new DownloadThread(resultFile, fromTree, owner);
		result.start();
		while (result.isAlive())
		{
			try
			{
				if (result.totalA > 0)
					runState.progressPercent = (int) (result.totalB * 100 / result.totalA);
				runState.progressText = result.toHtml();
				result.join(100);
			}
			catch (Exception e)
			{
				// toHtml may meet the workers map while it is still being filled: the wait goes on
			}
		}
	}
}

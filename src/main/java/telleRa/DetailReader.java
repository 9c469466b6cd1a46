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
	public DownloadThread downloader;

	public DetailReader(String resultFile, boolean fromTree, RunState runState, TestController owner)
	{
		this.resultFile = resultFile;
		this.fromTree = fromTree;
		this.runState = runState;
		this.owner = owner;
	}

	public void read()
	{
		downloader = new DownloadThread(resultFile, fromTree, owner);
		downloader.start();
		while (downloader.isAlive())
		{
			try
			{
				if (downloader.totalBytes > 0)
					runState.progressPercent = (int) (downloader.receivedBytes * 100 / downloader.totalBytes);
				runState.progressText = downloader.toHtml();
				downloader.join(100);
			}
			catch (Exception e)
			{
				// toHtml may meet the workers map while it is still being filled: the wait goes on
			}
		}
	}
}

package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller's side of one load agent during a run.
 */
public class AgentWorker extends Thread
{
	public AgentWorker(IIlllIIIlllIIIIl node, ConcurrentHashMap<String, Long> serverCounts,
			ConcurrentHashMap<String, Long> codeCounts, llllIlIIllIIIIII runner, IlIIIllIllIIIIII exec,
			IIlIIlIlIIllIIII owner)
	{
	}

	public void run()
	{
		throw new UnsupportedOperationException();
	}
}

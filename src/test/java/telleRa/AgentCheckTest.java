package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;

import com.cloud.config.LoadResult;

public class AgentCheckTest
{
	@Test
	public void agentWhereNothingListensIsRefused() throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		LoadResult result = new PET46().loadConfigAndRun(StandIns.user("closedUser", 1),
				StandIns.tasks("{'a':'closed','testcaseTasks':[{'name':'t1','loadAgent':[{'ip':'127.0.0.1','port':" + port + "}]}]}"));

		assertEquals(3, result.getErrorType());
		assertFalse(result.isResult());
		assertEquals("connect failed!", result.getFailedAgents().get(0).getError());
	}
}

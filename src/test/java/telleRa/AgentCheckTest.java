package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.cloud.config.LoadResult;
import com.cloud.config.TestcaseTasks;
import com.cloud.config.UserInfo;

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
		TestcaseTasks tasks = JSON.parseObject("{\"a\":\"closed\",\"testcaseTasks\":[{\"name\":\"t1\",\"loadAgent\":[{\"ip\":\"127.0.0.1\",\"port\":"
				+ port + "}]}]}", TestcaseTasks.class);
		UserInfo user = new UserInfo();
		user.setName("closedUser");
		user.setTaskNum(1);

		LoadResult result = new PET46().loadConfigAndRun(user, tasks);

		assertEquals(3, result.getErrorType());
		assertFalse(result.isResult());
		assertEquals("connect failed!", result.getFailedAgents().get(0).getError());
	}
}

/*
 * Serves per-user test operations over the shared ConnectionRegistry.testcasesByUser map.
 * loadConfigAndRun enforces the user's task limit, probes every configured agent in parallel
 * through runAgentChecks, then starts a new TestController and stores it under the user.
 * doAnalysis instead registers a PetTask, replacing any entry with the same order id, and runs it.
 * Most other methods look the order up with getTestcase, return null, false or an error JSON when
 * it is absent, and otherwise delegate to the controller.
 */
package telleRa;

import com.cloud.analysis.entity.AnalysisQueryConfig;
import com.cloud.config.LoadAgentConfig;
import com.cloud.config.LoadResult;
import com.cloud.config.TestcaseTask;
import com.cloud.config.TestcaseTasks;
import com.cloud.config.UserInfo;
import com.cloud.pojo.RunningEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's testcases in ConnectionRegistry.testcasesByUser under the user name, and
 * finds an order by matching orderId. Only the first match counts.
 */
public class PET46 {
	public LoadResult loadConfigAndRun(UserInfo user, TestcaseTasks tasks) {
		LoadResult load = new LoadResult();
		// A user with no list, or an empty one, gets a new list that is stored only if the start
		// succeeds.
		List<TestController> testcases = ConnectionRegistry.testcasesByUser.get(user.getName());
		if (testcases != null && testcases.size() > 0) {
			// Counts entries with running set. A count at or above getTaskNum() is refused. For
			// example, a task number of 2 with two such entries gives error 1 with "2".
			int start = 0, len = testcases.size();
			TestController t;
			for (int i = 0; i < len; i++) {
				t = testcases.get(i);
				if (t.running)
					start++;
			}
			if (start >= user.getTaskNum()) {
				load.setErrorType(1, String.valueOf(start));
				return load;
			}
		} else
			testcases = new ArrayList<TestController>();

		TestController testcase = new TestController(user.getName(), tasks.getA());
		// Agents are checked before the testcase is built. Any failed agent gives error 3, so start
		// never runs.
		runAgentChecks(load, tasks, testcase);
		if (load.getFailedAgents().size() == 0) {
			if (!testcase.start(load, tasks)) { // error
				load.setErrorType(2, null);
			} else {
				load.setResult(true);
				// Storing is needed for a freshly created list; for an existing list it puts back
				// the same object.
				testcases.add(testcase);
				ConnectionRegistry.testcasesByUser.put(user.getName(), testcases);
			}
		} else {
			load.setErrorType(3, null);
		}
		return load;
	}

	public boolean start(String user, String order) {
		TestController testcase = this.getTestcase(user, order);
		if (testcase == null)
			return false;
		return false;
	}

	public boolean pause(String user, String order) {
		TestController testcase = this.getTestcase(user, order);
		if (testcase == null)
			return false;
		return false;
	}

	public boolean stop(String user, String order) {
		TestController testcase = this.getTestcase(user, order);
		// Only the stopped flag is set; the call returns false whether or not the order was found.
		if (testcase != null)
			testcase.stopped = true;
		return false;
	}

	public boolean quickStop(String user, String order) {
		TestController testcase = this.getTestcase(user, order);
		// Only running is cleared, which also makes the entry eligible for clearTestcaseCache;
		// returns false either way.
		if (testcase != null)
			testcase.running = false;
		return false;
	}

	public String getJson(String clientId, String user, String orderId, boolean long_, boolean new_, boolean p90) {
		TestController testcase = this.getTestcase(user, orderId);
		if (testcase == null)
			return "{\"error\":\"no such test.\"}";
		// new_ binds this order to clientId. After that, a different clientId gets the error JSON.
		// A null clientId accepts any caller.
		if (new_)
			testcase.clientId = clientId;
		else if (testcase.clientId != null && !testcase.clientId.equals(clientId))
			return "{\"error\":\"login at another pc.\"}";
		return testcase.toJson(long_, new_, p90);
	}

	public boolean isStop(String user, String orderId) {
		TestController testcase = this.getTestcase(user, orderId);
		if (testcase != null)
			return testcase.stopped;
		return false;
	}

	public ArrayList<RunningEntity> getRunningTestcase(String username) {
		ArrayList<RunningEntity> running = new ArrayList<RunningEntity>();
		List<TestController> testcases = ConnectionRegistry.testcasesByUser.get(username);
		if (testcases != null) {
			int len = testcases.size();
			TestController t;
			RunningEntity run;
			for (int i = 0; i < len; i++) {
				t = testcases.get(i);
				// Only entries with running set are listed.
				if (t.running) {
					run = new RunningEntity();
					running.add(run);
					// orderId becomes the listed name, and the elapsed seconds go through
					// ByteUtil.formatSeconds.
					run.setName(t.orderId);
					run.setSeconds(ByteUtil.formatSeconds(t.elapsedSeconds));
					// startTime is read as epoch milliseconds.
					run.setStart(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.startTime)));
				}
			}
		}
		return running;
	}

	public String getReportSummary(String username, String orderId) {
		TestController testcase = this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.summary;
	}

	public String doUserInfoAnalysis(String username, String orderId, String serverName, int page,
			AnalysisQueryConfig query) {
		TestController testcase = this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.analysis(serverName, page, query);
	}

	public String getTimePoints(String username, String orderId, String serverName, long timestamp, int timeIndex,
			int endIndex, int resetFlag, int limitV, boolean currently, boolean onlyTimePoints) {
		TestController testcase = this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.analysis.analyzeTask(serverName, timestamp, timeIndex,
				endIndex, resetFlag, limitV, currently, onlyTimePoints);
	}

	public String getOneUser(String username, String orderId, String clientId, long timestamp, int type) {
		TestController testcase = this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.query(clientId, timestamp, type);
	}

	public String getUserFailedLog(String username, String orderId, long maxTimestamp, String clientId, int afterReset,
			int Nsample) {
		TestController testcase = this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.queryPage(maxTimestamp, clientId, afterReset, Nsample);
	}

	public String getUserLog(String username, String orderId, long maxTimestamp, String serverName, int Type,
			int afterReset, boolean NSample) {
		TestController testcase = this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.queryPage(maxTimestamp, serverName, Type, afterReset, NSample);
	}

	public String doAnalysis(String username, String orderId) {
		PetTask test = new PetTask(username, orderId);
		List<TestController> testcases = ConnectionRegistry.testcasesByUser.get(username);
		// Creates and stores the user's list when none exists, so the new task is always
		// registered before it runs.
		if (testcases == null) {
			testcases = new ArrayList<TestController>();
			ConnectionRegistry.testcasesByUser.put(username, testcases);
		}
		int len = testcases.size();
		// An empty list just gets the task; otherwise the first entry with the same orderId is
		// removed, so the new task replaces it at the end of the list.
		if (len == 0) {
			testcases.add(test);
		} else {
			for (int i = 0; i < len; i++) {
				if (testcases.get(i).orderId.equals(orderId)) {
					testcases.remove(i);
					break;
				}
			}
			testcases.add(test);
		}
		return test.runTask();
	}

	public String getLogsByFirstPage(String username, String orderId, int rows, int Pcount, String sortName,
			int orderType, String failed, String successFul) {
		// These three casts need the entry to be a PetTask, as doAnalysis stores; a plain
		// TestController from loadConfigAndRun makes them throw ClassCastException.
		PetTask testcase = (PetTask) this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.queryLogs(rows, Pcount, sortName, orderType, failed, successFul);
	}

	public String getLogsByPage(String username, String orderId, int page) {
		PetTask testcase = (PetTask) this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.queryLogsPage(page);
	}

	public byte[] getLine(String username, String orderId, String hostname, int maxV, int realtime, int showline,
			int timeIndex, int endIndex) {
		PetTask testcase = (PetTask) this.getTestcase(username, orderId);
		if (testcase == null)
			return null;
		return testcase.getLogBytes(hostname, maxV, realtime, showline, timeIndex, endIndex);
	}

	public void runAgentChecks(LoadResult load, TestcaseTasks tasks, final TestController testcase) {
		try {
			// Counts probes still running; the one-element array lets the anonymous threads change
			// it, and every change and check synchronizes on it.
			final int running[] = new int[1];
			List<TestcaseTask> tts = tasks.getTestcaseTasks();
			int len = tts.size();
			for (int i = 0; i < len; i++) {
				List<LoadAgentConfig> agents = tts.get(i).getLoadAgent();
				if (agents != null) {
					int agLen = agents.size();
					for (int j = 0; j < agLen; j++) {
						final LoadAgentConfig agent = agents.get(j);
						synchronized (running) {
							running[0]++;
						}
						// Each agent gets its own thread, so all probes run at once.
						new Thread() {
							public void run() {
								try {
									AgentInfo st = new AgentInfo(testcase);
									st.host = agent.getIp();
									st.port = String.valueOf(agent.getPort());
									boolean ok = false;
									// The agent is named by its configured name, or by its IP when
									// the name is empty, plus "@" and the address when one is set.
									if (agent.getName() != null && agent.getName().length() > 0)
										st.agentName = agentName(agent.getName(), agent.getAddress());
									else
										st.agentName = agentName(agent.getIp(), agent.getAddress());
									st.connect(false);
									if (st.isConnected()) {
										st.framed = true;
										// Sends the fixed five-byte message, then polls for a one-byte
										// reply for up to 5000 ms. A reply below 3 accepts the agent;
										// anything else marks it "in use" and calls closeSocket.
										st.sendData(new byte[] { 0, 0, 0, 0, 1 });
										long stopAt = System.currentTimeMillis() + 5000;
										byte readData[];
										while (System.currentTimeMillis() < stopAt) {
											// Polls until a one-byte reply arrives; null replies
											// and replies of other lengths are skipped until the
											// deadline passes.
											readData = st.readLengthPrefixed();
											if (readData != null && readData.length == 1) {
												if (readData[0] < 3) {
													ok = true;
													testcase.agents.add(st);
												} else {
													agent.setError("in use");
													st.closeSocket();
												}
												break;
											}
										}
									} else
										agent.setError("connect failed!");
									// A probe that never connected, or got no accepting reply in
									// time, is recorded as failed with "in use" unless an error is
									// already set.
									if (!st.isConnected() || !ok) {
										if (agent.getError() == null)
											agent.setError("in use");
										load.addFail(agent);
										st.closeSocket();
									}
								} finally {
									// The finally block lowers the count even if the probe throws,
									// so the wait below can end.
									synchronized (running) {
										running[0]--;
									}
								}

							}
						}.start();
					}
				}
			}

			synchronized (running) {
				// wait releases the lock so the threads can decrement; with no notify, the count
				// is rechecked every 50 ms.
				while (running[0] > 0)
					running.wait(50);
			}
			// One failed agent undoes the whole set: accepted agents are closed and removed, and
			// loadConfigAndRun then reports error 3.
			if (load.getFailedAgents().size() > 0) {
				int size = testcase.agents.size();
				for (int i = 0; i < size; i++) {
					testcase.agents.get(i).closeSocket();
				}
				testcase.agents.clear();
			}
		} catch (Exception e) {
			QueryLog.logError(getTag(), "public void meth48()", e);
		}
	}

	public String agentName(String name, String porter) {
		// For example ("node", "zone") gives "node@zone", while a null or empty second argument
		// gives "node".
		return (porter == null || porter.length() <= 0) ? name : name + "@" + porter;
	}

	/**
	 * Each lookup stamps lastUsed with the current time, and clearTestcaseCache ages entries by that
	 * stamp. Returns null when no entry matches.
	 */
	public TestController getTestcase(String username, String orderId) {
		List<TestController> testcases = ConnectionRegistry.testcasesByUser.get(username);
		if (testcases != null) {
			int len = testcases.size();
			TestController t;
			for (int i = 0; i < len; i++) {
				t = testcases.get(i);
				if (t.orderId.equals(orderId)) {
					t.lastUsed = System.currentTimeMillis();
					return t;
				}
			}
		}
		return null;
	}

	public void clearTestcaseCache() {
		for (Map.Entry<String, List<TestController>> ts : ConnectionRegistry.testcasesByUser.entrySet()) {
			List<TestController> testcases = ts.getValue();
			// The size is read on each pass because entries are removed in place.
			for (int i = 0; i < testcases.size(); i++) {
				TestController t = testcases.get(i);
				// Drops entries whose running is clear and whose last lookup was more than 86400000
				// ms (24 h) ago. An entry with lastUsed of 0 is never dropped.
				if (!t.running && t.lastUsed > 0 && System.currentTimeMillis() - t.lastUsed > 86400000L) {
					testcases.remove(i);
					// Stepping back keeps the index on the entry that shifted into the removed
					// slot.
					i--;
				}
			}
			// A user left with no entries is removed from the map.
			if (testcases.size() == 0) {
				ConnectionRegistry.testcasesByUser.remove(ts.getKey());
			}
		}
	}

	public String getTag() {
		// Tag passed to QueryLog.logError for this class's errors.
		return "PET46";
	}

}

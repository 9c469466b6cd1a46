package telleRa;

/**
 * HTTP request and response counters of one node, served as ids 7 and 8.
 */
public class HttpStats {
	public LineStats requests;
	public LineStats responses;

	public HttpStats(boolean summary) {
		requests = new LineStats(true, 7);
		requests.name = Messages.bundle.getString("request_s");
		responses = new LineStats(true, 8);
		responses.name = Messages.bundle.getString("response_s");
	}

	public void init(boolean b) {
		requests.init(b);
		responses.init(b);
	}

	public void appendTo(StringBuilder sb, boolean totalOnly, boolean appendTitle) {
		requests.appendJson(sb, totalOnly, appendTitle, false);
		responses.appendJson(sb, totalOnly, appendTitle, false);
	}

	public void reset(boolean flag) {
		requests.onReset(true);
		responses.onReset(true);
	}
}

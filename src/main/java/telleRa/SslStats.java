package telleRa;

/**
 * SSL handshake success and failure counters of one node, served as ids 15 and 16.
 */
public class SslStats {
	public LineStats success;
	public LineStats failure;

	public SslStats(boolean summary) {
		success = new LineStats(true, 15);
		success.name = Messages.bundle.getString("sslSuccess_s");
		failure = new LineStats(true, 16);
		failure.name = Messages.bundle.getString("sslFailed_s");
	}

	public void init(boolean b) {
		success.init(b);
		failure.init(b);
	}

	public void appendTo(StringBuilder sb, boolean totalOnly, boolean appendTitle) {
		success.appendJson(sb, totalOnly, appendTitle, false);
		failure.appendJson(sb, totalOnly, appendTitle, false);
	}

	public void reset(boolean flag) {
		success.onReset(true);
		failure.onReset(true);
	}
}

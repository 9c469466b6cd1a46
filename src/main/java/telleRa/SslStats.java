package telleRa;

/**
 * SSL handshake success and failure counters of one node, served as ids 15 and 16.
 */
public class SslStats {
	public LineStats _$2;
	public LineStats _$1;

	public SslStats(boolean summary) {
		_$2 = new LineStats(true, 15);
		_$2._$14 = Messages.bundle.getString("sslSuccess_s");
		_$1 = new LineStats(true, 16);
		_$1._$14 = Messages.bundle.getString("sslFailed_s");
	}

	public void _$2(boolean b) {
		_$2._$3(b);
		_$1._$3(b);
	}

	public void _$1(StringBuilder sb, boolean totalOnly, boolean appendTitle) {
		_$2._$1(sb, totalOnly, appendTitle, false);
		_$1._$1(sb, totalOnly, appendTitle, false);
	}

	public void _$1(boolean flag) {
		_$2._$2(true);
		_$1._$2(true);
	}
}

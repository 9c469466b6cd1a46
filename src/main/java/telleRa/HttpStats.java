package telleRa;

/**
 * HTTP request and response counters of one node, served as ids 7 and 8.
 */
public class HttpStats {
	public LineStats _$2;
	public LineStats _$1;

	public HttpStats(boolean summary) {
		_$2 = new LineStats(true, 7);
		_$2._$14 = Messages.bundle.getString("request_s");
		_$1 = new LineStats(true, 8);
		_$1._$14 = Messages.bundle.getString("response_s");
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

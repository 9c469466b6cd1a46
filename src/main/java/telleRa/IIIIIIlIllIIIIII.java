package telleRa;

/**
 * HTTP request and response counters of one node, served as ids 7 and 8.
 */
public class IIIIIIlIllIIIIII {
	public lIIIIIlIllIIIIII _$2;
	public lIIIIIlIllIIIIII _$1;

	public IIIIIIlIllIIIIII(boolean summary) {
		_$2 = new lIIIIIlIllIIIIII(true, 7);
		_$2._$14 = IIlIIlIIllIIIIII._$1.getString("request_s");
		_$1 = new lIIIIIlIllIIIIII(true, 8);
		_$1._$14 = IIlIIlIIllIIIIII._$1.getString("response_s");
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

package om.example.hxjblinklibrary.sequence;

/**
 * Sequence number of RF transparent commands.
 */
public final class RfSequence {
	private static int last;

	private RfSequence() {
	}

	/**
	 * @return the next number, 1..255, wrapping from 255 back to 1
	 */
	public static synchronized int next() {
		last = last % 255 + 1;
		return last;
	}
}

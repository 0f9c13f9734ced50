/*
 * Holds a request's sample count, scale, pending result and owner; clone copies those four into a
 * new non-reusable instance, and reset clears only the two references.
 */
package zendelia;

/**
 * Data container of request state information.
 */
final class CopyableState extends Token {

	int sampleCount;
	float scale;
	RequestResult pendingValue;
	BaseRequest owner;
	boolean reusable;

	CopyableState(boolean reusable) {
		super(2);
		this.reusable = reusable;
	}

	@Override
	protected final Object clone() {
		CopyableState result = new CopyableState(false);
		result.sampleCount = sampleCount;
		result.scale = scale;
		result.pendingValue = pendingValue;
		result.owner = owner;

		return result;
	}

	public final void reset() {
		pendingValue = null;
		owner = null;
	}

}

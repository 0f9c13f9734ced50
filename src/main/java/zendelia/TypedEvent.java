/*
 * Token built with kind 4 that carries an integer event type and an arbitrary payload object.
 */
package zendelia;

public final class TypedEvent extends Token
{

	private int eventType;
	private Object payload;

	public TypedEvent(int eventType, Object payload) {
		super(4);
		this.eventType = eventType;
		this.payload = payload;
	}

	public final int getEventType() {
		return this.eventType;
	}

	public final Object getPayload() {
		return this.payload;
	}
}

/*
 * Bundles the inputs, result, raw bytes and status flags of one route request, all set and read
 * through plain accessors that do no checks.
 */
package zendelia;

/**
 * @exclude
 * Session state of a route request.
 */
public class RouteSession {

	private Business destination;

	private Business origin;

	private CategoryParser parser;

	private TypeRegistry registry;

	private String language;

	private boolean enabled = false;

	private RouteResult result;

	private byte[] data;

	private int state;

	private boolean finished;

	private boolean cancelled;

	/**
	 * The empty constructor leaves enabled false and every reference, including registry, null.
	 */
	public RouteSession() {
	}

	/**
	 * A null registry is replaced with a new TypeRegistry, so getRegistry does not return null
	 * after this constructor.
	 */
	public RouteSession(Business origin, Business destination, CategoryParser parser, TypeRegistry registry) {
		state = 0;
		enabled = true;
		this.finished = false;
		this.cancelled = false;
		this.origin = origin;
		this.destination = destination;
		this.parser = parser;
		this.registry = (registry == null ? new TypeRegistry() : registry);
	}

	public final Business getDestination() {
		return destination;
	}

	public final Business getOrigin() {
		return origin;
	}

	public final CategoryParser getParser() {
		return parser;
	}

	public final TypeRegistry getRegistry() {
		return registry;
	}

	/**
	 * The session counts as complete only when state equals 7; the full constructor starts state
	 * at 0.
	 */
	public final boolean isComplete() {
		return (state == 7);
	}

	public final RouteResult getResult() {
		return result;
	}

	public final int getState() {
		return state;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final byte[] getData() {
		return data;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void setResult(RouteResult result) {
		this.result = result;
	}

	public final void setEnabled(boolean enable) {
		enabled = enable;
	}

	public final void markFinished(boolean param) {
		finished = true;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to that array show
	 * through getData.
	 */
	public final void setData(byte[] data) {
		this.data = data;
	}

	public final void setCancelled(boolean param) {
		cancelled = param;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getLanguage() {
		return language;
	}

	public final void resetState(int state) {
		this.state = 0;
	}
}

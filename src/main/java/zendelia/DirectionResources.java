/*
 * Registers three value sources under the keys text, image and voice, taken from array positions
 * 0, 1 and 2, then freezes the registry. The array needs at least three elements, and the getters
 * look sources up by key.
 */
package zendelia;

public class DirectionResources {
	private IsetRegistry store;

	public DirectionResources(ValueSource[] paramArrayOfValueSource) {

		if (this.store == null) {
			this.store = new IsetRegistry();
			this.store.register("text", "directions", paramArrayOfValueSource[0]);
			this.store.register("image", "images", paramArrayOfValueSource[1]);
			this.store.register("voice", "config.tps", paramArrayOfValueSource[2]);
			this.store.freeze();
		}
	}

	public GuidanceInstructionResolver getImageSource() {
		return this.store.get("image");
	}

	public GuidanceInstructionResolver getTextSource() {
		return this.store.get("text");
	}
}

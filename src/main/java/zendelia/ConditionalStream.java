package zendelia;

/**
 * Stream over the given reader, adding an inflating layer
 * when compression is enabled in the settings.
 */
public final class ConditionalStream extends FilterStream {

	/**
	 * The compression setting is read once here. Changing it later does not affect a stream
	 * already built.
	 */
	public ConditionalStream(DataReader mask) {
		super(AppContext.getInstance().getSettings().isCompressionEnabled() ? 
				new StreamDataReader(new InflatingInputStream(new UtilityInputStream(mask))) : new StreamDataReader(new UtilityInputStream(mask)));
	}

}

package zendelia;


/**
 * The location provider's configuration; both switches are off unless set.
 */
public class LocationSettings extends NativeLocationConfig {
}

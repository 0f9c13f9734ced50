package zendelia;

/**
 * A place shared by an SMS command.
 */
public class PlaceMessage {
}

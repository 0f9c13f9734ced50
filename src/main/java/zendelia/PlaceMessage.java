package zendelia;

// SKELETON
public class PlaceMessage {
}

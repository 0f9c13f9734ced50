package zendelia;

// SKELETON
public class EventWriter {
}

package zendelia;

// SKELETON
public class EventPlace {
}

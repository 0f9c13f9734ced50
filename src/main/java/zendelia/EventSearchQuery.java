package zendelia;

// SKELETON
public class EventSearchQuery {
}

package zendelia;

// SKELETON
public class EventPerformance {
}

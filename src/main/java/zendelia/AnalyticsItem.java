package zendelia;

// SKELETON
public class AnalyticsItem {
}

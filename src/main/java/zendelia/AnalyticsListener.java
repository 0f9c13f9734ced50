package zendelia;

// SKELETON
public interface AnalyticsListener {
}

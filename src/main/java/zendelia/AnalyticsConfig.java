package zendelia;

// SKELETON
public class AnalyticsConfig {
}

package zendelia;

// SKELETON
public class AnalyticsRequest {
}

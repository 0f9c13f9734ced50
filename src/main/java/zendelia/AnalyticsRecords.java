package zendelia;

// SKELETON
public class AnalyticsRecords {
}

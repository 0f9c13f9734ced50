package zendelia;

// SKELETON
public class GuidanceInfo {
}

package zendelia;

// SKELETON
public interface LocationUpdateSource {
}

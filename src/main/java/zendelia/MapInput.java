package zendelia;

// SKELETON
public interface MapInput {
}

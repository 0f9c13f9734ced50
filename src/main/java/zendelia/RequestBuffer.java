package zendelia;

// SKELETON
public interface RequestBuffer {
}

package zendelia;

// SKELETON
public interface LocationSourceListener {
}

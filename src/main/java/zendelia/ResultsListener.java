package zendelia;

// SKELETON
public interface ResultsListener {
}

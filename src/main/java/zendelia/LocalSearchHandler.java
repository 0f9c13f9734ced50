package zendelia;

// SKELETON
public class LocalSearchHandler {
}

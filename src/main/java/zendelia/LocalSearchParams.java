package zendelia;

// SKELETON
public class LocalSearchParams {
}

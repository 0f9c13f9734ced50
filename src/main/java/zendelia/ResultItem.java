package zendelia;

// SKELETON
public class ResultItem {
}

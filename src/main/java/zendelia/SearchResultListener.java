package zendelia;

// SKELETON
public class SearchResultListener {
}

package zendelia;

// SKELETON
public class SearchResult {
}

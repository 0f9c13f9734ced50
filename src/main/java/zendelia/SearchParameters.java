package zendelia;

// SKELETON
public class SearchParameters {
}

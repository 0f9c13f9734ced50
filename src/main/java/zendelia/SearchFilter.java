package zendelia;

// SKELETON
public class SearchFilter {
}

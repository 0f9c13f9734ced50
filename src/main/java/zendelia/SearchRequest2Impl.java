package zendelia;

// SKELETON
public class SearchRequest2Impl {
}

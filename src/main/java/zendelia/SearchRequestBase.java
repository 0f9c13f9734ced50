package zendelia;

// SKELETON
public class SearchRequestBase {
}

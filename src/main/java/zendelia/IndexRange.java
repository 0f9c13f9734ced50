package zendelia;

// SKELETON
public class IndexRange {
}

package zendelia;

// SKELETON
public class CategoryParser {
}

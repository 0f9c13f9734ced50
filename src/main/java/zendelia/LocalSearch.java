package zendelia;

// SKELETON
public class LocalSearch {
}

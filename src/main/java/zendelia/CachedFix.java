package zendelia;

// SKELETON
public class CachedFix {
}

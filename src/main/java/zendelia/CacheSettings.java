package zendelia;

// SKELETON
public class CacheSettings {
}

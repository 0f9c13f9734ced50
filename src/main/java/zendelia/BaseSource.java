package zendelia;

// SKELETON
public class BaseSource {
}

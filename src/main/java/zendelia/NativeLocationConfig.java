package zendelia;

// SKELETON
public class NativeLocationConfig {
}

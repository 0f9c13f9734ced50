package zendelia;

// SKELETON
public class FixMissingTask {
}

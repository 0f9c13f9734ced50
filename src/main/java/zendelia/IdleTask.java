package zendelia;

// SKELETON
public class IdleTask {
}

package zendelia;

// SKELETON
public class EventSearchWorker {
}

package zendelia;

// SKELETON
public class MessageDispatcher {
}

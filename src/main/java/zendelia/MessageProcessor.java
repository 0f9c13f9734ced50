package zendelia;

// SKELETON
public class MessageProcessor {
}

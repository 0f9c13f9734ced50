package zendelia;

// SKELETON
public class Message {
}

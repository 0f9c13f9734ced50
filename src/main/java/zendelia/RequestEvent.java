package zendelia;

// SKELETON
public class RequestEvent {
}

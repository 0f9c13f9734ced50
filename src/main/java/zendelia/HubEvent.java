package zendelia;

// SKELETON
public class HubEvent {
}

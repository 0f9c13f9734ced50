package zendelia;

// SKELETON
public class ListenerAdapter {
}

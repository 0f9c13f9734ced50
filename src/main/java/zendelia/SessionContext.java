package zendelia;

// SKELETON
public class SessionContext {
}

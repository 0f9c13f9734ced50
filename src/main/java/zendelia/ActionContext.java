package zendelia;

// SKELETON
public class ActionContext {
}

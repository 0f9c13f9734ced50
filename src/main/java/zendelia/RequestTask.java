package zendelia;

// SKELETON
public class RequestTask {
}

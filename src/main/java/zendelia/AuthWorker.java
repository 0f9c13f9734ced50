package zendelia;

// SKELETON
public class AuthWorker {
}

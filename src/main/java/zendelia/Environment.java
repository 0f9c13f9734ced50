package zendelia;

// SKELETON
public class Environment {
}

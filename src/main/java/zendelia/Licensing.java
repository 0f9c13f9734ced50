package zendelia;

// SKELETON
public class Licensing {
}

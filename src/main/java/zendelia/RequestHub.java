package zendelia;

// SKELETON
public class RequestHub {
}

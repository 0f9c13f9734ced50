package zendelia;

// SKELETON
public class ResponseData {
}

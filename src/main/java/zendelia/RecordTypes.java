package zendelia;

// SKELETON
public class RecordTypes {
}

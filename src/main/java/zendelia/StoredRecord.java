package zendelia;

// SKELETON
public class StoredRecord {
}

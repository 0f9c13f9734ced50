package zendelia;

// SKELETON
public class ResultSlice {
}

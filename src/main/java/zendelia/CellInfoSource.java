package zendelia;

// SKELETON
public class CellInfoSource {
}

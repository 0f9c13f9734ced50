package zendelia;

// SKELETON
public class CostTable {
}

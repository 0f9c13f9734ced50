package zendelia;

// SKELETON
public class UnitSettings {
}

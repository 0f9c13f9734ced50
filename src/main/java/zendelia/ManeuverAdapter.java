package zendelia;

// SKELETON
public class ManeuverAdapter {
}

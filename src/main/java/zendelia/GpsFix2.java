package zendelia;

// SKELETON
public interface GpsFix2 {
}

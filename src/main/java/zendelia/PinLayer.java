package zendelia;

// SKELETON
public class PinLayer {
}

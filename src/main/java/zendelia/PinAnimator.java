package zendelia;

// SKELETON
public class PinAnimator {
}

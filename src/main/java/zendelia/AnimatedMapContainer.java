package zendelia;

// SKELETON
public class AnimatedMapContainer {
}

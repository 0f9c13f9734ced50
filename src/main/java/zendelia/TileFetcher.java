package zendelia;

// SKELETON
public class TileFetcher {
}

package zendelia;

// SKELETON
public class VenueLayer {
}

package zendelia;

// SKELETON
public class WeatherSearchRequest {
}

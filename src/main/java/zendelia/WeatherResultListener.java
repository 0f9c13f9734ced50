package zendelia;

// SKELETON
public interface WeatherResultListener {
}

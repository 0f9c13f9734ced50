package zendelia;

// SKELETON
public interface WeatherSearchListener {
}

package zendelia;

// SKELETON
public class WeatherForecast {
}

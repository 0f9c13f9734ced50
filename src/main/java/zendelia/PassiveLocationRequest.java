package zendelia;

// SKELETON
public class PassiveLocationRequest {
}

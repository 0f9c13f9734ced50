package zendelia;

// SKELETON
public class AuthenticationQuery {
}

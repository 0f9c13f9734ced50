package zendelia;

// SKELETON
public class StubBase {
}

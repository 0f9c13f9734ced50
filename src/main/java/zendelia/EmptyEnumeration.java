package zendelia;

// SKELETON
public class EmptyEnumeration {
}

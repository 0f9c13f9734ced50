package zendelia;

// SKELETON
public class FilteredEnumeration {
}

package zendelia;

// SKELETON
public interface LocationSubmitter {
}

package zendelia;

/**
 * Takes the results of an action (such as a weather search) to hand on to its listener.
 */
public interface LocationSubmitter {

    void submit(BaseRouteRequest result, ActionHandler request);
}

/*
 * Serves one shared table in which commands and costs are parallel arrays matched by index, plus a
 * fixed filter distance.
 */
package zendelia;

/**
 * The route engine's constants: the extra seconds each maneuver command costs (an empty command
 * is the default cost), and the least distance in meters at which a route start counts as far
 * from its origin.
 */
public final class CostTable {

    private static CostTable instance = new CostTable();

    /**
     * Index i of commands goes with index i of costs: "" costs 5, "DT." 0 and "DT.U" 30. Both
     * getters hand out the arrays themselves, so writing into one changes it for every caller.
     */
    private String[] commands = { "", "DT.", "DT.U" };
    private int[] costs = { 5, 0, 30 };

    public static CostTable getInstance() {
        return instance;
    }

    public final String[] getCommands() {
        return commands;
    }

    public final int[] getCosts() {
        return costs;
    }

    public final int getFilterDistance() {
        return 100;
    }
}

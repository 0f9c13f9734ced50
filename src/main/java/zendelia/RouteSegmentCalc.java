/*
 * Works out figures from the Route behind a LocationSource: totals over the segments from a given
 * one on, and a segment's place among the segments whose command does not start with "NC.".
 */
package zendelia;

public final class RouteSegmentCalc
{
    public static void accumulateRouteTotals(CostTable costTable, LocationSource source, int segmentIndex, double[] distances, long[] times)
    {
        Route route = (Route)source.getLocation();
        int count = route.getSegmentCount();
        // -3 means the whole route; any other index starts at the segment after it.
        int start = segmentIndex != -3 ? segmentIndex + 1 : 0;
        int time = 0;
        double distance = 0.0D;
        int est = 0;
        for(int seg = start; seg < count; seg++)
        {
            distance += route.getSegment(seg).getDistance();
            NavigationState navstate = source.getLocation().getSegment(seg);
            if (null != navstate)
            {
                String curCommand = navstate.getCommand();
                String table[] = costTable.getCommands();
                int index[] = costTable.getCosts();
                int tmp = 0;
                // A non-empty entry equal to the command wins at once, while an empty entry sets
                // the cost and ends the search only for an empty command. With entries {"", "TR"}
                // and costs {5, 7}, "TR" gets 7, "XX" gets 5 and "" gets 5; with no empty entry
                // and no match the cost is 0.
                for(int i = 0; i < index.length; i++)
                {
                    if (null != table[i] && table[i].length() != 0)
                    {
                        if (!table[i].equals(curCommand))
                            continue;
                        tmp = index[i];
                        break;
                    }
                    // an empty command entry is the default cost
                    tmp = index[i];
                    if (null == curCommand || curCommand.length() == 0)
                        break;
                }
                est += (int)navstate.getProgress() + tmp;
            }
            // Elapsed time is scaled by 60 and kept apart from the estimate, which goes in
            // times[0].
            time += route.getSegment(seg).getElapsedTime() * 60L;
        }

        if (null != distances)
            distances[0] = distance;
        if (null != times)
        {
            times[0] = est;
            if (times.length >= 2)
                times[1] = time;
        }
    }

    /**
     * Fills out[0] with the segment's 1-based position among non-NC segments and out[1] with their
     * total, so commands A, NC.x, B, C at index 2 give {2, 3}. An NC or missing segment gives {-1,
     * 0} and returns false.
     */
    public static boolean countNonNcSegments(LocationSource source, int segmentIndex, int out[])
    {
        int count = source.getLocation().getSegmentCount();
        NavigationState navstate = source.getLocation().getSegment(segmentIndex);
        if (null == navstate || isNcCommand(navstate.getCommand()))
        {
            out[0] = -1;
            out[1] = 0;
            return false;
        }
        out[0] = 0;
        out[1] = 0;
        for(int i = 0; i < count; i++)
            if (!isNcCommand(source.getLocation().getSegment(i).getCommand()))
            {
                if (i < segmentIndex)
                    out[0]++;
                out[1]++;
            }

        out[0]++;
        return true;
    }

    public static boolean isNcCommand(String command)
    {
        // The prefix test is case-sensitive, and null never counts as NC.
        return null == command ? false : command.startsWith("NC.");
    }
}

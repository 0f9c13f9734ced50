/*
 * A mutable holder of a start index, an end index and a total, all starting at 0. The two-argument
 * constructor leaves total at 0 until setTotal is called. For example, results 10 to 19 of 53 give
 * start 10, end 19 and total 53.
 */
package zendelia;

/**
 * A slice of a result list: the first and last index fetched, and how many results there are.
 */
public class ResultSlice {

    private int start;
    private int end;
    private int total;

    public ResultSlice() {
    }

    public ResultSlice(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final int getStart() {
        return start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getEnd() {
        return end;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }
}

/*
 * Shared mutable paging state: a loading flag and page counters that start at zero.
 */
package unnamed;

public class CounterHolder {
    public boolean loading;

    public int totalPages =0;
    public int currentPage =0;
}

/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.search;

import java.util.List;

/**
 * A page of results and the total count; written as JSON {data, total}.
 */
public class CountedResult<T> {
    private List<T> data;
    private long total;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}

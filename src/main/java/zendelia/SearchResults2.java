/*
 * Pairs a ResultSlice request with a Vector of LocationFix entries, both set through setters.
 */
package zendelia;

import java.util.Vector;

// 搜索结果集合类。

public class SearchResults2 {
    private ResultSlice searchRequest; // 请求对象

    private Vector results; // 结果对象

    // 返回请求对象
    public ResultSlice getSearchRequest() {
        return searchRequest;
    }

    public void setSearchRequest(ResultSlice searchRequest) {
        this.searchRequest = searchRequest;
    }

    // 获取存于结果列表内POI。
    public PlaceQuery getResult(int index) throws IndexOutOfBoundsException {
        // Every element must be a LocationFix; the returned value is that entry's location.
        return ((LocationFix)results.elementAt(index)).getLocation();
    }

    public void setResults(Vector results) {
        this.results = results;
    }

    // 获取存于结果列表内POI的总数量。
    public int getResultCount() {
        // Needs setResults to have been called first, because results starts out null.
        return results.size();
    }
}

package zendelia;

import com.navbuilder.nb.NBListener;

public interface SearchListener  extends NBListener {

	public void onResult(SearchResults5 searchResult, ActionTask action);
}

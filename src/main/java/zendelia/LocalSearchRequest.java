/*
 * Runs one local search at a time through a SearchHandler and relays its lifecycle to a
 * LocalSearchCallback, always passing itself as the request. The inherited inProgress flag is set
 * by start and cleared on response, error, timeout and cancelRequest. A new start is accepted only
 * after one of those. Responses are parsed into nearby-place results before the listener hears of
 * them.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public final class LocalSearchRequest extends SearchRequestBase implements SearchContext {
	private SearchHandler search;
	private LocalSearchCallback listener;

	public LocalSearchRequest(LocalSearchCallback paramLocalSearchCallback) {
		this.listener = paramLocalSearchCallback;
	}

	@Override
	public final void onCancelled(BaseRequest paramBaseRequest) {
		this.listener.onRequestCancelled(this);
	}

	@Override
	public final void onProgress(BaseRequest paramBaseRequest, int paramInt) {
		this.listener.onRequestProgress(paramInt, this);
	}

	@Override
	public final void onError(BaseRequest paramBaseRequest, NBException paramNBException) {
		this.inProgress = false;
		this.listener.onRequestError(paramNBException, this);
	}

	@Override
	public final void onResponse(BaseRequest paramBaseRequest, TreeNode paramTreeNode) {
		// Any exception while parsing or notifying is logged and reported to the listener as an
		// NBException with code 66, instead of propagating.
		try {
			this.inProgress = false;
			SearchResults4 localSearchResults4 = PlaceParser.parseNearby(paramTreeNode, this.search);
			// Payload and completeness are read from the same response node by the inherited
			// readers.
			localSearchResults4.setPayload(readPayload(paramTreeNode));
			localSearchResults4.setComplete(readComplete(paramTreeNode));
			TreeNode localTreeNode = ChildElements.getChild(paramTreeNode, "spelling-suggestion");
			// When a spelling-suggestion child exists, its search-filter child is wrapped in a
			// PairList and handed to SdkHelper.
			if (localTreeNode != null) {
				TreeNode localFilterNode = ChildElements.getChild(localTreeNode, "search-filter");
				PairList localPairList = new PairList(localFilterNode);
				new SdkHelper(localPairList);
			}
			// The result is delivered before onRequestComplete, and only after the flag has been
			// cleared, so the listener may start a new search from either callback.
			this.listener.onLocalSearchResult(localSearchResults4, this);
			this.listener.onRequestComplete(this);
		} catch (Exception localException) {
			DebugLog.logMessage("Internal Exception on Local Search Handling", 2L, (byte) 2);
			DebugLog.logThrowable(localException, 2L, (byte) 2);
			this.listener.onRequestError(new NBException(66, localException), this);
		}
	}

	@Override
	public final void start(ResourceHolder paramLocalSearchParams) {
		// The flag is set and the handler created before onRequestStart, so a second start made
		// from inside that callback is refused.
		if (this.inProgress) throw new IllegalStateException("Another request is in progress");
		this.inProgress = true;
		this.search = new SearchHandler(paramLocalSearchParams, this);
		this.listener.onRequestStart(this);
		this.search.start();
	}

	@Override
	public final void onTimeout(BaseRequest paramBaseRequest) {
		this.inProgress = false;
		this.listener.onRequestTimedOut(this);
	}

	@Override
	public final void cancelRequest() {
		// Cancels the handler only while a request is running, then drops it. The flag is cleared
		// in every case.
		if ((this.inProgress) && (this.search != null)) {
			this.search.cancel();
			this.search = null;
		}
		this.inProgress = false;
	}
}

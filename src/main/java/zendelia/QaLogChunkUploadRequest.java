/*
 * Sends one chunk of a QA log as a "qalog-upload" query carrying the log id, the chunk's position,
 * the chunk count and the bytes. Every callback reaches the listener with the parent
 * QaLogUploadRequest instead of this chunk, so the listener deals with one upload. A reply passes
 * the server's log id to the parent through onChunkUploaded.
 */
package zendelia;

import com.navbuilder.nb.NBException;

/**
 * Uploads one chunk of a QA log, reporting progress across all chunks to the listener.
 */
public final class QaLogChunkUploadRequest extends AsyncQuery {
	private String logId;
	/**
	 * The number of chunks before this one; progress for this chunk starts at current * 100 /
	 * total.
	 */
	private int current;
	private int total;
	/**
	 * Held until the server answers, then dropped.
	 */
	private byte[] data;
	private QaLogUploadRequest qaRequest;
	private UploadListener listener;

	QaLogChunkUploadRequest(ClientSession paramClientSession, String paramString, int paramInt1, int paramInt2, byte[] paramArrayOfByte, int paramInt3, int paramInt4, QaLogUploadRequest paramQaLogUploadRequest, UploadListener paramUploadListener) {
		super(paramClientSession);
		this.logId = paramString;
		this.current = paramInt1;
		this.total = paramInt2;
		this.data = paramArrayOfByte;
		this.qaRequest = paramQaLogUploadRequest;
		this.listener = paramUploadListener;
	}

	@Override
	public final void onCancelled(BaseRequest paramBaseRequest) {
		// In each callback, the base handling runs before the listener is told.
		super.onCancelled(paramBaseRequest);
		this.listener.onRequestCancelled(this.qaRequest);
	}

	@Override
	public final void onProgress(BaseRequest paramBaseRequest, int paramInt) {
		super.onProgress(paramBaseRequest, paramInt);
		// total must not be zero. Example with current 1 and total 4: progress 50 gives 25 + 25*0
		// = 25, and progress 100 gives 25 + 25*1 = 50.
		int i = this.current * 100 / this.total + 100 / this.total * (paramInt / 100);
		// Clamped so the listener never sees more than 100.
		if (i > 100) i = 100;
		this.listener.onRequestProgress(i, this.qaRequest);
	}

	@Override
	public final void onError(BaseRequest paramBaseRequest, NBException paramNBException) {
		super.onError(paramBaseRequest, paramNBException);
		this.listener.onRequestError(paramNBException, this.qaRequest);
	}

	@Override
	public final void onResponse(BaseRequest paramBaseRequest, TreeNode paramTreeNode) {
		// The chunk is released once the server has answered.
		this.data = null;
		// The server's log id, or "" if absent, is passed on to the parent upload.
		String str = FieldCodec.readStringOrEmpty(paramTreeNode, "log-id");
		this.qaRequest.onChunkUploaded(str);
	}

	@Override
	public final void fillRequest(XmlNode paramXmlNode) {
		FieldCodec.writeString(paramXmlNode, "log-id", this.logId);
		IntAttribute.writeIntAttribute(paramXmlNode, "current", this.current);
		IntAttribute.writeIntAttribute(paramXmlNode, "total", this.total);
		// fillRequest reads data, which onResponse sets to null, so the request must be filled
		// before the reply arrives.
		paramXmlNode.setAttribute("data", this.data);
	}

	@Override
	public final void onTimeout(BaseRequest paramBaseRequest) {
		super.onTimeout(paramBaseRequest);
		this.listener.onRequestTimedOut(this.qaRequest);
	}

	/**
	 * Only removes this from the session; the listener gets no cancel callback from here.
	 */
	@Override
	public final void cancel() {
		this.session.removeRequest(this);
	}

	@Override
	protected final String getType() {
		// The query type this chunk is sent under.
		return "qalog-upload";
	}
}

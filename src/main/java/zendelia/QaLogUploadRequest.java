package zendelia;

import com.navbuilder.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A request object for uploading QA Log data to the server.
 */
public final class QaLogUploadRequest
		extends AbstractRequest {

	/**
	 * Bytes per chunk; only the last chunk may be smaller.
	 */
	private static final int CHUNK_SIZE = 10240;

	private int totalSize;
	private int chunkCount;
	private int chunkIndex;
	private QaLogChunkUploadRequest chunkUploader;
	private byte[] chunkData;
	private String uploadId;
	private boolean inProgress = false;
	private ClientSession transport;
	private UploadListener listener;

	private InputStream in;


	/**
	 * Constructs an instance of the <code>QaLogUploadRequest</code> object for
	 * starting an Upload request on <code>startRequest</code>.
	 *
	 * @param source   the <code>DataSource</code> for sending the upload
	 *                 request
	 * @param listener the <code>UploadListener</code> that reports the results of
	 *                 the request
	 */
	public QaLogUploadRequest(DataSource source, UploadListener listener) {
		super();

		this.listener = listener;

		this.transport = new DefaultRequestContext(
				AppContext.getInstance().getTransport(), source, true);
	}
	
	/**
	 * Reads the next chunk and prepares its upload request.
	 */
	private void uploadNextChunk() {

		int size = CHUNK_SIZE;
		// The last chunk gets the remainder: with totalSize 25000, the third chunk is 25000 -
		// 20480 = 4520 bytes.
		if (((chunkIndex * CHUNK_SIZE) + CHUNK_SIZE) > totalSize) {
			size = totalSize - (chunkIndex * CHUNK_SIZE);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			byte[] dataBuff = new byte[512];
			int bytesRead = 0;
			int readedTotal = 0;
			// Reads in 512-byte steps until the chunk is full or the stream ends. All chunks come
			// from one shared stream, so they must be read in order.
			while (readedTotal < size) {
				bytesRead = in.read(dataBuff, 0,
						Math.min(dataBuff.length, size - readedTotal));
				if (bytesRead == -1) {
					break;
				}
				out.write(dataBuff, 0, bytesRead);
				readedTotal += bytesRead;
			}
			out.flush();
			chunkData = out.toByteArray();
		} catch (Exception ex) {
			DebugLog.logThrowable(ex, 524288L, (byte) 8);
		}

		// The offset passed is chunkIndex * CHUNK_SIZE, which is the position of these bytes in
		// the log.
		chunkUploader = new QaLogChunkUploadRequest(transport, uploadId,
		                                       chunkIndex, chunkCount, chunkData, chunkIndex * CHUNK_SIZE, size,
		                                       QaLogUploadRequest.this, listener);
		if (Debug.DEBUG) {
			DebugLog.logMessage("Uploading Chunk " + chunkIndex,
			                    524288L, (byte) 8);
		}
	}

	final void onChunkUploaded(String id) {
		// The id returned for each chunk is sent with the next one; the first chunk is sent with
		// "".
		uploadId = id;
		chunkIndex++;
		if (chunkIndex < chunkCount) {
			uploadNextChunk();
			chunkUploader.start();
		} else {
			// Listeners run while inProgress is still true. State is cleared only afterwards, and
			// that is what allows startRequest to be called again.
			listener.uploadComplete(id, totalSize, this);
			listener.onRequestComplete(QaLogUploadRequest.this);
			chunkData = null;
			inProgress = false;
			chunkUploader = null;
		}
	}

	/**
	 * Cancels the chunk upload in progress.
	 */
	@Override
	public final void cancelRequest() {
		// Only the chunk currently uploading is cancelled; the flag is cleared either way.
		if (inProgress && chunkUploader != null) {
			chunkUploader.cancel();
		}
		this.inProgress = false;
	}

	/**
	 * Returns whether the upload is in progress.
	 */
	@Override
	public final boolean isRequestInProgress() {
		return inProgress;
	}

	/**
	 * Starts uploading the QA log in chunks.
	 *
	 * @throws IllegalStateException if <code>isRequestInProgress</code> returns
	 *                               <code>true</code>
	 */
	@Override
	public final void startRequest()
			throws IllegalStateException {
		if (inProgress) {
			throw new IllegalStateException("Request is in progress");
		} else {
			this.totalSize = NbiLogger.getSize();
			// An empty log is reported through onRequestError and leaves the request not in
			// progress.
			if (totalSize == 0) {
				listener.onRequestError(new NBException(
						66,
						"No QA Log Data"), this);
			} else {
				this.in = NbiLogger.getInputStream();
				chunkIndex = 0;
				// The chunk count is rounded up: 25000 bytes give 2 full chunks plus 1 partial
				// chunk.
				chunkCount = totalSize / CHUNK_SIZE;
				if ((totalSize % CHUNK_SIZE) != 0) {
					chunkCount += 1;
				}
				if (Debug.DEBUG) {
					DebugLog.logMessage("Uploading QA Log",
					                    524288L,
					                    (byte) 8);
					DebugLog.logMessage("Total Size " + totalSize,
					                    524288L,
					                    (byte) 8);
					DebugLog.logMessage("Total Chunks " + chunkCount,
					                    524288L,
					                    (byte) 8);
				}
				uploadId = "";
				inProgress = true;
				// The first chunk's uploader must exist before onRequestStart and start are
				// called.
				uploadNextChunk();
				listener.onRequestStart(this);
				chunkUploader.start();
			}
		}
	}
}

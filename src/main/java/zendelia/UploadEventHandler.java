/*
 * Handles result type 85 as a finished upload: it passes the result as an upload id string, status
 * 0 and the handle as an AbstractRequest to the UploadListener. Every other type goes to the base
 * dispatcher.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public final class UploadEventHandler extends RequestEventDispatcher {

    public UploadEventHandler(UploadListener listener) {
        super(listener);
    }

    public final void onResult(com.navbuilder.nb.Request handle, int type, NBException error, int status, Object result) {
        if (type == 85) {
            String uploadId = (String) result;
            AbstractRequest request = (AbstractRequest) handle;
            // The status argument is not used; 0 is always reported, and nothing happens without a
            // listener.
            if (listener != null) {
                ((UploadListener) this.listener).uploadComplete(uploadId, 0, request);
            }

        } else {
            super.onResult(handle, type, error, status, result);
        }
    }
}

/*
 * Every handle* method is an empty default, and the on* and other alias names only forward to
 * them. So an implementation that overrides nothing ignores every event. By default, cancelRequest
 * does nothing and isRequestInProgress returns false.
 */
package zendelia;

import com.navbuilder.nb.NBException;

/**
 * What a query reports to: its start, progress, errors, reply, cancellation and timeout. Queries
 * and handlers name these events in two sets: onStart/onCancelled and handleCancel(led) are the
 * cancellation, onComplete/onTimeout and handleTimeout the timeout, onResponse and
 * handleResponse/handleComplete the reply. Each name of a set leads to the handle* one, so an
 * implementation overrides the names it uses.
 */
public interface SearchContext {

    /**
     * The single target of onStart, onCancelled and handleCancelled.
     */
    default void handleCancel(BaseRequest request) {
    }

    default void handleProgress(BaseRequest request, int percent) {
    }

    default void handleError(BaseRequest request, NBException error) {
    }

    default void handleResponse(BaseRequest request, TreeNode reply) {
    }

    default void handleTimeout(BaseRequest request) {
    }

    default void onStart(BaseRequest request) {
        handleCancel(request);
    }

    default void onCancelled(BaseRequest request) {
        handleCancel(request);
    }

    default void handleCancelled(BaseRequest request) {
        handleCancel(request);
    }

    default void onProgress(BaseRequest request, int percent) {
        handleProgress(request, percent);
    }

    default void onError(BaseRequest request, NBException error) {
        handleError(request, error);
    }

    default void onResponse(BaseRequest request, TreeNode reply) {
        handleResponse(request, reply);
    }

    default void handleComplete(BaseRequest request, TreeNode reply) {
        handleResponse(request, reply);
    }

    /**
     * Both onComplete and onTimeout end at handleTimeout.
     */
    default void onComplete(BaseRequest request) {
        handleTimeout(request);
    }

    default void onTimeout(BaseRequest request) {
        handleTimeout(request);
    }

    default void cancelRequest() {
    }

    /**
     * A class that also extends NetworkRequest uses that class's isRequestInProgress, because a
     * superclass method wins over an interface default. RequestTask therefore reports its
     * inProgress flag.
     */
    default boolean isRequestInProgress() {
        return false;
    }
}

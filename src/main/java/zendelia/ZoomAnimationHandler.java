/*
 * Responds to an Android zoom animation on behalf of an AnimationController. When the animation
 * ends and the controller still reports animating, it completes the animation and then updates the
 * tile layer at the pending center. On repeat it sets state 8 and continues; start is only logged.
 */
package zendelia;

import android.view.animation.Animation;

final class ZoomAnimationHandler implements Animation.AnimationListener {
    private AnimationController zoomTarget;

    ZoomAnimationHandler(AnimationController controller) {
        this(controller, (byte)0);
    }

    private ZoomAnimationHandler(AnimationController controller, byte unused) {
        this.zoomTarget = controller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The end event is acted on only while the controller reports animating, and
        // onAnimationComplete runs before the tile update.
        if(this.zoomTarget.isAnimating()) {
            DebugLog.log("ZoomAnimationListener.InternalZoomAnimationListenerImpl", "onAnimationEnd");
            this.zoomTarget.onAnimationComplete();
            this.zoomTarget.tileLayer.update(this.zoomTarget.pendingCenter);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        DebugLog.log("ZoomAnimationListener", "onAnimationRepeat");
        AnimationController.setAnimationState(this.zoomTarget, 8);
        this.zoomTarget.continueAnimation();
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        DebugLog.log("ZoomAnimationListener", "onAnimationStart");
    }
}

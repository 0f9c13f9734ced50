/*
 * Keeps services that are being unsubscribed out of the content until the server answers. Their
 * subscription IDs are kept in a set of hidden IDs; a hidden service that the content controller
 * already holds, or delivers again as new or as a replacement, is removed on the protocol thread.
 * The content controller is fetched lazily, and this object registers itself as its service
 * listener at that moment.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.trax.shared.threadpool.ThreadExecutor;

import java.util.Vector;

/**
 * Keeps the services that are being unsubscribed out of the content until the server has
 * answered: a hidden service that the content controller holds or receives again is removed, on
 * the content's own thread.
 */
public class ShopManInTheMiddle implements IServiceListener {

  private final ThreadExecutor protocolThread;

  /**
   * Subscription IDs (Long) of the hidden services.
   */
  private final Vector hidden = new Vector();

  private ValtevoMeContentController contentController;

  public ShopManInTheMiddle(final ThreadExecutor protocolThread) {
    this.protocolThread = protocolThread;
  }

  /**
   * @param removeNow
   *            if the service is to be removed at once; else only when it comes again
   */
  public void hideChannel(final long subscriptionID, final boolean removeNow) {
    // The ID is recorded before the removal, because `remove` only acts on services whose ID is
    // hidden.
    hidden.addElement(new Long(subscriptionID));
    // Called even when `removeNow` is false, so this listener is registered and later arrivals of
    // the service are caught.
    final ValtevoMeContentController cc = getContentController();
    if (removeNow) {
      remove(cc.getChannelToId(subscriptionID));
    }
  }

  public void hideChannels(final long[] subscriptionIDs) {
    for (int i = 0; i < subscriptionIDs.length; i++) {
      hideChannel(subscriptionIDs[i], true);
    }
  }

  public void unhideChannel(final long subscriptionID) {
    // Removes one occurrence; an ID hidden twice stays hidden until it is unhidden twice.
    hidden.removeElement(new Long(subscriptionID));
  }

  private synchronized ValtevoMeContentController getContentController() {
    if (contentController == null) {
      contentController =
          ((PushPluginController) PushPluginController.instance()).getContentController();
      contentController.addServiceListener(this);
    }
    return contentController;
  }

  private void remove(final Object service) {
    // Any object that is not a `Service`, including null for an unknown ID, is ignored.
    if (service instanceof Service && hidden.contains(new Long(((Service) service).getID()))) {
      // The removal is queued on the protocol thread and not done in the caller's thread.
      // `contentController` is set by then, because this listener is only registered inside
      // `getContentController`.
      protocolThread.execute(new Runnable() {
        public void run() {
          contentController.removeChannel((Service) service);
        }
      });
    }
  }

  public void handleNewService(final IService newService) {
    remove(newService);
  }

  public void handleServiceChanged(final IService changedService) {
  }

  public void handleServiceDeleted(final IService deletedService) {
  }

  public void handleServiceReplaced(final IService oldService, final IService replacement) {
    // Only the replacement is checked, since it is the service that stays in the content.
    remove(replacement);
  }
}

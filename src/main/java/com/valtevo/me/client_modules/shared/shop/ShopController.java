package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.AnalyticsReporter;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_aloqame.PlaceholderService;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_core.IPositionCache;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;
import com.valtevo.me.client_modules.shared.gui.shop.IShopSuggestionsController;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;
import com.valtevo.trax.shared.threadpool.ThreadExecutor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A simple Controller for the valtevoMe Shop. It handles commands like subscribing new channels
 * and provides an interfaces to channel lists, search and suggestion controllers.
 * 
 */
public class ShopController implements IShopController, IServiceListener, PositionListener, IPositionCache {

  /**
   * The ContentController that feeds this Controller.
   */
  private final ValtevoMeContentController contentController;

  /**
   * The communication service for the Shop.
   */
  private ShopWorker shopWorker;

  /**
   * Hides channels that are being unsubscribed.
   */
  private ShopManInTheMiddle manInTheMiddle;

  /**
   * The Shop List that contains all channels this User is subscribed to.
   */
  private ShopList myChannels;

  /**
   * The list of all shop channels. Optional.
   */
  private ShopList allList;

  /**
   * The sorted list of all system channel categories. Optional.
   */
  private ShopListServerSorted categoriesList;

  /**
   * The Shop List that contains all featured channels
   */
  private ShopListServerSorted featuredList;

  /**
   * The ShopSuggestionsController that handles channel matches data.
   */
  private ShopSuggestionsController suggestionsController;

  /**
   * The active PushPlugin, used for location updates, analytics and service states.
   */
  private final PushPluginController ppc;

  /**
   * A chache to keep track of all active ShopChannels.
   */
  private Hashtable shopChannelsCache = new Hashtable();

  /**
   * A chache to keep track of all active ShopLists.
   */
  private Hashtable shopListCache = new Hashtable();

  /**
   * The List of recent Search Results.
   */
  private Hashtable recentSearches = new Hashtable();

  /**
   * When the user last opened the channelStore.
   */
  private long lastChannelStoreEntering;

  /**
   * When the channel store was last updated.
   */
  private long lastChannelStoreUpdate;

  /**
   * The last valid position we knew about to decide if the list was updated after a change.
   */
  private Coord lastValidPosition;

  /**
   * Identification for the latest range of positions to decide when to refetch suggestions
   */
  private int positionTransactionID;

  /**
   * The job that updates the myChannels list. Created on first use.
   */
  private MyListUpdateJob myListUpdateJob;

  /**
   * If the myList has was changed since the last call of getMyChannels.
   */
  private boolean myChannelsDirty = true;

  /**
   * Creates a new Shop Controller.
   * 
   * @param ppc
   *            The parent PushPlugin.
   * @param cc
   *            The ValtevoMeContentController for this ShopController to use when handling channel
   *            request's results.
   */
  public ShopController(final PushPluginController ppc, final ValtevoMeContentController cc) {
    // ppc and contentController are still null while these two constructors run, so they must not
    // reach them through this controller yet.
    this.shopWorker = new ShopWorker(this);
    this.suggestionsController = new ShopSuggestionsController(this);
    this.ppc = ppc;
    this.contentController = cc;
  }

  /**
   * Initialize the Shop Controller.
   * 
   * @param httpRequestor
   *            The Trax HttpRequestor to use for all connections.
   * @param storageHandler
   *            The StorageHandler to restore data from or <code>null</code> if persistence is not
   *            required.
   * @param protocolThread
   *            Some ThreadExecutor, passed on to the ShopManInTheMiddle.
   * @param procrastinator
   *            "Some interface to a process that executes Runnables at a later time without
   *            occupying a Thread the whole time".
   */
  public void init(final IHttpRequestor httpRequestor, final IStorageHandler storageHandler,
      final ThreadExecutor protocolThread, final SingleCPUThread procrastinator) {
    this.shopWorker.init(httpRequestor, procrastinator);
    this.ppc.addInternalLocationListener(this);
    // manInTheMiddle exists only after init. Before that, getManInTheMiddle returns null and the
    // unsubscribe paths skip hiding.
    this.manInTheMiddle = new ShopManInTheMiddle(protocolThread);

    contentController.addServiceListener(this);
    // Everything restored here happens only when the stored version is accepted.
    if (ShopStorageAdapter.validVersion(storageHandler)) {
      final UnsubscribeJob[] oldUnsubscribeJobs =
          ShopStorageAdapter.loadUnsubscribeJobs(this, storageHandler);
      final SubscribeJob[] oldSubscribeJobs =
          ShopStorageAdapter.loadSubscribeJobs(this, storageHandler);
      // Math.max keeps the newer of the in-memory and the stored timestamp. A store entry or
      // update recorded before init is therefore not overwritten by an older stored value.
      this.lastChannelStoreEntering =
          Math.max(this.lastChannelStoreEntering,
              ShopStorageAdapter.loadLastChannelStoreEntering(storageHandler));
      this.lastChannelStoreUpdate =
          Math.max(this.lastChannelStoreUpdate,
              ShopStorageAdapter.loadLastChannelStoreUpdate(storageHandler));

      if (DefaultOptions.STORE_SHOP_ALL_LIST) {
        allList = ShopStorageAdapter.loadShopList(this, storageHandler, -6L);
      }

      // We restored cleantly. Throwing the old jobs back in the worker pool ...
      if (oldSubscribeJobs != null) {
        shopWorker.addJobs(oldSubscribeJobs, false);
      }

      // ... and don't forget to hide channels we didn't already unsubscribe
      // locally.
      if (oldUnsubscribeJobs != null) {
        shopWorker.addJobs(oldUnsubscribeJobs, true);
        // Now go on hiding channels
        for (int i = oldUnsubscribeJobs.length - 1; i >= 0; i--) {
          // Channels from restored unsubscribe jobs are hidden again, so they stay out of view
          // while those jobs are still pending.
          manInTheMiddle.hideChannel(oldUnsubscribeJobs[i].getToUnsubscribeID(), false);
        }
      }
    }
  }

  /**
   * Opens access to the internal ShopManInTheMiddle.
   * 
   * @return The ShopManInTheMiddle interface to this ShopController.
   */
  public ShopManInTheMiddle getManInTheMiddle() {
    return manInTheMiddle;
  }

  /**
   * Gracefully shut this Controller down. And let its workers complete.
   * 
   * @param storageHandler
   *            The StorageHandler to store Jobs to locally.
   */
  public void shutDown(final IStorageHandler storageHandler) {
    // The worker is shut down before its jobs are collected, so the stored set is the one left
    // when it stopped.
    shopWorker.shutDown();
    this.storeJobs(storageHandler);
  }

  /**
   * Persists the currently unfinished jobs in this controller.
   * 
   * @param storageHandler
   *            The StorageHandler to store jobs to locally.
   */
  public void storeJobs(final IStorageHandler storageHandler) {
    final Vector unfinishedJobs = new Vector();
    this.shopWorker.getAllJobs(unfinishedJobs);
    final Vector subscribeJobs = new Vector();

    // This loop runs backwards so that removeElementAt(i) never shifts an element that has not
    // been visited yet. Afterwards unfinishedJobs holds only UnsubscribeJobs and subscribeJobs
    // holds the SubscribeJobs. Every other job is dropped and never persisted.
    for (int i = unfinishedJobs.size() - 1; i >= 0; i--) {
      final ShopJob currentJob = (ShopJob) unfinishedJobs.elementAt(i);

      if (!(currentJob instanceof UnsubscribeJob)) {
        if (currentJob instanceof SubscribeJob) {
          subscribeJobs.addElement(currentJob);
        }
        unfinishedJobs.removeElementAt(i);
      }
    }

    if (storageHandler != null) {
      // The version is written first so that validVersion() in init accepts this data on the next
      // start. A null storageHandler writes nothing at all.
      ShopStorageAdapter.writeVersion(storageHandler);
      ShopStorageAdapter.storeUnsubscribeJobs(this, storageHandler, unfinishedJobs);
      ShopStorageAdapter.storeSubscribeJobs(this, storageHandler, subscribeJobs);
      ShopStorageAdapter.storeLastChannelStoreUpdate(storageHandler, lastChannelStoreUpdate);
      ShopStorageAdapter.storeLastChannelStoreEntering(storageHandler, lastChannelStoreEntering);
      if (DefaultOptions.STORE_SHOP_ALL_LIST) {
        ShopStorageAdapter.storeShopList(storageHandler, allList);
      }
    }
  }

  /**
   * Get the list with all channel categories.
   * 
   * @param requestUpdate
   *            If we should trigger a content fetch from the server. Yes, there is no fixed
   *            semantic.
   * @return A list that contains all available Categories. It contains content only if updated.
   */
  public IShopList getCategories(final boolean requestUpdate) {
    // On the first call the list is only created, and no update is queued even if requestUpdate is
    // true. Only later calls with true queue a fetch.
    if (this.categoriesList == null) {
      this.categoriesList = new ShopListServerSorted(-1L, this);
      this.categoriesList.setName(StringProvider.instance().getString((short) 97));
    } else if (requestUpdate) {
      this.shopWorker.addJob(categoriesList, true);
    }
    return categoriesList;
  }

  /**
   * Get the list with all channels.
   * 
   * @param requestUpdate
   *            If we should trigger a content fetch from the server. Yes, there is no fixed
   *            semantic.
   * @return A list that contains all channels. It contains content only if updated.
   */
  public IShopList getFullList(final boolean requestUpdate) {
    // Same rule as getCategories: creating the list does not queue a fetch.
    if (this.allList == null) {
      this.allList = new ShopList(-6L, this);
      this.allList.setStartRequestSize(DefaultOptions.SHOP_ALL_LIST_REQUEST_SIZE);
    } else if (requestUpdate) {
      this.shopWorker.addJob(allList, true);
    }
    return allList;
  }

  /**
   * Get the list with all featured channels.
   * 
   * @param triggerUpdate
   *            If a content fetch should be triggered. Yes, there is no fixed semantic.
   * @return A list that contains all featured channels. It contains content only if updated.
   */
  public IShopList getFeaturedChannels(final boolean triggerUpdate) {
    // Unlike the other system lists, this one is created and then updated in the same call when
    // triggerUpdate is true.
    if (this.featuredList == null) {
      featuredList = new ShopListServerSorted(-2L, this);
    }
    if (triggerUpdate) {
      requestUpdate(featuredList);
    }
    return featuredList;
  }

  /**
   * Get the list with all Services this user is subscribed to.
   * 
   * @return A list that contains all channels the user is subscribeed to. It contains content if
   *         updated.
   */
  public IShopList getMyChannels() {
    // The list is rebuilt only when marked dirty. myChannelsDirty starts true, so the first call
    // always builds it.
    if (this.myChannelsDirty) {
      // un-mask our internal list
      final IService[] servicesCopy = this.contentController.getServicesCopy();

      final Vector collector = new Vector();
      final int count = servicesCopy.length;
      for (int i = 0; i < count; i++) {
        // skip services of type 4
        if (servicesCopy[i].getServiceType() != 4) {
          collector.addElement(servicesCopy[i]);
        }
      }
      final ShopChannel[] nuElements = new ShopChannel[collector.size()];

      // Index i of the result maps to index i of collector, so the services keep their content
      // controller order.
      for (int i = nuElements.length - 1; i >= 0; i--) {
        nuElements[i] = this.getOrCreateChannel((IService) collector.elementAt(i));
        nuElements[i].setSubscribed(true);
      }

      if (this.myChannels == null) {
        this.myChannels = new ShopListServerSorted(-4L, this);
        this.myChannels.setName(StringProvider.instance().getString((short) 100));
      }
      this.myChannels.setChannels(nuElements);
      this.myChannels.setLoadingState((byte) 3);

      // One MyListUpdateJob is reused for the whole lifetime. This works because myChannels is
      // created once and never replaced.
      if (myListUpdateJob == null) {
        myListUpdateJob = new MyListUpdateJob(this, this.myChannels);
      }
      shopWorker.addJob(myListUpdateJob, true);

      this.myChannelsDirty = false;
    }
    return myChannels;
  }

  /**
   * Gets an existing list of channels with the given ID. If no such list exist, null is returned.
   * 
   * @param ID
   *            The system ID of the requested list.
   * @return An existing IShopList or null.
   */
  public IShopList getListByID(final long ID) {
    // -1, -2, -4 and -6 are reserved for the built-in system lists. Any other ID is only looked up
    // in the list cache and is never created here.
    if (ID == -1L) {
      return getCategories(false);
    } else if (ID == -2L) {
      return getFeaturedChannels(false);
    } else if (ID == -4L) {
      return getMyChannels();
    } else if (ID == -6L) {
      return getFullList(false);
    } else {
      return (IShopList) shopListCache.get(new Long(ID));
    }
  }

  /**
   * Build an IShopList from a search term. If the system can't accept a request return list with
   * a failed loading state.
   * 
   * @param queryString
   *            A string to search.
   * @return An List that is updated with the given search request. It might be empty and the client
   *         must handle this.
   */
  public IShopList searchChannels(final String queryString) {
    ShopList list;
    // A null or one-character query gets a fresh dummy list in loading state 4. It is not cached,
    // not reported and has no job queued.
    if (queryString == null || queryString.length() < 2) {
      if (CoreLog.canLogW()) {
        CoreLog.w("[ShopController] Queries shorter than 2 chars are not allowed. Returning dummy.");
      }
      list = new SearchShopList("", this);
      list.setLoadingState((byte) 4);
    } else {
      // tracking the search for analytics.
      ((AnalyticsReporter)ppc.getAnalyticsReporter()).reportShopSearch(queryString);
      
      // Lookup uses the exact query string, so queries that differ only in case get separate
      // lists. A cached list is queued for an update again on every repeat.
      if (recentSearches.containsKey(queryString)) {
        list = (ShopList) recentSearches.get(queryString);
      } else {
        list = new SearchShopList(queryString, this);

        // The cache is cleared all at once rather than trimmed. The size check runs before put, so
        // it holds at most 11 queries: at 11 entries the next new query clears it and starts again
        // at 1.
        if (recentSearches.size() > 10) {
          recentSearches.clear();
        }

        recentSearches.put(queryString, list);
      }
      shopWorker.addJob(list, true);
    }
    return list;
  }

  /**
   * Invalidates the last update *result* and fetches new data from the server.
   * 
   * @param toUpdate
   *            The ShopList to update.
   */
  public void forceUpdate(final IShopJob toUpdate) {
    // A null job is ignored. Any other job must be a ShopJob, or the cast fails.
    if (toUpdate != null) {
      ((ShopJob) toUpdate).invalidateLastUpdate();
      this.shopWorker.addJob((ShopJob) toUpdate, true);
    }
  }

  /**
   * Triggers an update of the ShopList if it wasn't updated lately.
   * 
   * @param toUpdate
   *            The ShopList to update.
   */
  public void requestUpdate(final IShopJob toUpdate) {
    if (toUpdate != null) {
      // myChannels is routed through getMyChannels, which queues its update job only when the list
      // is dirty.
      if (toUpdate == myChannels) {
        getMyChannels();
      } else {
        ((ShopJob) toUpdate).retry();
        this.shopWorker.addJob((ShopJob) toUpdate, false);
      }
    }
  }

  /**
   * Subscribe to a new channel and update a list in the same call.
   * 
   * @param toSubscribe
   *            The Channel to subscribe to.
   * @param optionalListToUpdate
   *            A ShopList to update. Might be <code>null</code> if the subscription is triggered
   *            from a simple button.
   * @param targetDeckPosition
   *            The position of the new chanel in the deck.
   */
  public void subscribeToChannel(final IShopChannel toSubscribe,
      final IShopList optionalListToUpdate, final short targetDeckPosition) {
    // we create a mini PlaceHolder Service till the real one arrives.
    PlaceholderService placeHolder =
        new PlaceholderService(contentController, toSubscribe.getID());

    // inject the placeholder if enabled
    if (DefaultOptions.SHOP_INSERT_PLACEHOLDER) {
      placeHolder.setIconUrl(toSubscribe.getIconUrl());
      placeHolder.setDeckPosition(targetDeckPosition);
      placeHolder.setName(toSubscribe.getName());
      contentController.injectService(placeHolder);
    }
    // add a job to the queue
    final SubscribeJob addJob =
        new SubscribeJob(this, ((ShopChannel) toSubscribe).getID(), targetDeckPosition);
    ((ShopChannel) toSubscribe).setSubscribed(true);

    if (optionalListToUpdate != null) {
      // The subscribe job is placed ahead of the list in the same batch. Analytics are reported
      // only on this path.
      this.shopWorker.addJobs(new ShopJob[] {addJob, (ShopList) optionalListToUpdate}, true);
      ((AnalyticsReporter) ppc.getAnalyticsReporter()).reportShopChannelSubscribed(
              toSubscribe.getID(), true);
    } else {
      this.shopWorker.addJob(addJob, true);
    }
  }

  /**
   * Used to subscribe bundled service to a channel id
   * 
   * @param feedID
   *            the feed id of bundled service
   * @param pos
   *            the target deck position
   */
  public void forceSubscribeChannel(final long feedID, final short pos) {
    // Unlike subscribeToChannel, this inserts no placeholder, sets no subscribed flag and reports
    // nothing.
    SubscribeJob subJob = new SubscribeJob(this, feedID, pos);
    this.shopWorker.addJob(subJob, true);
  }

  /**
   * Unsubscribes from a subscribed Channel.
   * 
   * @param toUnsubscribe
   *            The IShopChannel the local user is to unsubscribe from.
   * @see com.valtevo.me.client_modules.shared.gui.shop.IShopChannel#isCurrentlySubscribed()
   */
  public void unsubscribeChannel(final IShopChannel toUnsubscribe) {
    this.unsubscribeChannel(toUnsubscribe, (byte) 0);
  }

  /**
   * Some simple check is made before unsubscribing.
   * 
   * @param toUnsubscribe
   *            The IShopChannel the local user is to unsubscribe from.
   *            <p>
   *            Note that you can only unsubscribe from subscribed channels.
   *            <p>
   * @param reason
   *            The reason code passed on to the UnsubscribeJob.
   * @see com.valtevo.me.client_modules.shared.gui.shop.IShopChannel#isCurrentlySubscribed()
   */
  public void unsubscribeChannel(final IShopChannel toUnsubscribe, final byte reason) {
    if (CoreLog.canLogV()) {
      CoreLog
          .v("[ShopController] Unsubscribing channel " + toUnsubscribe + ", reason: " + reason
              + ".");
    }
    if (toUnsubscribe == null) {
      if (CoreLog.canLogW()) {
        CoreLog.w("[ShopController] can't unsubscribe undefined channel. aborted.");
      }
    } else if (!toUnsubscribe.isCurrentlySubscribed()) {
      if (CoreLog.canLogW()) {
        CoreLog.w("[ShopController] can't unsubscribe not subscribed channel " +
            toUnsubscribe + ". aborted.");
      }
    } else {
      // The lookup uses the channel's subscription ID, not its feed ID.
      final Service service =
          (Service) contentController.getChannelToId(((ShopChannel) toUnsubscribe)
              .getSubscriptionID());
      if (service == null) {
        System.err.println("[ShopController] Got an unsubscribe request for unknown ShopChannel " +
            toUnsubscribe.getName() + ". ignored.");
      } else {
        this.unsubscribeChannel(service, reason);
      }
    }
  }

  /**
   * Unsubscribes from a subscribed Channel.
   * 
   * @param toUnsubscribe
   *            The service the local user is to unsubscribe from.
   */
  public void unsubscribeChannel(final IService toUnsubscribe) {
    this.unsubscribeChannel(toUnsubscribe, (byte) 0);
  }

  /**
   * This allows a channel to load more comments.
   */
  @Override
  public void requestMoreComments(IShopChannel channel) {
    if (channel instanceof ShopChannel) {
      ShopCommentRequestJob job = new ShopCommentRequestJob(this, (ShopChannel) channel, 20);
      this.shopWorker.addJob(job, true);
    }
  }

  /**
   * Unsubscribes from a subscribed Channel. A pending subscribe job for the same feed is cancelled
   * instead if possible.
   * 
   * @param toUnsubscribeIService
   *            The service the local user is to unsubscribe from.
   * @param reason
   *            The reason code passed on to the UnsubscribeJob.
   */
  public void unsubscribeChannel(final IService toUnsubscribeIService, final byte reason) {
    // Any IService passed in must be a Service. The unsubscription is reported to analytics before
    // any check, even when a pending subscribe is cancelled instead.
    final Service toUnsubscribe = (Service) toUnsubscribeIService;
    // report the unsubscription for analytics.
    ((AnalyticsReporter) ppc.getAnalyticsReporter()).reportShopChannelSubscribed(
            toUnsubscribe.getFeedID(), false);
    
    // Dashboard channels skip the pending-subscribe search and are not removed from the content
    // controller here. They always get an UnsubscribeJob.
    if (!toUnsubscribe.isDashboardChannel()) {
      final Vector allJobs = new Vector();
      this.shopWorker.getAllJobs(allJobs);

      boolean successfullyCanceled = false;

      // Only the first SubscribeJob for this feed ID is looked at, because of the break. If
      // cancel() fails, the method goes on to queue a normal unsubscribe below.
      for (int i = 0; i < allJobs.size(); i++) {
        if (allJobs.elementAt(i) instanceof SubscribeJob) {
          if (((SubscribeJob) allJobs.elementAt(i)).getToSubscribeID() == toUnsubscribe.getFeedID()) {
            // There is a subscribe job active for the Channel the user just
            // removed. So we just cancel that job.
            successfullyCanceled = ((SubscribeJob) allJobs.elementAt(i)).cancel();
            break;
          }
        }
      }
      // The channel is removed from the content controller whether or not the cancel worked. Only
      // a successful cancel skips the hide and unsubscribe steps.
      this.contentController.removeChannel(toUnsubscribe);

      if (successfullyCanceled) {
        return;
      }
    }

    // With child services, the parent and every child are hidden and unsubscribed together.
    // toHide[0] is the parent and toHide[1..n] are the children in getAllChildChannels order, so
    // two children give an array of length 3. The service state is not reset on this path.
    if (toUnsubscribe.getChildServices() != null && toUnsubscribe.getChildServices().length > 0) {
      final Vector subChannels = toUnsubscribe.getAllChildChannels();

      final long[] toHide = new long[subChannels.size() + 1];
      // Children are copied from index 1 upwards, leaving slot 0 for the parent.
      for (int i = toHide.length - 1; i > 0; i--) {
        toHide[i] = ((IService) subChannels.elementAt(i - 1)).getID();
      }
      toHide[0] = toUnsubscribe.getID();

      if (manInTheMiddle != null) {
        manInTheMiddle.hideChannels(toHide);
      }

      // Jobs are queued last element first, so the parent's job is queued after all its children.
      for (int i = toHide.length - 1; i >= 0; i--) {
        UnsubscribeJob removeJob = new UnsubscribeJob(this, toHide[i], reason);
        shopWorker.addJob(removeJob, true);
      }
    } else {
      // The state is changed only when it is not already 0.
      if (toUnsubscribe.getServiceState() != 0) {
        this.ppc.setServiceState(toUnsubscribe, (byte) 0, true);
      }

      if (manInTheMiddle != null) {
        manInTheMiddle.hideChannel(toUnsubscribe.getID(), true);
      }
      // Now we have a Unsubscription job to feed into the ShopWorker.
      UnsubscribeJob removeJob = new UnsubscribeJob(this, toUnsubscribe.getID(), reason);
      this.shopWorker.addJob(removeJob, true);
    }
  }

  /**
   * Finds a shop channel similar to the given service. All services returned by the API have an
   * Shop channel that represents them.
   * 
   * @param service
   *            The valtevoMe service that is to model.
   * @return A IShopChannel instance that represents the given service.
   */
  public IShopChannel getShopChannelToService(final IService service) {
    final ShopChannel cashChannel = getOrCreateChannel(service);

    // Bundled services never change the subscribed flag. Unlike handleNewService, this does not
    // mark the list as changed.
    if (service.getBundle() == null) {
      cashChannel.setSubscribed(true);
    }
    cashChannel.setSubscriptionID(service.getID());
    return cashChannel;
  }

  /**
   * Looks up a cached ShopChannel.
   * 
   * @param ID
   *            The unique Channel ID to look up
   * @return The existing ShopChannel, or <code>null</code> if the channel is unknown.
   * @see com.valtevo.me.client_modules.shared.gui.shop.IShopController#getShopChannelToID(long)
   */
  public IShopChannel getShopChannelToID(final long ID) {
    return getCachedChannel(ID);
  }

  /**
   * Simply returns a new Channel object. If a ShopChannel with this ID already regularly exists,
   * that one is referenced.
   * 
   * @param ID
   *            The unique ID of this Channel.
   * @return A new IShopChannel objects representing the given ID. It is not subscribed to and must
   *         be to use locally.
   */
  public IShopChannel getTrialShopChannelToID(final long ID) {
    final ShopChannel cachedChannel = getCachedChannel(ID);
    // Unknown IDs get a new channel that is not cached, so repeated calls return distinct objects.
    return cachedChannel != null ? cachedChannel : new ShopChannel(this, ID, "", "");
  }

  /**
   * Rate a subscribed Channel.
   * 
   * @param ratedChannel
   *            The channel you want to rate.
   * @param rating
   *            A rating between 0 and 10.
   * @param commentText
   *            An optional comment you want to post for the channel. Might be <code>null</code> to
   *            keep it silent.
   */
  public void rateChannel(final IShopChannel ratedChannel, final byte rating,
      final String commentText) {
    // Ratings outside 0..10 inclusive, or a null channel, are dropped silently.
    if (ratedChannel == null || rating < 0 || rating > 10) {
      return;
    }

    if (!((ShopChannel) ratedChannel).isCurrentlySubscribed()) {
      if (CoreLog.canLogW()) {
        CoreLog.w("[ShopController] Can't rate a channel that is not "
            + "locally subsctribed(" + ratedChannel + ")! Ignored");
      }
      return;
    }
    ((ShopChannel) ratedChannel).setLocalComment(rating, commentText, true);

    // tracking the rated channel for analytics.
    ((AnalyticsReporter) ppc.getAnalyticsReporter()).reportShopChannelRated(ratedChannel, rating,
            commentText);

    // The rated channel is actually subscribed, so send the rating.
    this.shopWorker.addJob(new ShopRateJob(this, ratedChannel, rating, commentText), false);
  }

  /**
   * Stores a channel permanently in the internal cache. A channel is only added if no channel
   * with the same ID is cached yet, so it's safe to add random ShopChannels to the cache.
   * 
   * @param toCache
   *            The Channel to keep referenced.
   */
  protected void cashMe(final ShopChannel toCache) {
    synchronized (shopChannelsCache) {
      final Long feedId = new Long(toCache.getID());
      // The first channel cached for an ID wins. Later ones with the same ID do not replace it.
      if (!shopChannelsCache.containsKey(feedId)) {
        shopChannelsCache.put(feedId, toCache);
      }
    }
  }

  /**
   * Stores a ShopList permanently in the internal cache. A list is only added if no list with the
   * same ID is cached yet, so it's safe to add random lists to the cache.
   * 
   * @param toCache
   *            The ShopList to keep referenced.
   */
  protected void cashMe(final ShopList toCache) {
    synchronized (shopListCache) {
      final Long listId = new Long(toCache.getID());
      // Same first-wins rule as for channels.
      if (!shopListCache.containsKey(listId)) {
        shopListCache.put(listId, toCache);
      }
    }
  }

  /**
   * Looks up a cashed Channel.
   * 
   * @param feedID
   *            The unique ID of the cashed channel to get.
   * @return The regarding ShopChannel or <code>null</code> if this channel is unknown.
   */
  protected ShopChannel getCachedChannel(final long feedID) {
    synchronized (shopChannelsCache) {
      return (ShopChannel) shopChannelsCache.get(new Long(feedID));
    }
  }

  /**
   * Looks up a cashed IShopList.
   * 
   * @param ID
   *            The unique ID of the cashed ShopList to get.
   * @return The regarding ShopList or <code>null</code> if this list is unknown.
   */
  protected ShopList getCachedList(final long ID) {
    synchronized (shopListCache) {
      return (ShopList) shopListCache.get(new Long(ID));
    }
  }

  /**
   * Builds a new shop Channel from a Serice. Directly caches the new object.
   * 
   * @param service
   *            The service to restore.
   * @return The built new object or the already existing to it.
   */
  private ShopChannel getOrCreateChannel(final IService service) {
    // Try to retrieve an already generated ShopChannel for this feed ID.
    synchronized (shopChannelsCache) {
      // The cache key is the service's feed ID, not its subscription ID. Services sharing a feed
      // share one ShopChannel. Name and icon are taken only when the entry is created.
      final Long key = new Long(((Service) service).getFeedID());

      final ShopChannel toAdd;
      if (shopChannelsCache.containsKey(key)) {
        toAdd = (ShopChannel) shopChannelsCache.get(key);
      } else {
        toAdd = new ShopChannel(this, key.longValue(), service.getName(), service.getIconUrl());
        shopChannelsCache.put(key, toAdd);
      }
      return toAdd;
    }
  }

  /**
   * Fetches more content for an IShopList. This is also an interface to manipulate the sorting
   * order of a list.
   * 
   * @param toFill
   *            The IShopList to fill with more content. The myChannels list is not accepted.
   * @param sorting
   *            The sorting order, a value between 0 and 2.
   */
  public void requestNextPage(final IShopList toFill, final byte sorting) {
    // Sorting must be 0..2. myChannels is refused because it has no pages.
    if (toFill == null ||
        sorting < 0 ||
        sorting > 2 ||
        toFill == myChannels) {
      if (CoreLog.canLogW()) {
        CoreLog.w("[ShopController] invalid 'next page' request for :" + toFill + ". Ignored.");
      }
      return;
    } else {
      this.shopWorker.addJob(((ShopList) toFill).createPageJob(sorting), true);
      return;
    }
  }

  /**
   * Returns a Service instance that equals the given subscription ID. If the client is currently
   * not a member of that Service <code>null</code> is returned.
   * 
   * @param subscriptionID
   *            The suscription ID to search for.
   * @return The regarding Service or <code>null</code>.
   */
  public IService getServiceToId(final long subscriptionID) {
    return (Service) contentController.getChannelToId(subscriptionID);
  }

  /**
   * Get an instance for the channel control suggestions shop screen.
   * 
   * @return The IShopSuggestionsController of this ShopController.
   */
  public IShopSuggestionsController getSuggestionsController() {
    return this.suggestionsController;
  }

  public PushPluginController getPluginController() {
    return ppc;
  }

  /**
   * When the myChannelList has any information updates we send some ContentChanged.
   */
  private void myChannelChanged() {
    this.myChannelsDirty = true;
    if (myChannels != null) {
      // The list is rebuilt eagerly only when someone listens. Otherwise the next getMyChannels
      // call rebuilds it. Listeners are notified in both cases.
      if (myChannels.jobListeners.size() > 0) {
        this.getMyChannels();
      }
      myChannels.notifyContentChanged();
    }
  }

  /**
   * Members to ShopController are to keep track of which Channels are "my channels", we listen for
   * added Services.
   */
  public void handleNewService(final IService newService) {
    // Update the cashed ShopChannel for this Service.
    final ShopChannel cashChannel = getOrCreateChannel(newService);

    if (newService.getBundle() == null) {
      cashChannel.setSubscribed(true);
    }

    cashChannel.setSubscriptionID(newService.getID());
    myChannelChanged();
  }

  /**
   * Changed Services need no handling here.
   */
  public void handleServiceChanged(final IService changedService) {
  }

  /**
   * Members to ShopController are to keep track of which Channels are "my channels", we listen for
   * replaced Services.
   */
  public void handleServiceReplaced(final IService oldService, final IService replacement) {
    // Delete runs before add, so when both services map to the same feed ID the shared ShopChannel
    // ends up subscribed.
    this.handleServiceDeleted(oldService);
    this.handleNewService(replacement);
    myChannelChanged();
  }

  /**
   * Members to ShopController are to keep track of which Channels are "my channels", we listen for
   * removed Services.
   */
  public void handleServiceDeleted(final IService deletedService) {
    // myChannelChanged can re-enter getOrCreateChannel, which locks the same monitor. Java
    // monitors are reentrant, so this thread does not block itself. This call also creates a cache
    // entry if the feed was unknown.
    synchronized (shopChannelsCache) {
      final ShopChannel cashChannel = getOrCreateChannel(deletedService);

      if (deletedService.getBundle() == null) {
        cashChannel.setSubscribed(false);
      }
      myChannelChanged();
    }
  }

  /**
   * The channel store has been entered.
   */
  public void channelStoreEntered() {
    this.lastChannelStoreEntering = System.currentTimeMillis();
  }

  /**
   * Notes the time of the store's last change that a server answer tells.
   */
  void storeUpdated(final long updateTime) {
    this.lastChannelStoreUpdate = Math.max(this.lastChannelStoreUpdate, updateTime);
  }

  /**
   * Returns true if the channel store was updated since it was last entered.
   */
  public boolean hasNewContent() {
    // Both timestamps start at 0, so this is false until an update newer than the last entry is
    // recorded.
    return this.lastChannelStoreEntering < this.lastChannelStoreUpdate;
  }

  public void newPositionFix(final PositionUpdate pu) {
    if (lastValidPosition == null) {
      lastValidPosition = pu.getPosition();
    } else {
      // if the new Position is more than 25 km away from the _last_ position we
      // hope that we have a new range.
      if (WGS84.getInstance().getDistanceFast(lastValidPosition, pu.getPosition()) > 25000) {
        lastValidPosition = pu.getPosition();
        positionTransactionID++;
      }
    }
  }

  public int getLastPositionID() {
    return positionTransactionID;
  }

  public Coord getLatestPosition() {
    return lastValidPosition;
  }

  public float getLatestPositionAccuracy() {
    // No accuracy is tracked, so this is always -1.
    return -1;
  }

}

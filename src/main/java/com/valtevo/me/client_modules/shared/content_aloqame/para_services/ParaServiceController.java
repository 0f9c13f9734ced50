package com.valtevo.me.client_modules.shared.content_aloqame.para_services;

import com.valtevo.me.client_modules.shared.AnalyticsReporter;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentStorageAdapter;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Organizes special para channels.
 */
public class ParaServiceController {

    /**
     * Single instance keep locked channel builds their IDs upon this value, through
     * {@link DefaultOptions#PARA_CHANNEL_KEEP_LOCKS} foreign IDs.
     */
    protected static final long KEEP_CHANNEL_ID_START = -9223372036854775758L;

    /**
     * Special channel which keeps all recently activated channels.
     * Is optional subElemental service.
     */
    public static final long RECENT_CHANNEL_ID = 9223372036854775801L;

    /**
     * Special channel which contains all favored events.
     */
    public static final long FAVORITE_CHANNEL_ID = RECENT_CHANNEL_ID -1l;

    /**
     * Service type ID for a Chat service channel.
     */
    public static final short STORAGE_TYPE_CHAT = -1;

    /**
     * Service type ID for a recently open channels service channel.
     */
    public static final short STORAGE_TYPE_RECENTLY = -2;

    /**
     * Service type ID for a keep channel service channel.
     */
    public static final short STORAGE_TYPE_KEEP = -3;

    /**
     * Service type ID for a favorites service channel.
     */
    public static final short STORAGE_TYPE_FAVORITE = -4;

    /**
     * Manages all channels connected to Content module(s).
     */
    private final ValtevoMeContentController contentController;

    /**
     * The service channel which manages all recently open channels.
     */
    private ParaServiceRecentlyUsed recentlyChannel;

    /**
     * Channel holding all events marked favorite.
     */
    private ParaServiceFavorites favoritesChannel;

    /**
     * Channels which keep events explicitly.
     */
    private ParaServiceKeepLocked[] keepChannels;

    /**
     * Plugin controller, gives access to the TraX client and analytics.
     */
    private final PushPluginController ppc;

    /**
     * Constructor
     */
    public ParaServiceController(final ValtevoMeContentController cc, final PushPluginController ppc) {
        // Starts empty so getPinnedChannel can loop safely before load and when no keep locks are
        // configured.
        this.contentController = cc;
        this.ppc = ppc;
        keepChannels = new ParaServiceKeepLocked[0];
    }

    /**
     * Generates the subElemental para channels like Recently Used and
     * stuff here.<br/>
     * Only call this <b>AFTER</b> subscriptions have been loaded - to ensure
     * it only holds valid subscription IDs!
     * @param storageAdapter Needed to be able to load persisted channels.
     */
    public void load(final ValtevoMeContentStorageAdapter storageAdapter) {
        // Each of these looks up channels by ID in the content controller, so subscriptions must
        // already be loaded, as the method comment requires.
        loadRecent(storageAdapter);
        initFavorites();
        initKeepChannels();
    }

    /**
     * Initiate and keep original CoreResults of kept channels.
     */
    private void initKeepChannels() {
        if (DefaultOptions.PARA_CHANNEL_KEEP_LOCKS.length > 0) {
            CoreChannel prevChannel;
            long nowID;
            // Each keep-lock value gets its own channel with ID KEEP_CHANNEL_ID_START + lock
            // value. For example, a lock value of 3 gives -9223372036854775755.
            keepChannels = new ParaServiceKeepLocked[DefaultOptions.PARA_CHANNEL_KEEP_LOCKS.length];
            for (int i = keepChannels.length -1; i >= 0; i--) {
                nowID = KEEP_CHANNEL_ID_START + DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[i];
                // An existing channel with this ID is reused, so calling load again does not
                // create a second channel for the same lock. Any channel found here is cast to
                // ParaServiceKeepLocked.
                prevChannel = contentController.getChannelToId(nowID);
                if (prevChannel != null) {
                    keepChannels[i] = (ParaServiceKeepLocked) prevChannel;
                } else {
                    keepChannels[i] = new ParaServiceKeepLocked(nowID, contentController, DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[i]);
                }
                // these channels are not virtually injected but explicitly activated - so
                // always registered to main content controller.
                contentController.addEventListener(keepChannels[i], null);
            }

            // fetch and keep based on previously kept events
            final CoreResult[] keptResults = contentController.getKeptResults();
            // Kept results are read only after every keep channel exists, so each channel checks
            // the full set and can pick out its own events.
            for (int i = keepChannels.length -1; i >= 0; i--) {
                keepChannels[i].checkLoadedEvents(keptResults);
            }
        }
    }

    /**
     * Makes sure all parachannels are stored at the given adapter.
     * @param storageAdapter
     */
    public void store(final ValtevoMeContentStorageAdapter storageAdapter) {
        // The recently channel is persisted only in the same case where loadRecent reads it back
        // from the adapter. When it is shown on the main deck, the content controller holds it
        // instead.
        if (DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED && !DefaultOptions.PARA_CHANNEL_RECENTLY_SHOW_ON_MAINDECK) {
            storageAdapter.storeParaChannel(STORAGE_TYPE_RECENTLY, recentlyChannel);
        }
        // The favorites channel is stored whatever the options say.
        storageAdapter.storeParaChannel(STORAGE_TYPE_FAVORITE, favoritesChannel);
    }

    /**
     * Initiates favorites channel or loads - if marked active.
     */
    private void initFavorites() {
        if (DefaultOptions.PARA_CHANNEL_HISTORY_ACTIVATED) {
            favoritesChannel = (ParaServiceFavorites) contentController.getChannelToId(FAVORITE_CHANNEL_ID);

            if (favoritesChannel == null) {
                favoritesChannel = new ParaServiceFavorites(FAVORITE_CHANNEL_ID, contentController);
                contentController.injectService(favoritesChannel);
            }
        }
    }

    /**
     * Loads or initializes the recently channel - if marked active.
     * @param storageAdapter
     */
    private void loadRecent(final ValtevoMeContentStorageAdapter storageAdapter) {
        if (DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED) {
            recentlyChannel = (ParaServiceRecentlyUsed) contentController.getChannelToId(RECENT_CHANNEL_ID);

            if (!DefaultOptions.PARA_CHANNEL_RECENTLY_SHOW_ON_MAINDECK) {
                // The adapter result replaces whatever channel the content controller returned for
                // RECENT_CHANNEL_ID.
                recentlyChannel = (ParaServiceRecentlyUsed) storageAdapter.loadParaChannel(this, STORAGE_TYPE_RECENTLY);
            }
        }
    }

    /**
     * Takes care if recent para channel should be updated with given event.
     * @param event
     */
    public void handleRecentAction(final IPushEvent event) {
        if (DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED) {
            // The channel is created lazily on the first event when nothing was loaded.
            if (recentlyChannel == null) {
                buildAndAddRecentlyChannel();
            }

            recentlyChannel.processIncomingEvent((PushEvent) event);
        }
    }

    /**
     * Tells the recently channel to remove event with given ID if available. If recently task
     * is not active, it will return false.
     * @param eventID The event to search for (if present will be removed).
     * @return If the given event id has been found.
     */
    public boolean removeFromRecent(final String eventID) {
        // This returns false when there is no recently channel, and otherwise gives the channel's
        // own result.
        return (recentlyChannel == null)? false: recentlyChannel.removeEvent(eventID);
    }

    /**
     * Handles marking as favor.
     * @param nuFavorite
     * @param favorite Decides whether to be favorite or un-favor an event.
     */
    public void handleFavoriteChange(final IPushEvent nuFavorite, final boolean favorite) {
        // The channel is created here, before the work is scheduled, so Favoriter.run finds a
        // non-null favoritesChannel.
        if (favoritesChannel == null) {
            favoritesChannel = new ParaServiceFavorites(FAVORITE_CHANNEL_ID, contentController);
            contentController.injectService(favoritesChannel);
        }

        ppc.getTraXClient().getSingleCPUThread().execute(new Favoriter(nuFavorite, favorite));
    }

    private class Favoriter implements Runnable {

        private final IPushEvent changed;

        private final boolean favorite;

        public Favoriter(final IPushEvent changed, final boolean favorite) {
            this.changed = changed;
            this.favorite = favorite;
        }

        @Override
        public void run() {
            // A null event is dropped, but only after the favorites channel has already been
            // created and injected.
            if (changed == null) return;
            ((AnalyticsReporter) ppc.getAnalyticsReporter()).reportEventUnFavored(changed, favorite);
            if (favorite) {
                favoritesChannel.addFavorite((PushEvent) changed);
            } else {
                favoritesChannel.removeFavorite((PushEvent) changed);
            }
        }

    }

    /**
     * Generates new recently active channel and adds it to the sub-elemental service channels.
     */
    private void buildAndAddRecentlyChannel() {
        recentlyChannel = new ParaServiceRecentlyUsed(RECENT_CHANNEL_ID, contentController);
        recentlyChannel.setIconUrl("");
        recentlyChannel.setAutoSuspendInSleepMode(true);
        recentlyChannel.setServiceState((byte) 1);
        recentlyChannel.setSortingPriorities(DefaultOptions.PARA_CHANNEL_RECENTLY_INITIAL_SORTING_PRIORITIES);

        // If it is not shown on the main deck, this controller holds the only reference, and store
        // keeps it persisted.
        if (DefaultOptions.PARA_CHANNEL_RECENTLY_SHOW_ON_MAINDECK) {
            contentController.injectService(recentlyChannel);
        }
    }

    /**
     * Safely builds ParaServices empty channel from storage adapter.
     * @param storageTypeID The storage type switch ID to use.
     * @return Built channel, based on given storage type.
     */
    public Service buildEmptyChannel(final short storageTypeID) {
        ParaService service;
        switch (storageTypeID) {

            // Recently and favorites channels get their fixed IDs back. This matches the type
            // short they write first when serialized.
            case STORAGE_TYPE_RECENTLY:
                service = new ParaServiceRecentlyUsed(RECENT_CHANNEL_ID, contentController);
                break;

            case STORAGE_TYPE_KEEP:
                service = new ParaServiceKeepLocked(contentController);
                break;

            case STORAGE_TYPE_FAVORITE:
                service = new ParaServiceFavorites(FAVORITE_CHANNEL_ID, contentController);
                break;

            // STORAGE_TYPE_CHAT and any other value end up here, so persisted data with such a
            // type aborts loading.
            default:
                CoreLog.e("[ParaServiceController] Unknown storage channel type: " + storageTypeID + ". Crash immanent.");
                throw new RuntimeException("[ParaServiceController] Unknown storage channel type: " + storageTypeID);
        }

        return service;
    }

    /**
     * @return The recently para channel or null, if not active.
     */
    public IService getRecentChannel() {
        return recentlyChannel;
    }

    /**
     * @param wakeLock The keep lock option.
     * @return The keep channel with given keep lock time, or null, if not active.
     */
    public Service getPinnedChannel(final byte wakeLock) {
        ParaServiceKeepLocked ret = null;
        // The scan runs from the end and returns the first channel whose keep lock matches. It
        // gives null when none match or before load has run.
        for (int i = keepChannels.length -1; i >= 0; i--) {
            if (keepChannels[i].getKeepLock() == wakeLock) {
                ret = keepChannels[i];
                break;
            }
        }
        return ret;
    }

    /**
     * @return The favorites channel.
     */
    public IService getFavoritesChannel() {
        return favoritesChannel;
    }

}

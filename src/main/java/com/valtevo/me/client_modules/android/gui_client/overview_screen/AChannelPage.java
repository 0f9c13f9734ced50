/*
 * Serves as the base for a flip-view page that shows the events of one service in a
 * DynamicListView, with the service picked by the tag a subclass returns from getPageTag. The
 * constructor builds a ResultListHandler over the list and a header. repopulate then takes the
 * first service with that tag, or registers with PushPluginController and waits for
 * handleNewService to deliver one. Drawing, touch, key and trackball input go to the list, and key
 * and trackball results are turned into integer codes for the host. The host set through
 * setParentingPageHost supplies size, context and invalidation, and cleanUp releases the list, the
 * handler, the listener registration and the header.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.IOrientationProcessor;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.EventRowFactory;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListHandler;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.FlipHeader;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.IDrawable;
import com.valtevo.me.client_modules.android.widgets.IDynamicListHost;
import com.valtevo.me.client_modules.android.widgets.IFlipPageHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;

public abstract class AChannelPage implements FlipView.IFlipPage, IDynamicListHost, IServiceListener, IOrientationProcessor {

    /**
     * Created in the constructor through buildResultListHandler and cleared by cleanUp, which is
     * why repopulate, unhook and cleanUp check it for null.
     */
    protected ResultListHandler resultListHandler;
    /**
     * The service currently shown; null until repopulate finds a tagged service or
     * handleNewService delivers one.
     */
    protected IService service;
    
    protected FlipHeader.AHeaderDrawable header;
    protected IFlipPageHost parent;
    
    /**
     * Sums trackball movement across events until handleTrackBallInput sees it cross the page-turn
     * threshold or the list consumes an event.
     */
    private PointF trackBallMovementCollector = new PointF();
    protected DynamicListView list = new DynamicListView(this);
    
    public AChannelPage(Context context, String pageName) {
        
        // Subclasses can override buildResultListHandler to supply another handler; the list field
        // is already set here because field initializers run before the constructor body.
        this.resultListHandler = buildResultListHandler(context, this.list);
        
        this.resultListHandler.hidePersistentEvent(true);
        // Starts the handler with no service; a real one is handed over later by repopulate().
        this.resultListHandler.repopulate(null);
        
        this.header = PluginLayout.pageHeaderFactory.createHeader(context, pageName);
    }

    protected abstract String getPageTag();

    protected ResultListHandler buildResultListHandler(Context context, DynamicListView list) {
        return new ResultListHandler(context, list, new EventRowFactory());
    }
    
    @Override
    public void setParentingPageHost(IFlipPageHost container) {
        this.parent = container;
    }

    @Override
    public void sizeChanged(int oldPageWidth, int oldPageHeight, int nuPageWidth, int nuPageHeight) {}

    /**
     * Returns 0 while the list consumes the event or the summed horizontal movement stays within
     * ±0.4, 1 once the sum passes 0.4, and -1 once it falls below -0.4. For example, x moves of
     * 0.25 then 0.25 return 0 and then 1. The sum is reset after any nonzero result.
     */
    @Override
    public int handleTrackBallInput(MotionEvent event) {
        int returnValue = 0;
        this.trackBallMovementCollector.x += event.getX();
        this.trackBallMovementCollector.y += event.getY();
    
        // An event the list uses clears the sum, so movement the list handled doesn't count toward
        // a later page turn.
        if(this.list.onTrackballEvent(event)) {
            this.trackBallMovementCollector.set(0, 0);
            return 0;
        }
    
        if(this.trackBallMovementCollector.x > 0.4f) {
            this.trackBallMovementCollector.set(0, 0);
            returnValue = 1;
        }
        else if(this.trackBallMovementCollector.x < -0.4f) {
            this.trackBallMovementCollector.set(0, 0);
            returnValue = -1;
        }
    
        return returnValue;   
    }

    @Override
    public void paint(Canvas canvas, int xOffset) {
        if(this.list != null) {
            // The list is drawn at the given x offset and at the page's top as reported by the
            // host.
            this.list.onDraw(canvas, xOffset, this.parent.getMyTop(this));
        }
    }

    @Override
    public boolean handleTouchEvent(MotionEvent toHandle) {
        if(this.list != null) {
            this.list.onTouchEvent(toHandle);
        }
        // Returns false even when the list handled the touch.
        return false;
    }

    /**
     * Maps keys to codes for the host: 0 when there is no list or the list consumes the key; -3
     * for back, 1 for right and -1 for left, all checked before the list sees the key; -4 and -5
     * for up and down when the list declines them; and -9 for any other declined key.
     */
    @Override
    public int handleKeyInput(int keyCode, KeyEvent event) {
        if(this.list == null) {
            return 0;
        }
        
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return -3;
        }
        
        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return 1;
        }

        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return -1;
        }
        
        boolean byListViewHandled = this.list.onKeyDown(keyCode, event);
        if(!byListViewHandled) {
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return -4;
            }
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return -5;
            }
        }
        
        return byListViewHandled ? 0 : -9;
    }

    /**
     * Takes the first service carrying the page tag. With none, it registers as a service listener
     * so handleNewService can fill the page later, and meanwhile repopulates with whatever service
     * was held before, possibly null.
     */
    public void repopulate() {
        IService[] possibleServices = PushPluginController.instance().getServicesWithTag(getPageTag());
        if(possibleServices.length > 0) {
            this.service = possibleServices[0];
        } else {
            PushPluginController.instance().addServiceListener(this);
        }
        
        repopulate(this.service);
    }

    /**
     * Also the entry point from handleNewService; the service is stored even after cleanUp has
     * cleared the handler.
     */
    protected void repopulate(IService newService) {
        this.service = newService;
        
        if(this.resultListHandler != null) {
            this.resultListHandler.repopulate(newService);
        }
    }
    
    public void unhook() {
        if(this.resultListHandler != null) {
            this.resultListHandler.unhook();
        }
    }

    @Override
    public void cleanUp() {
        if(this.list != null) {
            this.list.cleanUp();
            this.list = null;
        }
        
        if(this.resultListHandler != null) {
            // The field is cleared before the handler's cleanUp runs, so a repopulate or unhook
            // reached meanwhile sees null and skips the handler.
            ResultListHandler temp = this.resultListHandler;
            this.resultListHandler = null;
            temp.cleanUp();
        }
        
        // Drops the registration repopulate may have made when no tagged service was found.
        PushPluginController.instance().removeServiceListener(this);
        
        if(this.header != null) {
            this.header.cleanUp();
        }
        this.header = null;
        
        this.parent = null;
    }
    

    //
    //IFlipPage methods.
    //
    
    @Override
    public boolean acceptsDragable(FlipView.IDragable dragable) {
        return false;
    }

    @Override
    public void handleDragableEntered(FlipView.IDragable dragable, int x, int y) {}


    //
    //IDynamicListHost methods.
    //

    @Override
    public void postInvalidate() {
        if(this.parent != null) {
            this.parent.postInvalidate();
        }
    }

    @Override
    public void runInUiThread(Runnable toRun) {
        if(this.parent != null) {
            this.parent.runInUiThread(toRun);
        }
    }

    @Override
    public int getHeight() {
        return this.parent.getMyBottom(this) - this.parent.getMyTop(this);
    }

    @Override
    public int getWidth() {
        // Falls back to 1 when no host is attached yet, so the width stays positive.
        return (this.parent == null) ? 1 : this.parent.getMyWidth(this);
    }

    @Override
    public void reclaimFocus() {
        // TODO: Needs a way to tell the host that something in this element wants focus...
        System.out.println("[SocialPage] reclaimFocus not implemented yet!");
    }

    @Override
    public void bringToFront() {
        // TODO: Needs a way to tell the host that something in this element wants to be brought to front...
        System.out.println("[SocialPage] bringToFront not implemented yet!");
    }

    @Override
    public void setList(DynamicListView dynamicListView) {
        // Replaces the list that painting, input and background calls act on.
        this.list = dynamicListView;
    }

    @Override
    public Context getContext() {
        return this.parent.getContext();
    }
    

    //
    //IServiceListener implementation.
    //

    @Override
    public void handleNewService(IService newService) {
        // Only the first service with the page tag is taken, because the listener is removed right
        // after repopulating.
        if(newService.hasTag(getPageTag())) {
            repopulate(newService);
            PushPluginController.instance().removeServiceListener(this);
        }
    }

    @Override
    public void handleServiceDeleted(IService deletedService) {}

    @Override
    public void handleServiceChanged(IService changedService) {}

    @Override
    public void handleServiceReplaced(IService oldService, IService replacement) {}

    @Override
    public FlipHeader.AHeaderDrawable getHeader() {
        return this.header;
    }
    
    public boolean hasMapEvents() {
        boolean hasMapEvents = false;
        // With no service, an empty array makes the result false; otherwise the result is true as
        // soon as one event has a map position.
        IPushEvent[] events = this.service == null ? new IPushEvent[0] : this.service.getEvents();
        for(int i = 0; i < events.length; i++) {
            if(events[i].getMapPosition() != null) {
                hasMapEvents = true;
                break;
            }
        }
        return hasMapEvents;
    }

    public void showChannelOnMap(Activity activity) {
        if(this.service != null) {
            // The map screen receives the service id and a showService flag set to true; with no
            // service nothing is started.
            Intent mapView = MapScreenIntentFactory.createMapScreenIntent(activity.getBaseContext());
            mapView.putExtra("service", this.service.getID());
            mapView.putExtra("showService", true);
            activity.startActivity(mapView);
        }
    }

    public void setPageBackground(IDrawable background) {
        this.list.setBackground(background);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public void orientationChanged(float bearing) {
        IFlipPageHost temp = this.parent;
        if(temp != null) {
            int width = temp.getMyWidth(this);
            // Repaints only a strip at the right edge, LIST_DIRECTION_VISUALIZER plus 10 wide,
            // over the page's full height; for a width of 480 and a visualizer of 40 that is x
            // from 430 to 480.
            temp.invalidateInMyCoordinates(width - PluginLayout.LIST_DIRECTION_VISUALIZER - 10, 0, width, temp.getMyHeight(this));
        }
    }

    public IService getService() {
        return this.service;
    }
}

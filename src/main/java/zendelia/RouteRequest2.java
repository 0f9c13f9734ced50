/*
 * Requests a route from a server and turns the response tree into a RouteContext that is handed to
 * a RouteListener3. onResponse stores the parameters and starts a NavCallbackAdapter worker, whose
 * callbacks clear the in-progress flag and pass progress, cancellation, completion, errors and
 * timeouts on to the listener. When request type TYPE_ID_17 is enabled, errors and timeouts
 * resubmit the same parameters through retryRequest until retryCount reaches 4 or the parameters
 * change. parseRoute builds maneuvers, endpoints, the error code, traffic flow, incidents and
 * speed cameras. In retry mode it alternately caches a route and copies that cached route's
 * traffic state into the next one, then notifies onStarted, or onFinished for a refresh.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteRequest2 extends ResponseHandler implements SearchContext {

    /**
     * Created anew by each onResponse call; cancelRequest cancels it only while requestInProgress
     * is set.
     */
    private NavCallbackAdapter worker;
    /**
     * Guards onResponse, which throws while it is true; each terminal callback and cancelRequest
     * clear it, and parseRoute clears it when a valid route arrives for changed parameters.
     */
    private boolean requestInProgress;
    /**
     * Parameters from the last onResponse call; retryRequest resubmits this same object, and the
     * error and timeout handlers read it, so they rely on onResponse having run first.
     */
    private RouteRequestParams request;
    
    /**
     * Carries a route between successive parseRoute calls in retry mode: one call stores its route
     * here, and the next copies traffic state from it and clears it.
     */
    private RouteContext cachedRoute;      
    
    /**
     * Last route parsed; retryRequest attaches it to the request before resubmitting.
     */
    private Route route;
    
    private boolean routeApplied = false;
    
    /**
     * Taken from the request in onResponse; parseRoute uses it to choose between onStarted and
     * onFinished.
     */
    private boolean isRefresh = false;
    
    /**
     * Set in onResponse from whether TYPE_ID_17 is enabled; it stays fixed until the next
     * onResponse.
     */
    private boolean allowRetry = false;
    /**
     * Pre-incremented on each failed attempt, so attempts 1 to 3 retry and the fourth reports an
     * error; parseRoute resets it to 0.
     */
    private int retryCount = 0;
    
    /** Callback listener. */
    private RouteListener3 listener;   
    
    /**
     * Kept across parseRoute calls, so a request without an origin reuses the previous values; 0.0
     * in either one counts as unset.
     */
    private double originLatitude = 0.0, originLongitude = 0.0;    

    /**
     * Constructs a <code>RouteRequest2</code> that reports to the given listener.
     * 
     * @param listener receives the request callbacks
     */
    public RouteRequest2(RouteListener3 listener) {
        // The callbacks null-check this listener before calling it.
        this.listener = listener;
    }
    

    
    /**
     * Collects the speed cameras of the route if the option is turned on
     * 
     * @param rootNode route data that comes from server
     * @param rContext route context that stores route information
     */
    private void addSpeedCameras(TreeNode rootNode, RouteContext rContext) {
        // Only traffic mode 1 collects cameras; any other mode leaves the context's camera list
        // untouched.
        int traffic = request.getRouteOptions().getTrafficMode();
        
        if (traffic == 1)
        {
            Vector speedCameraList = new Vector();
            
            // A missing speed-cameras node or one with no place children leaves the list empty, so
            // addAll adds nothing.
            TreeNode route = ChildElements.getChild(rootNode, "speed-cameras");
            if(null != route) {
                Enumeration places = route.childrenNamed("place");
                if(places!= null) {
                    while(places.hasMoreElements()) {
                        speedCameraList.addElement(PlaceXmlParser.parseSpeedCamera((TreeNode)places.nextElement()));
                    }
                }
            }
            
            // Cameras are appended to the context's existing list rather than replacing it.
            rContext.getSpeedCameras().addAll(speedCameraList);
            
            if(speedCameraList != null && speedCameraList.size() > 0) {
                new Constants2();
                speedCameraList.elementAt(0);
            }
        }
    }

    /**
     * Copy the traffic state (flow and incidents) from the cached route.
     * @param newRoute  Cloned route context to copy traffic info to.
     */
    private void copyCachedRoute(RouteContext newRoute)
    {
        // Requires cachedRoute to be non-null; parseRoute calls this only when it is set.
        RouteContext copyFrom = cachedRoute;
        
        // incidents
        newRoute.setIncidents(copyFrom.getIncidents());
        
        // optimized route list
        newRoute.getTimeInfo().copyFrom(copyFrom.getTimeInfo());
        
        // traffic flow of at most the first two maneuvers
        int copyFromRouteSize = copyFrom.getLocation().getSegmentCount();
        // The loop runs to the smaller segment count, capped at two: with 5 cached segments and 1
        // new one, only segment 0 gets traffic flow.
        int newRouteSize = newRoute.getLocation().getSegmentCount();
        
        for (int i = 0; i < copyFromRouteSize && i < newRouteSize && i < 2; i++)
        {
            // Both routes' segments are cast to Maneuver2, the type parseRoute adds.
            Maneuver2 fromM = (Maneuver2)copyFrom.getLocation().getSegment(i);
            Maneuver2 toM =   (Maneuver2)newRoute.getLocation().getSegment(i);
            
            toM.copyTrafficFlowFrom(fromM);
        }
    }
    
    /**
     * Check if a location is a meaningful query
     */
    private static boolean hasLocation(PlaceQuery loc) {
        // A -999 in either coordinate makes the query empty, whatever its text fields hold.
        if (loc.getLatitude() == -999 || loc.getLongitude() == -999)
                return false;

        // Otherwise any one of the nine text fields being non-empty is enough; coordinates with
        // every text field empty or null give false.
        return 
            ((loc.getAreaName() != null && loc.getAreaName().length() > 0) 
             || (loc.getStreet() != null && loc.getStreet().length() > 0) 
             || (loc.getCity() != null && loc.getCity().length() > 0) 
             || (loc.getCounty() != null && loc.getCounty().length() > 0) 
             || (loc.getState() != null && loc.getState().length() > 0) 
             || (loc.getPostalCode() != null && loc.getPostalCode().length() > 0) 
             || (loc.getCountry() != null && loc.getCountry().length() > 0) 
             || (loc.getAirport() != null && loc.getAirport().length() > 0)
             || (loc.getAddress() != null && loc.getAddress().length() > 0));                
    }
    
    /**
     * Resubmits only when the request carries a non-empty route ID; without one, nothing happens
     * and no listener callback is made.
     */
    private void retryRequest()
    {
        if (request != null && 
            request.getRouteID() != null && 
            request.getRouteID().length > 0)
        {
            request.setRoute(route);
            
            // Goes through onResponse, which throws while requestInProgress is set, so both
            // callers clear the flag before calling this.
            onResponse(request);
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Initiates the request and handles the response when it's received.
     */
    @Override
    public final void onResponse(RouteRequestParams iRequest) {
        if (requestInProgress) throw new IllegalStateException("Another request is in progress!");
        
        request = iRequest;
        // isRefresh and allowRetry are captured here and read later by parseRoute.
        isRefresh = request.isRefresh();

        allowRetry = (iRequest.getRequestTypes().isTypeEnabled(TypeRegistry.TYPE_ID_17));
        
        listener.onRequestStart(this);
        worker = new NavCallbackAdapter(iRequest,this);
        // Set before start so that any callback from the worker clears a flag that has already
        // been set.
        requestInProgress = true;
        
        worker.start();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleCancelled(BaseRequest req) {
        // Cancellation never triggers a retry; it only clears the flag and notifies.
        requestInProgress = false;
        
        if(null != listener) listener.onRequestCancelled(this);
       
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleProgress(BaseRequest req, int progress) {
        
        if(null != listener) listener.onRequestProgress(progress, this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleError(BaseRequest req, NBException ex) {
        // Cleared first so that the retryRequest path below can re-enter onResponse without the
        // in-progress check throwing.
        requestInProgress = false;
        // With a listener, the raw exception is reported for a refresh, when retry is off, or when
        // the parameters changed; reaching the else branch with a listener therefore means an
        // unchanged, non-refresh retry request.
        if(null != listener && 
           (request.isRefresh() == true
            || false == request.getRequestTypes().isTypeEnabled(TypeRegistry.TYPE_ID_17)
            || true == request.hasParametersChanged()))
        {
            listener.onRequestError(ex, this);    
        }
        else
        {
            // Retry a limited number of times before reporting the error
            if (request.hasParametersChanged() == true ||
                ++retryCount >= 4)
            {
                if(null != listener)
                {
                    // Tags the exception with custom data 3001, which the exceptions reported by
                    // the first branch do not carry.
                    int code = 3001;
                    ex.setCustomData(new Integer(code));
             
                    listener.onRequestError(ex, this);
                }
            }
            else
            {
                retryRequest();
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleComplete(BaseRequest req, TreeNode dataTree) {
        
        /// Need to make sure that an error in the handling code returns a sensible error
        /// otherwise the application is just left hanging.
        try {
            // Cleared inside the try so an exception thrown by the listener is still turned into
            // an error callback below.
            requestInProgress = false;
            
            if(null != listener) listener.onRequestComplete(this);
        }
        catch (Exception e) {
            DebugLog.logMessage(
                    "Internal Exception on route handling", 
                    1024L,
                    (byte) 2);
            
            DebugLog.logMessage(e.getMessage(),
                    1024L,
                    (byte) 2);
            
            // A listener exception is wrapped as an NBException with code 66 and reported as a
            // request error.
            if(null != listener) listener.onRequestError(new NBException(66,e), this);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleTimeout(BaseRequest req) {
        // Unlike handleError, this ignores isRefresh, so a refresh with retry enabled and
        // unchanged parameters is retried on timeout.
        requestInProgress = false;
        
        if(null != listener && 
           (false == request.getRequestTypes().isTypeEnabled(TypeRegistry.TYPE_ID_17)
           || true == request.hasParametersChanged()))
        {
            listener.onRequestTimedOut(this);    
        }
        else
        {
            // Retry a limited number of times before reporting the error
            if (request.hasParametersChanged() == true ||
                ++retryCount >= 4)
            {
                if(null != listener)
                {
                    // A timeout has no exception to pass on, so one is built with 3001 as both its
                    // code and its custom data.
                    NBException nbe = new NBException(3001);
                    nbe.setCustomData(new Integer(3001));
             
                    listener.onRequestError(nbe, this);
                }
            }
            else
            {
                retryRequest();
            }
        } 
    }
   
    /** {@inheritDoc} */
    @Override
    public final void cancelRequest() {
        // The worker is cancelled only while a request is running, but the flag is cleared either
        // way.
        if (requestInProgress)
            worker.cancel();
        
        requestInProgress = false;
    }
   
    /** {@inheritDoc} */
    @Override
    public final boolean isRequestInProgress() {
        return requestInProgress;
    }
    
    public final void parseRoute(TreeNode response)
    {
        // A parsed response ends the failure streak, so the next error starts counting from 1
        // again.
        retryCount = 0;
        
        RouteContext newRoute = new RouteContext(request,CostTable.getInstance());
        if (request.shouldMarkReady() == true)
            newRoute.markReady(true);
        // The route filter is the shared route cache from AppContext; route-map points are stored
        // into it below.
        newRoute.setRouteFilter((TimedCache)AppContext.getInstance().getRouteCache());   
              
        // Parse the TreeNode tree and store the data in the route
        Enumeration parts = response.getChildren();
        
        // Running total of maneuver distances, passed to each maneuver as its start: with
        // distances 100 and 250, the second maneuver gets length 100 and index 1.
        double length = 0;
        int maneuverIdx = 0;
        Route r = (Route)newRoute.getLocation();
        // Start from the requested endpoints; location nodes replace one only when the request's
        // endpoint is null or fails hasLocation.
        r.setOrigin(request.getOrigin());
        r.setDestination(request.getDestination());
        // 3000 is the default code; each route-error node maps its type to a code, an unknown type
        // resets it to 3000, and a later node overwrites an earlier one.
        int error = 3000;
        
        while(parts.hasMoreElements()) {          
            TreeNode cur = (TreeNode)parts.nextElement();
            
            String curname = cur.getName();
            // Node names are compared case-insensitively.
            if(curname.equalsIgnoreCase("nav-maneuver")) {
                // Store a single maneuver
                Maneuver2 maneuver = new Maneuver2(cur,length,maneuverIdx++);
                length += maneuver.getDistance();
                
                r.addSegment(maneuver);                
            }
            else if (curname.equalsIgnoreCase("file")) {
                // Get the contents           
                String filename = FieldCodec.readString(cur, "name");
                // Route.storeRouteData is static, so file contents are stored by name outside this
                // route context.
                byte[] content = cur.getAttribute("data");
                
                Route.storeRouteData(filename,content);
            }
            else if(curname.equalsIgnoreCase("origin-location")) {
                Business origin = request.getOrigin();
                if(origin == null || !hasLocation(origin.getPlaceInfo())) {
                    // Parse the origin in detail
                    LocationParser  l = new LocationParser(cur);
                    r.setOrigin(new Business(l.name,l.toLocation()));
                }
            }
            else if(curname.equalsIgnoreCase("destination-location")) {
                Business dest = request.getDestination();
                if(dest == null || !hasLocation(dest.getPlaceInfo())) {
                    // Parse the destination in detail
                    LocationParser  l = new LocationParser(cur);
                    r.setDestination(new Business(l.name,l.toLocation()));
                }
            }      
            else if(curname.equalsIgnoreCase("route-error")) {
                String errtype = FieldCodec.readString(cur,"type");
                if("bad-origin".equals(errtype))
                    error = 3003;
                else if("bad-destination".equals(errtype))
                    error = 3002;
                else if("no-route".equals(errtype))
                    error = 3004;
                else if("no-detour".equals(errtype))
                    error = 3010; 
                else if("empty-route".equals(errtype))
                    error = 3005;
                else if("ped-route-too-long".equals(errtype))
                    error = 3011;
                else
                    error = 3000;
            }  
            else if(curname.equalsIgnoreCase("route-map")) {
                // Parse the route map and copy the events into the route
                EventDataParser rmap = new EventDataParser(ChildElements.getChild(response,"route-map"),0,200);
                // The parser reads the first route-map child of the response rather than cur, and
                // each parsed point goes into the filter cache set above.
                int numevents = rmap.tiles.size();
                TimedCache c = (TimedCache)newRoute.getRouteFilter();
                
                for(int eventidx=0; eventidx<numevents; eventidx++)
                    c.store((RoutePoint)rmap.tiles.elementAt(eventidx));
            }
            else if(curname.equalsIgnoreCase("ferry-on-route")) {
                // Select the correct ferry segment we want on this route
                byte [] num = cur.getAttribute("num-ferries");
                // The selected index is set only when num-ferries is exactly one byte, whose value
                // is used directly.
                if(num.length == 1) {
                    // This is the number of ferry segments we want to traverse
                    r.setSelectedIndex(num[0]);
                }
            }
            else if(curname.equalsIgnoreCase("route-extents")) {             
                // The box's first child is read as the start point and its second as the end
                // point.
                TreeNode ends = ChildElements.getChild(cur,"box");
                TreeNode start_tree = ends.getChild(0);
                TreeNode end_tree  = ends.getChild(1);
                
                r.setEndpoints(new GeoPoint2(CountryInfo.getDouble(start_tree,"lat"),
                                          CountryInfo.getDouble(start_tree,"lon")),
                               new GeoPoint2(CountryInfo.getDouble(end_tree,"lat"),
                                          CountryInfo.getDouble(end_tree,"lon")));              
            }
        }
        
        // Set an error for an empty route if no error was specified by the server
        if(error == 3000 && r.getSegmentsList().size() == 0)
            error = 3005; 
        
        // Set the error if any
        r.setRouteError((short)error);
        // The route ID is stored on the route, and route then holds the route that retryRequest
        // and the code below use.
        r.setRouteID(ByteLoader.load(response,"route-id"));       
        route = r;

        // r2 is the same route as r, read again from the context.
        Route r2 = (Route)newRoute.getLocation();
        
        // Go through the traffic information
        Enumeration trlist = response.childrenNamed("traffic-flow");
        int num_man = r2.getSegmentCount();    
        
        Vector tmp = new Vector();
        // Tables are sorted with TrafficFlowTable.compareTo, then merged from the back into the
        // last one: for sorted A, B, C, C merges B and then A, and C is applied to every maneuver.
        if(trlist != null) {
            // Load the source data into the route
            
            while(trlist.hasMoreElements())
                tmp.addElement(new TrafficFlowTable((TreeNode)trlist.nextElement()));
            
            // Sort it
            HeapSorter2.sort(tmp,new ItemComparator() {
                // The comparator delegates to TrafficFlowTable.compareTo.
                @Override
                public final int compare(Object obj1, Object obj2) {
                    return ((TrafficFlowTable)obj1).compareTo((TrafficFlowTable)obj2);
                }
            });
            
            // Combine everything down into the last record
            int numtraffic = tmp.size();
            TrafficFlowTable combined = null;
            
            if (numtraffic > 0)
                combined = (TrafficFlowTable)tmp.elementAt(numtraffic-1);
            
            for(int i=numtraffic-2; i >= 0; i--)
                combined.merge((TrafficFlowTable)tmp.elementAt(i));
            
            // Map the data to the maneuvers
            for(int i=0;i<num_man;i++)
                ((Maneuver2)r2.getSegment(i)).updateTrafficFlow(combined);
        }

        // refresh the items of the route
        RouteListHelper res = (RouteListHelper)newRoute.getGuidance();
        // Items are refreshed after the traffic flow has been applied to the maneuvers.
        res.refreshItems();

        // Go through the traffic incidents
        TreeNode trafficincidents = ChildElements.getChild(response, "traffic-incidents");
        new TrafficIncidentHandler(trafficincidents, newRoute);
        
        // The route may also have an associated traffic record identifier
        TreeNode trir = ChildElements.getChild(response, "traffic-record-identifier");
        new ValueChecker(trir,newRoute,0);
        
        // Compute distances at this point
        ((RouteListHelper)newRoute.getGuidance()).computeDistances();
        
        // Add the speed cameras 
        addSpeedCameras(response, newRoute);
        
        // Copy the traffic state if applicable
        if (allowRetry == true)
        {
            // Retry mode alternates: the first parse caches its route, the next copies traffic
            // from it and clears the cache, and the one after caches again.
            if (cachedRoute != null)
            {
                copyCachedRoute(newRoute);
                cachedRoute = null;
            }
            else
            {
                cachedRoute = newRoute;
            }
        }
        
        // Runs when retry is off or the parameters changed; it marks the time info modified and
        // gathers the origin and the route's first shape point.
        if (allowRetry == false || 
            request.hasParametersChanged() == true)
        {
            newRoute.getTimeInfo().markModified(true);
            
            Business org = null;
            RouteRequestParams theRequest = request;
            if (theRequest != null)
                org = theRequest.getOrigin();
            
            RouteShape rs;
            
            double initLat = 0.0, initLon = 0.0;
            // initLat and initLon stay 0.0 unless the first segment has a non-empty shape.
            if (route != null && 
                route.getSegmentCount() > 0)
            {
                rs = route.getSegment(0).getGuidance();
                
                if (rs != null && rs.size() > 0)
                {
                    initLat = rs.getLat(0);
                    initLon = rs.getLon(0);
                }
            }
            
            // Without an origin in the request, the fields keep their values from an earlier
            // parse.
            if (org != null)
            {
                originLatitude  = org.getPlaceInfo().getLatitude();
                originLongitude = org.getPlaceInfo().getLongitude();
            }
            
            if (originLatitude != 0.0 && originLongitude != 0.0)
            {
                if (initLat != 0.0 && initLon != 0.0)
                {
                    // 1.5 times the distance from the origin to the route start
                    double filterDistance = 1.5 * (double)GeoMath.distanceBearing(originLatitude, originLongitude,
                                                                                  initLat, initLon, null);
                    
                    filterDistance = Math.max(filterDistance, (double)CostTable.getInstance().getFilterDistance());
                }
            }
        }
  
        // Totals are computed only after every segment has been added.
        route.computeTotals();
        
        if(Debug.enabled) {
            EventLogger.logEvent("Route id " + new String(route.getRouteID()));
            EventLogger.logPlace("start",route.getStartPoint());
            EventLogger.logPlace("dest",route.getEndPoint());                    
        }   
        
        // For a new route in retry mode, the context is marked cancelled when the last segment is
        // not final.
        if(!isRefresh) {
            if (allowRetry)
                newRoute.setCancelled(!route.isLastSegmentFinal());
            else
                newRoute.setCancelled(false);
            
            // For new route notify as started
            listener.onStarted(newRoute);
            
            if (allowRetry)
            {
                // A valid route for changed parameters adopts the new route ID and clears both
                // flags; otherwise an existing route ID is dropped and the parameters are marked
                // changed, so retryRequest will not resubmit until an ID is set again.
                if (request.hasParametersChanged() == true &&
                    newRoute.isValid()
                   )
                {                
                    // assign the new route ID to request, set the param 
                    // changed to false
                    request.setRouteID(route.getRouteID());
                    request.setParametersChanged(false);
                    requestInProgress = false;
                }
                else 
                {
                    if (request.getRouteID() != null)
                    {                                
                        request.setRouteID(null);
                        request.setParametersChanged(true);
                    }
                }
            }
        }
        else {
            // If it's a refresh just relay the refresh notification
            listener.onFinished(newRoute);
        }
        
        // The route is marked not yet applied after each parse.
        routeApplied = false;
        
        // The resync count on the request is reset to 0 after each parse.
        request.setResyncCount(0);
        
        // analytics
        if (AppContext.getInstance().getFeatures().isEnabled(13))
        {
            // When feature 13 is enabled, the route's total distance is recorded under the first
            // part of its route ID.
            AnalyticsEvents.setValue((int)route.getRouteIdPart(0), (float) route.getTotalDistance());
            
            if (newRoute != null && newRoute.getIncidents() != null)
            {
            	newRoute.getIncidents();
            	newRoute.getIncidents();
                AnalyticsEvents.setNamedValue("new-route", (int)0L, (float)0.0);
            }
        }
    }

}

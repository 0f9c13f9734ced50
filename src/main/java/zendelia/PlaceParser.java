/*
 * Turns proximity-search response trees into result sets and waypoints. parseNearby and
 * parseProximity walk each proxmatch child and choose a parser by content. They tag every result
 * through createSearchInfo with the request's search event id and the match's zero-based position.
 * The per-place parsers share one shape: read the distance attribute, parse the place child
 * through PlaceXmlParser and add type-specific children. They then attach poi-content through
 * parsePoiContent and a search filter through applySearchFilter. parseProvider and appendPayload
 * read and write the provider-id and state attributes of cookie elements.
 */
package zendelia;

import java.util.Enumeration;

public class PlaceParser
{
  /**
   * width holds the search event id and height the match index, so the third match gets (eventId,
   * 2).
   */
  public static IntPair createSearchInfo(ProxPoiRequest proxpoirequest, int i)
  {
    IntPair intpair = new IntPair();
    intpair.setWidth(proxpoirequest.getSearchEventId());
    intpair.setHeight(i);
    return intpair;
  }

  /**
   * Every proxmatch is parsed as a fuel waypoint by parsePlace; the for loop's update clause adds
   * each one only after its search info has been set.
   */
  public static SearchResults4 parseProximity(TreeNode ixmlelement, ProxPoiRequest proxpoirequest)
  {
    SearchResults4 searchresults4= new SearchResults4();
    Enumeration xmlelementlist = ixmlelement.childrenNamed("proxmatch");
    int i = 0;
    FuelWaypoint fuelWaypoint;
    for(; xmlelementlist.hasMoreElements(); searchresults4.addResult(fuelWaypoint))
    {
      TreeNode proxmatch = (TreeNode)xmlelementlist.nextElement();
      fuelWaypoint = parsePlace(proxmatch);
      fuelWaypoint.setSearchInfo(createSearchInfo(proxpoirequest, i));
      i++;
    }

    // Each fuel-product in the summary is checked for both roles, so one product can become both
    // primary and secondary, and a later product in the same role replaces an earlier one.
    if(ChildElements.hasChild(ixmlelement, "fuel-price-summary"))
    {
      ixmlelement = ChildElements.getChild(ixmlelement, "fuel-price-summary");
      xmlelementlist = ixmlelement.childrenNamed("fuel-product");
      while(xmlelementlist.hasMoreElements())
      {
        ixmlelement = (TreeNode)xmlelementlist.nextElement();
        FuelSettings fuelsettings = NimStore.parsePrice(ixmlelement);
        if(fuelsettings.isAverage())
          searchresults4.setPrimaryResult(fuelsettings);
        if(fuelsettings.isLow())
          searchresults4.setSecondaryResult(fuelsettings);
      }
    }
    return searchresults4;
  }

  /**
   * Leaves the route info unset when there is no search-filter child.
   */
  private static void applySearchFilter(TreeNode ixmlelement, RouteWaypoint routewaypoint)
  {
    ixmlelement = ChildElements.getChild(ixmlelement, "search-filter");
    if(ixmlelement != null)
    {
      PairList pairlist = new PairList(ixmlelement);
      routewaypoint.setRouteInfo(pairlist);
    }
  }

  /**
   * Writes a payload as an XmlNode named name, built with ixmlelement, carrying the provider-id
   * text and state bytes that parseProvider reads back; a null payload writes nothing.
   */
  public static void appendPayload(XmlNode ixmlelement, BinaryPayload payload, String name)
  {
    if(payload != null)
    {
      ixmlelement = new XmlNode(name, ixmlelement);
      ixmlelement.setStringAttribute("provider-id", payload.getText());
      ixmlelement.setAttribute("state", payload.getBytes());
    }
  }

  /**
   * A fuel-price-summary child sends the whole response to parseProximity, so every match becomes
   * a fuel waypoint. Otherwise each match is parsed by its own place: fuel-product children select
   * parsePlace, and anything else becomes a plain RouteWaypoint.
   */
  public static SearchResults4 parseNearby(TreeNode ixmlelement, ProxPoiRequest proxpoirequest)
  {
    if(ChildElements.hasChild(ixmlelement, "fuel-price-summary"))
    {
      return parseProximity(ixmlelement, proxpoirequest);
    } else {
      SearchResults4 searchresults4 = new SearchResults4();
      parseProvider(ixmlelement, "search-event-cookie");
      Enumeration xmlelementlist = ixmlelement.childrenNamed("proxmatch");
      int i = 0;
      while(xmlelementlist.hasMoreElements())
      {
        ixmlelement = (TreeNode)xmlelementlist.nextElement();
        TreeNode iXmlElement1 = ChildElements.getChild(ixmlelement, "place");
        RouteWaypoint routewaypoint;
        if(ChildElements.hasChild(iXmlElement1, "fuel-product"))
        {
          routewaypoint = parsePlace(ixmlelement);
        } else {
          // This generic path repeats parsePlace's distance, poi-content and search-filter steps
          // but keeps the place as a Business.
          double distance = LogChannel.readFloat(ixmlelement, "distance");

          Business business = PlaceXmlParser.parsePlace(iXmlElement1);
          routewaypoint = new RouteWaypoint(business, distance);

          PoiDetails poidetails = parsePoiContent(ixmlelement);
          routewaypoint.setGuidance(poidetails);

          applySearchFilter(ixmlelement, routewaypoint);

          ChildElements.hasChild(ixmlelement, "unmappable");
          if(ixmlelement.hasAttribute("accuracy"))
          {
            TileMapRequest.readLong(ixmlelement, "accuracy");
          }
        }
        // The index counts every match in order, whichever path parsed it.
        IntPair intpair = createSearchInfo(proxpoirequest, i);
        i++;
        routewaypoint.setSearchInfo(intpair);
        searchresults4.addResult(routewaypoint);
      }
      return searchresults4;
    }
  }

  /**
   * Returns null when the named child is absent, otherwise a NamedPayload of its provider-id
   * string and raw state bytes.
   */
  public static BinaryPayload parseProvider(TreeNode ixmlelement, String name)
  {
    ixmlelement = ChildElements.getChild(ixmlelement, name);
    BinaryPayload payload = null;
    if(ixmlelement != null)
    {
      String providerId = FieldCodec.readString(ixmlelement, "provider-id");
      byte state[] = ixmlelement.getAttribute("state");
      payload = new NamedPayload(providerId, state);
    }
    return payload;
  }

  /**
   * Builds a fuel waypoint: the place's Business data is copied into a SegmentList, then each
   * fuel-product price under the place is appended in document order. Guidance is null when there
   * is no poi-content.
   */
  public static FuelWaypoint parsePlace(TreeNode ixmlelement)
  {
    double distance = LogChannel.readFloat(ixmlelement, "distance");
    TreeNode iXmlElement1 = ChildElements.getChild(ixmlelement, "place");
    SegmentList segmentlist = new SegmentList();
    Business business = PlaceXmlParser.parsePlace(iXmlElement1);
    segmentlist.copyFrom(business);
    for(Enumeration enumeration = iXmlElement1.childrenNamed("fuel-product"); enumeration !=null && enumeration.hasMoreElements();)
    {
      iXmlElement1 = (TreeNode)enumeration.nextElement();
      FuelSettings fuelsettings = NimStore.parsePrice(iXmlElement1);
      segmentlist.addSegment(fuelsettings);
    }

    FuelWaypoint fuelWaypoint = new FuelWaypoint(segmentlist, distance);
    PoiDetails poidetails = parsePoiContent(ixmlelement);
    fuelWaypoint.setGuidance(poidetails);
    applySearchFilter(ixmlelement, fuelWaypoint);
    return fuelWaypoint;
  }

  /**
   * Same steps as parsePlace, with event children parsed by EventDataParser and collected in an
   * EventPlace.
   */
  public static RouteView parseEvent(TreeNode xmlelement)
  {
    double distance = LogChannel.readFloat(xmlelement, "distance");
    TreeNode xmlElement1 = ChildElements.getChild(xmlelement, "place");

    EventPlace eventPlace = new EventPlace();
    Business business = PlaceXmlParser.parsePlace(xmlElement1);
    eventPlace.copyFrom(business);

    for(Enumeration enumeration = xmlElement1.childrenNamed("event"); enumeration !=null && enumeration.hasMoreElements();){
        xmlElement1 = (TreeNode)enumeration.nextElement();
        eventPlace.addEvent(EventDataParser.parseEventContent(xmlElement1));
    }

    RouteView eventWaypoint = new RouteView(eventPlace, distance);
    PoiDetails poidetails = parsePoiContent(xmlelement);
    eventWaypoint.setGuidance(poidetails);
    applySearchFilter(xmlelement, eventWaypoint);
    return eventWaypoint;
  }

  /**
   * Parses the place as a traffic incident; unlike the other place parsers it attaches no
   * poi-content, only the search filter.
   */
  public static ZoomedLayer parseSimplePlace(TreeNode ixmlelement)
  {
    double distance = LogChannel.readFloat(ixmlelement, "distance");
    TreeNode ixmlelement1 = ChildElements.getChild(ixmlelement, "place");
    TrafficIncident2 trafficincident2= PlaceXmlParser.parseTrafficIncident(ixmlelement1);

    ZoomedLayer ZoomedLayer = new ZoomedLayer(trafficincident2, distance);
    applySearchFilter(ixmlelement, ZoomedLayer);
    return ZoomedLayer;
  }

  /**
   * Builds a weather report from the place: current conditions from weather-conditions, plus one
   * forecast per weather-forecast child in document order.
   */
  public static TrackLayer parseWeather(TreeNode ixmlelement)
  {
    double distance = LogChannel.readFloat(ixmlelement, "distance");
    TreeNode place = ChildElements.getChild(ixmlelement, "place");
    WeatherReport weatherreport = new WeatherReport();
    Business business = PlaceXmlParser.parsePlace(place);
    weatherreport.copyFrom(business);

    TreeNode iXmlElement1;
    // Each attribute is copied only when present, into the RouteSummary field assigned on its
    // line; an absent attribute leaves that field at its default.
    if(ChildElements.hasChild(place, "weather-conditions"))
    {
      TreeNode iXmlElement = ChildElements.getChild(place, "weather-conditions");
      RouteSummary routesummary= new RouteSummary();
      if(iXmlElement.hasAttribute("temperature"))
        routesummary.latitude = LogChannel.readFloat(iXmlElement, "temperature");
      if(iXmlElement.hasAttribute("dew-point"))
        routesummary.longitude= LogChannel.readFloat(iXmlElement, "dew-point");
      if(iXmlElement.hasAttribute("rel-humidity"))
        routesummary.distanceMeters = TileMapRequest.readLong(iXmlElement, "rel-humidity");
      if(iXmlElement.hasAttribute("wind-speed"))
        routesummary.speed = LogChannel.readFloat(iXmlElement, "wind-speed");
      if(iXmlElement.hasAttribute("wind-direction"))
        routesummary.durationMillis = TileMapRequest.readLong(iXmlElement, "wind-direction");
      if(iXmlElement.hasAttribute("wind-gust"))
        routesummary.heading = LogChannel.readFloat(iXmlElement, "wind-gust");
      if(iXmlElement.hasAttribute("pressure"))
        routesummary.accuracy = LogChannel.readFloat(iXmlElement, "pressure");
      if(iXmlElement.hasAttribute("condition"))
        routesummary.label= FieldCodec.readString(iXmlElement, "condition");
      if(iXmlElement.hasAttribute("condition-code"))
        routesummary.timestamp = TileMapRequest.readLong(iXmlElement, "condition-code");
      if(iXmlElement.hasAttribute("sky"))
        routesummary.provider= FieldCodec.readString(iXmlElement, "sky");
      if(iXmlElement.hasAttribute("ceiling"))
        routesummary.minimumScore= LogChannel.readFloat(iXmlElement, "ceiling");
      if(iXmlElement.hasAttribute("visibility"))
        routesummary.sequenceNumber = TileMapRequest.readLong(iXmlElement, "visibility");
      if(iXmlElement.hasAttribute("heat-index"))
        routesummary.altitude= LogChannel.readFloat(iXmlElement, "heat-index");
      if(iXmlElement.hasAttribute("wind-chill"))
        routesummary.bearing= LogChannel.readFloat(iXmlElement, "wind-chill");
      if(iXmlElement.hasAttribute("snow-depth"))
        routesummary.verticalAccuracy= LogChannel.readFloat(iXmlElement, "snow-depth");
      if(iXmlElement.hasAttribute("max-temp-6hr"))
        routesummary.horizontalSpeed= LogChannel.readFloat(iXmlElement, "max-temp-6hr");
      if(iXmlElement.hasAttribute("max-temp-24hr"))
        routesummary.climbRate= LogChannel.readFloat(iXmlElement, "max-temp-24hr");
      if(iXmlElement.hasAttribute("min-temp-6hr"))
        routesummary.pitch= LogChannel.readFloat(iXmlElement, "min-temp-6hr");
      if(iXmlElement.hasAttribute("min-temp-24hr"))
        routesummary.roll= LogChannel.readFloat(iXmlElement, "min-temp-24hr");
      if(iXmlElement.hasAttribute("precipitation-3hr"))
        routesummary.maximumScore= LogChannel.readFloat(iXmlElement, "precipitation-3hr");
      if(iXmlElement.hasAttribute("precipitation-6hr"))
        routesummary.minimumCost = LogChannel.readFloat(iXmlElement, "precipitation-6hr");
      if(iXmlElement.hasAttribute("precipitation-24hr"))
        routesummary.maximumCost = LogChannel.readFloat(iXmlElement, "precipitation-24hr");
      if(iXmlElement.hasAttribute("update-time"))
        routesummary.expiry= TileMapRequest.readLong(iXmlElement, "update-time");
      // utc-offset goes through Integer.parseInt, so a non-integer value such as 5.5 throws
      // NumberFormatException out of parseWeather.
      if(iXmlElement.hasAttribute("utc-offset"))
        routesummary.satelliteCount = Integer.parseInt(FieldCodec.readString(iXmlElement, "utc-offset"));
      weatherreport.setCurrentWeather(routesummary);
    }
    // Forecast attributes follow the same copy-only-if-present rule.
    for(Enumeration enumeration = place.childrenNamed("weather-forecast"); enumeration != null && enumeration.hasMoreElements();)
    {
      iXmlElement1 = (TreeNode)enumeration.nextElement();
      WeatherForecast forecast = new WeatherForecast();
      if(iXmlElement1.hasAttribute("date"))
        forecast.date= TileMapRequest.readLong(iXmlElement1, "date");
      if(iXmlElement1.hasAttribute("high-temperature"))
        forecast.highTemperature = LogChannel.readFloat(iXmlElement1, "high-temperature");
      if(iXmlElement1.hasAttribute("low-temperature"))
        forecast.lowTemperature = LogChannel.readFloat(iXmlElement1, "low-temperature");
      if(iXmlElement1.hasAttribute("relative-humidity"))
        forecast.humidity= TileMapRequest.readLong(iXmlElement1, "relative-humidity");
      if(iXmlElement1.hasAttribute("wind-speed"))
        forecast.windSpeed= LogChannel.readFloat(iXmlElement1, "wind-speed");
      if(iXmlElement1.hasAttribute("wind-direction"))
        forecast.windDirection= TileMapRequest.readLong(iXmlElement1, "wind-direction");
      if(iXmlElement1.hasAttribute("precipitation-probability"))
        forecast.precipitationProbability= TileMapRequest.readLong(iXmlElement1, "precipitation-probability");
      if(iXmlElement1.hasAttribute("condition"))
        forecast.condition= FieldCodec.readString(iXmlElement1, "condition");
      if(iXmlElement1.hasAttribute("condition-code"))
        forecast.conditionCode= TileMapRequest.readLong(iXmlElement1, "condition-code");
      if(iXmlElement1.hasAttribute("uv-index"))
        forecast.uvIndex= TileMapRequest.readLong(iXmlElement1, "uv-index");
      if(iXmlElement1.hasAttribute("uv-description"))
        forecast.uvDescription= FieldCodec.readString(iXmlElement1, "uv-description");
      if(iXmlElement1.hasAttribute("sunrise"))
        forecast.sunrise= FieldCodec.readString(iXmlElement1, "sunrise");
      if(iXmlElement1.hasAttribute("sunset"))
        forecast.sunset= FieldCodec.readString(iXmlElement1, "sunset");
      if(iXmlElement1.hasAttribute("moonrise"))
        forecast.moonrise= FieldCodec.readString(iXmlElement1, "moonrise");
      if(iXmlElement1.hasAttribute("moonset"))
        forecast.moonset= FieldCodec.readString(iXmlElement1, "moonset");
      if(iXmlElement1.hasAttribute("moon-phase"))
        forecast.moonPhase= TileMapRequest.readLong(iXmlElement1, "moon-phase");
      if(iXmlElement1.hasAttribute("update-time"))
        forecast.updateTime= TileMapRequest.readLong(iXmlElement1, "update-time");
      weatherreport.addForecast(forecast);
    }

    TrackLayer trackLayer = new TrackLayer(weatherreport, distance);
    applySearchFilter(ixmlelement, trackLayer);
    return trackLayer;
  }

  /**
   * Collects poi-content into a PoiDetails: id, formatted-text icon, key/value pairs, an optional
   * rating and tagline, and two cookie payloads.
   */
  public static PoiDetails parsePoiContent(TreeNode ixmlelement)
  {
    // The premium-placement and enhanced-poi flags are children of the match element itself, not
    // of poi-content, and are read before poi-content is known to exist.
    boolean flag = ChildElements.hasChild(ixmlelement, "premium-placement");
    boolean flag1 = ChildElements.hasChild(ixmlelement, "enhanced-poi");
    TreeNode iXmlElement1 = ChildElements.getChild(ixmlelement, "poi-content");
    PoiDetails poidetails = null;
    // Without poi-content the method returns null, which the callers pass straight to setGuidance.
    if(iXmlElement1 != null)
    {
      poidetails = new PoiDetails();
      poidetails.setEnhancedPOI(flag1);
      poidetails.setSponsored(flag);
      poidetails.setID(FieldCodec.readString(iXmlElement1, "id"));
      poidetails.setIcon(EventDataParser.parseFormattedText(ChildElements.getChild(iXmlElement1, "formatted-text")));

      TreeNode iXmlElement;
      Enumeration enumeration;
      // Each pair child becomes a KeyValueAttribute, added in document order.
      for(enumeration = iXmlElement1.childrenNamed("pair"); enumeration.hasMoreElements();){
          iXmlElement = (TreeNode)enumeration.nextElement();
          String key = FieldCodec.readString(iXmlElement, "key");
          String value = FieldCodec.readString(iXmlElement, "value");
          KeyValueAttribute keyValueAttribute= new KeyValueAttribute(key, value);
          poidetails.addDataPair(keyValueAttribute);
      }

      // Rated is set only when overall-rating exists; rating-count is read as a long and narrowed
      // to int.
      iXmlElement = ChildElements.getChild(iXmlElement1, "overall-rating");
      if(iXmlElement != null)
      {
        poidetails.markRated(true);
        poidetails.setAverageRating((float)CountryInfo.getDouble(iXmlElement, "average-rating"));
        poidetails.setRatingsCount((int)TileMapRequest.readLong(iXmlElement, "rating-count"));
      }
      iXmlElement = ChildElements.getChild(iXmlElement1, "tagline");
      if(iXmlElement != null)
        poidetails.setTagline(FieldCodec.readStringOrEmpty(iXmlElement, "text"));
      iXmlElement = ChildElements.getChild(iXmlElement1, "icon");
      if(iXmlElement != null)
      {
        FieldCodec.readBytes(iXmlElement, "image");
      }
      // Both cookies go through parseProvider, so either one is null when its child is missing.
      BinaryPayload payload = parseProvider(iXmlElement1, "golden-cookie");
      poidetails.setEntrance(payload);
      payload = parseProvider(iXmlElement1, "place-event-cookie");
      poidetails.setLocation(payload);
    }
    return poidetails;
  }

  public PlaceParser(double m0, double m1, double m2, double m3, double m4, double m5, double m6, double m7, double m8, double m9, 
      double m10, double m11, double m12)
  {
    // m2 through m8 go to indices 2 through 8 of a nine-element array.
    matrix = new double[9];
    matrix[2] = m2;
    matrix[3] = m3;
    matrix[4] = m4;
    matrix[5] = m5;
    matrix[6] = m6;
    matrix[7] = m7;
    matrix[8] = m8;
  }

  /**
   * Leaves matrix null.
   */
  public PlaceParser()
  {
  }

  private double matrix[];
}

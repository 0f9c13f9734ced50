/*
 * Turns parsed XML trees into place objects. parsePlace fills a Business from the node's name, its
 * optional modtime and id attributes, its location child, and its category, phone and pair
 * children. parseSpeedCamera and parseTrafficIncident each run parsePlace first, copy the result
 * into their own type, and then read their extra child element when it is present.
 */
package zendelia;

import java.util.Enumeration;

public class PlaceXmlParser
{
  public PlaceXmlParser()
  {
  }

  public PlaceXmlParser(double firstValue, int firstCount, double secondValue, double thirdValue, int secondCount, int thirdCount)
  {
  }

  public static Business parsePlace(TreeNode placeTree)
  {
    Business place = new Business();
    place.setName(FieldCodec.readStringOrEmpty(placeTree, "name"));
    if (placeTree.hasAttribute("modtime"))
      place.setServerModTime(ScoreSummary.readLong(placeTree, "modtime"));
    // A present but non-numeric id makes parseInt throw NumberFormatException out to the caller.
    if (placeTree.hasAttribute("id"))
      place.setId(Integer.parseInt(FieldCodec.readString(placeTree, "id")));
    LocationParser lp = new LocationParser(ChildElements.getChild(placeTree, "location"));
    place.setPlaceInfo(lp.toLocation());
    for (Enumeration childNodes = placeTree.getChildren(); childNodes.hasMoreElements(); )
    {
      TreeNode childNode = (TreeNode)childNodes.nextElement();
      String nodeName = childNode.getName();
      // Element names are matched ignoring case; any child other than category, phone or pair is
      // skipped.
      if (nodeName.equalsIgnoreCase("category"))
      {
        place.addCategory(CategoryParser.parseCategory(childNode));
      }
      else
      {
        if (nodeName.equalsIgnoreCase("phone"))
        {
          String type = FieldCodec.readStringOrEmpty(childNode, "kind");
          String cc = FieldCodec.readStringOrEmpty(childNode, "country");
          String ac = FieldCodec.readStringOrEmpty(childNode, "area");
          String num = FieldCodec.readStringOrEmpty(childNode, "number");
          // The kind match is case-sensitive, unlike the element names: "mobile" gives 3, "fax"
          // gives 4, and "Mobile" or any unknown kind falls to 0.
          int kind =
              type.equals("secondary") ? 1 :
              type.equals("national") ? 2 :
              type.equals("mobile") ? 3 :
              type.equals("fax") ? 4 :
              0;
          PhoneNumber phoneNum = new PhoneNumber(kind, cc, ac, num);
          place.addPhoneNumber(phoneNum);
        }
        else if (nodeName.equalsIgnoreCase("pair"))
        {
          place.addAttribute(AnimationController.decodePair(childNode));
        }
      }
    }
    return place;
  }

  public static BusinessEntry parseSpeedCamera(TreeNode inXml)
  {
    BusinessEntry toRet = new BusinessEntry();
    toRet.copyFrom(parsePlace(inXml));
    if (ChildElements.hasChild(inXml, "speed-camera"))
    {
      TreeNode speedCamera = ChildElements.getChild(inXml, "speed-camera");
      float speed = LogChannel.readFloat(speedCamera, "limit");
      float deg = LogChannel.readFloat(speedCamera, "heading");
      // Only a value of exactly 1 counts as bidirectional; 0, 2 or any other number gives false.
      boolean bidirectional =
          TileMapRequest.readLong(speedCamera, "bi-directional") == 1 ? true :
              false;
      String status = FieldCodec.readString(speedCamera, "status");
      String description = FieldCodec.readString(speedCamera, "description");
      TreeNode cameraSegment = ChildElements.getChild(speedCamera,
                                                      "camera-segment");
      // The camera-segment child is optional, and its fields are read only when getChild finds
      // one.
      if (cameraSegment != null)
      {
        CameraSegment seg = new CameraSegment();
        boolean onRoute =
            TileMapRequest.readLong(cameraSegment, "on-route") == 1 ? true :
                false;
        int manNum =
            (int)(TileMapRequest.readLong(cameraSegment, "man-num"));
        int segNum =
            (int)(TileMapRequest.readLong(cameraSegment, "seg-num"));
      }
    }

    return toRet;
  }

  public static TrafficIncident2 parseTrafficIncident(TreeNode inXml)
  {
    TrafficIncident2 trf = new TrafficIncident2();
    trf.copyFrom(parsePlace(inXml));
    if (ChildElements.hasChild(inXml, "traffic-incident"))
    {
      TreeNode node = ChildElements.getChild(inXml, "traffic-incident");
      int severity = (int)TileMapRequest.readLong(node, "criticality");
      int type = (int)TileMapRequest.readLong(node, "type");
      // utc-offset must be a decimal integer or parseInt throws; the same offset is applied when
      // converting each of the three GPS-time fields to Java time.
      int utcOffset = Integer.parseInt(FieldCodec.readString(node, "utc-offset"));
      long entryTime = RequestAdapter.getJavaTimeFromGPSTime(TileMapRequest.readLong(node, "entry-time"), utcOffset) ;
      long startTime = RequestAdapter.getJavaTimeFromGPSTime(TileMapRequest.readLong(node, "start-time"), utcOffset) ;
      long endTime = RequestAdapter.getJavaTimeFromGPSTime(TileMapRequest.readLong(node, "end-time"), utcOffset) ;
      trf.setType(type);
      trf.setSeverity(severity);
      trf.setStartTime(startTime);
      trf.setEntryTime(entryTime);
      trf.setEndTime(endTime);
      String road = FieldCodec.readString(node, "road");
      trf.setRoad(road);
      String description = FieldCodec.readString(node, "description");
      // Only the first character is upper-cased, so "lane closed" becomes "Lane closed"; the
      // length check keeps charAt(0) from failing on an empty description.
      if (description.length() > 0)
        description = Character.toUpperCase(description.charAt(0))
                      + description.substring(1);
      trf.setDescription(description);
    }
    return trf;
  }
}

/*
 * Builds model objects from a parsed search-response tree. The paging constructor collects a
 * window of vector-tile children. parseEventContent reads a place from event-content, then one
 * TimeWindow for each event-performance child. parsePlace and parseFormattedText dispatch on child
 * names, ignoring case, and skip names they do not know. parseFormattedText carries colour and
 * font state from one child to the next.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Parses event, place and formatted text elements of search responses.
 * 
 */
public class EventDataParser
{
    /**
     * Holds the RoutePoint objects made by the paging constructor; the no-argument constructor
     * leaves it null.
     */
    public Vector tiles;

    public EventDataParser() { }

    /**
     * Collects at most <tt>limit</tt> <tt>vector-tile</tt> children of the given element,
     * skipping the first <tt>offset</tt> of them.
     *
     * @param searchElement  the element containing all vector tile map elements
     */
    public EventDataParser(TreeNode searchElement, int offset, int limit)
    {
        tiles = new Vector();
        Enumeration enumeration = searchElement.childrenNamed("vector-tile");

        // Counts every child consumed so far, skipped ones included.
        int index = 0;
        
        while(enumeration.hasMoreElements())
        {
            // With offset 2, limit 3 and ten children, children 0 and 1 are skipped, 2 to 4 are
            // kept, and the loop stops at index 5.
            if(index < offset)
            {
                enumeration.nextElement();
                index += 1;
                continue;
            }
            
            // A limit of 0 or less gives an empty vector.
            if(index - offset >= limit)
            {
                break;
            }
            
            if (enumeration.hasMoreElements())
            {
                tiles.addElement(new RoutePoint((TreeNode)enumeration.nextElement()));
                index += 1;
            }
        }
    }

    /**
     * Parses the <tt>event-content</tt> and <tt>event-performance</tt> elements for event details.
     *
     * @param element a reference to <tt>search_result_element</tt> element
     */
    public static EventPerformance parseEventContent(TreeNode element)
    {
        // The event-content child is parsed as a place and becomes the base of the event details.
        EventPerformance eventDetails = new EventPerformance(parsePlace(ChildElements.getChild(element, "event-content")));
        
        Enumeration performanceList = element.childrenNamed("event-performance");
        
        if(performanceList != null)
        {
            while (performanceList.hasMoreElements())
            {
                TreeNode child = (TreeNode) performanceList.nextElement();
                
                TimeWindow eventPerformance = new TimeWindow();
                
                eventPerformance.setStartTime(TileMapRequest.readLong(child, "start-time"));
                eventPerformance.setEndTime(TileMapRequest.readLong(child, "end-time"));
                // A non-numeric utc-offset makes parseInt throw NumberFormatException, which is
                // not caught here.
                eventPerformance.setUtcOffset(Integer.parseInt(FieldCodec.readString(child, "utc-offset")));
                
                // These flags come from whether the child elements are present, not from their
                // content.
                eventPerformance.setAllDay(ChildElements.hasChild(child, "all-day"));
                eventPerformance.setIndeterminateTime(ChildElements.hasChild(child, "indeterminate-time"));
                eventPerformance.setFlagged(ChildElements.hasChild(child, "bargain-price"));
                
                Enumeration pairList = child.childrenNamed("pair");
                
                if (pairList != null)
                {
                    while(pairList.hasMoreElements())
                    {
                        // Each pair is decoded and appended in document order.
                        eventPerformance.addPerformanceDetail(AnimationController.decodePair((TreeNode)pairList.nextElement()));
                    }
                    
                }
                
                // Performances are added in the order the elements appear.
                eventDetails.addPerformance(eventPerformance);
            }
        }
        return eventDetails;
    }

    /**
     * Parses the <tt>place</tt> element for place details.
     *
     * @param element a reference to <tt>search-result</tt> element
     */
    public static PoiMetadata parsePlace(TreeNode element)
    {
        PoiMetadata placeDetails = new PoiMetadata();

        // The name is read before the children; a repeated url, rating, formatted-text or
        // search-filter child overwrites the earlier one, so the last one wins.
        placeDetails.setName(FieldCodec.readStringOrEmpty(element, "name"));
        Enumeration children = element.getChildren();

        if(children != null)
        {
            while(children.hasMoreElements())
            {
                TreeNode child = (TreeNode) children.nextElement();
                String childName = child.getName();

                if(childName.equalsIgnoreCase("url"))
                {
                    placeDetails.setUrl(FieldCodec.readStringOrEmpty(child, "value"));
                } 
                else if(childName.equalsIgnoreCase("rating"))
                {
                    StarRating starRating = new StarRating();
                    long star = TileMapRequest.readLong(child, "star");
                    
                    // The star value is read as a long and narrowed to int.
                    starRating.setStar((int)star);
                    
                    // A label is set only when the mpaa attribute is present.
                    if(child.hasAttribute("mpaa"))
                    {
                        starRating.setLabel(FieldCodec.readString(child, "mpaa"));
                    }
                    placeDetails.setRating(starRating);
                } 
                else if(childName.equalsIgnoreCase("formatted-text"))
                {
                    placeDetails.setThumbnail(parseFormattedText(child));
                } 
                else if(childName.equalsIgnoreCase("search-filter"))
                {
                    placeDetails.setAttributes(new PairList(child));
                }
            }
        }

        return placeDetails;
    }

    /**
     * Parses the <tt>formatted-text</tt> element for formatted text details.
     * Returns null if the argument is null.
     *
     * @param element a reference to <tt>formatted-text</tt> element
     */
    public static FormattedTextList parseFormattedText(TreeNode element)
    {
        if(element == null)
        {
            return null;
        }

        FormattedTextList formattedTextList = new FormattedTextList();
        
        // font style: 1 is bold, 2 is the default
        int fontStyle = 2;
        // Colour and font state wait for the next text element and apply only to it.
        int blue = 0;
        int green = 0;
        int red = 0;
        
        Enumeration children = element.getChildren();

        if (children != null)
        {
            while (children.hasMoreElements())
            {
                TreeNode child = (TreeNode) children.nextElement();
                String childName = child.getName();

                if(childName.equalsIgnoreCase("text"))
                {
                    TextSpan formattedText = new TextSpan();

                    formattedText.setText(FieldCodec.readStringOrEmpty(child, "data"));
                    formattedText.resetFontSize((byte) 2);
                    formattedText.setFontStyle((byte) fontStyle);
                    formattedText.setRgb(red, green, blue);
                    formattedTextList.addFormattedText(formattedText);

                    // Resetting after each text element means a sequence font=bold, color, text A,
                    // text B gives A in bold with that colour and B in style 2 with 0,0,0.
                    fontStyle = 2;
                    blue = 0;
                    green = 0;
                    red = 0;
                } 
                else if(childName.equalsIgnoreCase("link"))
                {
                    // A link takes no pending style and does not reset it, so a font or color
                    // given before a link still applies to the text after it.
                    TextSpan linkText = new TextSpan();
                    
                    linkText.setText(FieldCodec.readStringOrEmpty(child, "text"));
                    linkText.setHref(FieldCodec.readStringOrEmpty(child, "href"));
                    formattedTextList.addFormattedText(linkText);
                } 
                else if(childName.equalsIgnoreCase("color"))
                {
                    red = (int) TileMapRequest.readLong(child, "red");
                    green = (int) TileMapRequest.readLong(child, "green");
                    blue = (int) TileMapRequest.readLong(child, "blue");
                } 
                else if(childName.equalsIgnoreCase("font"))
                {
                    String fontName = FieldCodec.readStringOrEmpty(child, "name");
                    fontStyle = fontName.equalsIgnoreCase("bold") ? 1 : 2;
                } 
                else if(childName.equalsIgnoreCase("newline"))
                {
                    // A newline adds an empty span marked as a line break.
                    TextSpan txtSpan = new TextSpan();
                    txtSpan.markNewLine(true);
                    formattedTextList.addFormattedText(txtSpan);
                }
            }
        }
        return formattedTextList;
    }    
}

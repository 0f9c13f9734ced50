/*
 * Builds a list of styled TextSpans for route guidance from a tree of formatting elements.
 * processElement is called once per element and dispatches on the element's name. Style elements
 * (font, color) change the color, size and style that later spans use. Content elements read a
 * value from the Navigator, such as a distance, time, name, address, phone number or count, and
 * append one span. newline, and address elements with a multiline child, set the multiline flag
 * for the next span. Names it does not handle are passed to the resolver's applyRule. Style and
 * multiline state carry over from call to call on one builder, so element order matters.
 */
package zendelia;

import java.util.Enumeration;

public class RouteTextBuilder {
    /**
     * Output list returned by getSegments; spans are only ever appended to it.
     */
    private FormattedTextList segments = new FormattedTextList();
    /**
     * Packed RGB color for new spans, 0 until a color element sets it.
     */
    private int color = 0;
    /**
     * Passed to the next span as its multiline flag. Most content elements then reset it to false,
     * so a pending line break applies to exactly one span.
     */
    private boolean multiline = false;
    /**
     * Size and style codes start at 2 until a font element replaces both.
     */
    private byte fontSize = 2;
    private byte fontStyle = 2;

    /**
     * index selects the step that per-step values are read for. builder and flag are not read
     * here; they only go to the resolver and to recursive calls. A MapRuntimeException anywhere in
     * an element is logged and not rethrown, so spans already appended remain and the caller can
     * go on with later elements.
     */
    public void processElement(TreeNode element, RouteTextBuilder builder, boolean flag, int index, boolean compact, Navigator navigator, GuidanceInstructionResolver resolver) {
        try {
            TextSpan textSpan;
            TreeNode child;
            double distance;
            Business business = null;
            if(element.getName().equals("dist")) {
                // For dist, index -1 formats the remaining trip distance and any other index
                // formats the distance of that step.
                if(index == -1) {
                    distance = navigator.getRemainingDistance();
                } else {
                    distance = navigator.getStepDistance(index);
                }

                // UnitSettings.useMetric selects the units, and compact is passed through to the
                // formatter.
                textSpan = new TextSpan(FormatUtil.formatDistance(distance, true, UnitSettings.useMetric, true, compact, true), this.color, this.fontSize, this.fontStyle, this.multiline);
                this.segments.addFormattedText(textSpan);
                this.multiline = false;
            } else if(element.getName().equals("font")) {
                // The font name decides both the size and the style, which apply to every later
                // span until the next font element.
                String fontName = FieldCodec.readStringOrEmpty(element, "name");
                this.fontSize = TextSpan.getFontSize(fontName);
                this.fontStyle = TextSpan.getFontStyle(fontName);
            } else if(element.getName().equals("color")) {
                // Packs the red, green and blue attributes into one int; red 255, green 128 and
                // blue 0 give 0xFF8000.
                this.color = (int)TileMapRequest.readLong(element, "red") << 16 | (int)TileMapRequest.readLong(element, "green") << 8 | (int)TileMapRequest.readLong(element, "blue");
            } else {
                String label;
                int number;
                Enumeration childList;
                String value;
                if(element.getName().equals("text")) {
                    label = FieldCodec.readStringOrEmpty(element, "data");
                    // A text element adds a span only when its data attribute is non-empty. An
                    // empty value leaves multiline untouched, so a pending line break carries over
                    // to the next span.
                    if(label != null && label.length() > 0) {
                        textSpan = new TextSpan(label, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    }
                } else if(element.getName().equals("cardinal")) {
                    // cardinal appends the street name for this index.
                    value = navigator.getStreetName(index);
                    textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                    this.segments.addFormattedText(textSpan);
                    this.multiline = false;
                } else if(element.getName().equals("start-name")) {
                    // start-name uses the trip's start place. With no trip nothing is appended,
                    // and multiline keeps its value.
                    business = navigator.getTrip();
                    if(business != null) {
                        value = business.getName();
                        textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    }
                } else if(element.getName().equals("start-address")) {
                    business = navigator.getTrip();
                    if(business != null) {
                        // The address span uses the current multiline flag first. The flag is then
                        // set to true only if the element has a multiline child, so the next span
                        // starts on a new line.
                        textSpan = new TextSpan(business.getPlaceInfo(), this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        if(ChildElements.getChild(element, "multiline") != null) {
                            this.multiline = true;
                        } else {
                            this.multiline = false;
                        }
                    }
                } else {
                    PhoneNumber phone;
                    if(element.getName().equals("start-phonenum")) {
                        business = navigator.getTrip();
                        if(business != null) {
                            // Only the first phone number, index 0, is shown.
                            phone = business.getPhoneNumber(0);
                            textSpan = new TextSpan(phone, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        }
                    } else if(element.getName().equals("destination-name")) {
                        // The destination-name, destination-address and destination-phonenum
                        // elements mirror the start elements but read getDestination.
                        business = navigator.getDestination();
                        if(business != null) {
                            value = business.getName();
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        }
                    } else if(element.getName().equals("destination-address")) {
                        business = navigator.getDestination();
                        if(business != null) {
                            textSpan = new TextSpan(business.getPlaceInfo(), this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            if(ChildElements.getChild(element, "multiline") != null) {
                                this.multiline = true;
                            } else {
                                this.multiline = false;
                            }
                        }
                    } else if(element.getName().equals("destination-phonenum")) {
                        business = navigator.getDestination();
                        if(business != null) {
                            phone = business.getPhoneNumber(0);
                            textSpan = new TextSpan(phone, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        }
                    } else if(element.getName().equals("oname")) {
                        // oname, dname, dname-base, aname and aname-base each append one navigator
                        // text for this index.
                        label = navigator.getBasePrimaryText(index);
                        textSpan = new TextSpan(label, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    } else if(element.getName().equals("dname")) {
                        label = navigator.getPrimaryText(index);
                        textSpan = new TextSpan(label, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    } else if(element.getName().equals("dname-base")) {
                        label = navigator.getBaseDirection(index);
                        textSpan = new TextSpan(label, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    } else if(element.getName().equals("aname")) {
                        label = navigator.getSecondaryText(index);
                        textSpan = new TextSpan(label, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    } else if(element.getName().equals("aname-base")) {
                        label = navigator.getBaseSecondaryText(index);
                        textSpan = new TextSpan(label, this.color, this.fontSize, this.fontStyle, this.multiline);
                        this.segments.addFormattedText(textSpan);
                        this.multiline = false;
                    } else {
                        if(element.getName().equals("tripdist")) {
                            // Unlike dist, tripdist always formats the remaining trip distance,
                            // whatever the index.
                            value = FormatUtil.formatDistance(navigator.getRemainingDistance(), true, UnitSettings.useMetric, true, compact, true);
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("triptime")) {
                            // triptime formats getRemainingTime as a duration.
                            value = FormatUtil.formatDuration(navigator.getRemainingTime(), true, false, true, true, true);
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("newline")) {
                            // If a line break is already pending, a one-space span carries it, so
                            // two newlines in a row give an empty line. The flag is then set for
                            // the next span.
                            if(this.multiline) {
                                textSpan = new TextSpan(" ", this.color, this.fontSize, this.fontStyle, this.multiline);
                                this.segments.addFormattedText(textSpan);
                            }

                            this.multiline = true;
                        } else if(element.getName().equals("stack-dist")) {
                            // stack-dist runs the value from getRouteDuration through the same
                            // distance formatting.
                            distance = navigator.getRouteDuration();
                            String formatted = FormatUtil.formatDistance(distance, true, UnitSettings.useMetric, true, compact, true);
                            TextSpan span = new TextSpan(formatted, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(span);
                            this.multiline = false;
                        } else if(element.getName().equals("ahead-dist")) {
                            // ahead-dist formats getDistanceUpTo for this index.
                            distance = navigator.getDistanceUpTo(index);
                            value = FormatUtil.formatDistance(distance, true, UnitSettings.useMetric, true, compact, true);
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("step-number")) {
                            number = navigator.getStartIndex(index);
                            // step-number and total-steps print decimal integers, so 3 and 12
                            // become "3" and "12".
                            textSpan = new TextSpan(String.valueOf(number), this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("total-steps")) {
                            number = navigator.getEndIndex(index);
                            textSpan = new TextSpan(String.valueOf(number), this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("tripremaindist")) {
                            // tripremaindist and tripremaintime read getDistanceRemaining and
                            // getRemainingTimeNow, which are separate from the tripdist and
                            // triptime sources.
                            value = FormatUtil.formatDistance(navigator.getDistanceRemaining(), true, UnitSettings.useMetric, true, compact, true);
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("tripremaintime")) {
                            value = FormatUtil.formatDuration(navigator.getRemainingTimeNow(), true, false, true, true, true);
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("tripsettings")) {
                            CategoryParser trackLayerController = navigator.getListener();
                            // The span is built from the navigator's listener object itself rather
                            // than from a string.
                            textSpan = new TextSpan(trackLayerController, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else if(element.getName().equals("if-traffic-delay")) {
                            // Child elements are only rendered when a traffic delay exists
                            if(navigator.hasNextManeuver()) {
                                // Children are processed recursively with the same arguments and
                                // the same style state, so a font or color change inside the block
                                // stays in effect after it.
                                childList = element.getChildren();

                                while(childList.hasMoreElements()) {
                                    child = (TreeNode)childList.nextElement();
                                    this.processElement(child, builder, flag, index, compact, navigator, resolver);
                                }
                            }
                        } else if(element.getName().equals("traffic-delay")) {
                            // getTimeToNext is multiplied by 60 before formatting, so 5 becomes
                            // 300.
                            value = FormatUtil.formatDuration(navigator.getTimeToNext() * 60L, true, false, true, true, true);
                            textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                            this.segments.addFormattedText(textSpan);
                            this.multiline = false;
                        } else {
                            int count;
                            if(element.getName().equals("ferriesremaining")) {
                                count = navigator.getManeuverCount();
                                // The count is prefixed with a space, so 2 gives " 2".
                                value = " " + count;
                                textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                                this.segments.addFormattedText(textSpan);
                                this.multiline = false;
                            } else if(element.getName().equals("speedcameraremaindist")) {
                                // speedcameraremaindist formats getProgress as a distance.
                                distance = navigator.getProgress();
                                value = FormatUtil.formatDistance(distance, true, UnitSettings.useMetric, true, compact, true);
                                textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                                this.segments.addFormattedText(textSpan);
                                this.multiline = false;
                            } else if(element.getName().equals("next-significant-dist")) {
                                // next-significant-dist formats getDistanceToNextStop for this
                                // index.
                                distance = navigator.getDistanceToNextStop(index);
                                value = FormatUtil.formatDistance(distance, true, UnitSettings.useMetric, true, compact, true);
                                textSpan = new TextSpan(value, this.color, this.fontSize, this.fontStyle, this.multiline);
                                this.segments.addFormattedText(textSpan);
                                this.multiline = false;
                            } else {
                                // Any other name goes to resolver.applyRule with the builder
                                // argument as it was passed, which need not be this instance.
                                resolver.applyRule(element, builder, flag, index, compact, navigator);
                            }
                        }
                    }
                }
            }
        } catch (MapRuntimeException ex) {
            // Only the message is logged; the rest of this element's work is skipped.
            DebugLog.logMessage(ex.getMessage(), 1024L, (byte)1);
        }

    }

    /**
     * Returns the live list, so later processElement calls keep adding to what was returned.
     */
    public FormattedTextList getSegments() {
        return this.segments;
    }
}

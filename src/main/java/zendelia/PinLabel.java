package zendelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.MapLocation;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.geocode.ReverseGeocodeInformation;
import com.alvatec.map.geocode.ReverseGeocodeListener;
import com.alvatec.map.geocode.ReverseGeocodeRequest;

/**
 * A MapPin implementation that draws a Pin and its label balloon to the map.
 */

public final class PinLabel extends MapPin {

    public Pin pin;

    private float density;
    private float titleTextSize;
    private float subTitleTextSize;
    private int textPadding;

    /**
     * @param pin the pin to draw
     */
    public PinLabel( Pin pin ) {
        // The pin is held by reference, so changes to its place, title or image show on the next
        // draw.
        super( 1 );
        this.pin = pin;
    }

    /**
     * @param str
     * @param width
     * @param textSize
     * @return an "ellipsized" version of the "str" string that fits within the specified "width".
     */
    private static String ellipsize( String str, int width, float textSize, boolean boldFont ) {

        Paint p = new Paint();
        p.setColor( Color.BLACK );
        if ( boldFont ) {
            p.setTypeface( Typeface.DEFAULT_BOLD );
        } else {
            p.setTypeface( Typeface.DEFAULT );
        }
        p.setTextSize( textSize );
        p.setAntiAlias( true );

        // If the whole string fits, it is returned unchanged. Otherwise the width of three dots is
        // reserved before breaking again. With width 200 and a 5 px dot, the text is cut to fit
        // 185 px and "..." is appended.
        int numChars = p.breakText( str, true, width, null );
        if ( numChars < str.length() ) {
            float widths[] = new float[ 1 ];
            p.getTextWidths( "." , widths );
            int ellipsizeIndex = (int) ( widths[ 0 ] * 3 );
            numChars = p.breakText( str, true, width - ( int ) ellipsizeIndex, null );
            return str.substring( 0, numChars ) + "...";
        } else {
            return str;
        }
    }

    /**
     * Computes the display location of the pin tip, interpolating between the animation's
     * start and end points while the map is animating.
     */
    private void computePinPosition( MapLayer mapView, int pointFromContainer[] ) {

        AnimationController animator = mapView.getLayerManager();
        if ( animator.isAnimating() ) {
            NestedLayer mapContainer = ( NestedLayer ) mapView.getProjection();
            int[] currentViewState = new int[ 2 ];
            mapContainer.getZoomLevels( currentViewState );
            // A change in the container's view state makes the cached animation end points stale.
            if ( currentViewState[0] != viewState[0] || currentViewState[1] != viewState[1] ) {
                animationPointsValid = false;
                viewState[0] = currentViewState[0];
                viewState[1] = currentViewState[1];
            }

            // Compute the animation start and end points once per view state.
            if ( !animationPointsValid ) {
                animationPointsValid = true;
                mapContainer.renderAt( getLatitude(), getLongitude(), animationStart, animationEnd );
            }

            // Progress interpolates linearly from start to end, and the int cast truncates. With
            // start x 100, end x 300 and progress 0.25, x is 150.
            pointFromContainer[0] = animationEnd[0];
            pointFromContainer[1] = animationEnd[1];
            if ( ( animationStart[0] != animationEnd[0] || animationStart[1] != animationEnd[1] ) && animator != null ) {
                float factor = animator.getZoomTarget();
                pointFromContainer[0] = animationStart[0] + ( int ) ( factor * ( animationEnd[0] - animationStart[0] ) );
                pointFromContainer[1] = animationStart[1] + ( int ) ( factor * ( animationEnd[1] - animationStart[1] ) );
            }
        } else {
            // No animation: project the location directly.
            animationPointsValid = false;
            // Clearing the flag and the saved state makes the next animating frame fetch fresh end
            // points.
            viewState[0] = -1;
            viewState[1] = -1;
            project( getLatitude(), getLongitude(), mapView, pointFromContainer );
        }
    }

    // Position of the pin tip on the map.
    private int[] pinPoint = new int[ 2 ];

    // The projection's zoom levels when the animation end points were computed; -1 when none are.
    private int[] viewState = { -1, -1 };
    private boolean animationPointsValid = false;
    // Screen positions of the pin at the start and at the end of the running zoom animation.
    private int[] animationStart = new int[ 2 ];
    private int[] animationEnd = new int[ 2 ];

    @Override
    public final void drawPin( Canvas gc, Rectangle paintBounds, MapLayer theMap, boolean isDrawShell ) {
        // Drawing always uses zero offsets.
        drawLabel( gc, theMap, 0, 0 );
    }

    /**
     * Draws the pin and, if enabled, its label balloon to Canvas "gc".
     *
     * @param gc Canvas to which labeled pin is to be drawn
     * @param theMap coordinate system for drawing
     * @param xOffset pixel offset in x dimension
     * @param yOffset pixel offset in y dimension
     */
    public final void drawLabel( Canvas gc, MapLayer theMap, int xOffset, int yOffset ) {

        computePinPosition( theMap, pinPoint );

        com.alvatec.map.android.PinImage pinImage = pin.getPinImage();
        if ( pinImage != null ) {
            // We subtract by getTipX and getTipY because we want the position of the actual pin (top left), not the position of the tip.
            int pinImageLeft = pinPoint[0] - pinImage.getTipX();
            int pinImageTop = pinPoint[1] - pinImage.getTipY();
            pinImageTop += yOffset;

            // computePinBounds below reprojects into pinPoint, so the image origin above must be
            // taken before it. The arrow position later reads the reprojected pinPoint.
            Rectangle mapVisibleBounds = theMap.getViewBounds();
            boolean visible = false;

            Rectangle labelPinRectTmp = computePinBounds( theMap );
            visible = labelPinRectTmp.intersects( mapVisibleBounds );
            // The label's bounds are tested only when the pin image itself is off screen and the
            // label is shown.
            if ( !visible && useBlue ) {
                computeLabelBounds( theMap, labelPinRectTmp );
                visible = labelPinRectTmp.intersects( mapVisibleBounds );
            }

            if ( visible ) {

                Bitmap img = pinImage.getImage();
                if ( img != null ) {

                    gc.drawBitmap( img, pinImageLeft, pinImageTop, null );

                    int pinWidth = img.getWidth();

                    if ( useBlue ) {

                        // Frame every images separately.
                        PinImage imgBubbleLeft = PinLayer.getBubbleImage( 0 );
                        PinImage imgBubbleRight = PinLayer.getBubbleImage( 2 );
                        PinImage imgBubbleArrow = PinLayer.getBubbleImage( 3 );
                        PinImage imgBubbleFill = PinLayer.getBubbleImage( 1 );

                        PinImage assumeSameAsPinLabelPinImage = pin.getPinImage();

                        Rectangle labelRectFrame = new Rectangle();
                        // This call also sets cached, anchorX and anchorY, so it must run before
                        // the cached test below. It sets the text sizes and density used for the
                        // title and subtitle as well.
                        computeLabelBounds( theMap, labelRectFrame );

                        if ( cached ) {
                            theMap.getPinOverlay().getLabelCache().drawOverlay( gc, index, anchorX, anchorY );
                        } else {
                            // Put forth the left side of the frame.
                            final int borderTop = labelRectFrame.getTop();
                            int borderLeft = labelRectFrame.getLeft();
                            gc.drawBitmap( imgBubbleLeft.getImage(), borderLeft, borderTop, null );

                            // Fill middle.
                            borderLeft += imgBubbleLeft.getImage().getWidth();
                            // The tip x is added and then subtracted, which centres the arrow on
                            // pinPoint[0]. With x 240 and a 30 px arrow, the arrow starts at 225.
                            int borderTipLeft = pinPoint[0] + assumeSameAsPinLabelPinImage.getTipX() - imgBubbleArrow.getImage().getWidth() / 2 - assumeSameAsPinLabelPinImage.getTipX();
                            int bubbleFillStep = imgBubbleFill.getImage().getWidth();
                            // The last fill tile may run past borderTipLeft. The arrow is drawn
                            // afterwards and covers the overlap, and the right cap does the same
                            // for the second run.
                            for ( int borderIterator = borderLeft; borderIterator < borderTipLeft; borderIterator += bubbleFillStep ) {
                                gc.drawBitmap( imgBubbleFill.getImage(), borderIterator, borderTop, null );
                            }
                            // Fill arrow.
                            gc.drawBitmap( imgBubbleArrow.getImage(), borderTipLeft, borderTop, null );

                            // Fill the part between the arrow and the right side of the frame.
                            int borderTipRight = borderTipLeft + imgBubbleArrow.getImage().getWidth();
                            int borderRightImgLeft = ( labelRectFrame.getLeft() + labelRectFrame.getWidth() ) - imgBubbleRight.getImage().getWidth();
                            for ( int borderIterator = borderTipRight; borderIterator < borderRightImgLeft; borderIterator += bubbleFillStep ) {
                                gc.drawBitmap( imgBubbleFill.getImage(), borderIterator, borderTop, null );
                            }
                            // Fill the right side of the frame.
                            gc.drawBitmap( imgBubbleRight.getImage(), borderRightImgLeft, borderTop, null );

                            // Text is limited by the visible map width less both caps, not by the
                            // balloon width.
                            int maxTextWidth = ( theMap.getViewBounds().getWidth() - ( imgBubbleRight.getImage().getWidth() + imgBubbleLeft.getImage().getWidth() ) );
                            // This is 4 density-independent pixels, so density 2 gives 8 px.
                            int topPaddingPixels = ( int ) ( 4 * density );

                            Paint p = new Paint();
                            p.setColor( Color.BLACK );
                            p.setTypeface( Typeface.DEFAULT_BOLD );
                            p.setTextSize( titleTextSize );
                            p.setAntiAlias( true );

                            // Draw the title.
                            Paint.FontMetrics fm = p.getFontMetrics();
                            if ( pin.getTitle() != null ) {
                                // Ascent is negative, so borderTop minus ascent puts the top of
                                // the title glyphs at borderTop plus the padding.
                                gc.drawText( ellipsize( pin.getTitle(), maxTextWidth, titleTextSize, true ), borderLeft, topPaddingPixels + ( borderTop - fm.ascent ), p );
                            }

                            // Draw the subtitle.
                            int texTitleLineBounds = ( int ) p.getFontSpacing();
                            p.setTypeface( Typeface.DEFAULT );
                            p.setTextSize( subTitleTextSize );
                            if ( pin.getSubTitle() != null ) {
                                gc.drawText( ellipsize( pin.getSubTitle(), maxTextWidth, subTitleTextSize, false ), borderLeft, texTitleLineBounds + ( borderTop - fm.ascent ) - 1, p );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the pin's place name by reverse geocoding its location.
     *
     * @param mapView the map showing the pin
     */
    public final void requestPlaceName( final MapLayer mapView ) {

        ReverseGeocodeRequest reverseGeocodeReq = new ReverseGeocodeRequest(
                mapView.getContext(),
                getLatitude(),
                getLongitude(), false,
                new com.alvatec.map.geocode.ReverseGeocodeListener() {
            @Override
            public void onReverseGeocode( ReverseGeocodeInformation reverseGeocodeInfo, ReverseGeocodeRequest req ) {
                // Only the area name is kept from the geocode result. Its coordinates are replaced
                // by the pin's current ones, so the pin does not move to the geocoded point.
                final MapLocation mapLocation = reverseGeocodeInfo.getMapLocation();
                final String placeName = mapLocation.getAreaName();
                // Reestablish coordinates.
                final MapLocation currLocation = pin.getPlace().getLocation();
                mapLocation.setLatitude( currLocation.getLatitude() );
                mapLocation.setLongitude( currLocation.getLongitude() );

                final Place placeResult = new Place( placeName, mapLocation );
                pin.setPlace( placeResult );

                // An empty or missing name falls back to the same placeholder set before the
                // request.
                if ( placeName == null || placeName.length() == 0 ) {
                    placeResult.setName( "Drag to move pin" );
                }

                //Refreshes the address.
                pin.setSubTitle( null );
                mapView.updateChildBounds( mapView, null );
            }

            @Override
            public void onRequestCancelled( NBIRequest req ) {
            }

            @Override
            public void onRequestComplete( NBIRequest req ) {
            }

            @Override
            public void onRequestError( NBIException e, NBIRequest req ) {
            }

            @Override
            public void onRequestProgress( int pctg, NBIRequest req ) {
            }

            @Override
            public void onRequestStart( NBIRequest req ) {
            }

            @Override
            public void onRequestTimeOut( NBIRequest req ) {
            }
        } );
        // The placeholder name and a blank subtitle show while the request runs. On error, timeout
        // or cancel they stay, since those callbacks do nothing.
        pin.getPlace().setName( "Drag to move pin" );
        pin.setSubTitle( " " );
        reverseGeocodeReq.startRequest();
    }

    /**
     * Computes the screen bounds of the pin image; this function creates a new rectangle object on each call.
     *
     * @return bounding rectangle (top left, width, height)
     */
    public final Rectangle computePinBounds( MapLayer theMap ) {

        // Without a pin image, an empty new rectangle is returned.
        Rectangle bounds = new Rectangle();
        // This overwrites the shared pinPoint with the non-animated projection.
        project( getLatitude(), getLongitude(), theMap, pinPoint );

        com.alvatec.map.android.PinImage pinImage = pin.getPinImage();
        if ( pinImage != null ) {
            // The left position of where the pin will be physically drawn.
            int left = pinPoint[0] - pinImage.getTipX();
            // The top position of where the pin will be physically drawn.
            int top = pinPoint[1] - pinImage.getTipY();
            bounds.setLeft( left );
            bounds.setTop( top );
            Bitmap image = pinImage.getImage();
            if ( image != null ) {
                bounds.setWidth( image.getWidth() );
                bounds.setHeight( image.getHeight() );
            } else {
                // A pin with no bitmap still gets a 1x1 box at its drawn origin, so intersection
                // tests still work.
                bounds.setWidth( 1 );
                bounds.setHeight( 1 );
            }
        }
        return bounds;

    }

    // Whether the label is drawn from the label cache, and the anchor used for it.
    private boolean cached = false;
    private int anchorX;
    private int anchorY;

    /**
     * Computes the bounds of the label balloon into "bounds".
     */
    public final void computeLabelBounds( MapLayer theMap, Rectangle bounds ) {
        // gets the point and pin frame we should draw these folks into.
        int pointFromContainer[] = new int[2];
        computePinPosition( theMap, pointFromContainer );

        com.alvatec.map.android.PinImage pinImage = pin.getPinImage();
        // The pin must have an image, because its tip y is read without a check.
        int titleAnchorHeight = pinImage.getTipY();

        // Use the cached label if there is one, and configure 'bounds'.
        cached = false;
        // The cache is keyed by index and by the point tipY above the projected tip.
        Rectangle rfr = theMap.getPinOverlay().getLabelCache().getTileBounds( index, pointFromContainer[0], pointFromContainer[1] - titleAnchorHeight );
        if ( rfr != null ) {
            bounds.set( rfr );
            anchorX = pointFromContainer[0];
            anchorY = pointFromContainer[1] - titleAnchorHeight;
            cached = true;
        } else {
            Context context = ( (ContextWrapper) theMap.getContext().getInternalObject() ).getContext();

            // Used to draw the frame of the label.
            Rectangle mapVisibleBounds = theMap.getViewBounds();
            // Retrieve each image in the frame.
            PinImage imgBubbleLeft = PinLayer.getBubbleImage( 0 );
            PinImage imgBubbleRight = PinLayer.getBubbleImage( 2 );
            PinImage imgBubbleArrow = PinLayer.getBubbleImage( 3 );
            PinImage imgBubbleFill = PinLayer.getBubbleImage( 1 );

            // This is the width left for text: the visible width less both caps.
            int balloonLabelMiniLeft = mapVisibleBounds.getWidth() - ( imgBubbleRight.getImage().getWidth() + imgBubbleLeft.getImage().getWidth() );

            // This sets density and the text sizes read by drawLabel. drawLabel draws text only
            // after calling this method.
            initTextMetrics( context );
            String placeTitle;
            if ( pin.getTitle() != null ) {
                placeTitle = pin.getTitle();
            } else {
                // A missing title or subtitle is measured as fixed placeholder text, so the
                // balloon keeps a size.
                placeTitle = new String( "123" );
            }
            String placeSubTitle;
            if ( pin.getSubTitle() != null ) {
                placeSubTitle = pin.getSubTitle();
            } else {
                placeSubTitle = new String( "456" );
            }
            String ellipsizedTitle = ellipsize( placeTitle, balloonLabelMiniLeft, titleTextSize, true );
            String ellipsizedSubTitle = ellipsize( placeSubTitle, balloonLabelMiniLeft, subTitleTextSize, false );

            // Compute the text extent: label width and height in extentsArr[0 & 1] respectively.
            int extentsArr[] = new int[2];
            {
                Rect textbounds = new Rect();
                String labelString = ellipsizedTitle;
                // Empty text is measured as "..." so its bounds are not zero height.
                if ( labelString.length() == 0 ) {
                    labelString = "...";
                }
                initTextMetrics( context );
                TextView textarea = new TextView( context );
                TextPaint textPaint = textarea.getPaint();
                textPaint.setTypeface( Typeface.DEFAULT_BOLD );
                textPaint.setTextSize( titleTextSize );
                textPaint.setAntiAlias( true );
                textPaint.getTextBounds( labelString, 0, labelString.length(), textbounds );
                int widthExtent = 0;
                int heightExtent = 0;
                widthExtent += textbounds.width();
                heightExtent += textbounds.height() + textPadding;
                labelString = ellipsizedSubTitle;
                if ( labelString.length() == 0 ) {
                    labelString = "...";
                }
                textPaint.setTextSize( subTitleTextSize );
                textPaint.setTypeface( Typeface.DEFAULT );
                textPaint.getTextBounds( labelString, 0, labelString.length(), textbounds );
                widthExtent = Math.max( widthExtent, textbounds.width() );
                heightExtent += textbounds.height() + textPadding;
                // The width covers the wider of the two text lines only, not the caps.
                extentsArr[0] = 0 + widthExtent;
                // The balloon is never shorter than the left cap image.
                extentsArr[1] = Math.max( PinLayer.getBubbleImage( 0 ).getImage().getHeight(), heightExtent );
            }
            int balloonLabelWidth = extentsArr[0];
            // Place the label according to its width and height.
            {
                // The top of the frame.
                final int bubbleTop = pointFromContainer[1] - imgBubbleArrow.getImage().getHeight() - titleAnchorHeight;
                // Horizontal extent of the text area.
                final int bubbleLeft = pointFromContainer[0] - ( balloonLabelWidth / 2 );
                final int bubbleRight = bubbleLeft + balloonLabelWidth + imgBubbleRight.getImage().getWidth();
                // Where to place the arrow.
                final int bubbleTipLeft = pointFromContainer[0] + pinImage.getTipX() - ( imgBubbleArrow.getImage().getWidth() / 2 );
                int bubbleIter = bubbleTipLeft;
                int bubbleHorizontalStep = imgBubbleFill.getImage().getWidth();
                // This steps left from the arrow in fill-tile widths until at or past bubbleLeft,
                // so the tiles line up with the arrow. With tipLeft 225, bubbleLeft 150 and step
                // 20, it stops at 145.
                while ( bubbleIter > bubbleLeft ) {
                    bubbleIter -= bubbleHorizontalStep;
                }
                bounds.setLeft( bubbleIter - imgBubbleLeft.getImage().getWidth() );
                bubbleIter = bubbleTipLeft + imgBubbleArrow.getImage().getWidth();
                while ( bubbleIter < bubbleRight ) {
                    bubbleIter += bubbleHorizontalStep;
                }
                bounds.setWidth( bubbleIter - bounds.getLeft() );
                bounds.setTop( bubbleTop );
                bounds.setHeight( extentsArr[1] );
                // Keep the label on screen unless the pin itself is near the edge.
                int pinCenterLeftPadding = imgBubbleLeft.getImage().getWidth() + ( int ) ( imgBubbleArrow.getImage().getWidth() / 2 );
                // The balloon is shifted onto the screen, unless the pin itself is within padding
                // of that edge. In that case the balloon stays anchored so the arrow still meets
                // the pin.
                if ( bounds.getLeft() < 0 ) {
                    if ( pointFromContainer[0] - pinCenterLeftPadding <= 0 ) {
                        bounds.setLeft( pointFromContainer[0] - pinCenterLeftPadding );
                    } else {
                        bounds.setLeft( 0 );
                    }
                } else if ( ( bounds.getLeft() + bounds.getWidth() ) > mapVisibleBounds.getWidth() ) {
                    if ( pointFromContainer[0] + pinCenterLeftPadding >= mapVisibleBounds.getWidth() ) {
                        bounds.setLeft( pinCenterLeftPadding + pointFromContainer[0] - bounds.getWidth() );
                    } else {
                        bounds.setLeft( mapVisibleBounds.getWidth() - bounds.getWidth() );
                    }
                }
            }
        }
    }

    /**
     * Used for intersection between mouse pointer and the pin with its label.
     *
     * @return bounding rectangle (top left, width, height)
     */
    public final Rectangle getHitBounds( MapLayer theMap ) {
        Rectangle hitBounds = new Rectangle();
        computeLabelBounds( theMap, hitBounds );

        NestedLayer mapContainer = ( NestedLayer ) theMap.getProjection();

        // This overwrites pinPoint with the non-animated projection. The label bounds above may
        // have used the animated position.
        project( getLatitude(), getLongitude(), theMap, pinPoint );

        com.alvatec.map.android.PinImage pinImage = pin.getPinImage();
        if ( pinImage != null ) {
            final int pinCanonicalTip = pinPoint[0];
            final int pinCanonicalBottom = pinPoint[1];

            // Compute the top left corner of the pin image.
            int imageX = pinCanonicalTip - pinImage.getTipX();
            int imageY = pinCanonicalBottom - pinImage.getTipY();

            // The pin image joins the hit area only when its top-left corner lies in the
            // container. Otherwise the label bounds alone are returned.
            if ( mapContainer.containsPoint( imageX, imageY ) ) {

                Bitmap img = pinImage.getImage();

                if ( img != null ) {
                    // The pin's rectangle.
                    Rect pinGraphicRect = new Rect();
                    int left = imageX;
                    int top = imageY;
                    int right = left + img.getWidth();
                    int bottom = top + img.getHeight();
                    // The label's rectangle.
                    int rectLeft = hitBounds.getLeft();
                    int rectRight = hitBounds.getLeft() + hitBounds.getWidth();
                    int rectTop = hitBounds.getTop();
                    int rectBottom = hitBounds.getTop() + hitBounds.getHeight();
                    // Union the two rects.
                    pinGraphicRect.left = Math.min( rectLeft, left );
                    pinGraphicRect.top = Math.min( rectTop, top );
                    pinGraphicRect.right = Math.max( right, rectRight );
                    pinGraphicRect.bottom = Math.max( bottom, rectBottom );
                    // Set the hitbounds to the union.
                    hitBounds.setLeft( pinGraphicRect.left );
                    hitBounds.setTop( pinGraphicRect.top );
                    hitBounds.setWidth( pinGraphicRect.width() );
                    hitBounds.setHeight( pinGraphicRect.height() );
                }
            }
        }
        return hitBounds;
    }

    /**
     * @return latitude of the pin, or -999.0 if it has no location.
     */
    @Override
    public final double getLatitude() {
        // -999.0 lies outside the valid latitude range, so it cannot be mistaken for a real
        // position.
        return ( ( pin != null && pin.getPlace() != null ) && ( pin.getPlace().getLocation() != null ) ) ? pin.getPlace().getLocation().getLatitude() : -999.0;
    }

    /**
     * @return longitude of the pin, or -999.0 if it has no location.
     */
    @Override
    public final double getLongitude() {
        return ( ( pin != null && pin.getPlace() != null ) && ( pin.getPlace().getLocation() != null ) ) ? pin.getPlace().getLocation().getLongitude() : -999.0;
    }

    /**
     * Sets the latitude of the pin's location, if it has one.
     * @param latitude latitude
     */
    @Override
    public final void setLatitude( double latitude ) {
        // With no pin, place or location, the value is silently dropped.
        if ( ( pin != null && pin.getPlace() != null ) && ( pin.getPlace().getLocation() != null ) ) {
            pin.getPlace().getLocation().setLatitude( latitude );
        }
    }

    /**
     * Sets the longitude of the pin's location, if it has one.
     * @param longitude longitude
     */
    @Override
    public final void setLongitude( double longitude ) {
        if ( ( pin != null && pin.getPlace() != null ) && ( pin.getPlace().getLocation() != null ) ) {
            pin.getPlace().getLocation().setLongitude( longitude );
        }
    }

    /**
     * Sets the image to be displayed at the pin's position.
     *
     * @param image image to display
     * @return true for a succesful set of pinImage
     */
    public final boolean setPinImage( PinImage image ) {
        // Returns false when there is no pin. Otherwise the result comes from the pin.
        return ( pin != null ) ? pin.setPinImage( image ) : false;
    }

    private void initTextMetrics( Context context ) {
        density = context.getResources().getDisplayMetrics().density;
        // Sizes scale by display density only. Density 2 gives a 36 px title, a 24 px subtitle and
        // 14 px padding.
        float sp = density;
        titleTextSize = 18.0f * sp;
        subTitleTextSize = 12.0f * sp;
        textPadding = ( int ) ( 7.0f * sp );
    }
}

/*
 * Shows a strip of legend frames that scrolls sideways, one view-wide frame per legend index of an
 * ABasicOverlay, from a pixel scroll offset. Touch drags move the offset directly and report the
 * centred index to the overlay through changeIndex. setCurrentIndex instead starts a timed
 * interpolation that onDraw samples on every frame, requesting redraws until it ends. Frames are
 * drawn from a pool of six reusable rows that subclasses create and refill, with the
 * longest-unused row recycled. In carousel mode, indices and offsets wrap around the frame count;
 * otherwise they are clamped to the first and last frame.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.Interpolators;

import java.util.ArrayList;

abstract public class ABasicMapLegend extends View
{

    /**
     * Width in pixels of the tap zones at the left and right edges that step one frame back or
     * forward.
     */
    private static final int SCROLL_CLICK_RIM_WIDTH = 35;

    private PointF touchDownPoint = new PointF();
    /**
     * True between a touch down and its up or cancel; while set, setCurrentIndex ignores requests
     * so the finger keeps control.
     */
    private boolean touching = false;
    private int preTouchX;
    private int touchStartIndex;

    /**
     * Nanoseconds per frame of animated scrolling (0.2 s), compared against System.nanoTime
     * values.
     */
    private static final long SCROLL_TIME = 200000000L;
    /**
     * Upper bound on any scroll animation (1 s), so long jumps are not slower than five frames.
     */
    private static final long MAX_SCROLL_TIME = 1000000000L;

    protected boolean clicked = false;
    
    private Interpolators.Interpolator scrollInterpolator;
    /**
     * Scroll position in pixels; frame i covers offsets i*width up to (i+1)*width, and the frame
     * under the view centre is the current one.
     */
    private int currentXOffset = 0;

    protected boolean carousel = false;

    protected boolean drawBackground = true;
    
    /**
     * Static, so the draw counter used to age pooled rows is shared by every legend instance.
     */
    private static int paintFrame = 0;

    private ArrayList<ILegendFrame> rowPool;
    protected ABasicOverlay overlay;

    public ABasicMapLegend(Context context)
    {
        super(context);
        // createFrame is called from this constructor, so a subclass override runs before the
        // subclass's own fields are initialised and must not depend on them.
        rowPool = new ArrayList<ILegendFrame>(6);
        for (int i=0; i<6; i++)
        {
            rowPool.add(createFrame(context));
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored and a fixed plugin height is used.
        int height = PluginLayout.MAP_LEGEND_HEIGHT;
        setMeasuredDimension(width, height);
    }

    public void setOverlay(final ABasicOverlay overlay)
    {
        this.overlay = overlay;
    }
    
    public void setCurrentIndex(final int nuIndex)
    {   
        if (touching)
        {
            return;
        }
        
        // overlay is read without a null check here, so setOverlay must have been called first.
        int eventCount = overlay.getLegendFrameCount();
        
        if (eventCount <= 0)
        {
            return;
        }
        
        // Index under the view centre, already wrapped or clamped into 0..count-1 by
        // translatePixelToUnitIndex.
        int currentIndex = translatePixelToUnitIndex(currentXOffset + getWidth() / 2);
        final int targetIndex;
        if (carousel)
        {
            targetIndex = nuIndex + (currentIndex / eventCount) * eventCount;
        }
        else
        {
            targetIndex = Utilities.clamp(nuIndex, 0, eventCount - 1);
        }

        // Same frame requested: animate only to align its left edge with the view, over
        // 2*SCROLL_TIME.
        if (targetIndex == currentIndex)
        {
            // start animation to center given event 
            long currentTime = System.nanoTime();
            int centerXOffset = currentXOffset + getWidth() / 2;
            // Left edge of the frame under the centre; e.g. width 100, offset 130 gives centre 180
            // and target 100.
            int targetXOffset = (centerXOffset / getWidth()) * getWidth();
            // E.g. offset -70 gives centre -20, which truncates to 0, so the target becomes -100.
            if (centerXOffset < 0)
            {
                // integer division rounds towards zero, round down instead
                targetXOffset -= getWidth();
            }
            // In carousel terms, a target more than half the ring width away is reached faster by
            // going the other way round.
            if (targetXOffset > currentXOffset + getWidth() * eventCount / 2)
            {
                // don't scroll right because target is at left
                targetXOffset -= getWidth() * eventCount;
            }
            if (currentXOffset > targetXOffset + getWidth() * eventCount / 2)
            {
                // don't scroll left because target is at right
                targetXOffset += getWidth() * eventCount;
            }
            if (! carousel)
            {
                targetXOffset = Utilities.clamp(targetXOffset, 0, (eventCount - 1) * getWidth());
            }
            scrollInterpolator = new Interpolators.HyperbelInterpolator(currentXOffset,
                    targetXOffset, currentTime, 2 * SCROLL_TIME + currentTime);
        }
        else
        {
            // Integer.MAX_VALUE marks a direction that cannot reach the target, which happens only
            // without carousel wrapping.
            int distanceRight = Integer.MAX_VALUE;
            if (targetIndex > currentIndex)
            {
                distanceRight = targetIndex - currentIndex;
            }
            else if (carousel)
            {
                // view is a carousel - wrap around from last to first
                distanceRight = overlay.getLegendFrameCount() + targetIndex - currentIndex;
            }

            int distanceLeft = Integer.MAX_VALUE;
            if (targetIndex < currentIndex)
            {
                distanceLeft = currentIndex - targetIndex;
            }
            else if (carousel)
            {
                // view is a carousel - wrap around from first to last
                distanceLeft = overlay.getLegendFrameCount() + currentIndex - targetIndex;
            }

            long t = System.nanoTime();
            // The shorter direction wins and ties go right; e.g. 5 frames, current 1, target 4:
            // right is 3, left is 5+1-4=2, so it scrolls left to offset -width.
            if (distanceLeft < distanceRight)
            {
                int scrollTarget = (currentIndex - distanceLeft) * getWidth();
                if (carousel && scrollTarget > currentXOffset + getWidth() * eventCount / 2)
                {
                    scrollTarget -= getWidth() * eventCount;
                }

                if (carousel && currentXOffset > scrollTarget + getWidth() * eventCount / 2)
                {
                    scrollTarget += getWidth() * eventCount;
                }
                scrollInterpolator = new Interpolators.HyperbelInterpolator(currentXOffset,
                        scrollTarget, t,
                        t + Math.min(SCROLL_TIME * distanceLeft, MAX_SCROLL_TIME));
            }
            else
            {
                int scrollTarget = (currentIndex + distanceRight) * getWidth();
                if (carousel && scrollTarget > currentXOffset + getWidth() * eventCount / 2)
                {
                    scrollTarget -= getWidth() * eventCount;
                }
                if (carousel && currentXOffset > scrollTarget + getWidth() * eventCount / 2)
                {
                    scrollTarget += getWidth() * eventCount;
                }
                scrollInterpolator = new Interpolators.HyperbelInterpolator(currentXOffset,
                        scrollTarget, t,
                        t + Math.min(SCROLL_TIME * distanceRight, MAX_SCROLL_TIME));
            }
            // Unlike the realign branch, this requests a redraw, which is thread-safe, so onDraw
            // starts sampling the new interpolator.
            postInvalidate();
        }
    }
    
    public void invalidateContent()
    {
        // Posted to the UI thread so the pool is not changed during a draw.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                for (int i=0; i<rowPool.size(); i++)
                {
                    // drawFrame only ever assigns indices of 0 or more, so -5 matches none, and
                    // every row is refilled through resetRow on the next draw.
                    rowPool.get(i).setIndex(-5);
                }
                invalidate();
            }
        };
        this.post(runnable);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (drawBackground)
        {
            // The clicked colour shows for one draw only, because clicked is cleared below and a
            // redraw is requested.
            if (clicked && overlay.getLegendFrameCount() > 0)
            {
                canvas.drawColor(PluginColors.listscreen_ClickedRowBackground);
            }
            else
            {
                canvas.drawColor(PluginColors.background);
            }
        }

        // Local copy keeps a non-null reference while touch handlers or setCurrentIndex may
        // replace or clear the field.
        Interpolators.Interpolator interpolCopy = scrollInterpolator;
        if (interpolCopy != null)
        {
            Long nowTime = System.nanoTime();
            currentXOffset = (int) interpolCopy.getValue(nowTime);
            // Once past its end time the animation is dropped, after the last sample has set the
            // final offset.
            if (nowTime > interpolCopy.getEndX())
            {
                scrollInterpolator = null;
            }
        }

        int tmpOffset = currentXOffset;
        int index;
        if (overlay == null)
        {
            index = 0;
        }
        else
        {
            // Despite its name, index holds the frame count here.
            index = overlay.getLegendFrameCount();
        }

        if (index > 0)
        {
            int drawWidth = getWidth();

            // Carousel offsets are lifted to non-negative so the modulo below lands within one
            // ring; without carousel a negative offset stays negative and drawFrame rejects the
            // negative index.
            while (carousel && tmpOffset < 0)
            {
                tmpOffset += drawWidth * index;
            }
            tmpOffset %= drawWidth * index;
            int tmpIndex = tmpOffset / drawWidth;
            // Screen x of the left frame; e.g. width 100, 3 frames, offset -30 becomes 270, frame
            // 2 is drawn at -70 and frame 0 at 30.
            int paintOffset = tmpIndex * drawWidth - tmpOffset;

            drawFrame(canvas, tmpIndex, paintOffset);

            tmpIndex += 1;
            paintOffset += drawWidth;
            // At most two frames are visible; the right one wraps to 0 in carousel mode and is
            // skipped past the last frame otherwise.
            if (carousel || tmpIndex < index)
            {
                tmpIndex = tmpIndex % index;
                drawFrame(canvas, tmpIndex, paintOffset);
            }

            if (scrollInterpolator != null || clicked)
            {
                invalidate();
            }
            clicked = false;
        }
    }

    protected void drawFrame(Canvas c, int index, int xOffset)
    {
        // Linear search of the pool for a row already holding this index, remembering the oldest
        // row as a fallback.
        if (carousel || (index >= 0 && index < overlay.getLegendFrameCount()))
        {
            ILegendFrame maxAgeRow = rowPool.get(0);
            int maxAge = maxAgeRow.getAge(paintFrame);

            for (int i=0; i<rowPool.size(); i++)
            {
                ILegendFrame currentRow = rowPool.get(i);

                if (currentRow.getIndex() == index)
                {
                    // The third argument tells the row whether a scroll animation is running; each
                    // draw advances the shared paintFrame counter.
                    currentRow.draw(c, xOffset, scrollInterpolator != null,
                            paintFrame++);
                    return;
                }

                int currentAge = currentRow.getAge(paintFrame);
                if (currentAge > maxAge)
                {
                    maxAge = currentAge;
                    maxAgeRow = currentRow;
                }
            }

            // row for this Event is not in Pool - draw the most outdated row
            resetRow(maxAgeRow, index);
            maxAgeRow.setIndex(index);
            maxAgeRow.draw(c, xOffset, scrollInterpolator != null, paintFrame++);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (overlay != null)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                touching = true;
                // Offset, position and centred index at touch down are the baseline for dragging,
                // edge taps and flings.
                preTouchX = currentXOffset;
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                touchStartIndex = translatePixelToUnitIndex(currentXOffset
                        + getWidth() / 2);
                // A touch cancels any running animation so the strip follows the finger.
                scrollInterpolator = null;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Dragging the finger left raises the offset, bringing later frames into view.
                currentXOffset = preTouchX
                        + (int) (touchDownPoint.x - event.getX());
                overlay.changeIndex(translatePixelToUnitIndex(currentXOffset
                        + getWidth() / 2), true);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                touching = false;
                
                PointF touchUpPoint = new PointF(
                        touchDownPoint.x - event.getX(),
                        touchDownPoint.y - event.getY());
                
                // Movement under 18 pixels counts as a tap; edge taps step from the index at touch
                // down and return early.
                if (touchUpPoint.length() < 18)
                {
                    if (touchDownPoint.x < SCROLL_CLICK_RIM_WIDTH)
                    {
                        overlay.changeIndex(translateToUnitInterval(
                                touchStartIndex - 1), true);
                        return true;
                    }
                    else if (touchDownPoint.x > getWidth() - SCROLL_CLICK_RIM_WIDTH)
                    {
                        overlay.changeIndex(translateToUnitInterval(
                                touchStartIndex + 1), true);
                        return true;
                    }
                    // A tap away from the edges marks the click for onDraw and still goes on to
                    // the velocity check below.
                    clicked = true;
                    handleClick();
                }

                long interactionTimeSpan = (SystemClock.uptimeMillis() - event.getDownTime());
                // Speed in pixels per second over the whole gesture since touch down.
                float velocityX = Math.abs(event.getX() - touchDownPoint.x)
                        / (interactionTimeSpan / 1000f);
                // A fling over 400 px/s steps exactly one frame, opposite to the finger's
                // movement; slower releases settle on the frame under the centre.
                if (velocityX > 400)
                {
                    overlay.changeIndex(translateToUnitInterval(touchStartIndex
                            + ((event.getX() > touchDownPoint.x) ? -1 : 1)), true);
                }
                else
                {
                    overlay.changeIndex(translatePixelToUnitIndex(currentXOffset
                            + getWidth() / 2), true);
                }
            }

            // Redraws for every action, so dragged offsets show at once.
            invalidate();
        }

        return true;
    }
    
    /**
     * Injects a performClick() event.
     */
    public void injectClick()
    {
        performClick();
    }

    private void handleClick()
    {
        scrollInterpolator = null;
        // performClick dispatches to any click listener registered on this view.
        performClick();
    }

    private int translateToUnitInterval(int index)
    {
        if (overlay == null)
        {
            return 0;
        }
        final int eventsLength = overlay.getLegendFrameCount();

        int finalIndex;
        if (eventsLength <= 0)
        {
            finalIndex = 0;
        }
        else if (carousel)
        {
            // Lifts a negative index by whole rings before the modulo; e.g. 5 frames, -1 becomes 4
            // and -5 becomes 5, then 0.
            index = index < 0 ? index + (-index / eventsLength + 1)
                    * eventsLength : index;
            finalIndex = index % eventsLength;
        }
        else
        {
            // Without carousel, out-of-range steps stop at the first or last frame.
            finalIndex = Utilities.clamp(index, 0, eventsLength - 1);
        }

        return finalIndex;
    }

    protected int translatePixelToUnitIndex(int x)
    {
        if (overlay == null)
        {
            return 0;
        }
        final int eventsLength = overlay.getLegendFrameCount();

        int finalIndex;
        if (eventsLength <= 0)
        {
            finalIndex = 0;
        }
        else if (getWidth() == 0)
        {
            // Before layout the width is 0, so -1 is returned instead of dividing by zero.
            finalIndex = -1;
        }
        else
        {
            finalIndex = x / getWidth();
            // Integer division truncates toward zero, so negative pixels are moved one frame down;
            // e.g. width 100, x -30 gives -1.
            finalIndex = x < 0 ? finalIndex - 1 : finalIndex;
            finalIndex = translateToUnitInterval(finalIndex);
        }

        return finalIndex;
    }

    abstract protected ILegendFrame createFrame(Context ctx);
    abstract protected void resetRow(ILegendFrame row, final int index);

    public void cleanUp()
    {
        // After this, overlay is null, so touch events are ignored and onDraw draws no frames.
        scrollInterpolator = null;
        overlay = null;
        for (int i=0; i<rowPool.size(); i++)
        {
            rowPool.get(i).cleanUp();
        }
    }
    
    /**
     * Returns the overlay's color for the given legend index.
     */
    public int getColorToIndex(final int index)
    {
        return overlay.getColorToLegendIndex(index);
    }
    
    /** whether list events should scroll infinitely */
    public void setCarousel(final boolean on)
    {
        // Only sets the flag; no redraw is requested and currentXOffset is not adjusted.
        carousel = on;
    }
}

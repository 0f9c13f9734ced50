package zendelia;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * This class implements pinch zoom.
 * 
 */
public final class PinchZoomHandler
{
    
    private MapController owner;
    
    /**
     * Setting to true disables the pinch zoom gesture.
     * Setting to false enables it.
     */
    boolean gestureDisabled = false;
    
    /**
     * Used to store the gesture scale values.
     */
    Matrix mMatrix = new Matrix();
    
    /**
     * Keeps the matrix values at the start of the gesture
     */
    private Matrix startMatrix = new Matrix();
    
    /**
     * Stores the center for the pinch zoom
     */
    PointF focusPoint;
    
    /**
     * Stores the span (distance between the two pointers) at the start of
     * the gesture for comparing with the new span when the pointer moves.
     */
    private float previousSpan;    
    
    /**
     * Indicates that a gesture operation is taking place
     */
    private boolean gestureActive;
    
    
    /**
     * Constructor
     * @param owner the map controller this gesture handler belongs to.
     */
    public PinchZoomHandler( MapController owner )
    {
        this.owner = owner;
        focusPoint = new PointF();
    }
    
    /**
     * Needs at least two pointers; getX(1) fails on a single-pointer event.
     */
    private static float spanOf( final MotionEvent event )
    {
        float x = event.getX( 0 ) - event.getX( 1 );
        float y = event.getY( 0 ) - event.getY( 1 );
        return FloatMath.sqrt( x * x + y * y );
    }
    
    /**
     * Reset to initial state.
     */
    public final void reset()
    {
        mMatrix.reset();
        startMatrix.reset();
        gestureActive = false;
        // Also re-enables the gesture.
        gestureDisabled = false;
    }

    /**
     * Begins a gesture operation.
     * 
     * @param event the motion event with the coordinates of the two
     * gesture pointers
     */
    public final void beginGesture( final MotionEvent event )
    {
        // Scaling is centered on the map center, not on the pointers.
        focusPoint.set( owner.getCenterX(), owner.getCenterY() );
        previousSpan = spanOf( event );
        // Updates scale from this snapshot, so each update replaces the previous scale instead of
        // compounding it.
        startMatrix.set( mMatrix );
        // Following is turned off only on the first begin, until reset.
        if ( !gestureActive ) {
            owner.getTracker().setFollowing( false );
            gestureActive = true;
        }
    }

    /**
     * Updates a gesture operation.
     * @param event the motion event with the current gesture coordinates
     * @return true if an update should occur and false otherwise
     */
    public final boolean updateGesture( final MotionEvent event )
    {
        boolean retVal;
        if ( gestureDisabled ) {
            retVal = false;
        }
        else {
            float span = spanOf( event );
            // Spans of 10 pixels or less are ignored. Example: a start span of 100 and a current
            // span of 150 give scale 1.5 about the focus point.
            if ( span > 10f ) {
                if ( previousSpan <= 10f ) {
                    previousSpan = span;
                }
                mMatrix.set( startMatrix );
                float scale = span / previousSpan;
                mMatrix.postScale( scale, scale, focusPoint.x, focusPoint.y );
                retVal = true;
            }
            else {
                retVal = false;
            }
        }
        return retVal;
    }
}

package zendelia;

import android.view.MotionEvent;

/**
 * Wrapper class to provide a wrapper as an interface
 * for touch events observed.
 * 
 */

public final class TouchEventWrapper extends TypedItem
{
    private MotionEvent event;

    /**
     * The event is stored by reference and not copied, so later changes to the MotionEvent show
     * through getEvent.
     */
    public TouchEventWrapper(MotionEvent touchEvent)
    {
        super(2);
        event = touchEvent;
    }
    
    /**
     * Accessor method to obtain the event object
     * 
     * @return object    The wrapped object that represents 
     *                   the MotionEvent.
     */
     
    public final MotionEvent getEvent()
    {
        return event;
    }
}

package tw.com.quariren.CHGH;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Calls onDrawableTouch only when a press lands on the right compound drawable, with about 10
 * pixels of slack around it.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
    private Drawable drawable;

    /**
     * @param editText The EditText view you want attached.
     */
    protected RightDrawableOnTouchListener(EditText editText) {
        super();
        Drawable[] drawables = editText.getCompoundDrawables();
        // Compound drawables come as left, top, right, bottom, so index 2 is the right one. It
        // stays null when none is set, and it is read only once, so a drawable set later is
        // ignored.
        if(drawables.length == 4) {
            drawable = drawables[2];
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is examined. Moves and releases always return false and pass through.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(drawable != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect bounds = drawable.getBounds();
                if( x >= (v.getWidth() - bounds.width() - 10) && x <= (v.getWidth() - v.getPaddingRight() + 10)
                        && y >= (v.getPaddingTop() - 10) && y <= (v.getHeight() - v.getPaddingBottom() + 10)) {

                    return onDrawableTouch(event);
                }
            }
        }
        return false;
    }

    /**
     * @param event The event that should be handled
     * @return if the {@link MotionEvent} was consumed by the listener
     */
    public abstract boolean onDrawableTouch(final MotionEvent event);

}

/*
 * Converts touches on a RecyclerView into row taps and long presses for an OnItemClickListener.
 * Each event that reaches onInterceptTouchEvent over a row goes to a GestureDetector. When the
 * detector reports a finished single tap, the row is reported, unless onClickableChild finds a
 * visible clickable view under the touch. Long presses are reported from the detector's own
 * callback, without that check.
 */
package tormetra.apps.demoapp.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on RecyclerView rows with the row's adapter position. A tap on a
 * clickable view inside the row (such as a remove button) is left to that view.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the up event of
                // a tap, which is the signal onInterceptTouchEvent waits for. After a long press
                // the detector skips onSingleTapUp, so no tap is reported after it.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The row's left and top are subtracted to move the touch into the row's own coordinates,
        // e.g. x=250 over a row at left=200 becomes 50. Returning true takes the gesture away from
        // the row's views.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)
                && !onClickableChild(childView, e.getX() - childView.getLeft(), e.getY() - childView.getTop())) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    private boolean onClickableChild(View view, float x, float y) {
        // Recurses through visible descendants, shifting x and y into each child's frame. The
        // bounds test includes left and top but excludes right and bottom.
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                if (child.isClickable()
                        || onClickableChild(child, x - child.getLeft(), y - child.getTop())) return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

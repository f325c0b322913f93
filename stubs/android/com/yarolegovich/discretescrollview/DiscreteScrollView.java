/* Stand-in for DiscreteScrollView (not served here): a horizontal RecyclerView that centres and
 * snaps to one item, tells its listeners when scrolling starts, moves and ends and when the current
 * item changes, and applies an item transformer to every child by its distance from the centre.
 * The first and last items get side space so that they too can sit in the centre. */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on a plain horizontal LinearLayoutManager, with a LinearSnapHelper subclass for centring
 * and an item decoration for the edge space, where the library uses its own layout manager and can
 * also lay items out vertically. The attrs reach only RecyclerView, so the library's XML settings
 * have no effect. Nothing here overrides setLayoutManager, which the library rejects with an
 * exception, so a caller could replace the manager that every method of this class reads through
 * layoutManager.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    /**
     * In onScroll, scrollPosition is how far the current item has moved off the centre in item
     * widths, from -1 to 1 (negative when it moved left, towards the next item), and newPosition
     * is the item moving in to take its place.
     */
    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener<ViewHolder>> scrollStateListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int currentPosition = NO_POSITION;
    private boolean scrolling;
    private boolean itemChangePending;
    private final CentreSnapHelper snapHelper;
    private final Runnable centreCurrent = new Runnable() {
        @Override
        public void run() {
            View view = layoutManager.findViewByPosition(currentPosition);
            if (view != null) {
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
                if (distance != null && distance[0] != 0) {
                    scrollBy(distance[0], 0);
                }
            }
        }
    };

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addItemDecoration(new EdgeSpace());
        snapHelper = new CentreSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add((ScrollStateChangeListener<ViewHolder>) listener);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyTransformer();
    }

    /** When true, a fling at least as fast as the threshold may pass several items; else one. */
    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    /** Fling velocity (pixels per second) from which a fling slides over several items. */
    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    /** Adapter position of the centred item, or NO_POSITION before there is one. */
    public int getCurrentItem() {
        return currentPosition;
    }

    /** Makes the item current; once laid out it is centred and the change is reported. */
    @Override
    public void scrollToPosition(int position) {
        Adapter<?> adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            position = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
        }
        super.scrollToPosition(position);
        currentPosition = position;
        itemChangePending = true;
        post(centreCurrent);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Adapter<?> adapter = getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (count > 0 && (currentPosition == NO_POSITION || currentPosition >= count)) {
            currentPosition = currentPosition == NO_POSITION ? 0 : count - 1;
            itemChangePending = true;
            post(centreCurrent);
        }
        applyTransformer();
        if (itemChangePending && count > 0) {
            itemChangePending = false;
            notifyCurrentItemChanged();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        notifyScroll();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(scrollStateListeners)) {
                        listener.onScrollStart(holder, currentPosition);
                    }
                }
            }
            return;
        }
        if (!scrolling) {
            return;
        }
        View centre = snapHelper.findSnapView(layoutManager);
        if (centre == null) {
            scrolling = false;
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centre);
        if (distance != null && Math.abs(distance[0]) > 1) {
            // Not centred yet: the snap helper scrolls it into place and this runs again.
            return;
        }
        scrolling = false;
        int position = getChildAdapterPosition(centre);
        if (position == NO_POSITION) {
            return;
        }
        boolean changed = position != currentPosition;
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(centre);
        for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScrollEnd(holder, position);
        }
        if (changed) {
            notifyCurrentItemChanged();
        }
    }

    private void notifyCurrentItemChanged() {
        ViewHolder holder = currentPosition == NO_POSITION ? null : findViewHolderForAdapterPosition(currentPosition);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentPosition);
        }
    }

    private void notifyScroll() {
        if (scrollStateListeners.isEmpty() || currentPosition == NO_POSITION || getAdapter() == null) {
            return;
        }
        View current = layoutManager.findViewByPosition(currentPosition);
        if (current == null || current.getWidth() == 0) {
            return;
        }
        float position = positionOf(current);
        int newPosition = position < 0 ? currentPosition + 1 : position > 0 ? currentPosition - 1 : currentPosition;
        if (newPosition < 0 || newPosition >= getAdapter().getItemCount()) {
            newPosition = currentPosition;
        }
        float scrollPosition = Math.max(-1f, Math.min(1f, position));
        ViewHolder currentHolder = getChildViewHolder(current);
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newHolder);
        }
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0) {
                itemTransformer.transformItem(child, positionOf(child));
            }
        }
    }

    /** (child centre - view centre) / child width. */
    private float positionOf(View child) {
        float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float childCentre = child.getLeft() + child.getWidth() / 2f;
        return (childCentre - centre) / child.getWidth();
    }

    /** Snaps to the centre item; a fling moves one item unless sliding on fling is allowed. */
    private class CentreSnapHelper extends LinearSnapHelper {
        // By the child's own bounds: LinearSnapHelper counts the edge items' EdgeSpace as theirs.
        @Override
        public View findSnapView(LayoutManager manager) {
            View closest = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (closest == null || Math.abs(positionOf(child)) < Math.abs(positionOf(closest))) {
                    closest = child;
                }
            }
            return closest;
        }

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull LayoutManager manager, @NonNull View target) {
            return new int[]{Math.round(positionOf(target) * target.getWidth()), 0};
        }

        @Override
        public int findTargetSnapPosition(LayoutManager manager, int velocityX, int velocityY) {
            if (slideOnFling && Math.abs(velocityX) >= slideOnFlingThreshold) {
                return super.findTargetSnapPosition(manager, velocityX, velocityY);
            }
            int from = currentPosition;
            if (from == NO_POSITION) {
                View centre = findSnapView(manager);
                if (centre == null) {
                    return NO_POSITION;
                }
                from = manager.getPosition(centre);
            }
            int target = velocityX > 0 ? from + 1 : velocityX < 0 ? from - 1 : from;
            return Math.max(0, Math.min(target, manager.getItemCount() - 1));
        }
    }

    /** Space before the first and after the last item, so that each can be centred. */
    private static class EdgeSpace extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            LayoutManager manager = parent.getLayoutManager();
            if (position == NO_POSITION || manager == null || (position != 0 && position != count - 1)) {
                return;
            }
            int space = manager.getWidth() - manager.getPaddingLeft() - manager.getPaddingRight();
            int edge = Math.max(0, (space - widthOf(view, space)) / 2);
            if (position == 0) {
                outRect.left = edge;
            }
            if (position == count - 1) {
                outRect.right = edge;
            }
        }

        private static int widthOf(View view, int space) {
            if (view.getMeasuredWidth() > 0) {
                return view.getMeasuredWidth();
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int widthSpec;
            if (params != null && params.width >= 0) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
            } else if (params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(space, View.MeasureSpec.EXACTLY);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(space, View.MeasureSpec.AT_MOST);
            }
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return view.getMeasuredWidth();
        }
    }
}

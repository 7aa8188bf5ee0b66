/*
 * Watches a collapsed TextView and, the first time part of it has a visible area on screen, swaps
 * it for a container filled by activity.addExternalImagesSection and relabels the toggle. Layout
 * passes, scroll changes and attachment to a window all lead into checkVisibility. That method
 * ends the watch when the view has gone stale, keeps waiting while the view is detached or off
 * screen, and otherwise performs the swap. unregisterListeners removes all three registrations at
 * most once and sets detached, so any callback arriving afterwards returns at once.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

public final class CollapsibleTextWatcher
        implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener,
        View.OnAttachStateChangeListener {

    public final MainActivity activity;
    public final TextView textView;
    public final int threshold;
    public final TextView toggleView;
    public final FlagHolder tag;
    public final LinearLayout container;
    public final MailMessage message;

    /**
     * Set once the listeners are removed and never reset, so each watcher is single use.
     */
    public boolean detached;

    public CollapsibleTextWatcher(
            final MainActivity activity,
            final TextView textView,
            final int threshold,
            final TextView toggleView,
            final FlagHolder tag,
            final LinearLayout container,
            final MailMessage message) {

        this.activity = activity;
        this.textView = textView;
        this.threshold = threshold;
        this.toggleView = toggleView;
        this.tag = tag;
        this.container = container;
        this.message = message;
    }

    // Switches to the rich view once the text becomes visible on screen
    public void checkVisibility() {
        if (detached) {
            return;
        }

        // Stale check: a load generation other than the one captured in threshold, a toggle that
        // now carries a different FlagHolder, or a tag already marked checked each mean this text
        // no longer needs swapping, so the watch ends.
        if (activity.loadGeneration != threshold ||
                toggleView.getTag() != tag ||
                tag.checked) {
            unregisterListeners();
            return;
        }

        // Not in a window yet, so keep listening; onViewAttachedToWindow will trigger another
        // check.
        if (!textView.isAttachedToWindow()) {
            return;
        }

        // The container already has children, so the rich content exists; stop rather than add the
        // section a second time.
        if (container.getChildCount() > 0) {
            unregisterListeners();
            return;
        }

        Rect visibleBounds = new Rect();
        // getGlobalVisibleRect returns false when no part is on screen, and a true result with
        // zero height still counts as hidden.
        boolean visible = textView.getGlobalVisibleRect(visibleBounds) &&
                visibleBounds.height() > 0;

        // The listeners are removed before the views change, so the layout pass caused below finds
        // detached set and cannot build the section again.
        if (visible) {
            unregisterListeners();
            activity.addExternalImagesSection(container, message);
            textView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            toggleView.setText("Mostra testo");
        }
    }

    public void unregisterListeners() {
        if (detached) {
            return;
        }

        detached = true;

        ViewTreeObserver observer =
                textView.getViewTreeObserver();
        // ViewTreeObserver throws if a dead observer is edited, so removal is done only while it
        // is alive.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
            observer.removeOnScrollChangedListener(this);
        }

        textView.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onGlobalLayout() {
        checkVisibility();
    }

    @Override
    public void onScrollChanged() {
        checkVisibility();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Deferred to the view's message queue so the check runs after attachment completes, when
        // its bounds can be measured.
        textView.post(this::checkVisibility);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        unregisterListeners();
    }
}

package com.garvitor;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvitor.host.AppDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * A finger's scroll through the lists of a phone-sized screen: a list lays out only the rows that
 * fit, so a row further down has to be scrolled to before it can be seen or tapped.
 */
public final class Lists {

    private Lists() {
    }

    /**
     * Whether a shown strip (tabs; a tap scrolls it there) holds a view whose text contains
     * {@code text}, else scrolls the shown lists (a showing dialog's first), each from its top,
     * until a laid-out row holds one; false when none does.
     */
    public static boolean reveal(AppDriver app, String text) {
        // Strips only have to hold the text; the caller's tap scrolls them.
        for (HorizontalScrollView strip : shown(app, HorizontalScrollView.class)) {
            if (holds(strip, text)) {
                return true;
            }
        }
        // First a pass without scrolling, so a row already on screen leaves every list where it
        // is.
        for (RecyclerView list : shown(app, RecyclerView.class)) {
            if (holds(list, text)) {
                return true;
            }
        }
        for (RecyclerView list : shown(app, RecyclerView.class)) {
            // From the top, so rows above the current scroll position are not missed.
            list.scrollToPosition(0);
            app.settle();
            while (!holds(list, text) && list.canScrollVertically(1)) {
                // Half a height per step makes steps overlap so no row is skipped; at least 1 px
                // so each step moves.
                list.scrollBy(0, Math.max(1, list.getHeight() / 2));
                app.settle();
            }
            if (holds(list, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen as {@link AppDriver#screen} lists it at each step of scrolling the shown lists from
     * their top to their end, then back: every row a user can scroll to.
     */
    public static String screen(AppDriver app) {
        StringBuilder sb = new StringBuilder(app.screen());
        for (RecyclerView list : shown(app, RecyclerView.class)) {
            list.scrollToPosition(0);
            app.settle();
            while (list.canScrollVertically(1)) {
                list.scrollBy(0, Math.max(1, list.getHeight() / 2));
                app.settle();
                // Overlapping steps mean rows can appear more than once in the result.
                sb.append(app.screen());
            }
            // Each list is left at its top again.
            list.scrollToPosition(0);
            app.settle();
        }
        return sb.toString();
    }

    /** Scrolls to the row showing {@code text} and taps it as {@link AppDriver#tap} does. */
    public static String tap(AppDriver app, String text) {
        // The result is ignored: app.tap reports whether the text was found.
        reveal(app, text);
        return app.tap(text);
    }

    /** Scrolls to the row showing {@code rowText} and taps the view with that id name in it. */
    public static String tapInRow(AppDriver app, String rowText, String idName) {
        reveal(app, rowText);
        return app.tapInRow(rowText, idName);
    }

    private static <T extends View> List<T> shown(AppDriver app, Class<T> type) {
        List<T> out = new ArrayList<T>();
        // The dialog's views come first, so its lists are searched before those behind it.
        Dialog dialog = app.showingDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), type, out);
        }
        collect(app.activity().getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // A view that is not shown or has no part on screen is skipped with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Whether a shown view with a size in view or below it has a text that contains text. */
    private static boolean holds(View view, String text) {
        // A height of 0 leaves out views that are not laid out yet.
        if (view instanceof TextView && view.isShown() && view.getHeight() > 0
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.beltavik.android;

import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

/** What a user does and sees on a pull-to-refresh list. */
final class Lists {

    private Lists() {
    }

    /** The app's own adapter behind the list's header and footer rows. */
    @SuppressWarnings("unchecked")
    static <T extends ListAdapter> T adapter(PullToRefreshListView list) {
        // The list shows header and footer rows, so its adapter is a HeaderViewListAdapter and the
        // cast fails otherwise. The cast to T is unchecked, so a wrong T only fails where the
        // caller uses the result.
        return (T) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Pulls the list down (true) or up (false), as the library reports a finished pull: refreshing, then the listener; the list must allow it. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView list, boolean down) throws Exception {
        PullToRefreshBase.Mode mode = list.getMode();
        assertTrue("pull allowed in " + mode, mode == PullToRefreshBase.Mode.BOTH
                || mode == (down ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.PULL_FROM_END));
        // Reads the library's private listener field by name. A rename in the library throws
        // NoSuchFieldException here.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<android.widget.ListView> l = (PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) f.get(list);
        // Refreshing is set before the listener runs, in the same order as a real pull, so the
        // code under test sees a refreshing list.
        list.setRefreshing(false);
        if (down) {
            l.onPullDownToRefresh(list);
        } else {
            l.onPullUpToRefresh(list);
        }
    }

    /** Taps row n of the app's data (the list's header row comes first). */
    static void tap(PullToRefreshListView list, int n) {
        // The header row takes position 0, so data row n sits at position n + 1; row 0 is tapped
        // at position 1.
        list.getRefreshableView().performItemClick(null, n + 1, n + 1);
    }
}

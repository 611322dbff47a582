/*
 * Checks that the store tab's category, rank and search buttons each start their own activity.
 * MainActivity is built straight from a controller without the splash screen, and expectStarted
 * from DiscoveryCase checks each start in turn. The controller is destroyed at the end.
 */
package com.zalratec.hailiangxs.page.main.shucheng;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.fenlei.FenLeiActivity;
import com.zalratec.hailiangxs.page.main.MainActivity;
import com.zalratec.hailiangxs.page.rank.RankActivity;
import com.zalratec.hailiangxs.page.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShuChengTest extends DiscoveryCase {
    @Test
    public void storeTabOpensCategoriesRanksAndSearch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.mShuChengTabView).performClick();
        main.findViewById(R.id.tvFenLei).performClick();
        expectStarted(FenLeiActivity.class);
        main.findViewById(R.id.tvRank).performClick();
        expectStarted(RankActivity.class);
        main.findViewById(R.id.tvSearch).performClick();
        expectStarted(SearchActivity.class);
        // Destroys the activity made by the controller so it does not outlive the test.
        c.destroy();
    }
}

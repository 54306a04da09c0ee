/*
 * Robolectric tests for the favorites page, built on HistoryTest's helpers for seeding, reading
 * stored lists and finding rows. The seeded data has one favourite in each history group plus the
 * favorites list, so unstarring can be checked against the flags of both groups. Every change goes
 * through a confirmation dialog, which HistoryTest.confirm accepts.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static com.cyneno.qrcodereaderscanner.scanner.HistoryTest.assertGroup;
import static com.cyneno.qrcodereaderscanner.scanner.HistoryTest.entry;
import static com.cyneno.qrcodereaderscanner.scanner.HistoryTest.row;
import static com.cyneno.qrcodereaderscanner.scanner.HistoryTest.rowText;
import static com.cyneno.qrcodereaderscanner.scanner.HistoryTest.seed;
import static com.cyneno.qrcodereaderscanner.scanner.HistoryTest.stored;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cyneno.qrcodereaderscanner.scanner.activity.MainActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.fragment.FavoritesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Favorites page: newest first, opening, unstarring one and all. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private View page;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // The boolean of each entry is stored in is_favorite_of_<group>, as the stored(...) checks
        // below read it.
        seed("scanned", entry("a", true), entry("b", false), entry("c", true));
        seed("created", entry("z", true));
        // Stored oldest first as a, z, c, so the page lists c, z, a.
        seed("favorites", entry("a", true), entry("z", true), entry("c", true));
        main = TestSupport.startMain();
        page = HistoryTest.page(main, R.id.favoritesMenuBtn, FavoritesFragment.class);
    }

    @Test
    public void listsNewestFirstAndTapOpensCodeView() {
        assertEquals("c", rowText(page, 0));
        assertEquals("a", rowText(page, 2));
        // Row 1 is z, the created entry.
        row(page, 1).performClick();
        Intent intent = HistoryTest.opened(main);
        assertEquals("z", intent.getStringExtra("resultStr_"));
        assertEquals(Constants.HISTORY_FAVORITES_FRAGMENT, intent.getIntExtra("key_", 0));
        // The position is the row's index on the page, counted newest first.
        assertEquals(1, intent.getIntExtra("position_", -1));
    }

    @Test
    public void starRemovesFavoriteAndUnstarsItsHistory() {
        // Unstarring z clears the only flag in created and leaves every scanned flag as it was.
        row(page, 1).findViewById(R.id.starBtn).performClick();
        HistoryTest.confirm();
        assertGroup("favorites", "a", "c");
        assertEquals(Arrays.asList("false"), stored("is_favorite_of_created"));
        assertEquals(Arrays.asList("true", "false", "true"), stored("is_favorite_of_scanned"));

        // The rows are now c and a; row 0 is c, whose scanned flag, the third, turns false.
        row(page, 0).findViewById(R.id.starBtn).performClick();
        HistoryTest.confirm();
        assertGroup("favorites", "a");
        assertEquals(Arrays.asList("true", "false", "false"), stored("is_favorite_of_scanned"));
        assertEquals("a", rowText(page, 0));
    }

    @Test
    public void deleteAllEmptiesFavoritesAndUnstarsAll() {
        // Delete all changes only the favorites list and the star flags.
        page.findViewById(R.id.deleteAllFavoritesBtn).performClick();
        HistoryTest.confirm();
        assertGroup("favorites");
        assertEquals(Arrays.asList("false", "false", "false"), stored("is_favorite_of_scanned"));
        assertEquals(Arrays.asList("false"), stored("is_favorite_of_created"));
        // The scanned entries themselves stay.
        assertGroup("scanned", "a", "b", "c");
        // The empty-page message shows once no favourite is left.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noFavoriteItems).getVisibility());
    }
}

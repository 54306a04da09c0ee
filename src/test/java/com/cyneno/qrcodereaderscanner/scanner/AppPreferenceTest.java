/*
 * Checks that AppPreference gives back a stored string list unchanged and in order, and that
 * storing null clears it.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The stored string lists that hold history and favourites. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    @Test
    public void stringListsKeepOrderAndTextAndClearOnNull() {
        AppPreference pref = AppPreference.getInstance(TestSupport.freshApp());
        // A key never written reads as an empty list, not null.
        assertTrue(pref.getStringArray("result_list_of_scanned").isEmpty());

        // Entries hold a comma, quotes, a newline and an empty string, characters that a joined
        // text encoding could split on or lose; the order is deliberately unsorted.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("z", "a,b", "say \"hi\"", "line\nnext", "", "a"));
        pref.setStringArray("result_list_of_scanned", list);
        assertEquals(list, pref.getStringArray("result_list_of_scanned"));

        // Writing null clears the key, so the next read is empty again.
        pref.setStringArray("result_list_of_scanned", null);
        assertTrue(pref.getStringArray("result_list_of_scanned").isEmpty());
    }
}

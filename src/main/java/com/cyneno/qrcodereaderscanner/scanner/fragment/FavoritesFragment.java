/*
 * Shows the saved favorites as a list, loading six parallel string lists from AppPreference and
 * reversing them so the newest entry comes first. The adapter is built on the same list objects
 * the fragment fills, so a reload clears and refills them in place and refreshList tells the
 * adapter to redraw. Tapping a row shows an interstitial ad and then opens the result screen.
 * Tapping the star or the delete-all button asks for confirmation, then unmarks the entry in the
 * scanned and created histories and rewrites the favorite lists. The lists are reloaded when the
 * page becomes visible, and on resume while it is visible.
 */
package com.cyneno.qrcodereaderscanner.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.adapter.HistoryAdapter;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ActivityUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.DialogUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;

import java.util.ArrayList;
import java.util.Collections;


public class FavoritesFragment extends Fragment {

    /**
     * Application context used for preference reads and the adapter; mActivity is kept for ads,
     * dialogs and starting the result screen.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Parallel lists: index i in each one describes the same favorite, in display order (newest
     * first), which is the reverse of the stored order. Every add or remove must touch all six
     * lists at the same index.
     */
    private ArrayList<String> arrayResultList, arrayDateList, arrayColorList;
    private ArrayList<String> arrayIsStarCheckedList, arrayTypeList, arrayImageDataList;

    /**
     * Built once in initFunctionality over the result, date and star lists, so those fields must
     * stay the same objects for the adapter to see updates.
     */
    private HistoryAdapter adapter;

    private RecyclerView mRecyclerView;
    private TextView noResultView;
    private FloatingActionButton deleteAllFavoritesBtn;

    /**
     * onCreate runs before onCreateView, so the activity and context are set before any view or
     * preference work uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        initViews(view);
        initFunctionality();
        initListeners();
        return view;
    }

    /**
     * getActivity is read in onCreate, when the fragment is attached; the application context is
     * what the preference and adapter calls receive.
     */
    private void initVar() {
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
    }

    /**
     * Finds the views, tints the delete-all button, starts loading the full-screen ad so it can be
     * shown on a later row tap, and places a banner in the ad container.
     */
    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        noResultView = view.findViewById(R.id.noFavoriteItems);
        deleteAllFavoritesBtn = view.findViewById(R.id.deleteAllFavoritesBtn);
        setThemeColor();

        AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);

        FrameLayout adContainer = view.findViewById(R.id.adViewFavorites);
        AdManager.getInstance(mActivity).showBannerAd(adContainer, mActivity);

    }

    /**
     * The lists start empty, so the refreshList call here shows the empty-state text until
     * addDataForAllLists fills them on visibility or resume.
     */
    public void initFunctionality() {
        arrayResultList = new ArrayList<>();
        arrayDateList = new ArrayList<>();
        arrayColorList = new ArrayList<>();
        arrayIsStarCheckedList = new ArrayList<>();
        arrayTypeList = new ArrayList<>();
        arrayImageDataList = new ArrayList<>();

        adapter = new HistoryAdapter(mContext, arrayResultList, arrayDateList, arrayIsStarCheckedList,false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
        refreshList();
    }

    /**
     * Wires the row callbacks from HistoryAdapter and the delete-all button; the delete and
     * long-click callbacks do nothing on this page.
     */
    private void initListeners() {

        adapter.setClickListener(new HistoryAdapter.ClickListener() {
            @Override
            public void onItemClicked(int position) {
                // For Interstitial Ad
                String resultStr = arrayResultList.get(position);
                String imageFile = arrayImageDataList.get(position);
                String codeType = arrayTypeList.get(position);
                String currentColor = arrayColorList.get(position);
                // The row's values are read into locals before the ad is shown, so the callback
                // that runs after the ad closes uses the tapped row's data even if the lists are
                // reloaded in between.
                int fragmentType = Constants.HISTORY_FAVORITES_FRAGMENT;

                AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                    @Override
                    public void onInterstitialAdClosed() {
                        // For Interstitial Ad
                        ActivityUtils.getInstance().invokeResultActivity(
                                mActivity, resultStr, imageFile, codeType, currentColor, fragmentType, position);
                    }
                });

            }

            @Override
            public void onStarClicked(int position, boolean isChecked) {
                // isChecked is not used: any star tap on this page asks for confirmation, and only
                // the positive button removes the favorite.
                DialogUtils.showDialogPrompt(mActivity, null,
                        getString(R.string.delete_message_favorite),
                        getString(R.string.yes), getString(R.string.no), true, new DialogUtils.DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                delete(position);
                            }
                        });
            }

            @Override
            public void onDeleteClicked(int position) {}

            @Override
            public void onItemLongClicked(int position) {}
        });

        // Only the positive button of the prompt calls deleteAll; the negative button leaves
        // everything as it is.
        deleteAllFavoritesBtn.setOnClickListener(view -> {
            DialogUtils.showDialogPrompt(mActivity, null, getString(R.string.delete_message_all_favorite),
                    getString(R.string.yes), getString(R.string.no), true, new DialogUtils.DialogActionListener() {
                        @Override
                        public void onPositiveClick() {
                            deleteAll();
                        }
                    });
        });
    }

    /**
     * Removes the favorite at a display position from all six lists and from storage, and clears
     * its star in the scanned and created histories. The stored lists are copied into new
     * ArrayLists so they can be edited and written back.
     */
    private void delete(int position) {
        ArrayList<String> resultScanned = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("result_list_of_scanned"));
        ArrayList<String> dateScanned = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("date_list_of_scanned"));
        ArrayList<String> starScanned = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("is_favorite_of_scanned"));

        ArrayList<String> resultCreated = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("result_list_of_created"));
        ArrayList<String> dateCreated = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("date_list_of_created"));
        ArrayList<String> starCreated = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("is_favorite_of_created"));

        // For Scanned Lists
        for (int i = 0; i < resultScanned.size(); i++) {
            // An entry matches when its text and date equal the favorite's and it is still
            // starred. Only the first match is unstarred, so two identical entries with the same
            // date lose one star per delete. The result, date and star lists are read at the same
            // index, which needs them to have equal lengths.
            if (arrayResultList.get(position).equals(resultScanned.get(i)) &&
                    arrayDateList.get(position).equals(dateScanned.get(i)) && "true".equals(starScanned.get(i))) {
                AppPreference.getInstance(mContext).setStringArray("is_favorite_of_scanned", null);
                starScanned.set(i, "false");
                AppPreference.getInstance(mContext).setStringArray("is_favorite_of_scanned", starScanned);
                break;
            }
        }
        // For Created Lists
        for (int i = 0; i < resultCreated.size(); i++) {
            // Same match rule as above, applied to the created history; one delete can unstar a
            // matching entry in both histories.
            if (arrayResultList.get(position).equals(resultCreated.get(i)) &&
                    arrayDateList.get(position).equals(dateCreated.get(i)) && "true".equals(starCreated.get(i))) {
                AppPreference.getInstance(mContext).setStringArray("is_favorite_of_created", null);
                starCreated.set(i, "false");
                AppPreference.getInstance(mContext).setStringArray("is_favorite_of_created", starCreated);
                break;
            }
        }

        // For Favorite Result List
        AppPreference.getInstance(mContext).setStringArray("result_list_of_favorites", null);
        // Removing at the display index and then reversing puts the list back into stored order
        // for the write; the second reverse restores display order. Example: stored [A,B,C] shows
        // as [C,B,A]; deleting position 0 leaves [B,A], which is stored as [A,B] and shown again
        // as [B,A].
        arrayResultList.remove(position);
        Collections.reverse(arrayResultList);
        AppPreference.getInstance(mContext).setStringArray("result_list_of_favorites", arrayResultList);
        Collections.reverse(arrayResultList);

        // For Date List
        AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", null);
        arrayDateList.remove(position);
        Collections.reverse(arrayDateList);
        AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", arrayDateList);
        Collections.reverse(arrayDateList);

        // For Color List
        AppPreference.getInstance(mContext).setStringArray("color_list_of_favorites", null);
        arrayColorList.remove(position);
        Collections.reverse(arrayColorList);
        AppPreference.getInstance(mContext).setStringArray("color_list_of_favorites", arrayColorList);
        Collections.reverse(arrayColorList);

        // For Type List
        AppPreference.getInstance(mContext).setStringArray("type_of_code_favorites", null);
        arrayTypeList.remove(position);
        Collections.reverse(arrayTypeList);
        AppPreference.getInstance(mContext).setStringArray("type_of_code_favorites", arrayTypeList);
        Collections.reverse(arrayTypeList);

        // For Star List
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_favorites", null);
        arrayIsStarCheckedList.remove(position);
        Collections.reverse(arrayIsStarCheckedList);
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_favorites", arrayIsStarCheckedList);
        Collections.reverse(arrayIsStarCheckedList);

        // For Image Bytes List
        AppPreference.getInstance(mContext).setStringArray("image_data_of_favorites", null);
        arrayImageDataList.remove(position);
        Collections.reverse(arrayImageDataList);
        AppPreference.getInstance(mContext).setStringArray("image_data_of_favorites", arrayImageDataList);
        Collections.reverse(arrayImageDataList);

        // Redraws the rows, and once the last favorite is gone, switches to the empty text and
        // hides the delete-all button.
        refreshList();
    }

    /**
     * Unstars every entry of both histories, not only those matching a shown favorite, then writes
     * null to each favorites key and empties the in-memory lists.
     */
    private void deleteAll() {
        ArrayList<String> starScanned = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("is_favorite_of_scanned"));
        ArrayList<String> starCreated = new ArrayList<>(AppPreference.getInstance(mContext).getStringArray("is_favorite_of_created"));

        // For Scanned & Created Lists Favorites
        Collections.fill(starScanned, "false");
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_scanned", null);
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_scanned", starScanned);
        Collections.fill(starCreated, "false");
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_created", null);
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_created", starCreated);

        // For Favorite Result List
        AppPreference.getInstance(mContext).setStringArray("result_list_of_favorites", null);
        // Cleared in place rather than replaced, because the adapter holds these same list
        // objects.
        arrayResultList.clear();

        // For Date List
        AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", null);
        arrayDateList.clear();

        // For Color List
        AppPreference.getInstance(mContext).setStringArray("color_list_of_favorites", null);
        arrayColorList.clear();

        // For Type List
        AppPreference.getInstance(mContext).setStringArray("type_of_code_favorites", null);
        arrayTypeList.clear();

        // For Star List
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_favorites", null);
        arrayIsStarCheckedList.clear();

        // For Image Bytes List
        AppPreference.getInstance(mContext).setStringArray("image_data_of_favorites", null);
        arrayImageDataList.clear();

        refreshList();
    }

    /**
     * Only the result list decides the empty state; the other five are expected to match its size.
     */
    public void refreshList() {
        if (arrayResultList.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            deleteAllFavoritesBtn.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            deleteAllFavoritesBtn.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Data is reloaded and the theme is reapplied whenever this page becomes the visible one;
     * onResume reloads the data when the shown page comes back from another screen.
     * Favorites changed on other screens therefore show up without recreating the fragment.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            addDataForAllLists();
            refreshList();
            setThemeColor();
        }
    }

    /**
     * Reloads only while this fragment's menu is visible, so a resumed fragment that is not the
     * shown page does not reread storage.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMenuVisible()) {
            addDataForAllLists();
            refreshList();
        }
    }

    /**
     * Replaces the contents of the six lists with the stored favorites and reverses each one so
     * the last stored entry sits at position 0. The lists are cleared and refilled, never
     * reassigned, so the adapter keeps seeing them.
     */
    private void addDataForAllLists() {
        arrayResultList.clear();
        arrayDateList.clear();
        arrayColorList.clear();
        arrayTypeList.clear();
        arrayIsStarCheckedList.clear();
        arrayImageDataList.clear();

        arrayResultList.addAll(AppPreference.getInstance(mContext).getStringArray("result_list_of_favorites"));
        arrayDateList.addAll(AppPreference.getInstance(mContext).getStringArray("date_list_of_favorites"));
        arrayColorList.addAll(AppPreference.getInstance(mContext).getStringArray("color_list_of_favorites"));
        arrayTypeList.addAll(AppPreference.getInstance(mContext).getStringArray("type_of_code_favorites"));
        arrayIsStarCheckedList.addAll(AppPreference.getInstance(mContext).getStringArray("is_favorite_of_favorites"));
        arrayImageDataList.addAll(AppPreference.getInstance(mContext).getStringArray("image_data_of_favorites"));


        Collections.reverse(arrayResultList);
        Collections.reverse(arrayDateList);
        Collections.reverse(arrayColorList);
        Collections.reverse(arrayTypeList);
        Collections.reverse(arrayIsStarCheckedList);
        Collections.reverse(arrayImageDataList);

        // Logs each list's size; equal counts show the six stored lists are still aligned by
        // index.
        Log.d("1ARRRRf1", String.valueOf(arrayResultList.size()));
        Log.d("1ARRRRf2", String.valueOf(arrayDateList.size()));
        Log.d("1ARRRRf3", String.valueOf(arrayColorList.size()));
        Log.d("1ARRRRf4", String.valueOf(arrayTypeList.size()));
        Log.d("1ARRRRf5", String.valueOf(arrayIsStarCheckedList.size()));
        Log.d("1ARRRRf6", String.valueOf(arrayImageDataList.size()));
    }

    /**
     * Reads the saved theme color, falling back to colorAccent, and tints the delete-all button
     * background with it.
     */
    private void setThemeColor() {
        int themeColor = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));
        deleteAllFavoritesBtn.setBackgroundTintList(ColorStateList.valueOf(themeColor));
    }
}

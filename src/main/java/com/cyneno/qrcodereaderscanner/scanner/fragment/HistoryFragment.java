/*
 * Shows the saved history of scanned or created codes as a list, with open, star and delete
 * actions per entry and a menu for import, export and delete-all. Each entry is spread across six
 * parallel string lists. They are loaded from AppPreference under the current tab's keys and then
 * reversed, so the in-memory order is the reverse of the stored order, and every write reverses a
 * list, stores it and reverses it back. Starring or deleting also edits a separate favorites set
 * kept under fixed keys. Import and export each take two passes: the first call launches a system
 * file picker, onActivityResult opens the chosen stream, and a second call reads or writes the
 * CSV.
 */
package com.cyneno.qrcodereaderscanner.scanner.fragment;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.adapter.HistoryAdapter;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ActivityUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.DialogUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Фрагмент истории отсканированных и созданных кодов. */
public class HistoryFragment extends Fragment {

    /**
     * Application context, set in initVar; used for preferences, toasts, the adapter and the
     * content resolver.
     */
    private Context mContext;
    /**
     * Host activity, used for dialogs, ads, the permission check and starting the result screen.
     */
    private Activity mActivity;

    private RecyclerView mRecyclerView;
    private HistoryAdapter adapter;
    /**
     * Overflow menu buttons; import, export and delete-all are visible only while menuState is 1.
     */
    private FloatingActionButton importBtn, exportBtn, deleteAllBtn, moreBtn;
    /**
     * Tab buttons for the scanned and created histories, plus the text shown in place of the list
     * when it is empty.
     */
    private TextView scanned_btn, created_btn, noResultView;

    /**
     * Dimming overlay shown while the menu is open; tapping it closes the menu.
     */
    private ImageView blackForeground;
    /**
     * The six lists are parallel: index i of each describes the same entry, so every add or remove
     * touches all six at the same index. Their order is the reverse of the stored order.
     */
    private ArrayList<String> arrayResultList;
    private ArrayList<String> arrayDateList;
    private ArrayList<String> arrayColorList;
    private ArrayList<String> arrayTypeList;
    /**
     * Star states kept as the strings "true" or "false".
     */
    private ArrayList<String> arrayIsStarCheckedList;
    private ArrayList<String> arrayImageDataList;

    /**
     * Selected tab: 0 for scanned, 1 for created. It picks the fragment type sent to the result
     * screen, the dialog texts, the export file name and the keys written on import.
     */
    private int current_history_btn = 0;
    /**
     * 0 while the action menu is closed, 1 while it is open.
     */
    private int menuState = 0;

    /**
     * Non-null only between the save picker returning and the export write; while set,
     * exportHistory writes instead of launching the picker.
     */
    private OutputStream outStreamForCreateCSV = null;
    /**
     * Same two-pass role for import: set in onActivityResult, then read and reset to null by
     * importHistory.
     */
    private InputStream inStreamForReadCSV = null;

    /**
     * Last value given to setMenuVisibility; onResume reloads the lists only when it is true.
     */
    boolean isItFragmentVisible = false;

    /**
     * Preference keys of the shown tab. Both tab buttons reassign all six together, and delete,
     * deleteAll and star toggling write through them; they start on the scanned set.
     */
    private String currentPrefKeyResult = "result_list_of_scanned";
    private String currentPrefKeyDate = "date_list_of_scanned";
    private String currentPrefKeyColor = "color_list_of_scanned";
    private String currentPrefKeyTypeOfCode = "type_of_code_scanned";
    private String currentPrefKeyIsStarChecked = "is_favorite_of_scanned";
    private String currentPrefKeyImageData = "image_data_of_scanned";


    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public HistoryFragment() {
        // Пустой публичный конструктор
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mActivity and mContext exist when the views are set up.
        initVar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Order matters: initView binds the views initFunctionality uses, and initFunctionality
        // creates the adapter that initListener attaches to.
        initView(view);
        initFunctionality();
        initListener();
        return view;
    }

    private void initVar() {
        mActivity = getActivity();
        // The application context is kept rather than the activity for preference and resolver
        // calls.
        mContext = mActivity.getApplicationContext();
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        noResultView = view.findViewById(R.id.noResultView);
        moreBtn = view.findViewById(R.id.moreBtn);
        importBtn = view.findViewById(R.id.importBtn);
        exportBtn = view.findViewById(R.id.exportBtn);
        deleteAllBtn = view.findViewById(R.id.deleteAll);
        scanned_btn = view.findViewById(R.id.scanned_res_btn);
        created_btn = view.findViewById(R.id.created_res_btn);
        blackForeground = view.findViewById(R.id.blackForeground);

        setThemeColor();

        // Показать баннер и загрузить полноэкранную рекламу
        AdManager.getInstance(mActivity).showBannerAd((FrameLayout) view.findViewById(R.id.adViewMainGeneral), mActivity);
        // Preloads the interstitial that is shown later when an item is tapped.
        AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);
    }

    /**
     * Creates the six lists once. Afterwards they are only changed in place by clear, addAll,
     * remove and reverse, never reassigned, so the objects passed to the adapter stay the ones the
     * fragment edits. Only the result, date and star lists go to the adapter. At this point the
     * lists are empty, so refreshList shows the no-result text until a tab tap, setMenuVisibility
     * or onResume loads data.
     */
    public void initFunctionality() {
        arrayResultList = new ArrayList<>();
        arrayDateList = new ArrayList<>();
        arrayColorList = new ArrayList<>();
        arrayIsStarCheckedList = new ArrayList<>();
        arrayTypeList = new ArrayList<>();
        arrayImageDataList = new ArrayList<>();

        adapter = new HistoryAdapter(mContext, arrayResultList, arrayDateList, arrayIsStarCheckedList, true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);

        // Buttons start hidden to match menuState 0.
        importBtn.hide();
        exportBtn.hide();
        deleteAllBtn.hide();

        refreshList();
    }

    private void initListener() {
        adapter.setClickListener(new HistoryAdapter.ClickListener() {
            @Override
            public void onItemClicked(final int position) {
                // Сохраняем данные выбранного элемента для передачи в invokeResultActivity после рекламы
                final String resultStr = arrayResultList.get(position);
                // The values are captured as finals so the ad-closed callback can still use them
                // when it runs later.
                final String imageFile = arrayImageDataList.get(position);
                final String codeType = arrayTypeList.get(position);
                final String currentColor = arrayColorList.get(position);
                // Tab 0 maps to HISTORY_SCAN_FRAGMENT; any other value maps to
                // HISTORY_GENERATE_FRAGMENT.
                final int fragmentType = current_history_btn == 0 ? Constants.HISTORY_SCAN_FRAGMENT : Constants.HISTORY_GENERATE_FRAGMENT;

                // Показываем полноэкранную рекламу и передаем обработчик закрытия
                AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                    // The result screen opens only from this callback, so the item opens only once
                    // the ad manager reports the interstitial closed.
                    @Override
                    public void onInterstitialAdClosed() {
                        // В этом методе вызываем invokeResultActivity
                        ActivityUtils.getInstance().invokeResultActivity(mActivity, resultStr, imageFile, codeType, currentColor, fragmentType, position);
                    }
                });
            }

            // Обрабатывает нажатие на значок звездочки (избранное)
            @Override
            public void onStarClicked(final int position, boolean isStarred) {
                // The adapter passes the current state, so after the flip isStarred is the new
                // one. For example, an unstarred item arrives as false and is stored, and added to
                // favorites, as true.
                isStarred = !isStarred;
                // The star list is saved in stored order: reverse it, write it under the current
                // tab's key, then reverse it back so the display order is kept.
                AppPreference.getInstance(mContext).setStringArray(currentPrefKeyIsStarChecked, null);
                arrayIsStarCheckedList.set(position, String.valueOf(isStarred));
                Collections.reverse(arrayIsStarCheckedList);
                AppPreference.getInstance(mContext).setStringArray(currentPrefKeyIsStarChecked, arrayIsStarCheckedList);
                Collections.reverse(arrayIsStarCheckedList);

                //bool == true means add the selected element to favorites, false - means delete it
                addOrDeleteFromFavorites(position, isStarred);

                // Redraws from the in-memory lists; it does not reload preferences.
                refreshList();
            }

            // Долгое нажатие не обрабатывается
            @Override
            public void onItemLongClicked(int position) {}

            // Этот метод обрабатывает нажатие на значок мусорного ведра и отображает диалоговое окно с запросом подтверждения удаления выбранного элемента
            @Override
            public void onDeleteClicked(final int position) {
                // The entry is deleted only if the positive button is pressed.
                DialogUtils.showDialogPrompt(mActivity,
                        null, getString(R.string.delete_message_item),
                        getString(R.string.yes), getString(R.string.no),
                        true, new DialogUtils.DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                delete(position);
                            }
                        });
            }
        });

        // Этот код обрабатывает нажатие на кнопку "scanned_btn".
        scanned_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the scanned key set and reloads all six lists under it.
                // setThemeColor runs after the index change so the chosen tab takes the main
                // color.
                current_history_btn = 0;
                setThemeColor();

                currentPrefKeyResult = "result_list_of_scanned";
                currentPrefKeyDate = "date_list_of_scanned";
                currentPrefKeyColor = "color_list_of_scanned";
                currentPrefKeyTypeOfCode = "type_of_code_scanned";
                currentPrefKeyIsStarChecked = "is_favorite_of_scanned";
                currentPrefKeyImageData = "image_data_of_scanned";

                addDataForAllLists();
                refreshList();
            }
        });

        // Этот код обрабатывает нажатие на кнопку "created_btn"
        created_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the scanned tab, but with the created key set.
                current_history_btn = 1;
                setThemeColor();

                currentPrefKeyResult = "result_list_of_created";
                currentPrefKeyDate = "date_list_of_created";
                currentPrefKeyColor = "color_list_of_created";
                currentPrefKeyTypeOfCode = "type_of_code_created";
                currentPrefKeyIsStarChecked = "is_favorite_of_created";
                currentPrefKeyImageData = "image_data_of_created";

                addDataForAllLists();
                refreshList();
            }
        });

        // Этот код обрабатывает нажатие на кнопку "moreBtn"
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu. Opening swaps the icon to close, shows the overlay and reveals
                // the three action buttons; closing reverses each step.
                if (menuState == 1) {
                    menuState = 0;
                    moreBtn.setImageResource(R.drawable.ic_more_btn);
                    blackForeground.setVisibility(View.GONE);
                    importBtn.hide();
                    exportBtn.hide();
                    deleteAllBtn.hide();
                } else {
                    menuState = 1;
                    moreBtn.setImageResource(R.drawable.ic_close_btn);
                    blackForeground.setVisibility(View.VISIBLE);
                    importBtn.show();
                    exportBtn.show();
                    deleteAllBtn.show();
                }
            }
        });

        // Этот код обрабатывает нажатие на ImageView "blackForeground"
        blackForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always closes the menu, matching the closing branch of moreBtn.
                menuState = 0;
                moreBtn.setImageResource(R.drawable.ic_more_btn);
                blackForeground.setVisibility(View.GONE);
                importBtn.hide();
                exportBtn.hide();
                deleteAllBtn.hide();
            }
        });

        // Обработчик нажатия для кнопки deleteAllBtn, отображающей диалоговое окно подтверждения
        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteAll runs only if the positive button is pressed.
                DialogUtils.showDialogPrompt(mActivity,
                        null, getString(R.string.delete_message_all),
                        getString(R.string.yes), getString(R.string.no),
                        true, new DialogUtils.DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                deleteAll();
                            }
                        });
            }
        });

        // Обработчик нажатия для кнопки importBtn, отображающей диалоговое окно подтверждения.
        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt text depends on the tab; confirming starts the first,
                // picker-launching pass of importHistory.
                String resourceMessage = getString(R.string.import_scanned_history);
                if (current_history_btn == 1) {
                    resourceMessage = getString(R.string.import_generated_history);
                }
                DialogUtils.showDialogPrompt(mActivity,
                        null,
                        resourceMessage,
                        getString(R.string.yes),
                        getString(R.string.no),
                        true,
                        new DialogUtils.DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                importHistory();
                            }
                        });
            }
        });

        // Обработчик нажатия для кнопки экспорта, отображающий диалоговое окно подтверждения
        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming goes through the permission check, which leads to exportHistory.
                String resourceMessage = getString(R.string.export_scanned_history);
                if (current_history_btn == 1) {
                    resourceMessage = getString(R.string.export_generated_history);
                }
                DialogUtils.showDialogPrompt(mActivity,
                        null, resourceMessage,
                        getString(R.string.yes), getString(R.string.no),
                        true, new DialogUtils.DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                checkWritePermissionAndSave();
                            }
                        });
            }
        });
    }

    // Добавляет выбранный элемент в "избранное" или удаляет его оттуда; позиция -5 удаляет все совпадения с текущим списком.
    private void addOrDeleteFromFavorites(int position, boolean addToFavorites) {
        // Favorites are stored under six fixed keys shared by both tabs and kept parallel like the
        // history lists. The method reads all six, edits them in memory, and writes all six back
        // at the end.
        ArrayList<String> arrayResultListFavorite = AppPreference.getInstance(mContext).getStringArray("result_list_of_favorites");
        ArrayList<String> arrayDateListFavorite = AppPreference.getInstance(mContext).getStringArray("date_list_of_favorites");
        ArrayList<String> arrayColorListFavorite = AppPreference.getInstance(mContext).getStringArray("color_list_of_favorites");
        ArrayList<String> arrayTypeListFavorite = AppPreference.getInstance(mContext).getStringArray("type_of_code_favorites");
        ArrayList<String> arrayIsStarCheckedListFavorite = AppPreference.getInstance(mContext).getStringArray("is_favorite_of_favorites");
        ArrayList<String> arrayImageDataListFavorite = AppPreference.getInstance(mContext).getStringArray("image_data_of_favorites");

        if (addToFavorites) {
            // Adding appends the entry to the end of each favorites list with its star forced to
            // "true"; nothing checks for an existing copy.
            arrayResultListFavorite.add(arrayResultList.get(position));
            arrayDateListFavorite.add(arrayDateList.get(position));
            arrayColorListFavorite.add(arrayColorList.get(position));
            arrayTypeListFavorite.add(arrayTypeList.get(position));
            arrayIsStarCheckedListFavorite.add("true");
            arrayImageDataListFavorite.add(arrayImageDataList.get(position));
        } else {
            // The stored favorites are cleared first; the writes at the end of the method store
            // the edited lists in their place.
            AppPreference.getInstance(mContext).setStringArray("result_list_of_favorites", null);
            AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", null);
            AppPreference.getInstance(mContext).setStringArray("color_list_of_favorites", null);
            AppPreference.getInstance(mContext).setStringArray("type_of_code_favorites", null);
            AppPreference.getInstance(mContext).setStringArray("is_favorite_of_favorites", null);
            AppPreference.getInstance(mContext).setStringArray("image_data_of_favorites", null);
            if (position != -5) {
                // A favorite matches when both its result text and its date equal those of the
                // entry at position; only the first match is removed.
                for (int i = 0; i < arrayResultListFavorite.size(); i++) {
                    if (arrayResultList.get(position).equals(arrayResultListFavorite.get(i)) && arrayDateList.get(position).equals(arrayDateListFavorite.get(i))) {
                        arrayResultListFavorite.remove(i);
                        arrayDateListFavorite.remove(i);
                        arrayColorListFavorite.remove(i);
                        arrayTypeListFavorite.remove(i);
                        arrayIsStarCheckedListFavorite.remove(i);
                        arrayImageDataListFavorite.remove(i);
                        break;
                    }
                }
            } else {
                // Walks favorites from the end so removing index i does not shift indices still to
                // be visited. Example: favorites A, B, C where A and C are in the current list:
                // i=2 removes C, i=1 keeps B, i=0 removes A, leaving B.
                for (int i = arrayResultListFavorite.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < arrayResultList.size(); j++) {
                        if (arrayResultList.get(j).equals(arrayResultListFavorite.get(i)) && arrayDateList.get(j).equals(arrayDateListFavorite.get(i))) {
                            arrayResultListFavorite.remove(i);
                            arrayDateListFavorite.remove(i);
                            arrayColorListFavorite.remove(i);
                            arrayTypeListFavorite.remove(i);
                            arrayIsStarCheckedListFavorite.remove(i);
                            arrayImageDataListFavorite.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        AppPreference.getInstance(mContext).setStringArray("result_list_of_favorites", arrayResultListFavorite);
        AppPreference.getInstance(mContext).setStringArray("date_list_of_favorites", arrayDateListFavorite);
        AppPreference.getInstance(mContext).setStringArray("color_list_of_favorites", arrayColorListFavorite);
        AppPreference.getInstance(mContext).setStringArray("type_of_code_favorites", arrayTypeListFavorite);
        AppPreference.getInstance(mContext).setStringArray("is_favorite_of_favorites", arrayIsStarCheckedListFavorite);
        AppPreference.getInstance(mContext).setStringArray("image_data_of_favorites", arrayImageDataListFavorite);
    }

    // Удаляет из "избранного" все элементы, совпадающие с текущим списком истории.
    private void deleteAllMatchesFromFavorites() {
        // -5 is the sentinel that makes addOrDeleteFromFavorites compare every favorite against
        // every current entry.
        final int position = -5;
        addOrDeleteFromFavorites(position, false);
    }

    // Этот метод удаляет выбранный элемент из всех списков и обновляет списки в настройках приложения
    private void delete(int position) {
        // Favorites are edited first, while the entry at position still exists to match against;
        // this runs whether or not the entry was starred.
        addOrDeleteFromFavorites(position, false);

        // Each of the six lists gets the same steps: clear the key, remove the display index,
        // reverse to stored order, save, reverse back. Example: display [c, b, a] with position 0
        // becomes [b, a], is stored as [a, b], and is displayed again as [b, a].
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyResult, null);
        arrayResultList.remove(position);
        Collections.reverse(arrayResultList);
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyResult, arrayResultList);
        Collections.reverse(arrayResultList);

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyDate, null);
        arrayDateList.remove(position);
        Collections.reverse(arrayDateList);
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyDate, arrayDateList);
        Collections.reverse(arrayDateList);

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyColor, null);
        arrayColorList.remove(position);
        Collections.reverse(arrayColorList);
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyColor, arrayColorList);
        Collections.reverse(arrayColorList);

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyTypeOfCode, null);
        arrayTypeList.remove(position);
        Collections.reverse(arrayTypeList);
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyTypeOfCode, arrayTypeList);
        Collections.reverse(arrayTypeList);

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyIsStarChecked, null);
        arrayIsStarCheckedList.remove(position);
        Collections.reverse(arrayIsStarCheckedList);
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyIsStarChecked, arrayIsStarCheckedList);
        Collections.reverse(arrayIsStarCheckedList);

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyImageData, null);
        arrayImageDataList.remove(position);
        Collections.reverse(arrayImageDataList);
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyImageData, arrayImageDataList);
        Collections.reverse(arrayImageDataList);

        refreshList();
    }

    // Этот метод удаляет все элементы из списков и обновляет списки в настройках приложения
    private void deleteAll() {
        // Удаляем все соответствующие элементы из избранного
        deleteAllMatchesFromFavorites();

        // The favorites pass above reads these lists to find matches, so it has to run before they
        // are cleared.
        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyResult, null);
        arrayResultList.clear();

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyDate, null);
        arrayDateList.clear();

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyColor, null);
        arrayColorList.clear();

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyTypeOfCode, null);
        arrayTypeList.clear();

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyIsStarChecked, null);
        arrayIsStarCheckedList.clear();

        AppPreference.getInstance(mContext).setStringArray(currentPrefKeyImageData, null);
        arrayImageDataList.clear();

        // All lists are now empty, so refreshList shows the no-result text.
        refreshList();
    }

    // Дейстие при выборе импорта истории
    private void importHistory() {

        // Открываем диалог выбора файла и обрабатываем выбранный файл в методе onActivityResult
        if(inStreamForReadCSV == null) {
            // First pass: with no stream yet, a text-file picker is started under request code
            // 345, which onActivityResult checks for.
            Intent intent = new Intent();
            intent.setType("text/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select CSV file"), 345);
        } else {
            try {
                // Reads every line into memory before parsing.
                InputStreamReader isr = new InputStreamReader(inStreamForReadCSV);
                BufferedReader reader = new BufferedReader(isr);
                ArrayList<String> fileObj = new ArrayList<>();
                String strInput;
                while ((strInput = reader.readLine()) != null) {
                    fileObj.add(strInput);
                }
                // The header row is split on plain commas, so it must hold unquoted column names;
                // column order is free because each column is found by name. An empty file makes
                // get(0) throw, and the catch turns that into the error toast.
                String[] fields = fileObj.get(0).split(",");

                List<String> headers = Arrays.asList(fields);
                int indexText = headers.indexOf("text");
                int indexDate = headers.indexOf("date");
                int indexColor = headers.indexOf("color");
                int indexFormat = headers.indexOf("format");

                ArrayList<String> values = new ArrayList<>();
                ArrayList<String> dates = new ArrayList<>();
                ArrayList<String> colors = new ArrayList<>();
                ArrayList<String> formats = new ArrayList<>();

                // Without a "text" column the exception aborts the import and nothing is saved.
                if(indexText != -1) {
                    for (int i = 1; i < fileObj.size(); i++) {
                        // Data rows are split on the quote-comma-quote sequence, then every quote
                        // is stripped. Example: the row "d1","QR","hi","-1" becomes [d1, QR, hi,
                        // -1]; with the header date,format,text,color that gives date d1, format
                        // QR, text hi, color -1. A row with fewer fields than a column index
                        // throws and aborts the whole import.
                        fields = fileObj.get(i).split("\",\"");
                        for (int j = 0; j < fields.length; j++)
                            fields[j] = fields[j].replace("\"", "");

                        values.add(fields[indexText]);

                        if (indexDate != -1)
                            dates.add(fields[indexDate]);

                        if (indexColor != -1) {
                            // The color is added and then parsed. A non-numeric value throws, the
                            // import stops with the error toast, and nothing is saved, since these
                            // lists are still local.
                            colors.add(fields[indexColor]);
                            // Проверка, что цвет является числом
                            Integer.parseInt(fields[indexColor]);
                        }

                        if (indexFormat != -1)
                            formats.add(fields[indexFormat]);
                    }
                }
                else {
                    throw new Exception();
                }

                // Missing optional columns are filled to the same length as values so all lists
                // stay parallel: addAll sets the size, then fill overwrites every slot.
                if(indexDate == -1) {
                    dates.addAll(values);
                    Collections.fill(dates, "empty");
                }

                if(indexColor == -1) {
                    colors.addAll(values);
                    // A missing color column gets a fixed default color string in every row
                    // instead of "empty".
                    Collections.fill(colors, "-16777216");
                }

                if(indexFormat == -1) {
                    formats.addAll(values);
                    Collections.fill(formats, "empty");
                }

                // On success the stream is closed and cleared so the next import opens the picker
                // again.
                inStreamForReadCSV.close();
                inStreamForReadCSV = null;
                updateHistoryValues(values, dates, colors, formats);
                AppUtils.showToast(mContext, getString(R.string.successfully));

            } catch (Exception e) {
                // On failure the stream is also closed and cleared, so a bad file does not stop
                // the next import from opening the picker.
                try {
                    if (inStreamForReadCSV != null)
                        inStreamForReadCSV.close();

                    inStreamForReadCSV = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                AppUtils.showToast(mContext, getString(R.string.error_unknown));
            }
        }
    }

    // Обновляем массивы истории
    private void updateHistoryValues(ArrayList<String> values, ArrayList<String> dates, ArrayList<String> colors, ArrayList<String> formats){

        // Делаем обратные массивы, что бы добавить элементы в массив история
        Collections.reverse(arrayResultList);
        // The lists are put into stored order so imported rows are appended at the stored end;
        // after the final reversal they appear at the top of the display.
        Collections.reverse(arrayTypeList);
        Collections.reverse(arrayDateList);
        Collections.reverse(arrayColorList );
        Collections.reverse(arrayImageDataList );
        Collections.reverse(arrayIsStarCheckedList );

        // Добавляем массивы из файла в историю
        arrayResultList.addAll(values);
        arrayTypeList.addAll(formats);
        arrayDateList.addAll(dates);
        arrayColorList.addAll(colors);
        // A CSV carries no image data or star state, so each imported row gets "empty" image data
        // and a "false" star. Copying values gives lists of the matching length.
        ArrayList<String> temp = new ArrayList<>(values);
        Collections.fill(temp, "empty");
        arrayImageDataList.addAll(temp);
        temp = new ArrayList<>(values);
        Collections.fill(temp, "false");
        arrayIsStarCheckedList.addAll(temp);

        // Записываем значения в настройки
        if(current_history_btn == 0) {
            // Keys are chosen from current_history_btn rather than the currentPrefKey fields;
            // these literals match the key sets the tab buttons assign.
            AppPreference.getInstance(mActivity).setStringArray("result_list_of_scanned", arrayResultList);
            AppPreference.getInstance(mActivity).setStringArray("type_of_code_scanned", arrayTypeList);
            AppPreference.getInstance(mActivity).setStringArray("date_list_of_scanned", arrayDateList);
            AppPreference.getInstance(mActivity).setStringArray("color_list_of_scanned", arrayColorList);
            AppPreference.getInstance(mActivity).setStringArray("image_data_of_scanned", arrayImageDataList);
            AppPreference.getInstance(mActivity).setStringArray("is_favorite_of_scanned", arrayIsStarCheckedList);
        }
        else {
            AppPreference.getInstance(mActivity).setStringArray("result_list_of_created", arrayResultList);
            AppPreference.getInstance(mActivity).setStringArray("type_of_code_created", arrayTypeList);
            AppPreference.getInstance(mActivity).setStringArray("date_list_of_created", arrayDateList);
            AppPreference.getInstance(mActivity).setStringArray("color_list_of_created", arrayColorList);
            AppPreference.getInstance(mActivity).setStringArray("image_data_of_created", arrayImageDataList);
            AppPreference.getInstance(mActivity).setStringArray("is_favorite_of_created", arrayIsStarCheckedList);
        }

        // Возвращаем массивы в первоначальное состояние
        Collections.reverse(arrayResultList);
        Collections.reverse(arrayTypeList);
        Collections.reverse(arrayDateList);
        Collections.reverse(arrayColorList );
        Collections.reverse(arrayImageDataList );
        Collections.reverse(arrayIsStarCheckedList );

        // Обновляем историю
        refreshList();
    }

    // Делаем действия при выборе export
    private void exportHistory() {

        // Открываем диалог сохранения файла, если файл не выбран и заходим в onActivityResult
        if (outStreamForCreateCSV == null) {
            //подставляем по умолчанию имя файла
            String fileName = "scan_history";
            // The save picker lets the user change this suggested name.
            if (current_history_btn == 1)
                fileName = "generated_history";

            // The result comes back in onActivityResult under request 234, which opens the stream
            // and runs this method again through the permission check.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_TITLE, fileName.concat(".csv"));
            startActivityForResult(intent, 234);
        } else {
            // Создаем массив истории
            StringBuilder fileObj = new StringBuilder();

            // Разворачиваем массивы, для отображения данных в первоначальной последовательности
            Collections.reverse(arrayResultList);
            // Only the four exported columns are reversed to stored order. They are reversed back
            // after the try, so the display order survives both success and failure.
            Collections.reverse(arrayDateList);
            Collections.reverse(arrayColorList);
            Collections.reverse(arrayTypeList);

            try {
                for (int i = 0; i < arrayResultList.size(); i++) {
                    // Each field is wrapped in double quotes, and inner double quotes become
                    // single quotes, so the quote-comma-quote split in importHistory finds the
                    // field borders. Example: date d1, type QR, text say "hi", color 5 gives
                    // "d1","QR","say 'hi'","5".
                    String row = "\"" + arrayDateList.get(i).replaceAll("\"", "\'") + "\",\"" + arrayTypeList.get(i).replaceAll("\"", "\'") + "\",\"" + arrayResultList.get(i).replaceAll("\"", "\'") + "\",\"" + arrayColorList.get(i).replaceAll("\"", "\'") + "\"\n";
                    fileObj.append(row);
                }
                // The header names match the ones importHistory looks up. trim removes the last
                // row's trailing newline, along with any whitespace at either end of the body.
                String file = "date,format,text,color\n";
                file += fileObj.toString().trim();

                // getBytes encodes with the platform default charset.
                outStreamForCreateCSV.write(file.getBytes());

                outStreamForCreateCSV.close();
                // The stream is reset after each attempt, so the next export opens the dialog again.
                outStreamForCreateCSV = null;
                AppUtils.showToast(mContext, getString(R.string.successfully));

            } catch (Exception e) {
                try {
                    // Failures while closing are ignored; the stream is cleared either way and the
                    // error toast is shown.
                    outStreamForCreateCSV.close();
                } catch (Exception ignored) {
                }
                outStreamForCreateCSV = null;
                AppUtils.showToast(mContext, getString(R.string.error_unknown));
            }

            // Возвращаем массивы в прежний порядок
            Collections.reverse(arrayResultList);
            Collections.reverse(arrayDateList);
            Collections.reverse(arrayColorList);
            Collections.reverse(arrayTypeList);
        }
    }

    // Обновление отображения списка
    public void refreshList() {
        //при обновлении списка сбрасываем режим меню действий
        menuState = 0;
        // Any refresh also closes the action menu, so delete, import and tab switches leave it
        // closed.
        moreBtn.setImageResource(R.drawable.ic_more_btn);
        importBtn.hide();
        exportBtn.hide();
        deleteAllBtn.hide();
        blackForeground.setVisibility(View.GONE);
        // Only the result list decides between the empty text and the list.
        if (arrayResultList.isEmpty()) {
            //если список пустой, отображаем текст об отсутствии результатов и скрываем список
            noResultView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // Redraws everything, since edits may touch any position or reorder the whole list.
        adapter.notifyDataSetChanged();
    }


    // Получаем разрешение на запись в память
    private void checkWritePermissionAndSave() {
        // Called twice per export: from the dialog, where exportHistory launches the picker, and
        // from onActivityResult, where exportHistory writes. Request 445 is answered in
        // onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity, WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 445);
        } else {
            exportHistory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 445:
                // permissions and grantResults are read in parallel. A grant reruns the check,
                // which now reaches exportHistory; a denial only shows a toast.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(WRITE_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            checkWritePermissionAndSave();
                        } else {
                            AppUtils.showToast(mContext, getString(R.string.permission_not_granted));
                        }
                    }
                }
        }
    }

    // Метод, вызываемый при получении результатов выбора файла и сохранения файла
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 234 is the save picker. The chosen document is opened for writing and the export
        // resumes through the permission check. A cancelled picker fails the RESULT_OK test, so
        // nothing runs; errors while opening are only logged.
        if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
            try {
                outStreamForCreateCSV = mContext.getContentResolver().openOutputStream(data.getData());
                checkWritePermissionAndSave();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request 345 is the import picker; the opened stream makes the next importHistory call
        // read the file.
        if (requestCode == 345 && resultCode == Activity.RESULT_OK) {
            try {
                inStreamForReadCSV = mContext.getContentResolver().openInputStream(data.getData());
                importHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Метод, который проверяет видимость фрагмента в панели и обновляет массив с историей
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Remembered so onResume knows whether this page is the one shown.
        isItFragmentVisible = menuVisible;
        // Each time the fragment becomes visible in the pager, the lists reload from AppPreference
        // under the current keys; onResume does the same when the shown page comes back from
        // another screen, so changes made elsewhere show up here.
        if (menuVisible) {
            addDataForAllLists();
            refreshList();
            setThemeColor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page reloads when the screen resumes.
        if (isItFragmentVisible) {
            addDataForAllLists();
            refreshList();
        }
    }

    // Метод, который загружает данные из настроек во все массивы фрагмента
    private void addDataForAllLists() {
        // The lists are cleared and refilled in place rather than replaced, so the objects given
        // to the adapter are the ones refilled.
        arrayResultList.clear();
        arrayDateList.clear();
        arrayColorList.clear();
        arrayTypeList.clear();
        arrayIsStarCheckedList.clear();
        arrayImageDataList.clear();

        arrayResultList.addAll(AppPreference.getInstance(mContext).getStringArray(currentPrefKeyResult));
        arrayDateList.addAll(AppPreference.getInstance(mContext).getStringArray(currentPrefKeyDate));
        arrayColorList.addAll(AppPreference.getInstance(mContext).getStringArray(currentPrefKeyColor));
        arrayTypeList.addAll(AppPreference.getInstance(mContext).getStringArray(currentPrefKeyTypeOfCode));
        arrayIsStarCheckedList.addAll(AppPreference.getInstance(mContext).getStringArray(currentPrefKeyIsStarChecked));
        arrayImageDataList.addAll(AppPreference.getInstance(mContext).getStringArray(currentPrefKeyImageData));

        // Reversing turns the stored order into the display order.
        Collections.reverse(arrayResultList);
        Collections.reverse(arrayDateList);
        Collections.reverse(arrayColorList);
        Collections.reverse(arrayTypeList);
        Collections.reverse(arrayIsStarCheckedList);
        Collections.reverse(arrayImageDataList);

        // Logs the six sizes, which must be equal for the lists to stay parallel.
        Log.d("1ARRRR1", String.valueOf(arrayResultList.size()));
        Log.d("1ARRRR2", String.valueOf(arrayDateList.size()));
        Log.d("1ARRRR3", String.valueOf(arrayColorList.size()));
        Log.d("1ARRRR4", String.valueOf(arrayTypeList.size()));
        Log.d("1ARRRR5", String.valueOf(arrayIsStarCheckedList.size()));
        Log.d("1ARRRR6", String.valueOf(arrayImageDataList.size()));
    }

    /** Метод, который изменяет цвет кнопок в фрагменте */
    private void setThemeColor() {
        // Получаем выбранный пользователем основной цвет
        int mainColor = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));

        // The selected tab gets the main color and the other is grey. The main color comes from
        // the "theme_color" preference, with colorAccent as the default.
        if (current_history_btn == 0) {
            scanned_btn.setBackgroundColor(mainColor);
            created_btn.setBackgroundColor(getResources().getColor(R.color.grey));
        } else {
            scanned_btn.setBackgroundColor(getResources().getColor(R.color.grey));
            created_btn.setBackgroundColor(mainColor);
        }
        // The four floating buttons are tinted with the same main color.
        moreBtn.setBackgroundTintList(ColorStateList.valueOf(mainColor));
        importBtn.setBackgroundTintList(ColorStateList.valueOf(mainColor));
        exportBtn.setBackgroundTintList(ColorStateList.valueOf(mainColor));
        deleteAllBtn.setBackgroundTintList(ColorStateList.valueOf(mainColor));
    }


    /* Публичный метод, который возвращает список результатов в виде Array<String> */
    public ArrayList<String> getArrayResultList() {
        // Returns the live display-order list, not a copy, so callers see later edits and their
        // own edits change this fragment's data.
        return arrayResultList;
    }
}

/*
 * Holds the string keys under which the app stores its preferences: scanner settings, theme and
 * language, rating and ad flags, three history lists (scanned, created, favorites) with matching
 * per-item fields, and camera state. Callers read and write values through these constants, so
 * changing a string's value cuts off data already saved under the old key.
 */
package com.cyneno.qrcodereaderscanner.scanner.data.preference;

public class PrefKey {

    public static final String SETTINGS_LANGUAGE = "language";

    /**
     * The stored key is "dark_switched", which does not match the constant's name, so anything
     * inspecting saved data must look up that string.
     */
    public static final String OPEN_SETTINGS_SCREEN = "dark_switched";

    public static final String SETTINGS_AUTOFOCUS = "autofocus";
    public static final String SETTINGS_SOUND = "sound";
    public static final String SETTINGS_VIBRATE = "vibrate";
    public static final String SETTINGS_COPY = "copy";
    public static final String SETTINGS_AUTO_URL = "open_url";
    public static final String SETTINGS_TAKE_QRCODE_PHOTO = "take_photo";
    public static final String SETTINGS_THEME_COLOR = "theme_color";
    public static final String SETTINGS_SEARCH_ENGINE = "search_engine";
    /**
     * SearchEngine.getUri reads this for OTHER; when it is absent, the Ask.com prefix is used.
     */
    public static final String SETTINGS_SEARCH_ENGINE_OTHER_URL = "search_engine_other_url";
    public static final String SETTINGS_CONTINUE_SCAN = "continue_scan";
    public static final String SETTINGS_SAVE_DUPLICATES = "save_duplicates";
    public static final String SETTINGS_CUSTOM_ACTION_ENABLED = "custom_action_enabled";
    public static final String SETTINGS_CUSTOM_ACTION_NAME = "custom_action_name";
    public static final String SETTINGS_CUSTOM_ACTION_URL = "custom_action_url";
    public static final String SETTINGS_TOUCH_FOCUS = "touch_focus";

    public static final String SETTINGS_DARK_MODE = "dark";

    public static final String isRate = "isRate";
    public static final String First_Page_Rate = "First_Page_Rate";
    public static final String RATE_DIALOG_VALUE = "rate_dialog_value";
    /**
     * AppOpenManager reads this with a default of true, so ads stay on until false is stored.
     */
    public static final String ADS_VISIBILITY = "ads_visibility";


    /**
     * The scanned, created and favorites groups each use six keys with the same suffix pattern,
     * one key per item field.
     */
    public static final String RESULT_LIST_OF_SCANNED = "result_list_of_scanned";
    public static final String COLOR_LIST_OF_SCANNED = "color_list_of_scanned";
    public static final String DATE_LIST_OF_SCANNED = "date_list_of_scanned";
    public static final String TYPE_OF_CODE_SCANNED = "type_of_code_scanned";
    public static final String IMAGE_DATA_OF_SCANNED = "image_data_of_scanned";
    /**
     * The stored string says "is_favorite" while the constant says STAR_CHECKED; the created and
     * favorites keys below follow the same pattern.
     */
    public static final String IS_STAR_CHECKED_LIST_OF_SCANNED = "is_favorite_of_scanned";

    public static final String RESULT_LIST_OF_CREATED = "result_list_of_created";
    public static final String COLOR_LIST_OF_CREATED = "color_list_of_created";
    public static final String DATE_LIST_OF_CREATED = "date_list_of_created";
    public static final String TYPE_OF_CODE_CREATED = "type_of_code_created";
    public static final String IMAGE_DATA_OF_CREATED = "image_data_of_created";
    public static final String IS_STAR_CHECKED_LIST_OF_CREATED = "is_favorite_of_created";

    public static final String RESULT_LIST_OF_FAVORITES = "result_list_of_favorites";
    public static final String COLOR_LIST_OF_FAVORITES = "color_list_of_favorites";
    public static final String DATE_LIST_OF_FAVORITES = "date_list_of_favorites";
    public static final String TYPE_OF_CODE_FAVORITES = "type_of_code_favorites";
    public static final String IMAGE_DATA_OF_FAVORITES = "image_data_of_favorites";
    public static final String IS_STAR_CHECKED_LIST_OF_FAVORITES = "is_favorite_of_favorites";

    public static final String APP_PREF_NAME = "qr_bar";
    /**
     * The scan frame size, flash, camera id, focus and camera dimension keys hold the scanner's
     * camera state.
     */
    public static final String SCAN_FRAME_SIZE = "scan_frame_size";
    public static final String FLASH = "flash";
    public static final String CAM_ID = "cam_id";
    public static final String FOCUS = "focus";
    public static final String CAM_WIDTH = "cam_width";
    public static final String CAM_HEIGHT = "cam_height";
public static final String BackDialog="BackDialog";
}

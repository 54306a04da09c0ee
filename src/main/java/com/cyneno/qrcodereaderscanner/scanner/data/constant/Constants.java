package com.cyneno.qrcodereaderscanner.scanner.data.constant;

public class Constants {

    /**
     * Code types: the "type" extra of GenerateActivity and the result of AppUtils.getResourceType.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_CLIPBOARD = 2;
    public static final int TYPE_WEB = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_VCARD = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_EMAIL = 7;
    public static final int TYPE_BARCODE = 8;
    public static final int TYPE_GEO = 9;
    public static final int TYPE_APP = 10;
    public static final int TYPE_WIFI = 11;
    public static final int TYPE_EVENT = 12;

    // Steps of the chained rate prompt in UtilsApp.showAskDialog.
    public static final int FIRST_DIALOG_ID = 1;
    public static final int SECOND_DIALOG_ID = 2;
    public static final int THIRD_DIALOG_ID = 3;

    /**
     * The screen that opened ViewResultCodeActivity ("key_" extra). None is 0, the value of a
     * missing extra.
     */
    public static final int SCAN_FRAGMENT = 1;
    public static final int HISTORY_SCAN_FRAGMENT = 2;
    public static final int HISTORY_GENERATE_FRAGMENT = 3;
    public static final int HISTORY_FAVORITES_FRAGMENT = 4;

    // Folder under external storage that SaveImage writes into when no document was chosen.
    public static final String SAVE_TO = "QRCodes";
}

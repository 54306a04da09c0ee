package com.cyneno.qrcodereaderscanner.scanner.utility;

/**
 * What AppUtils.getResourceType found in a code's text: one of the Constants TYPE_* values and
 * the text without its type prefix.
 */
public class ResultOfTypeAndValue {
    private final int type;
    private final String value;

    public ResultOfTypeAndValue(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}

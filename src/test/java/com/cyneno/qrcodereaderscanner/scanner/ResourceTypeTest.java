/*
 * Checks AppUtils.getResourceType, which sorts the raw text of a scanned code into a type constant
 * and the value kept for it. Each table row holds input, expected type and expected value.
 * Prefixes such as barcode:, TEL: or tel:, SMSTO:, MATMSG:, WIFI: and GEO: are cut from the value.
 * Web addresses, vCards and calendar events keep the full text, and text matching none of the
 * forms falls to TYPE_TEXT.
 */
package com.cyneno.qrcodereaderscanner.scanner;

import static org.junit.Assert.assertEquals;

import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.utility.AppUtils;
import com.cyneno.qrcodereaderscanner.scanner.utility.ResultOfTypeAndValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kind and value of a code's text, which copy, auto-open and the code view rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTypeTest {

    @Before
    public void setUp() {
        // A fresh application gives each test a clean context; the classifier itself is called
        // statically below.
        TestSupport.freshApp();
    }

    @Test
    public void eachPayloadFormGivesItsTypeAndValue() {
        String vcard = "BEGIN:VCARD\nN:Ann\nTEL:123\nEND:VCARD";
        String event = "BEGIN:VCALENDAR\nBEGIN:VEVENT\nSUMMARY:Meet\nEND:VEVENT\nEND:VCALENDAR";
        Object[][] cases = {
                {"barcode:12345678", Constants.TYPE_BARCODE, "12345678"},
                {"https://example.com/a?b=1", Constants.TYPE_WEB, "https://example.com/a?b=1"},
                {"http://example.com", Constants.TYPE_WEB, "http://example.com"},
                {"www.example.com", Constants.TYPE_WEB, "www.example.com"},
                {"example.com", Constants.TYPE_WEB, "example.com"},
                {"TEL:+4912345", Constants.TYPE_PHONE, "+4912345"},
                {"tel:555", Constants.TYPE_PHONE, "555"},
                {"SMSTO:555:hello there", Constants.TYPE_SMS, "555:hello there"},
                {"MATMSG:TO:a@b.com;SUB:Hi;BODY:Text;;", Constants.TYPE_EMAIL, "TO:a@b.com;SUB:Hi;BODY:Text;;"},
                {"WIFI:S:home;T:WPA;P:secret;;", Constants.TYPE_WIFI, "S:home;T:WPA;P:secret;;"},
                {"GEO:52.5,13.4", Constants.TYPE_GEO, "52.5,13.4"},
                {vcard, Constants.TYPE_VCARD, vcard},
                {event, Constants.TYPE_EVENT, event},
                {"just some words", Constants.TYPE_TEXT, "just some words"},
        };
        for (Object[] c : cases) {
            ResultOfTypeAndValue result = AppUtils.getResourceType((String) c[0]);
            // The input text is the failure message, so a failing row names itself.
            assertEquals((String) c[0], c[1], result.getType());
            assertEquals((String) c[0], c[2], result.getValue());
        }
    }
}

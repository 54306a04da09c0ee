/*
 * Shows a menu of twelve cards, one per kind of code to generate, and opens GenerateActivity for
 * the chosen kind. Each tap first asks AdManager to show an interstitial. Only when that ad
 * reports closed is the kind put into the "type" extra and the activity started. The full-screen
 * ad is loaded in onCreate, and a banner is placed when the views are built. The card icons are
 * tinted with the saved theme color when the views are created and again whenever the page becomes
 * visible.
 */
package com.cyneno.qrcodereaderscanner.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.cyneno.qrcodereaderscanner.scanner.R;
import com.cyneno.qrcodereaderscanner.scanner.activity.GenerateActivity;
import com.cyneno.qrcodereaderscanner.scanner.data.constant.Constants;
import com.cyneno.qrcodereaderscanner.scanner.data.preference.AppPreference;
import com.cyneno.qrcodereaderscanner.scanner.utility.ads.AdManager;


public class SelectGenerationTypeFragment extends Fragment {

    /**
     * Application context, used to read the theme color; mActivity is passed to AdManager and used
     * to build the Intent.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Clickable cards, each mapped in initListeners to one Constants type value.
     */
    private CardView cardText, cardClipboard, cardUrl, cardPhone, cardContact, cardSms, cardWifi;
    private CardView cardEmail, cardBarcode, cardLocation, cardApp, cardEvent;

    /**
     * Icon views inside the cards, tinted by setThemeColor; each one pairs with the card of the
     * same name.
     */
    private ImageView textImg, clipboardImg, urlImg, phoneImg, contactImg, smsImg, wifiImg;
    private ImageView emailImg, barcodeImg, locationImg, appImg, eventImg;

    /**
     * onCreate runs before onCreateView, so the context and activity fields exist when the views
     * and listeners are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_generation_type, container, false);
        initViews(view);
        initListeners();
        return view;
    }

    /**
     * Starts loading the full-screen ad when the fragment is created, before any card can be
     * tapped, so showInterstitialAd has an ad to work with.
     */
    private void initVar() {
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();

        AdManager.getInstance(mActivity).loadFullScreenAd(mActivity);
    }

    /**
     * Binds all twelve cards and icons; setThemeColor runs only after every icon is bound, since
     * it tints each one.
     */
    private void initViews(View view) {
        cardText = view.findViewById(R.id.card_text);
        cardClipboard = view.findViewById(R.id.card_clipboard);
        cardUrl = view.findViewById(R.id.card_url);
        cardPhone = view.findViewById(R.id.card_phone);
        cardContact = view.findViewById(R.id.card_contact);
        cardSms = view.findViewById(R.id.card_sms);
        cardEmail = view.findViewById(R.id.card_email);
        cardBarcode = view.findViewById(R.id.card_barcode);
        cardLocation = view.findViewById(R.id.card_location);
        cardApp = view.findViewById(R.id.card_app);
        cardWifi = view.findViewById(R.id.card_wifi);
        cardEvent = view.findViewById(R.id.card_event);


        textImg = view.findViewById(R.id.textImg);
        clipboardImg = view.findViewById(R.id.clipboardImg);
        urlImg = view.findViewById(R.id.urlImg);
        phoneImg = view.findViewById(R.id.phoneImg);
        contactImg = view.findViewById(R.id.contactImg);
        smsImg = view.findViewById(R.id.smsImg);
        emailImg = view.findViewById(R.id.emailImg);
        barcodeImg = view.findViewById(R.id.barcodeImg);
        locationImg = view.findViewById(R.id.locationImg);
        appImg = view.findViewById(R.id.appImg);
        wifiImg = view.findViewById(R.id.wifiImg);
        eventImg = view.findViewById(R.id.eventImg);


        setThemeColor();

        FrameLayout adContainer = view.findViewById(R.id.adViewMainGeneral);
        AdManager.getInstance(mActivity).showBannerAd(adContainer, mActivity);
    }

    private void initListeners() {
        // One Intent is shared by every listener. Each callback overwrites the "type" extra just
        // before starting, so the value sent is always the one of the card just tapped.
        Intent intent = new Intent(mActivity, GenerateActivity.class);

        // Every card follows the same pattern: the activity is started only from
        // onInterstitialAdClosed, so navigation depends on AdManager calling back.
        cardText.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_TEXT);
                    startActivity(intent);
                }
            });
        });

        cardClipboard.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_CLIPBOARD);
                    startActivity(intent);
                }
            });
        });

        // The URL card sends TYPE_WEB.
        cardUrl.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_WEB);
                    startActivity(intent);
                }
            });
        });

        cardPhone.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_PHONE);
                    startActivity(intent);
                }
            });
        });

        // The contact card sends TYPE_VCARD.
        cardContact.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_VCARD);
                    startActivity(intent);
                }
            });
        });

        cardSms.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_SMS);
                    startActivity(intent);
                }
            });
        });

        cardEmail.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_EMAIL);
                    startActivity(intent);
                }
            });
        });

        cardBarcode.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_BARCODE);
                    startActivity(intent);
                }
            });
        });

        // The location card sends TYPE_GEO.
        cardLocation.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_GEO);
                    startActivity(intent);
                }
            });
        });

        cardApp.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_APP);
                    startActivity(intent);
                }
            });
        });

        cardWifi.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_WIFI);
                    startActivity(intent);
                }
            });
        });

        cardEvent.setOnClickListener(view -> {
            AdManager.getInstance(mActivity).showInterstitialAd(new AdManager.AdClosedListener() {
                @Override
                public void onInterstitialAdClosed() {
                    // For Interstitial Ad
                    intent.putExtra("type", Constants.TYPE_EVENT);
                    startActivity(intent);
                }
            });
        });
    }

    /**
     * Reapplies the tint each time the page becomes visible, so a theme color saved since the
     * views were built is picked up; called with false, it does nothing beyond the super call.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) setThemeColor();
    }

    /**
     * Reads the "theme_color" integer from preferences, with colorAccent as the default, and
     * applies it to each icon with SRC_IN, which keeps the icon's shape (its alpha) and replaces
     * its own colors with the theme color.
     */
    private void setThemeColor() {
        int themeColor = AppPreference.getInstance(mContext).getInteger("theme_color", getResources().getColor(R.color.colorAccent));

        textImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        clipboardImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        urlImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        phoneImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        contactImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        smsImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        emailImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        barcodeImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        locationImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        appImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        wifiImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        eventImg.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
}

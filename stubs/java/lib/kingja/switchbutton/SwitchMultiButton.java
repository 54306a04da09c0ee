// Stand-in for the SwitchMultiButton library's view: a row of tabs, labelled from app:switchTabs, one selected and filled.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwitchMultiButton extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private int selectedTab;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Read by name: the resource table does not hold this library's attribute ids.
        int tabsId = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "switchTabs", 0);
        String[] labels = tabsId == 0 ? new String[0] : getResources().getStringArray(tabsId);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.length; i++) {
            final int tab = i;
            TextView tabView = new TextView(context);
            tabView.setText(labels[i]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setOnClickListener(v -> {
                // The tab is selected before the button's own click listener runs.
                setSelectedTab(tab);
                performClick();
            });
            addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedTab(0);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tabView = (TextView) getChildAt(i);
            tabView.setBackgroundColor(i == selectedTab ? SELECTED_COLOR : Color.WHITE);
            tabView.setTextColor(i == selectedTab ? Color.WHITE : SELECTED_COLOR);
        }
    }
}

package lib.kingja.switchbutton;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int disableColor = 2130968978;
        public static final int selectedColor = 2130969629;
        public static final int selectedTab = 2130969630;
        public static final int strokeRadius = 2130969706;
        public static final int strokeWidth = 2130969707;
        public static final int switchTabs = 2130969726;
        public static final int textSize = 2130969822;
        public static final int typeface = 2130969904;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820589;

        private string() {
        }
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] SwitchMultiButton = new int[]{2130968978, 2130969629, 2130969630, 2130969706, 2130969707, 2130969726, 2130969822, 2130969904};

        public static final int SwitchMultiButton_disableColor = 0;
        public static final int SwitchMultiButton_selectedColor = 1;
        public static final int SwitchMultiButton_selectedTab = 2;
        public static final int SwitchMultiButton_strokeRadius = 3;
        public static final int SwitchMultiButton_strokeWidth = 4;
        public static final int SwitchMultiButton_switchTabs = 5;
        public static final int SwitchMultiButton_textSize = 6;
        public static final int SwitchMultiButton_typeface = 7;
    }
}

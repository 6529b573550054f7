package lib.kingja.switchbutton;

public final class R {
    private R() {}

    public static final class attr {

        /**
         * 字体大小
         */
        public static final int textSize = 0x7f0403b1;
        /**
         * 禁用文本颜色
         */
        public static final int disableColor = 0x7f04011f;
        public static final int selectedTab = 0x7f0402c6;
        /**
         * 选中颜色
         */
        public static final int selectedColor = 0x7f0402c5;
        public static final int strokeWidth = 0x7f040366;
        /**
         * 圆角
         */
        public static final int strokeRadius = 0x7f040365;
        public static final int switchTabs = 0x7f040374;

        public static final int typeface = 0x7f0403e9;

        private attr() {}
    }

    public static final class string {
        public static final int app_name = 0x7f110027;

        private string() {}
    }


    public static final class styleable {

        public static final int[] SwitchMultiButton = { 0x7f04011f,
                0x7f0402c5, 0x7f0402c6, 0x7f040365, 0x7f040366, 0x7f040374,
                0x7f0403b1, 0x7f0403e9 };

        /**
         * 禁用文本颜色
         */
        public static final int SwitchMultiButton_disableColor = 0x00000000;

        /**
         * 选中颜色
         */
        public static final int SwitchMultiButton_selectedColor = 0x00000001;

        public static final int SwitchMultiButton_selectedTab = 0x00000002;

        /**
         * 圆角
         */
        public static final int SwitchMultiButton_strokeRadius = 0x00000003;

        public static final int SwitchMultiButton_strokeWidth = 0x00000004;

        public static final int SwitchMultiButton_switchTabs = 0x00000005;

        /**
         * 字体大小
         */
        public static final int SwitchMultiButton_textSize = 0x00000006;

        public static final int SwitchMultiButton_typeface = 0x00000007;

        private styleable() {}
    };
}

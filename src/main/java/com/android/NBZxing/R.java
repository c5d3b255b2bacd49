package com.android.NBZxing;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int dialog_from_bottom_anim_in = 2130771999;
        public static int dialog_from_bottom_anim_out = 2130772000;

        private anim() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099704;
        public static int colorPrimary = 2131099705;
        public static int colorPrimaryDark = 2131099706;
        public static int color_zelf = 2131099723;
        public static int zelf_green = 2131100513;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131230841;
        public static int diaglog_round = 2131230905;
        public static int frame_foreground = 2131230940;
        public static int ic_fanhui = 2131230974;
        public static int ic_launcher_background = 2131230982;
        public static int round = 2131231206;
        public static int round2 = 2131231207;

        private drawable() {
        }
    }

    public static final class id {
        public static int base_floor = 2131296373;
        public static int btnln = 2131296401;
        public static int lightView = 2131296667;
        public static int locView = 2131296681;
        public static int oprLay = 2131296777;
        public static int parent = 2131296784;
        public static int pmMethod = 2131296806;
        public static int pmNo = 2131296807;
        public static int pmNote = 2131296808;
        public static int pmTip = 2131296809;
        public static int pmTitle = 2131296810;
        public static int pmYes = 2131296811;
        public static int scanBarView = 2131296876;
        public static int scanRectView = 2131296877;
        public static int vLeftImage = 2131297059;
        public static int vLeftTextView = 2131297060;
        public static int vRightImage = 2131297061;
        public static int vRightTextView = 2131297062;
        public static int vTitle = 2131297063;
        public static int vToolBar = 2131297064;
        public static int zxingview = 2131297099;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_scan_main = 2131492901;
        public static int floorview_layout = 2131492943;
        public static int permission_custom_dialog = 2131493014;
        public static int scan_tool_title = 2131493053;

        private layout() {
        }
    }

    public static final class string {
        public static int albumEn = 2131886135;
        public static int albumZh = 2131886136;
        public static int app_name = 2131886138;
        public static int pmmethod = 2131886417;
        public static int pmnote = 2131886418;
        public static int pmtip = 2131886419;
        public static int pmtipformat = 2131886420;
        public static int pmtitle = 2131886421;
        public static int scanEn = 2131886502;
        public static int scanZh = 2131886503;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951629;
        public static int BottomDialogAnimation = 2131951910;
        public static int fullscreen = 2131952787;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132082690;

        private xml() {
        }
    }
}

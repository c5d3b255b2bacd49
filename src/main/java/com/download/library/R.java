package com.download.library;

public final class R {
    private R() {
    }

    public static final class string {
        public static int download_click_open = 2131886167;
        public static int download_coming_soon_download = 2131886168;
        public static int download_current_downloaded_length = 2131886169;
        public static int download_current_downloading_progress = 2131886170;
        public static int download_download_fail = 2131886171;
        public static int download_file_download = 2131886173;
        public static int download_paused = 2131886174;
        public static int download_tips = 2131886178;
        public static int download_trickter = 2131886179;

        private string() {
        }
    }
    public static final class xml {
        public static int download_files_public = 2132082689;

        private xml() {
        }
    }
}

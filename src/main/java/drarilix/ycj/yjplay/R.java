package drarilix.ycj.yjplay;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_in_left = 2130772043;
        public static int slide_in_right = 2130772044;
        public static int slide_out_left = 2130772045;
        public static int slide_out_right = 2130772046;

        private anim() {
        }
    }

    public static final class attr {
        public static int minHeight = 2130969393;
        public static int minProgressWidth = 2130969395;
        public static int minWidth = 2130969398;
        public static int progressColor = 2130969552;

        private attr() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099704;
        public static int colorPrimary = 2131099705;
        public static int colorPrimaryDark = 2131099706;
        public static int colorZelf = 2131099709;
        public static int light_green = 2131099786;
        public static int live_yellow = 2131099789;
        public static int simple_exo_style_color = 2131100488;
        public static int timeBar_buffered_color = 2131100498;
        public static int timeBar_played_color = 2131100499;
        public static int timeBar_scrubber_color = 2131100500;
        public static int timeBar_unplayed_color = 2131100501;
        public static int white = 2131100512;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int appbar_padding_top = 2131165267;
        public static int fab_margin = 2131165337;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int btn_barrage_selector = 2131230868;

        public static int corners_danmu = 2131230893;
        public static int custom_full_selector = 2131230894;
        public static int ic_arrow_back_black_24dp = 2131230954;

        public static int ic_back_custom = 2131230956;
        public static int ic_barrage_clone_44 = 2131230957;
        public static int ic_barrage_open_44 = 2131230958;
        public static int ic_custom_full = 2131230968;
        public static int ic_custom_full_in = 2131230969;
        public static int ic_player_center_pause = 2131230995;
        public static int ic_player_center_start = 2131230996;
        public static int ic_share = 2131231003;
        public static int icon_level_stage_five = 2131231015;
        public static int icon_level_stage_four = 2131231016;
        public static int icon_level_stage_one = 2131231017;
        public static int icon_level_stage_six = 2131231018;
        public static int icon_level_stage_three = 2131231019;
        public static int icon_level_stage_two = 2131231020;
        public static int icon_level_stage_zero = 2131231021;
        public static int live_gift_cucumber = 2131231042;
        public static int simple_size_shape = 2131231213;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_settings = 2131296323;
        public static int activityRoot = 2131296330;
        public static int activity_main = 2131296332;
        public static int btn_barrage_ = 2131296389;
        public static int btn_hide = 2131296393;
        public static int btn_pause = 2131296394;
        public static int btn_resume = 2131296395;
        public static int btn_send = 2131296396;
        public static int btn_send_conllorer = 2131296397;
        public static int btn_send_danmakus = 2131296398;
        public static int btn_send_image_text = 2131296399;
        public static int btn_show = 2131296400;
        public static int button = 2131296402;
        public static int button10 = 2131296403;
        public static int button11 = 2131296404;
        public static int button12 = 2131296405;
        public static int button13 = 2131296406;
        public static int button14 = 2131296407;
        public static int button15 = 2131296408;
        public static int button16 = 2131296409;
        public static int button2 = 2131296410;
        public static int button3 = 2131296411;
        public static int button5 = 2131296412;
        public static int button6 = 2131296413;
        public static int button9 = 2131296414;
        public static int constraintLayout = 2131296451;
        public static int exo_controller_top = 2131296523;
        public static int exo_controls_date = 2131296525;
        public static int exo_controls_title2 = 2131296527;
        public static int exo_play_context_id = 2131296537;
        public static int exo_play_context_ids = 2131296538;
        public static int exo_player_error_text = 2131296541;
        public static int exo_video_audio_brightness_layout = 2131296559;
        public static int exo_video_audio_img = 2131296561;
        public static int exo_video_audio_pro = 2131296562;
        public static int exo_video_brightness_img = 2131296563;
        public static int exo_video_brightness_pro = 2131296564;
        public static int exo_video_dialog_pro_img = 2131296565;
        public static int exo_video_dialog_pro_layout = 2131296566;
        public static int exo_video_dialog_pro_text = 2131296567;
        public static int itemView = 2131296644;
        public static int mButton = 2131296684;
        public static int mLinearLayout = 2131296685;
        public static int progressBar = 2131296824;
        public static int replay_btn_imageView = 2131296850;
        public static int representation_list = 2131296851;
        public static int rotate = 2131296865;
        public static int section_label = 2131296908;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_enctyted_video = 2131492897;
        public static int activity_exo_play = 2131492898;
        public static int activity_main = 2131492899;
        public static int custom_exo_play_load = 2131492911;
        public static int custom_exo_playback_barrage_view = 2131492912;
        public static int custom_exo_playback_top_view = 2131492913;
        public static int custom_gesture_audio = 2131492915;
        public static int custom_gesture_brightness = 2131492916;
        public static int custom_gesture_pro = 2131492917;
        public static int custom_play_btn_hint = 2131492918;
        public static int custom_play_error = 2131492919;
        public static int custom_play_replay = 2131492920;
        public static int fragment_view_pager = 2131492945;
        public static int item_video1 = 2131492946;
        public static int item_video2 = 2131492947;
        public static int layout = 2131492948;
        public static int layout_coutom5 = 2131492949;
        public static int layout_office = 2131492950;
        public static int media_controller = 2131492972;
        public static int simple_preview_view = 2131493070;
        public static int start_download_dialog = 2131493073;
        public static int view_see_layout = 2131493084;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_view_pager = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ding_wai = 2131689474;
        public static int jindu_right = 2131689475;
        public static int test = 2131689490;
        public static int uvv_on_error = 2131689491;
        public static int watermark_big = 2131689492;

        private mipmap() {
        }
    }

    public static final class string {
        public static int Add_video = 2131886080;
        public static int Custom_layout = 2131886081;
        public static int Customize_the_start_button_event = 2131886082;
        public static int Detailed_play = 2131886083;
        public static int Skip_the_advertising = 2131886084;
        public static int The_list_of_play = 2131886085;
        public static int _15m = 2131886086;
        public static int action_settings = 2131886114;
        public static int cache_bideo_btn = 2131886147;
        public static int cancel_sending_danmakus = 2131886148;
        public static int custom_cache = 2131886155;
        public static int custom_media = 2131886156;
        public static int default_cache = 2131886160;
        public static int down_hint = 2131886165;
        public static int download_ads_unsupported = 2131886166;
        public static int download_drm_unsupported = 2131886172;
        public static int download_playlist_unsupported = 2131886175;
        public static int download_scheme_unsupported = 2131886176;
        public static int error_drm_not_supported = 2131886182;
        public static int error_drm_unknown = 2131886183;
        public static int error_drm_unsupported_scheme = 2131886184;
        public static int error_generic = 2131886185;
        public static int error_hint = 2131886186;
        public static int error_instantiating_decoder = 2131886188;
        public static int error_no_decoder = 2131886189;
        public static int error_no_secure_decoder = 2131886190;
        public static int error_querying_decoders = 2131886191;
        public static int error_unrecognized_abr_algorithm = 2131886192;
        public static int error_unsupported_audio = 2131886193;
        public static int error_unsupported_video = 2131886194;
        public static int exo_play_reminder = 2131886218;
        public static int exo_play_wifi_hint_no = 2131886219;
        public static int googlesdk = 2131886242;
        public static int hide_danmaku = 2131886244;
        public static int im_btn_hint = 2131886247;
        public static int ima_not_loaded = 2131886248;
        public static int new_message_notification_title_template = 2131886356;
        public static int pause_danmaku = 2131886362;
        public static int play_video = 2131886415;
        public static int player_mp3 = 2131886416;
        public static int resume_danmaku = 2131886499;
        public static int rotate = 2131886500;
        public static int sample_list_load_error = 2131886501;
        public static int section_format = 2131886508;
        public static int send_danmaku = 2131886509;
        public static int send_danmaku_image_text = 2131886510;
        public static int send_danmakus = 2131886511;
        public static int send_show = 2131886512;
        public static int show_danmaku = 2131886513;
        public static int simple_barrage = 2131886516;
        public static int simple_fragment = 2131886517;
        public static int simple_video_btn = 2131886518;
        public static int storage_permission_denied = 2131886520;
        public static int title_activity_view_pager = 2131886523;
        public static int unexpected_intent_action = 2131886527;
        public static int url_hls = 2131886528;

        private string() {
        }
    }

    public static final class style {
        public static int AnimationActivity = 2131951628;
        public static int AppTheme2 = 2131951633;
        public static int AppTheme_AppBarOverlay = 2131951630;
        public static int AppTheme_PopupOverlay = 2131951632;
        public static int Theme_AppCompat_Translucent = 2131952202;
        public static int playerAppTheme = 2131952796;
        public static int playerAppTheme2 = 2131952798;
        public static int playerAppTheme3 = 2131952799;
        public static int playerAppTheme4 = 2131952800;
        public static int playerAppTheme_NoActionBar = 2131952797;

        private style() {
        }
    }

    public static final class styleable {
        public static int LoadingView_minHeight;
        public static int LoadingView_minProgressWidth = 1;
        public static int LoadingView_minWidth = 2;
        public static int LoadingView_progressColor = 3;
        public static int[] LoadingView = {2130969393, 2130969395, 2130969398, 2130969552};

        private styleable() {
        }
    }

    public static final class xml {
        public static int path = 2132082694;

        private xml() {
        }
    }
}

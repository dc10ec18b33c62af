package com.velnenor.mediavibration;

public final class R {
    public static final class array {
        public static final int white_list = 2130771968;
    }
    public static final class dimen {
        public static final int debug_activity_item_description_max_height = 2130837504;
        public static final int debug_activity_item_description_min_height = 2130837505;
        public static final int debug_activity_item_padding = 2130837506;
        public static final int debug_activity_item_padding_side = 2130837507;
        public static final int debug_activity_item_switch_min_height = 2130837508;
        public static final int debug_activity_item_text_min_height = 2130837509;
        public static final int debug_activity_item_title_height = 2130837510;
        public static final int large_margin_size = 2130837511;
        public static final int media_vibration_actions_height = 2130837512;
        public static final int media_vibration_close_height = 2130837513;
        public static final int media_vibration_close_margin_end = 2130837514;
        public static final int media_vibration_close_margin_start = 2130837515;
        public static final int media_vibration_close_width = 2130837516;
        public static final int media_vibration_image_height = 2130837517;
        public static final int media_vibration_image_margin_start = 2130837518;
        public static final int media_vibration_image_width = 2130837519;
        public static final int media_vibration_text_margin_start = 2130837520;
        public static final int media_vibration_text_size = 2130837521;
        public static final int media_vibration_title_height = 2130837522;
        public static final int media_vibration_try_margin_end = 2130837523;
        public static final int media_vibration_try_text_height = 2130837524;
        public static final int media_vibration_try_text_min_width = 2130837525;
        public static final int media_vibration_view_elevation = 2130837526;
        public static final int media_vibration_view_height = 2130837527;
        public static final int media_vibration_view_margin_end = 2130837528;
        public static final int media_vibration_view_margin_start = 2130837529;
        public static final int media_vibration_view_width = 2130837530;
        public static final int medium_margin_size = 2130837531;
        public static final int small_margin_size = 2130837532;
        public static final int tips_horizontal_margin_size = 2130837533;
    }
    public static final class drawable {
        public static final int button_ripple = 2130903040;
        public static final int close = 2130903041;
        public static final int media_vibration_logo = 2130903042;
        public static final int media_vibration_shape = 2130903043;
        public static final int media_vibration_small = 2130903044;
    }
    public static final class id {
        public static final int app_image = 2130968576;
        public static final int app_item = 2130968577;
        public static final int app_name = 2130968578;
        public static final int app_volume = 2130968579;
        public static final int clear_data = 2130968580;
        public static final int media_vibration_close = 2130968581;
        public static final int media_vibration_image = 2130968582;
        public static final int media_vibration_text = 2130968583;
        public static final int media_vibration_try_text = 2130968584;
        public static final int media_vibration_view = 2130968585;
        public static final int settings = 2130968586;
        public static final int switch_description = 2130968587;
        public static final int switch_field = 2130968588;
        public static final int switch_title = 2130968589;
        public static final int switch_view = 2130968590;
        public static final int system_service = 2130968591;
        public static final int text_description = 2130968592;
        public static final int text_field = 2130968593;
        public static final int text_title = 2130968594;
        public static final int white_list = 2130968595;
    }
    public static final class integer {
        public static final int showing_view_time = 2131034112;
        public static final int shown_view_total_count = 2131034113;
        public static final int white_list_version = 2131034114;
    }
    public static final class layout {
        public static final int debug_activity = 2131099648;
        public static final int debug_app_item = 2131099649;
        public static final int debug_switch_item = 2131099650;
        public static final int debug_text_item = 2131099651;
        public static final int media_vibration_view = 2131099652;
        public static final int tips_activity = 2131099653;
    }
    public static final class mipmap {
        public static final int media_vibration_app = 2131165184;
        public static final int media_vibration_app_background = 2131165185;
        public static final int media_vibration_app_foreground = 2131165186;
    }
    public static final class string {
        public static final int debug_activity_clear_data_title_txt = 2131230720;
        public static final int debug_activity_description_txt = 2131230721;
        public static final int debug_activity_name = 2131230722;
        public static final int debug_activity_settings_description_txt = 2131230723;
        public static final int debug_activity_settings_title_txt = 2131230724;
        public static final int debug_activity_title_txt = 2131230725;
        public static final int debug_activity_white_list_title_txt = 2131230726;
        public static final int debug_tips_api_error_txt = 2131230727;
        public static final int debug_tips_notification_error_txt = 2131230728;
        public static final int media_vibration_adjust_text = 2131230729;
        public static final int media_vibration_app_name = 2131230730;
        public static final int media_vibration_channel_text = 2131230731;
        public static final int media_vibration_notification_desc_text = 2131230732;
        public static final int media_vibration_notification_title_text = 2131230733;
        public static final int media_vibration_tips_general_description_txt = 2131230734;
        public static final int media_vibration_tips_general_title_txt = 2131230735;
        public static final int media_vibration_tips_hint_description_txt = 2131230736;
        public static final int media_vibration_tips_hint_title_txt = 2131230737;
        public static final int media_vibration_tips_how_to_use_description_txt = 2131230738;
        public static final int media_vibration_tips_how_to_use_title_txt = 2131230739;
        public static final int media_vibration_tips_text = 2131230740;
        public static final int media_vibration_title_text = 2131230741;
        public static final int media_vibration_try_it_text = 2131230742;
    }
    public static final class style {
        public static final int ApplicationTheme = 2131296256;
        public static final int Body1 = 2131296257;
        public static final int ButtonStyle = 2131296258;
        public static final int MediaVibrationViewTheme = 2131296259;
        public static final int NotificationTheme = 2131296260;
        public static final int QuickSettings = 2131296261;
        public static final int TipsBody1 = 2131296262;
        public static final int TipsTheme = 2131296263;
        public static final int Title = 2131296264;
    }
}

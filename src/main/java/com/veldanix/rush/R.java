package com.veldanix.rush;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771974;
        public static final int adSizes = 2130771975;
        public static final int adUnitId = 2130771976;
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131296267;
        public static final int common_google_signin_btn_text_dark_default = 2131296256;
        public static final int common_google_signin_btn_text_dark_disabled = 2131296257;
        public static final int common_google_signin_btn_text_dark_focused = 2131296258;
        public static final int common_google_signin_btn_text_dark_pressed = 2131296259;
        public static final int common_google_signin_btn_text_light = 2131296268;
        public static final int common_google_signin_btn_text_light_default = 2131296260;
        public static final int common_google_signin_btn_text_light_disabled = 2131296261;
        public static final int common_google_signin_btn_text_light_focused = 2131296262;
        public static final int common_google_signin_btn_text_light_pressed = 2131296263;
        public static final int np_semi_transparent = 2131296266;
        public static final int np_topbar_color = 2131296264;
        public static final int np_transparent = 2131296265;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427328;
        public static final int activity_vertical_margin = 2131427329;
        public static final int button_size = 2131427330;
        public static final int close_button_padding = 2131427331;
        public static final int play_button_margin_bottom = 2131427332;
        public static final int play_button_margin_left = 2131427333;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int app_icon_custom_coloured = 2130837506;
        public static final int app_icon_custom_white = 2130837507;
        public static final int close2x = 2130837508;
        public static final int common_full_open_on_phone = 2130837509;
        public static final int common_google_signin_btn_icon_dark = 2130837510;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837511;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837512;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837513;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837514;
        public static final int common_google_signin_btn_icon_light = 2130837515;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837516;
        public static final int common_google_signin_btn_icon_light_focused = 2130837517;
        public static final int common_google_signin_btn_icon_light_normal = 2130837518;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837519;
        public static final int common_google_signin_btn_text_dark = 2130837520;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837521;
        public static final int common_google_signin_btn_text_dark_focused = 2130837522;
        public static final int common_google_signin_btn_text_dark_normal = 2130837523;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837524;
        public static final int common_google_signin_btn_text_light = 2130837525;
        public static final int common_google_signin_btn_text_light_disabled = 2130837526;
        public static final int common_google_signin_btn_text_light_focused = 2130837527;
        public static final int common_google_signin_btn_text_light_normal = 2130837528;
        public static final int common_google_signin_btn_text_light_pressed = 2130837529;
        public static final int ic_launcher = 2130837530;
        public static final int np_webview_back_button_normal = 2130837531;
        public static final int np_webview_close_button_normal = 2130837532;
        public static final int np_webview_forward_button_normal = 2130837533;
        public static final int np_webview_reload_button_normal = 2130837534;
    }

    public static final class id {
        public static final int adjust_height = 2131492864;
        public static final int adjust_width = 2131492865;
        public static final int auto = 2131492870;
        public static final int banner_image = 2131492892;
        public static final int closeBtn = 2131492893;
        public static final int content_view = 2131492886;
        public static final int dark = 2131492871;
        public static final int icon_only = 2131492867;
        public static final int ivHeader = 2131492890;
        public static final int ivLogo = 2131492889;
        public static final int ivPlay = 2131492891;
        public static final int light = 2131492872;
        public static final int none = 2131492866;
        public static final int np_progressbar_bottom_spacer = 2131492876;
        public static final int np_progressbar_root = 2131492873;
        public static final int np_progressbar_spinner = 2131492875;
        public static final int np_toolbar_back = 2131492879;
        public static final int np_toolbar_close = 2131492882;
        public static final int np_toolbar_forward = 2131492880;
        public static final int np_toolbar_reload = 2131492881;
        public static final int np_toolbar_top_spacer = 2131492874;
        public static final int np_topbar_layout = 2131492878;
        public static final int np_webview = 2131492884;
        public static final int np_webview_closebutton = 2131492885;
        public static final int np_webview_frameLayout = 2131492883;
        public static final int np_webview_root_layout = 2131492877;
        public static final int standard = 2131492868;
        public static final int surfaceView = 2131492888;
        public static final int video_view = 2131492887;
        public static final int wide = 2131492869;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class layout {
        public static final int np_progressbar_layout = 2130903040;
        public static final int np_webview_layout = 2130903041;
        public static final int promotion = 2130903042;
    }

    public static final class raw {
        public static final int nativeplugins = 2131099648;
    }

    public static final class string {
        public static final int Loading = 2131230749;
        public static final int accept = 2131230737;
        public static final int app_name = 2131230748;
        public static final int com_crashlytics_android_build_id = 2131230747;
        public static final int common_google_play_services_enable_button = 2131230721;
        public static final int common_google_play_services_enable_text = 2131230722;
        public static final int common_google_play_services_enable_title = 2131230723;
        public static final int common_google_play_services_install_button = 2131230724;
        public static final int common_google_play_services_install_text = 2131230725;
        public static final int common_google_play_services_install_title = 2131230726;
        public static final int common_google_play_services_notification_ticker = 2131230727;
        public static final int common_google_play_services_unknown_issue = 2131230720;
        public static final int common_google_play_services_unsupported_text = 2131230728;
        public static final int common_google_play_services_update_button = 2131230729;
        public static final int common_google_play_services_update_text = 2131230730;
        public static final int common_google_play_services_update_title = 2131230731;
        public static final int common_google_play_services_updating_text = 2131230732;
        public static final int common_google_play_services_wear_update_text = 2131230733;
        public static final int common_open_on_phone = 2131230734;
        public static final int common_signin_button_text = 2131230735;
        public static final int common_signin_button_text_long = 2131230736;
        public static final int create_calendar_message = 2131230738;
        public static final int create_calendar_title = 2131230739;
        public static final int debug_menu_ad_information = 2131230740;
        public static final int debug_menu_creative_preview = 2131230741;
        public static final int debug_menu_title = 2131230742;
        public static final int debug_menu_troubleshooting = 2131230743;
        public static final int decline = 2131230744;
        public static final int gameservices_app_misconfigured = 2131230755;
        public static final int gameservices_license_failed = 2131230756;
        public static final int gameservices_sign_in_failed = 2131230754;
        public static final int np_toolbar_back = 2131230750;
        public static final int np_toolbar_done = 2131230753;
        public static final int np_toolbar_forward = 2131230751;
        public static final int np_toolbar_reload = 2131230752;
        public static final int store_picture_message = 2131230745;
        public static final int store_picture_title = 2131230746;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361793;
        public static final int AppTheme = 2131361794;
        public static final int FloatingActivityTheme = 2131361795;
        public static final int Theme_IAPTheme = 2131361792;
        public static final int UnityThemeSelector = 2131361796;
    }

    public static final class xml {
        public static final int nativeplugins_file_paths = 2131034112;
    }

    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_out = 2130968577;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771974, 2130771975, 2130771976};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130771968, 2130771969, 2130771970};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130771971, 2130771972, 2130771973};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

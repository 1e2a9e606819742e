package plugin.bubadu.lib_ads.smaato;

public final class R {
	public static final class styleable {
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] AdsAttrs = {
			2130772001, 
			2130772002, 
			2130772003
		};
		public static final int[] LoadingImageView = {
			2130772164, 
			2130772165, 
			2130772166
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = {
			2130772205, 
			2130772206, 
			2130772207
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int[] com_smaato_soma_BannerView = {
			2130772241, 
			2130772242, 
			2130772243, 
			2130772244, 
			2130772245, 
			2130772246, 
			2130772247, 
			2130772248, 
			2130772249, 
			2130772250, 
			2130772251, 
			2130772252, 
			2130772253, 
			2130772254, 
			2130772255, 
			2130772256, 
			2130772257, 
			2130772258, 
			2130772259, 
			2130772260, 
			2130772261
		};
		public static final int com_smaato_soma_BannerView_AdType = 18;
		public static final int com_smaato_soma_BannerView_adDimension = 15;
		public static final int com_smaato_soma_BannerView_adSpaceId = 19;
		public static final int com_smaato_soma_BannerView_age = 12;
		public static final int com_smaato_soma_BannerView_autoReloadEnabled = 2;
		public static final int com_smaato_soma_BannerView_autoReloadFrequency = 1;
		public static final int com_smaato_soma_BannerView_backgroundColor = 0;
		public static final int com_smaato_soma_BannerView_bannerHeight = 17;
		public static final int com_smaato_soma_BannerView_bannerWidth = 16;
		public static final int com_smaato_soma_BannerView_city = 9;
		public static final int com_smaato_soma_BannerView_country = 8;
		public static final int com_smaato_soma_BannerView_gender = 13;
		public static final int com_smaato_soma_BannerView_keywordList = 5;
		public static final int com_smaato_soma_BannerView_latitude = 10;
		public static final int com_smaato_soma_BannerView_loadNewBanner = 3;
		public static final int com_smaato_soma_BannerView_locationUpdateEnabled = 4;
		public static final int com_smaato_soma_BannerView_longitude = 11;
		public static final int com_smaato_soma_BannerView_publisherId = 20;
		public static final int com_smaato_soma_BannerView_region = 7;
		public static final int com_smaato_soma_BannerView_searchQuery = 6;
		public static final int com_smaato_soma_BannerView_userProfileEnabled = 14;
	}
	public static final class style {
		public static final int Theme_IAPTheme = 2131231006;
	}
	public static final class string {
		public static final int common_google_play_services_enable_button = 2131099667;
		public static final int common_google_play_services_enable_text = 2131099668;
		public static final int common_google_play_services_enable_title = 2131099669;
		public static final int common_google_play_services_install_button = 2131099670;
		public static final int common_google_play_services_install_text = 2131099671;
		public static final int common_google_play_services_install_title = 2131099672;
		public static final int common_google_play_services_notification_ticker = 2131099673;
		public static final int common_google_play_services_unknown_issue = 2131099674;
		public static final int common_google_play_services_unsupported_text = 2131099675;
		public static final int common_google_play_services_update_button = 2131099676;
		public static final int common_google_play_services_update_text = 2131099677;
		public static final int common_google_play_services_update_title = 2131099678;
		public static final int common_google_play_services_updating_text = 2131099679;
		public static final int common_google_play_services_wear_update_text = 2131099680;
		public static final int common_open_on_phone = 2131099681;
		public static final int common_signin_button_text = 2131099682;
		public static final int common_signin_button_text_long = 2131099683;
		public static final int loading = 2131099712;
		public static final int no = 2131099714;
		public static final int report_ad_message = 2131099717;
		public static final int report_ad_reason_imagery = 2131099718;
		public static final int report_ad_reason_inappropriate = 2131099719;
		public static final int report_ad_reason_misleading = 2131099720;
		public static final int report_ad_reason_not_specified = 2131099721;
		public static final int report_ad_reason_playAudio = 2131099722;
		public static final int report_ad_reason_shaky = 2131099723;
		public static final int report_ad_reason_unwantedBehavior = 2131099724;
		public static final int report_ad_title_reason = 2131099725;
		public static final int s1 = 2131099684;
		public static final int s2 = 2131099685;
		public static final int s3 = 2131099686;
		public static final int s4 = 2131099687;
		public static final int s5 = 2131099688;
		public static final int s6 = 2131099689;
		public static final int yes = 2131099739;
	}
	public static final class layout {
		public static final int expanded_banner_activity = 2130903069;
		public static final int expanded_banner_activity_mraid = 2130903070;
		public static final int report_ad_radios = 2130903092;
	}
	public static final class integer {
		public static final int google_play_services_version = 2131492868;
	}
	public static final class id {
		public static final int adjust_height = 2131427385;
		public static final int adjust_width = 2131427386;
		public static final int auto = 2131427401;
		public static final int bottomBar = 2131427462;
		public static final int closeButton = 2131427458;
		public static final int dark = 2131427402;
		public static final int goBackwardButton = 2131427464;
		public static final int goForwardButton = 2131427463;
		public static final int icon_only = 2131427398;
		public static final int light = 2131427403;
		public static final int none = 2131427365;
		public static final int openButton = 2131427460;
		public static final int radio_imagery = 2131427544;
		public static final int radio_inappropriate = 2131427547;
		public static final int radio_misleading = 2131427545;
		public static final int radio_playAudio = 2131427549;
		public static final int radio_shaky = 2131427546;
		public static final int radio_unwantedBehavior = 2131427548;
		public static final int reloadButton = 2131427465;
		public static final int standard = 2131427399;
		public static final int titleView = 2131427459;
		public static final int topBar = 2131427457;
		public static final int webViewContainer = 2131427461;
		public static final int wide = 2131427400;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837598;
		public static final int common_google_signin_btn_icon_dark = 2130837599;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837600;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837601;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2130837602;
		public static final int common_google_signin_btn_icon_disabled = 2130837603;
		public static final int common_google_signin_btn_icon_light = 2130837604;
		public static final int common_google_signin_btn_icon_light_focused = 2130837605;
		public static final int common_google_signin_btn_icon_light_normal = 2130837606;
		public static final int common_google_signin_btn_icon_light_normal_background = 2130837607;
		public static final int common_google_signin_btn_text_dark = 2130837608;
		public static final int common_google_signin_btn_text_dark_focused = 2130837609;
		public static final int common_google_signin_btn_text_dark_normal = 2130837610;
		public static final int common_google_signin_btn_text_dark_normal_background = 2130837611;
		public static final int common_google_signin_btn_text_disabled = 2130837612;
		public static final int common_google_signin_btn_text_light = 2130837613;
		public static final int common_google_signin_btn_text_light_focused = 2130837614;
		public static final int common_google_signin_btn_text_light_normal = 2130837615;
		public static final int common_google_signin_btn_text_light_normal_background = 2130837616;
		public static final int googleg_disabled_color_18 = 2130837618;
		public static final int googleg_standard_color_18 = 2130837619;
		public static final int ic_backward_40dp = 2130837620;
		public static final int ic_browser_close_40dp = 2130837621;
		public static final int ic_forward_40dp = 2130837622;
		public static final int ic_open_in_browser_40dp = 2130837629;
		public static final int ic_reload_40dp = 2130837630;
		public static final int ic_report_ad_20dp = 2130837631;
		public static final int skip_ad = 2130837700;
	}
	public static final class dimen {
		public static final int button_size = 2131165280;
		public static final int dialog_content_padding = 2131165286;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark = 2131361900;
		public static final int common_google_signin_btn_text_dark_default = 2131361815;
		public static final int common_google_signin_btn_text_dark_disabled = 2131361816;
		public static final int common_google_signin_btn_text_dark_focused = 2131361817;
		public static final int common_google_signin_btn_text_dark_pressed = 2131361818;
		public static final int common_google_signin_btn_text_light = 2131361901;
		public static final int common_google_signin_btn_text_light_default = 2131361819;
		public static final int common_google_signin_btn_text_light_disabled = 2131361820;
		public static final int common_google_signin_btn_text_light_focused = 2131361821;
		public static final int common_google_signin_btn_text_light_pressed = 2131361822;
		public static final int common_google_signin_btn_tint = 2131361902;
	}
	public static final class attr {
		public static final int AdType = 2130772259;
		public static final int adDimension = 2130772256;
		public static final int adSize = 2130772001;
		public static final int adSizes = 2130772002;
		public static final int adSpaceId = 2130772260;
		public static final int adUnitId = 2130772003;
		public static final int age = 2130772253;
		public static final int autoReloadEnabled = 2130772243;
		public static final int autoReloadFrequency = 2130772242;
		public static final int backgroundColor = 2130772241;
		public static final int bannerHeight = 2130772258;
		public static final int bannerWidth = 2130772257;
		public static final int buttonSize = 2130772205;
		public static final int circleCrop = 2130772166;
		public static final int city = 2130772250;
		public static final int colorScheme = 2130772206;
		public static final int country = 2130772249;
		public static final int gender = 2130772254;
		public static final int imageAspectRatio = 2130772165;
		public static final int imageAspectRatioAdjust = 2130772164;
		public static final int keywordList = 2130772246;
		public static final int latitude = 2130772251;
		public static final int loadNewBanner = 2130772244;
		public static final int locationUpdateEnabled = 2130772245;
		public static final int longitude = 2130772252;
		public static final int publisherId = 2130772261;
		public static final int region = 2130772248;
		public static final int scopeUris = 2130772207;
		public static final int searchQuery = 2130772247;
		public static final int userProfileEnabled = 2130772255;
	}
}

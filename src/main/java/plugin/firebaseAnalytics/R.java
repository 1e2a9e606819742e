package plugin.firebaseAnalytics;

/** Wrapper class that holds all resource IDs used by this project. */
public final class R
{
	public static final class styleable 
	{
		public static final int[] LoadingImageView =
		{
			0x7f0100c4,
			0x7f0100c5,
			0x7f0100c6
		};

		public static final int[] SignInButton =
		{
			0x7f0100ed,
			0x7f0100ee,
			0x7f0100ef
		};
		
		//注意不要忘了，属性的名写法，遵循：styleable的名_属性名
		
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		
		private styleable() {}
	}
	
	public static final class id
	{
		public static final int adjust_height = 0x7f0b0039;
		public static final int adjust_width = 0x7f0b003a;
		public static final int auto = 0x7f0b0048;
		public static final int none = 0x7f0b0025;
		public static final int icon_only = 0x7f0b0045;
		public static final int standard = 0x7f0b0046;
		public static final int wide = 0x7f0b0047;
		public static final int dark = 0x7f0b0049;
		public static final int light = 0x7f0b004a;
		public static final int crash_reporting_present = 0x7f0b000f;

		/** Private constructor to prevent instantiation. */
		private id() {}
	}

	public static final class drawable {
		public static final int common_google_signin_btn_icon_dark = 0x7f02005f;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020060;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020061;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020062;
		public static final int common_google_signin_btn_icon_disabled = 0x7f020063;
		public static final int common_google_signin_btn_icon_light = 0x7f020064;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020065;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020066;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f020067;
		public static final int common_google_signin_btn_text_dark = 0x7f020068;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f020069;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02006a;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f02006b;
		public static final int common_google_signin_btn_text_disabled = 0x7f02006c;
		public static final int common_google_signin_btn_text_light = 0x7f02006d;
		public static final int common_google_signin_btn_text_light_focused = 0x7f02006e;
		public static final int common_google_signin_btn_text_light_normal = 0x7f02006f;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f020070;
		public static final int googleg_disabled_color_18 = 0x7f020072;
		public static final int googleg_standard_color_18 = 0x7f020073;
		public static final int common_full_open_on_phone = 0x7f02005e;

		/** Private constructor to prevent instantiation. */
		private drawable() {}
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark_default = 0x7f0a0017;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0a0018;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0a0019;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0a001a;

		public static final int common_google_signin_btn_text_light_default = 0x7f0a001b;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f0a001c;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0a001d;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f0a001e;
		public static final int common_google_signin_btn_text_dark = 0x7f0a006c;
		public static final int common_google_signin_btn_text_light = 0x7f0a006d;
		public static final int common_google_signin_btn_tint = 0x7f0a006e;

		/** Private constructor to prevent instantiation. */
		private color() {}
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0c0004;

		/** Private constructor to prevent instantiation. */
		private integer() {}
	}

	public static final class string {
		public static final int common_google_play_services_enable_button = 0x7f060013;
		public static final int common_google_play_services_enable_text = 0x7f060014;
		public static final int common_google_play_services_enable_title = 0x7f060015;
		public static final int common_google_play_services_install_button = 0x7f060016;
		public static final int common_google_play_services_install_text = 0x7f060017;
		public static final int common_google_play_services_install_title = 0x7f060018;
		public static final int common_google_play_services_notification_ticker = 0x7f060019;
		public static final int common_google_play_services_unknown_issue = 0x7f06001a;
		public static final int common_google_play_services_unsupported_text = 0x7f06001b;
		public static final int common_google_play_services_update_button = 0x7f06001c;
		public static final int common_google_play_services_update_text = 0x7f06001d;
		public static final int common_google_play_services_update_title = 0x7f06001e;
		public static final int common_google_play_services_updating_text = 0x7f06001f;
		public static final int common_google_play_services_wear_update_text = 0x7f060020;
		public static final int common_open_on_phone = 0x7f060021;
		public static final int common_signin_button_text = 0x7f060022;
		public static final int common_signin_button_text_long = 0x7f060023;

		/** Private constructor to prevent instantiation. */
		private string() {}
	}

	public static final class attr {
		public static final int buttonSize = 0x7f0100ed;
		public static final int circleCrop = 0x7f0100c6;
		public static final int colorScheme = 0x7f0100ee;
		public static final int imageAspectRatio = 0x7f0100c5;
		public static final int imageAspectRatioAdjust = 0x7f0100c4;
		public static final int scopeUris = 0x7f0100ef;

		/** Private constructor to prevent instantiation. */
		private attr() {}
	}

	/** Private constructor to prevent instantiation. */
	private R() {}
}

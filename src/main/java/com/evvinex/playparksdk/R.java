package com.evvinex.playparksdk;

public final class R {
	public static final class color {
		public static final int alpha_black=0x7f060014;
		public static final int aqua=0x7f06000c;
		public static final int black=0x7f060013;
		public static final int blue=0x7f060011;
		public static final int dark_brown=0x7f060016;
		public static final int dark_gray=0x7f060007;
		public static final int dark_orange=0x7f060018;
		public static final int dimmer_black=0x7f060015;
		public static final int dimmer_gray=0x7f060008;
		public static final int fuchsia=0x7f060003;
		public static final int gray=0x7f060006;
		public static final int green=0x7f06000f;
		public static final int leaf=0x7f060010;
		public static final int lime=0x7f06000d;
		public static final int maroon=0x7f06000b;
		public static final int navy=0x7f060012;
		public static final int olive=0x7f060009;
		public static final int orange=0x7f060017;
		public static final int pps_action_bar=0x7f060019;
		public static final int purple=0x7f06000a;
		public static final int red=0x7f060004;
		public static final int silver=0x7f060005;
		public static final int teal=0x7f06000e;
		public static final int transparent=0x7f060000;
		public static final int white=0x7f060001;
		public static final int yellow=0x7f060002;
		public color() {}
	}
	public static final class dimen {
		public static final int pps_action_bar_size=0x7f070000;
		public static final int pps_action_button_min_width=0x7f070001;
		public static final int pps_action_button_padding_rl=0x7f070002;
		public dimen() {}
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f02002e;
		public static final int pps_close_button=0x7f02003e;
		public static final int pps_close_button_pressed=0x7f02003f;
		public static final int pps_close_button_selector=0x7f020040;
		public drawable() {}
	}
	public static final class id {
		public static final int action_bar_title_text_view=0x7f0a0029;
		public static final int close_button=0x7f0a002a;
		public static final int container=0x7f0a0028;
		public static final int web_view=0x7f0a002b;
		public id() {}
	}
	public static final class layout {
		public static final int activity_web_view=0x7f030000;
		public layout() {}
	}
	public static final class string {
		public static final int app_name=0x7f080000;
		public static final int pps_action_mode_login=0x7f080003;
		public static final int pps_action_mode_payment=0x7f080005;
		public static final int pps_action_mode_wallet_payment=0x7f080004;
		public static final int pps_content_desc=0x7f080001;
		public static final int pps_content_desc_close_button=0x7f080002;
		public static final int pps_dialog_invalid_action_mode_message=0x7f080013;
		public static final int pps_dialog_invalid_action_mode_title=0x7f080012;
		public static final int pps_dialog_invalid_config_message=0x7f080015;
		public static final int pps_dialog_invalid_config_title=0x7f080014;
		public static final int pps_dialog_loading_failed_message=0x7f080011;
		public static final int pps_dialog_loading_failed_title=0x7f080010;
		public static final int pps_no_internet_connection=0x7f08000b;
		public static final int pps_no_internet_connection_message=0x7f080007;
		public static final int pps_no_internet_connection_title=0x7f080006;
		public static final int pps_progress_message=0x7f08000f;
		public static final int pps_progress_title=0x7f08000e;
		public static final int pps_retry_button=0x7f080016;
		public static final int pps_timeout=0x7f08000c;
		public static final int pps_uninitialized_auth_sdk=0x7f080008;
		public static final int pps_uninitialized_payment_sdk=0x7f08000a;
		public static final int pps_uninitialized_wallet_payment_sdk=0x7f080009;
		public static final int pps_user_cancelled=0x7f08000d;
		public string() {}
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f090000;
		public static final int AppTheme=0x7f090001;
		public static final int PPS_ActionBar_TitleText=0x7f090002;
		public style() {}
	}
}

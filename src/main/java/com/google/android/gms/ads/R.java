package com.google.android.gms.ads;

public final class R
{
	public static final class attr
	{
		public static final int adSize = 2130771999;
		public static final int adSizes = 2130772000;
		public static final int adUnitId = 2130772001;
		public static final int imageAspectRatio = 2130772044;
		public static final int imageAspectRatioAdjust = 2130772043;
		public static final int circleCrop = 2130772045;
		public static final int buttonSize = 2130772097;
		public static final int colorScheme = 2130772098;
		public static final int scopeUris = 2130772099;
	}
	
	public static final class id
	{
		public static final int none = 2131755024;
		public static final int normal = 2131755020;
		public static final int standard = 2131755060;
		public static final int wide = 2131755061;
		public static final int icon_only = 2131755059;
		public static final int light = 2131755064;
		public static final int dark = 2131755063;
		public static final int auto = 2131755062;
		public static final int wrap_content = 2131755069;
		public static final int adjust_width = 2131755053;
		public static final int adjust_height = 2131755052;
	}
	
	public static final class drawable
	{
		public static final int common_full_open_on_phone = 2130837563;
		public static final int common_google_signin_btn_icon_dark = 2130837564;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837565;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837566;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837567;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837568;
		public static final int common_google_signin_btn_icon_light = 2130837569;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837570;
		public static final int common_google_signin_btn_icon_light_focused = 2130837571;
		public static final int common_google_signin_btn_icon_light_normal = 2130837572;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837573;
		public static final int common_google_signin_btn_text_dark = 2130837574;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837575;
		public static final int common_google_signin_btn_text_dark_focused = 2130837576;
		public static final int common_google_signin_btn_text_dark_normal = 2130837577;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837578;
		public static final int common_google_signin_btn_text_light = 2130837579;
		public static final int common_google_signin_btn_text_light_disabled = 2130837580;
		public static final int common_google_signin_btn_text_light_focused = 2130837581;
		public static final int common_google_signin_btn_text_light_normal = 2130837582;
		public static final int common_google_signin_btn_text_light_pressed = 2130837583;
		public static final int common_ic_googleplayservices = 2130837584;
		public static final int common_plus_signin_btn_icon_dark = 2130837585;
		public static final int common_plus_signin_btn_icon_dark_disabled = 2130837586;
		public static final int common_plus_signin_btn_icon_dark_focused = 2130837587;
		public static final int common_plus_signin_btn_icon_dark_normal = 2130837588;
		public static final int common_plus_signin_btn_icon_dark_pressed = 2130837589;
		public static final int common_plus_signin_btn_icon_light = 2130837590;
		public static final int common_plus_signin_btn_icon_light_disabled = 2130837591;
		public static final int common_plus_signin_btn_icon_light_focused = 2130837592;
		public static final int common_plus_signin_btn_icon_light_normal = 2130837593;
		public static final int common_plus_signin_btn_icon_light_pressed = 2130837594;
		public static final int common_plus_signin_btn_text_dark = 2130837595;
		public static final int common_plus_signin_btn_text_dark_disabled = 2130837596;
		public static final int common_plus_signin_btn_text_dark_focused = 2130837597;
		public static final int common_plus_signin_btn_text_dark_normal = 2130837598;
		public static final int common_plus_signin_btn_text_dark_pressed = 2130837599;
		public static final int common_plus_signin_btn_text_light = 2130837600;
		public static final int common_plus_signin_btn_text_light_disabled = 2130837601;
		public static final int common_plus_signin_btn_text_light_focused = 2130837602;
		public static final int common_plus_signin_btn_text_light_normal = 2130837603;
		public static final int common_plus_signin_btn_text_light_pressed = 2130837604;
	}
	
	public static final class string
	{
		public static final int accept = 2131230963;
		public static final int decline = 2131230971;
		public static final int common_android_wear_notification_needs_update_text = 2131230733;
		public static final int common_android_wear_update_text = 2131230734;
		public static final int common_android_wear_update_title = 2131230735;
		public static final int common_google_play_services_api_unavailable_text = 2131230736;
		public static final int common_google_play_services_enable_button = 2131230737;
		public static final int common_google_play_services_enable_text = 2131230738;
		public static final int common_google_play_services_enable_title = 2131230739;
		public static final int common_google_play_services_error_notification_requested_by_msg = 2131230740;
		public static final int common_google_play_services_install_button = 2131230741;
		public static final int common_google_play_services_install_text_phone = 2131230742;
		public static final int common_google_play_services_install_text_tablet = 2131230743;
		public static final int common_google_play_services_install_title = 2131230744;
		public static final int common_google_play_services_invalid_account_text = 2131230745;
		public static final int common_google_play_services_invalid_account_title = 2131230746;
		public static final int common_google_play_services_needs_enabling_title = 2131230747;
		public static final int common_google_play_services_network_error_text = 2131230748;
		public static final int common_google_play_services_network_error_title = 2131230749;
		public static final int common_google_play_services_notification_needs_update_title = 2131230750;
		public static final int common_google_play_services_notification_ticker = 2131230751;
		public static final int common_google_play_services_sign_in_failed_text = 2131230752;
		public static final int common_google_play_services_sign_in_failed_title = 2131230753;
		public static final int common_google_play_services_unknown_issue = 2131230754;
		public static final int common_google_play_services_unsupported_text = 2131230755;
		public static final int common_google_play_services_unsupported_title = 2131230756;
		public static final int common_google_play_services_update_button = 2131230757;
		public static final int common_google_play_services_update_text = 2131230758;
		public static final int common_google_play_services_update_title = 2131230759;
		public static final int common_google_play_services_updating_text = 2131230760;
		public static final int common_google_play_services_updating_title = 2131230761;
		public static final int common_open_on_phone = 2131230762;
		public static final int common_signin_button_text = 2131230763;
		public static final int common_signin_button_text_long = 2131230764;
		public static final int auth_google_play_services_client_facebook_display_name = 2131230966;
		public static final int auth_google_play_services_client_google_display_name = 2131230967;
		public static final int create_calendar_message = 2131230969;
		public static final int create_calendar_title = 2131230970;
		public static final int store_picture_message = 2131230978;
		public static final int store_picture_title = 2131230979;
	}
	
	public static final class integer
	{
		public static final int google_play_services_version = 2131558405;
	}
	
	public static final class styleable
	{
		public static final int[] AdsAttrs = { 2130771999, 2130772000, 2130772001 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = { 2130772043, 2130772044, 2130772045 };
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int[] SignInButton = { 2130772097, 2130772098, 2130772099 };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
	
	public static final class raw
	{
		public static final int gtm_analytics = 2131165184;
	}
	
	public static final class color
	{
		public static final int common_action_bar_splitter = 2131689499;
		public static final int common_google_signin_btn_text_dark = 2131689570;
		public static final int common_google_signin_btn_text_dark_default = 2131689500;
		public static final int common_google_signin_btn_text_dark_disabled = 2131689501;
		public static final int common_google_signin_btn_text_dark_focused = 2131689502;
		public static final int common_google_signin_btn_text_dark_pressed = 2131689503;
		public static final int common_google_signin_btn_text_light = 2131689571;
		public static final int common_google_signin_btn_text_light_default = 2131689504;
		public static final int common_google_signin_btn_text_light_disabled = 2131689505;
		public static final int common_google_signin_btn_text_light_focused = 2131689506;
		public static final int common_google_signin_btn_text_light_pressed = 2131689507;
		public static final int common_plus_signin_btn_text_dark = 2131689572;
		public static final int common_plus_signin_btn_text_dark_default = 2131689508;
		public static final int common_plus_signin_btn_text_dark_disabled = 2131689509;
		public static final int common_plus_signin_btn_text_dark_focused = 2131689510;
		public static final int common_plus_signin_btn_text_dark_pressed = 2131689511;
		public static final int common_plus_signin_btn_text_light = 2131689573;
		public static final int common_plus_signin_btn_text_light_default = 2131689512;
		public static final int common_plus_signin_btn_text_light_disabled = 2131689513;
		public static final int common_plus_signin_btn_text_light_focused = 2131689514;
		public static final int common_plus_signin_btn_text_light_pressed = 2131689515;
	}
	
	public static final class style
	{
		public static final int Theme_IAPTheme = 2131427569;
	}
}

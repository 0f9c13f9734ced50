/*
 * Global, mutable colour table read by the drawing code. AddressRenderer takes listscreen_Headline
 * and listscreen_Snippet, BubbleAddressMarker fills its bubble with
 * listscreen_ClickedRowBackground, and PluginLayout's default background uses background. The
 * fields are public and non-final, so a build can restyle the plugin by assigning them.
 * AddressRenderer copies its colours at construction, so a later change does not reach renderers
 * that already exist, while the bubble fill is read on every draw.
 */
package com.valtevo.me.client_modules.android.plugin.options;

/**
 * Colours (ARGB) of the plugin's screens.
 */
public class PluginColors {

	/**
	 * Read each time the default background factory builds a drawable, so a change applies to
	 * backgrounds created afterwards.
	 */
	public static int background = 0xFF1E2A33;
	public static int selectionColor = 0xFFFF9900;
	public static int shadowColorLight = 0x66000000;
	public static int shadowColorDeep = 0xAA000000;

	public static int scrollbar_Background = 0x33FFFFFF;
	public static int scrollbar_Thumb = 0xAAFFFFFF;

	public static int browser_progressStart = 0xFF66BB00;
	public static int browser_progressEnd = 0xFF2E7D32;

	public static int detailpage_ContentBack = 0xFFF4F4F4;
	public static int detailpage_ContentBackSelected = 0xFFFFE0B2;
	public static int detailpage_ContentBlockFrame = 0xFFBDBDBD;
	public static int detailpage_ContentBlockFrameSelected = 0xFFFF9900;
	public static int detailpage_ContentBlockClickFrame = 0xFFE65100;
	public static int detailpage_ContentPanelRim = 0xFF90A4AE;
	public static int detailpage_Headline = 0xFF1E2A33;

	public static int listscreen_Headline = 0xFFFFFFFF;
	public static int listscreen_Snippet = 0xFFCFD8DC;
	public static int listscreen_Distance = 0xFFFFCC80;
	public static int listscreen_MapButtonText = 0xFFFFFFFF;
	public static int listscreen_ClickedRowBackground = 0xFF37474F;

	public static int settings_GpsRowBackgroundColor = 0xFF263238;

	public static int shop_Background = 0xFF263238;
	public static int shop_FeaturedBackground = 0xFF37474F;
	public static int shop_FeaturedHeadline = 0xFFFFCC80;

	public static int shoplist_Title = 0xFFFFFFFF;
	public static int shoplist_Provider = 0xFFB0BEC5;
	public static int shoplist_Price = 0xFFFFCC80;
	public static int shoplist_Free = 0xFF9CCC65;
	public static int shoplist_AlreadyPaid = 0xFF90A4AE;
	public static int shoplist_ButtonText = 0xFFFFFFFF;

	public static int shopdetails_Content = 0xFFECEFF1;
	public static int shopdetails_PageIndicatorActive = 0xFFFF9900;
	public static int shopdetails_PageIndicatorInactive = 0xFF78909C;
	/** Top and bottom colour of the page indicator's back. */
	public static int[] shopdetails_PageIndicatorGradient = new int[] { 0xFF37474F, 0xFF1E2A33 };
}

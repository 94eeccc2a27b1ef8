package com.netease.ntunisdk.pharos;

public final class R {
	public static final class drawable {
		public static final int unisdk_protocol_green_btn_selector = 0x7F02000C;
		public static final int unisdk_protocol_left = 0x7F02000D;
		public static final int unisdk_protocol_left_white = 0x7F02000E;
		public static final int unisdk_protocol_line = 0x7F02000F;
		public static final int unisdk_protocol_logo = 0x7F020010;
		public static final int unisdk_protocol_red_btn_selector = 0x7F020011;
		public static final int unisdk_protocol_right = 0x7F020012;
		public static final int unisdk_protocol_right_white = 0x7F020013;
		public static final int unisdk_webview_close = 0x7F020014;
	}

	public static final class dimen {
		public static final int unisdk_protocol_view_bottom_height = 0x7F070001;
		public static final int unisdk_protocol_view_btn_width = 0x7F070002;
		public static final int unisdk_protocol_view_top_height = 0x7F070003;
	}

	public static final class color {
		public static final int unisdk_protocol_color_dark_green = 0x7F090004;
		public static final int unisdk_protocol_color_dark_red = 0x7F090005;
		public static final int unisdk_protocol_color_light_green = 0x7F090006;
		public static final int unisdk_protocol_color_light_red = 0x7F090007;
		public static final int unisdk_protocol_color_white = 0x7F090008;
	}
	
	public static final class id {

		public static final int progressBar1 = 0x7f0b001b;
		public static final int protocol_agree_tv = 0x7f0b0016;
		public static final int protocol_center_layout = 0x7f0b0017;
		public static final int unisdk_protocol_accept_btn = 0x7f0b0015;
		public static final int unisdk_protocol_accept_ll = 0x7f0b0014;
		public static final int unisdk_protocol_botttom_layout = 0x7f0b000f;
		public static final int unisdk_protocol_confirm_btn = 0x7f0b0011;
		public static final int unisdk_protocol_confirm_ll = 0x7f0b0010;
		public static final int unisdk_protocol_left_btn = 0x7f0b0018;
		public static final int unisdk_protocol_logo_iv = 0x7f0b000c;
		public static final int unisdk_protocol_page_tv = 0x7f0b000e;
		public static final int unisdk_protocol_reject_btn = 0x7f0b0013;
		public static final int unisdk_protocol_reject_ll = 0x7f0b0012;
		public static final int unisdk_protocol_right_btn = 0x7f0b0019;
		public static final int unisdk_protocol_title_tv = 0x7f0b000d;
		public static final int unisdk_protocol_top_layout = 0x7f0b000b;
		public static final int unisdk_protocol_tv = 0x7f0b001a;
	}
	
	public static final class layout {
		public static final int unisdk_protocol_view = 0x7F030006;
		public static final int unisdk_webview_progressdialog = 0x7f030007;

	}
	
	public static final class string {
		public static final int unisdk_protocol_accept = 0x7F050043;
		public static final int unisdk_protocol_confirm = 0x7F050044;
		public static final int unisdk_protocol_reject = 0x7F050045;
		public static final int unisdk_protocol_title = 0x7F050046;
	}

	public static final class style {
 

		public static final int unisdk_protocol_dialog = 0x7f0a0006;
		public static final int unisdk_webview_dialog = 0x7f0a0007;

	}
	
	public static final class bool {
		public static final int unisdk_common_isTablet = 0x7F080000;
	}
	
	public static final class attr {
	}
}

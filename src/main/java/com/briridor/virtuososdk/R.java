package com.briridor.virtuososdk;

public final class R {
	private R() {}
	/**
	 *  A collection of static final int constants used to reference style
	 */
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131820855;
		public static final int TextAppearance_Compat_Notification_Info = 2131820856;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131820858;
		public static final int TextAppearance_Compat_Notification_Time = 2131820861;
		public static final int TextAppearance_Compat_Notification_Title = 2131820863;
		public static final int Widget_Compat_NotificationActionContainer = 2131820994;
		public static final int Widget_Compat_NotificationActionText = 2131820995;

		private style() {}
	}
	/**
	 *  A collection of static final int constants used to reference string
	 */
	public static final class string {
		public static final int debug_build_date = 2131755181;
		public static final int debug_build_version = 2131755182;
		public static final int debug_comment = 2131755183;
		public static final int debug_full_version = 2131755184;
		public static final int debug_prerelease_number = 2131755185;
		public static final int debug_version = 2131755186;
		public static final int default_build_version;
		public static final int default_builde_date = 2131755188;
		public static final int default_comment;
		public static final int default_full_version;
		public static final int default_prerelease_number = 2131755193;
		public static final int default_version;
		public static final int release_build_date = 2131755634;
		public static final int release_build_version = 2131755635;
		public static final int release_comment = 2131755636;
		public static final int release_full_version = 2131755637;
		public static final int release_prerelease_number = 2131755638;
		public static final int release_version = 2131755639;
		public static final int status_bar_notification_info_overflow = 2131755662;

		static {
			default_build_version = 2131755187;
			default_comment = 2131755189;
			default_full_version = 2131755190;
			default_version = 2131755194;
		}

		private string() {}
	}
	/**
	 *  A collection of static final int constants used to reference layout
	 */
	public static final class layout {
		public static final int notification_action = 2131493082;
		public static final int notification_action_tombstone = 2131493083;
		public static final int notification_template_custom_big = 2131493091;
		public static final int notification_template_icon_group = 2131493092;
		public static final int notification_template_part_chronometer = 2131493096;
		public static final int notification_template_part_time = 2131493097;

		private layout() {}
	}
	/**
	 *  A collection of static final int constants used to reference integer
	 */
	public static final class integer {
		public static final int debug_version_code = 2131361800;
		public static final int default_version_code;
		public static final int release_version_code = 2131361809;
		public static final int status_bar_notification_info_maxnum = 2131361811;

		static {
			default_version_code = 2131361801;
		}

		private integer() {}
	}
	/**
	 *  A collection of static constants used to reference bools
	 */
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f050000;
		public static final int enable_system_alarm_service_default = 0x7f050006;
		public static final int enable_system_job_service_default = 0x7f050007;
		public static final int workmanager_test_configuration = 0x7f05000a;

		private bool() {}
	}
	/**
	 *  A collection of static final int constants used to reference attr
	 */
	public static final class attr {
		public static final int font = 2130968878;
		public static final int fontProviderAuthority = 2130968883;
		public static final int fontProviderCerts = 2130968884;
		public static final int fontProviderFetchStrategy = 2130968885;
		public static final int fontProviderFetchTimeout = 2130968886;
		public static final int fontProviderPackage = 2130968887;
		public static final int fontProviderQuery = 2130968888;
		public static final int fontStyle = 2130968889;
		public static final int fontWeight = 2130968890;

		private attr() {}
    }
    /**
     *  A collection of static final int constants used to reference drawable
     */
    public static final class drawable {
        public static final int notification_action_background = 2131231416;
        public static final int notification_bg = 2131231417;
        public static final int notification_bg_low = 2131231418;
        public static final int notification_bg_low_normal = 2131231419;
        public static final int notification_bg_low_pressed = 2131231420;
        public static final int notification_bg_normal = 2131231421;
        public static final int notification_bg_normal_pressed = 2131231422;
        public static final int notification_icon_background = 2131231423;
        public static final int notification_template_icon_bg = 2131231424;
        public static final int notification_template_icon_low_bg = 2131231425;
        public static final int notification_tile_bg = 2131231426;
        public static final int notify_panel_notification_icon_bg = 2131231427;

        private drawable() {}
    }
    /**
     *  A collection of static constants used to reference dimens
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165338;
        public static final int compat_button_inset_vertical_material = 2131165339;
        public static final int compat_button_padding_horizontal_material = 2131165340;
        public static final int compat_button_padding_vertical_material = 2131165341;
        public static final int compat_control_corner_material = 2131165342;
        public static final int notification_action_icon_size = 2131165458;
        public static final int notification_action_text_size = 2131165459;
        public static final int notification_big_circle_margin = 2131165460;
        public static final int notification_content_margin_start = 2131165461;
        public static final int notification_large_icon_height = 2131165462;
        public static final int notification_large_icon_width = 2131165463;
        public static final int notification_main_column_padding_top = 2131165464;
        public static final int notification_media_narrow_margin = 2131165465;
        public static final int notification_right_icon_size = 2131165466;
        public static final int notification_right_side_padding_top = 2131165467;
        public static final int notification_small_icon_background_padding = 2131165468;
        public static final int notification_small_icon_size_as_large = 2131165469;
        public static final int notification_subtext_size = 2131165470;
        public static final int notification_top_pad = 2131165471;
        public static final int notification_top_pad_large_text = 2131165472;

        private dimen() {}
    }
    /**
     *  A collection of static constants used to reference colors
     */
    public static final class color {
        public static final int notification_action_color_filter = 0x7f0600a2;
        public static final int notification_icon_bg_color = 0x7f0600a3;
        public static final int ripple_material_light = 2131099827;
        public static final int secondary_text_default_material_light = 2131099829;

        private color() {}
    }
    /**
     *  A collection of static final int constants used to reference id
     */
    public static final class id {
        public static final int action_container = 2131296291;
        public static final int action_divider = 2131296293;
        public static final int action_image = 2131296295;
        public static final int action_text = 2131296310;
        public static final int actions = 2131296312;
        public static final int async = 2131296333;
        public static final int blocking = 2131296343;
        public static final int chronometer = 2131296434;
        public static final int forever = 2131296605;
        public static final int icon = 2131296621;
        public static final int icon_group = 2131296622;
        public static final int info = 2131296642;
        public static final int italic = 2131296653;
        public static final int line1 = 2131296673;
        public static final int line3 = 2131296674;
        public static final int normal = 2131296761;
        public static final int notification_background = 2131296762;
        public static final int notification_main_column = 2131296763;
        public static final int notification_main_column_container = 2131296764;
        public static final int right_icon = 2131296851;
        public static final int right_side = 2131296852;
        public static final int text = 2131296937;
        public static final int text2 = 2131296939;
        public static final int time = 2131297021;
        public static final int title = 2131297023;

        private id() {}
    }
	/**
	 *  A collection of static constants used to reference styleable attributes
	 */
	public static final class styleable {
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		/**
		 * @attr ref com.briridor.virtuososdk:fontProviderAuthority
		 */
		public static final int FontFamily_fontProviderAuthority = 0;
		/**
		 * @attr ref com.briridor.virtuososdk:fontProviderCerts
		 */
		public static final int FontFamily_fontProviderCerts = 1;
		/**
		 * @attr ref com.briridor.virtuososdk:fontProviderFetchStrategy
		 */
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		/**
		 * @attr ref com.briridor.virtuososdk:fontProviderFetchTimeout
		 */
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		/**
		 * @attr ref com.briridor.virtuososdk:fontProviderPackage
		 */
		public static final int FontFamily_fontProviderPackage = 4;
		/**
		 * @attr ref com.briridor.virtuososdk:fontProviderQuery
		 */
		public static final int FontFamily_fontProviderQuery = 5;
		/**
		 * @attr ref com.briridor.virtuososdk:font
		 */
		public static final int FontFamilyFont_font = 3;
		/**
		 * @attr ref com.briridor.virtuososdk:fontStyle
		 */
		public static final int FontFamilyFont_fontStyle = 4;
		/**
		 * @attr ref com.briridor.virtuososdk:fontWeight
		 */
		public static final int FontFamilyFont_fontWeight = 5;
		public static final int[] FontFamily = { 2130968883, 2130968884, 2130968885, 2130968886,
				2130968887, 2130968888 };
		public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 2130968878,
				2130968889, 2130968890 };

		private styleable() {}
	}
}

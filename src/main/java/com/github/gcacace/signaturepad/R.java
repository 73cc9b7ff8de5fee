package com.github.gcacace.signaturepad;

public final class R {

    public static final class attr {
        public static final int clearOnDoubleClick = 2130903185;
        public static final int font = 2130903243;
        public static final int fontProviderAuthority = 2130903245;
        public static final int fontProviderCerts = 2130903246;
        public static final int fontProviderFetchStrategy = 2130903247;
        public static final int fontProviderFetchTimeout = 2130903248;
        public static final int fontProviderPackage = 2130903249;
        public static final int fontProviderQuery = 2130903250;
        public static final int fontStyle = 2130903251;
        public static final int fontWeight = 2130903252;
        public static final int penColor = 2130903334;
        public static final int penMaxWidth = 2130903335;
        public static final int penMinWidth = 2130903336;
        public static final int velocityFilterWeight = 2130903509;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034232;
        public static final int notification_icon_bg_color = 2131034233;
        public static final int ripple_material_light = 2131034259;
        public static final int secondary_text_default_material_light = 2131034262;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099752;
        public static final int compat_button_inset_vertical_material = 2131099753;
        public static final int compat_button_padding_horizontal_material = 2131099754;
        public static final int compat_button_padding_vertical_material = 2131099755;
        public static final int compat_control_corner_material = 2131099756;
        public static final int notification_action_icon_size = 2131099865;
        public static final int notification_action_text_size = 2131099866;
        public static final int notification_big_circle_margin = 2131099867;
        public static final int notification_content_margin_start = 2131099868;
        public static final int notification_large_icon_height = 2131099869;
        public static final int notification_large_icon_width = 2131099870;
        public static final int notification_main_column_padding_top = 2131099871;
        public static final int notification_media_narrow_margin = 2131099872;
        public static final int notification_right_icon_size = 2131099873;
        public static final int notification_right_side_padding_top = 2131099874;
        public static final int notification_small_icon_background_padding = 2131099875;
        public static final int notification_small_icon_size_as_large = 2131099876;
        public static final int notification_subtext_size = 2131099877;
        public static final int notification_top_pad = 2131099878;
        public static final int notification_top_pad_large_text = 2131099879;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165797;
        public static final int notification_bg = 2131165798;
        public static final int notification_bg_low = 2131165799;
        public static final int notification_bg_low_normal = 2131165800;
        public static final int notification_bg_low_pressed = 2131165801;
        public static final int notification_bg_normal = 2131165802;
        public static final int notification_bg_normal_pressed = 2131165803;
        public static final int notification_icon_background = 2131165804;
        public static final int notification_template_icon_bg = 2131165805;
        public static final int notification_template_icon_low_bg = 2131165806;
        public static final int notification_tile_bg = 2131165807;
        public static final int notify_panel_notification_icon_bg = 2131165808;
    }

    public static final class id {
        public static final int action_container = 2131230736;
        public static final int action_divider = 2131230738;
        public static final int action_image = 2131230739;
        public static final int action_text = 2131230745;
        public static final int actions = 2131230748;
        public static final int async = 2131230777;
        public static final int blocking = 2131230791;
        public static final int chronometer = 2131230944;
        public static final int dataBinding = 2131230981;
        public static final int forever = 2131231103;
        public static final int icon = 2131231129;
        public static final int icon_group = 2131231133;
        public static final int info = 2131231216;
        public static final int italic = 2131231219;
        public static final int line1 = 2131231286;
        public static final int line3 = 2131231288;
        public static final int normal = 2131231432;
        public static final int notification_background = 2131231437;
        public static final int notification_main_column = 2131231438;
        public static final int notification_main_column_container = 2131231439;
        public static final int onAttachStateChangeListener = 2131231451;
        public static final int onDateChanged = 2131231452;
        public static final int right_icon = 2131231598;
        public static final int right_side = 2131231600;
        public static final int text = 2131231831;
        public static final int text2 = 2131231832;
        public static final int textWatcher = 2131231852;
        public static final int time = 2131231857;
        public static final int title = 2131231862;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296280;
    }

    public static final class layout {
        public static final int notification_action = 2131361996;
        public static final int notification_action_tombstone = 2131361997;
        public static final int notification_template_custom_big = 2131361998;
        public static final int notification_template_icon_group = 2131361999;
        public static final int notification_template_part_chronometer = 2131362000;
        public static final int notification_template_part_time = 2131362001;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131559204;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624201;
        public static final int TextAppearance_Compat_Notification_Info = 2131624202;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624203;
        public static final int TextAppearance_Compat_Notification_Time = 2131624204;
        public static final int TextAppearance_Compat_Notification_Title = 2131624205;
        public static final int Widget_Compat_NotificationActionContainer = 2131624311;
        public static final int Widget_Compat_NotificationActionText = 2131624312;
    }

    public static final class styleable {
        public final static int FontFamilyFont_android_font = 0;
        public final static int FontFamilyFont_android_fontStyle = 2;
        public final static int FontFamilyFont_android_fontWeight = 1;
        public final static int FontFamilyFont_font = 3;
        public final static int FontFamilyFont_fontStyle = 4;
        public final static int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamily = {2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903243, 2130903251, 2130903252};
        public final static int FontFamily_fontProviderAuthority = 0;
        public final static int FontFamily_fontProviderCerts = 1;
        public final static int FontFamily_fontProviderFetchStrategy = 2;
        public final static int FontFamily_fontProviderFetchTimeout = 3;
        public final static int FontFamily_fontProviderPackage = 4;
        public final static int FontFamily_fontProviderQuery = 5;
        public static final int[] SignaturePad = {2130903185, 2130903334, 2130903335, 2130903336, 2130903509};
        public final static int SignaturePad_clearOnDoubleClick = 0;
        public final static int SignaturePad_penColor = 1;
        public final static int SignaturePad_penMaxWidth = 2;
        public final static int SignaturePad_penMinWidth = 3;
        public final static int SignaturePad_velocityFilterWeight = 4;
    }
}

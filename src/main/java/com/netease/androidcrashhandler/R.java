package com.netease.androidcrashhandler;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130903040;
        public static final int unisdk_common_isTablet = 2130903041;

        private bool() {
        }
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2130968607;
        public static final int unisdk__anti_addiction_font_15 = 2130968608;
        public static final int unisdk__font_h15 = 2130968609;
        public static final int unisdk__font_h15_pressed = 2130968610;
        public static final int unisdk__font_h16 = 2130968611;
        public static final int unisdk__transparent = 2130968612;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968613;

        private color() {
        }
    }

    public static final class array {
        public static final int unisdk_country_codes = 2130771968;

        private array() {
        }
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2131034138;
        public static final int unisdk__anti_addiction_font_13 = 2131034139;
        public static final int unisdk__anti_addiction_font_15 = 2131034140;
        public static final int unisdk__btn_02_height = 2131034141;
        public static final int unisdk__btn_02_width = 2131034142;
        public static final int unisdk__dialog_content_max_height = 2131034143;
        public static final int unisdk__font_h15 = 2131034144;
        public static final int unisdk__font_h16 = 2131034145;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131034146;
        public static final int unisdk__space_10 = 2131034147;
        public static final int unisdk__space_15 = 2131034148;
        public static final int unisdk__space_20 = 2131034149;
        public static final int unisdk__space_5 = 2131034150;
        public static final int unisdk__space_53 = 2131034151;
        public static final int unisdk__space_6 = 2131034152;
        public static final int unisdk__space_9 = 2131034153;
        public static final int unisdk__window_inner_02_height = 2131034154;
        public static final int unisdk__window_inner_02_width = 2131034155;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int uni_comm_btn = 2131099976;
        public static final int uni_comm_form_bkg = 2131099977;
        public static final int uni_comm_ibtn_close = 2131099978;
        public static final int uni_comm_ibtn_eyes = 2131099979;
        public static final int uni_comm_tiffany_bkg_normal = 2131099980;
        public static final int uni_comm_tiffany_bkg_pressed = 2131099981;
        public static final int uni_comm_white_bkg = 2131099982;
        public static final int uni_comm_ic_account = 2131099983;
        public static final int uni_comm_ic_close_normal = 2131099984;
        public static final int uni_comm_ic_close_pressed = 2131099985;
        public static final int uni_comm_ic_delete = 2131099986;
        public static final int uni_comm_ic_eye_close = 2131099987;
        public static final int uni_comm_ic_eye_open = 2131099988;
        public static final int uni_comm_ic_password = 2131099989;
        public static final int unisdk_alert_dialog__img_bg = 2131099668;
        public static final int unisdk_alert_dialog__negative_btn = 2131099669;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131099670;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099671;
        public static final int unisdk_alert_dialog__positive_btn = 2131099672;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131099673;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099674;
        public static final int unisdk_webview_close = 2131099675;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progressBar1 = 2131165245;
        public static final int unisdk__alert_btn_divider = 2131165273;
        public static final int unisdk__alert_dialog_footer = 2131165274;
        public static final int unisdk__alert_dialog_selector = 2131165275;
        public static final int unisdk__alert_message = 2131165276;
        public static final int unisdk__alert_negative = 2131165277;
        public static final int unisdk__alert_positive = 2131165278;
        public static final int unisdk__alert_title = 2131165279;
        public static final int uni_comm_btn_exit = 2131165746;
        public static final int uni_comm_btn_login = 2131165747;
        public static final int uni_comm_btn_order_fail = 2131165748;
        public static final int uni_comm_btn_order_suc = 2131165749;
        public static final int uni_comm_btn_order_unknown = 2131165750;
        public static final int uni_comm_btn_protocol_agree = 2131165751;
        public static final int uni_comm_btn_protocol_confirm = 2131165752;
        public static final int uni_comm_btn_protocol_reject = 2131165753;
        public static final int uni_comm_btn_todo = 2131165754;
        public static final int uni_comm_edit_account = 2131165755;
        public static final int uni_comm_edit_psw = 2131165756;
        public static final int uni_comm_ibtn_cancel_apis = 2131165757;
        public static final int uni_comm_ibtn_cancel_exit = 2131165758;
        public static final int uni_comm_ibtn_cancel_manager = 2131165759;
        public static final int uni_comm_ibtn_cancel_protocol = 2131165760;
        public static final int uni_comm_ibtn_cancel_usrinfo = 2131165761;
        public static final int uni_comm_ic_account_left = 2131165762;
        public static final int uni_comm_ic_account_right = 2131165763;
        public static final int uni_comm_ic_cancel_login = 2131165764;
        public static final int uni_comm_ic_cancel_pay = 2131165765;
        public static final int uni_comm_ic_psw_left = 2131165766;
        public static final int uni_comm_ic_psw_right = 2131165767;
        public static final int uni_comm_id_apis = 2131165768;
        public static final int uni_comm_id_logout = 2131165769;
        public static final int uni_comm_id_orders = 2131165770;
        public static final int uni_comm_tv_apis1 = 2131165771;
        public static final int uni_comm_tv_apis2 = 2131165772;
        public static final int uni_comm_tv_pid = 2131165773;
        public static final int uni_comm_tv_price = 2131165774;
        public static final int uni_comm_tv_product_info = 2131165775;
        public static final int uni_comm_tv_usrinfo = 2131165776;
        public static final int uni_comm_tv_usrinfo_title = 2131165777;

        private id() {
        }
    }

    public static final class layout {
        public static final int uni_comm_apis = 2131296444;
        public static final int uni_comm_exit = 2131296445;
        public static final int uni_comm_login = 2131296446;
        public static final int uni_comm_manager = 2131296447;
        public static final int uni_comm_pay = 2131296448;
        public static final int uni_comm_protocol = 2131296449;
        public static final int uni_comm_uerinfo = 2131296450;
        public static final int unisdk_alert_dialog_view = 2131296274;
        public static final int unisdk_login_loading_progressdialog = 2131296275;
        public static final int unisdk_webview_progressdialog = 2131296276;

        private layout() {
        }
    }

    public static final class string {
        public static final int export_ef_alert_cancel = 2131427330;
        public static final int export_ef_alert_confirm = 2131427331;
        public static final int export_ef_alert_message = 2131427332;
        public static final int export_ef_alert_title = 2131427333;
        public static final int unisdk_alert_dialog_info = 2131427373;
        public static final int unisdk_alert_dialog_positive = 2131427374;
        public static final int unisdk_alert_dialog_tips = 2131427375;

        private string() {
        }
    }

    public static final class style {
        public static final int UniAlertDialog = 2131492879;
        public static final int UniAlertDialog_AlertDialog = 2131492892;
        public static final int UniAlertDialog_AntiAddiction = 2131492880;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131492881;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131492882;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131492883;
        public static final int UniAlertDialog_FontTheme = 2131492884;
        public static final int UniAlertDialog_FontTheme_H15 = 2131492885;
        public static final int UniAlertDialog_FontTheme_H16 = 2131492886;
        public static final int UniAlertDialog_Shadow = 2131492887;
        public static final int UniAlertDialog_Shadow_02 = 2131492888;
        public static final int UniAlertDialog_Window = 2131492889;
        public static final int UniAlertDialog_Window_02 = 2131492890;
        public static final int UniAlertDialog_Window_02_Dialog = 2131492891;
        public static final int UniCommTransparent = 2131493087;
        public static final int unisdk_webview_dialog = 2131492896;

        private style() {
        }
    }

}

package com.velroria.homeguard;

public final class R {
    public static final class string {
        public static final int app_name=2131296256;
        public static final int button_setting=2131296294;
        public static final int button_sound_off=2131296296;
        public static final int button_sound_on=2131296295;
        public static final int capital_off=2131296258;
        public static final int capital_on=2131296257;
        public static final int common_btn_allow=2131296340;
        public static final int common_btn_cancel=2131296336;
        public static final int common_btn_done=2131296337;
        public static final int common_btn_donot_allow=2131296339;
        public static final int common_btn_use=2131296338;
        public static final int current_location_fail_title=2131296308;
        public static final int current_location_title=2131296307;
        public static final int failed_to_get_city_name=2131296303;
        public static final int failed_to_get_location_data=2131296302;
        public static final int failed_to_use_location_manager=2131296301;
        public static final int find_location=2131296306;
        public static final int found_location=2131296300;
        public static final int homeguard_info=2131296292;
        public static final int homeguard_share=2131296293;
        public static final int imagegallery_title=2131296334;
        public static final int info_contact=2131296317;
        public static final int info_contents=2131296315;
        public static final int info_contents_name=2131296316;
        public static final int info_copy=2131296320;
        public static final int info_downbtn=2131296319;
        public static final int info_downmsg=2131296318;
        public static final int info_homegurad=2131296311;
        public static final int info_nemustech=2131296314;
        public static final int info_publisher=2131296313;
        public static final int info_send_email=2131296322;
        public static final int info_version=2131296312;
        public static final int info_visit_our=2131296321;
        public static final int location_info_msg=2131296310;
        public static final int location_info_title=2131296309;
        public static final int no_data=2131296305;
        public static final int options_optimization=2131296324;
        public static final int options_popup_tell_friends=2131296325;
        public static final int options_tell_email=2131296328;
        public static final int options_tell_facebook=2131296329;
        public static final int options_tell_friends=2131296323;
        public static final int options_tell_katalk=2131296327;
        public static final int options_tell_sms=2131296326;
        public static final int searching=2131296304;
        public static final int selectcity_title=2131296270;
        public static final int send_msg_email=2131296331;
        public static final int send_msg_mms=2131296330;
        public static final int setting_homeguard_on_toast=2131296260;
        public static final int setting_media_myimage=2131296284;
        public static final int setting_media_myvideo=2131296283;
        public static final int setting_media_quick_desc=2131296286;
        public static final int setting_media_sub_history=2131296282;
        public static final int setting_media_sub_select=2131296281;
        public static final int setting_media_title=2131296280;
        public static final int setting_media_title_desc=2131296285;
        public static final int setting_memo_size_l=2131296275;
        public static final int setting_memo_size_m=2131296276;
        public static final int setting_memo_size_s=2131296277;
        public static final int setting_memo_sub_input=2131296273;
        public static final int setting_memo_sub_size=2131296274;
        public static final int setting_memo_title=2131296272;
        public static final int setting_memo_title_desc=2131296278;
        public static final int setting_title=2131296259;
        public static final int setting_unlock_style=2131296288;
        public static final int setting_unlock_style_circle=2131296290;
        public static final int setting_unlock_style_square=2131296289;
        public static final int setting_unlock_title=2131296287;
        public static final int setting_unlock_title_desc=2131296291;
        public static final int setting_weather_auto=2131296267;
        public static final int setting_weather_desc=2131296268;
        public static final int setting_weather_sub_measure=2131296271;
        public static final int setting_weather_yahoo=2131296269;
        public static final int setting_widget_btn_auto=2131296265;
        public static final int setting_widget_sub_city=2131296264;
        public static final int setting_widget_sub_color=2131296263;
        public static final int setting_widget_title=2131296262;
        public static final int setting_widget_title_desc=2131296266;
        public static final int template_select_title=2131296261;
        public static final int video_preview_helpmsg=2131296333;
        public static final int video_preview_title=2131296332;
        public static final int weather_auto=2131296298;
        public static final int weather_enter_location=2131296299;
        public static final int weather_search=2131296297;
        public static final int widget_image_msg_max_select=2131296335;
        public static final int widget_memo_default_text=2131296279;
    }
    public static final class styleable {
        public static final int[] GridLayout={
            2130771968
        };
        public static final int[] CustomView={
            2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
            2130771976, 2130771977
        };
        public static final int[] GridLayout_Layout={
            2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
            2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991,
            2130771992
        };
        public static final int[] CustomAttribute={
            2130771969
        };
    }
}

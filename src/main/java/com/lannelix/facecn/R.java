package com.lannelix.facecn;

public final class R {

    public static final class anim {
        public static final int left_in = 2130771968;
        public static final int left_out = 2130771969;
        public static final int push_bottom_in = 2130771970;
        public static final int push_bottom_out = 2130771971;
        public static final int right_in = 2130771972;
        public static final int right_out = 2130771973;
    }

    public static final class array {
        public static final int array_system_language = 2130837504;
        public static final int array_system_language_display = 2130837505;
        public static final int date = 2130837506;
        public static final int msg_face_enroll_hint = 2130837507;
        public static final int msg_yes_no = 2130837508;
    }

    public static final class attr {
        public static final int camera_id = 2130903040;

        public static final int coordinatorLayoutStyle = 2130903041;

        public static final int font = 2130903042;

        public static final int fontProviderAuthority = 2130903043;

        public static final int fontProviderCerts = 2130903044;

        public static final int fontProviderFetchStrategy = 2130903045;

        public static final int fontProviderFetchTimeout = 2130903046;

        public static final int fontProviderPackage = 2130903047;

        public static final int fontProviderQuery = 2130903048;

        public static final int fontStyle = 2130903049;

        public static final int fontWeight = 2130903050;

        public static final int keylines = 2130903051;

        public static final int layout_anchor = 2130903052;

        public static final int layout_anchorGravity = 2130903053;

        public static final int layout_behavior = 2130903054;

        public static final int layout_dodgeInsetEdges = 2130903055;

        public static final int layout_insetEdge = 2130903056;

        public static final int layout_keyline = 2130903057;

        public static final int roundHeight = 2130903058;

        public static final int roundWidth = 2130903059;

        public static final int show_fps = 2130903060;

        public static final int statusBarBackground = 2130903061;

        public static final int textColor_ = 2130903062;

        public static final int textSize_ = 2130903063;

        public static final int textValue = 2130903064;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int account_login_select = 2131034112;

        public static final int background = 2131034113;

        public static final int black = 2131034114;

        public static final int blue = 2131034115;

        public static final int deep_green = 2131034116;

        public static final int green = 2131034117;

        public static final int grey = 2131034118;

        public static final int grey_2 = 2131034119;

        public static final int identify_success = 2131034120;

        public static final int notification_action_color_filter = 2131034121;

        public static final int notification_icon_bg_color = 2131034122;

        public static final int notification_material_background_media_default_color = 2131034123;

        public static final int orange = 2131034124;

        public static final int primary_text_default_material_dark = 2131034125;

        public static final int red = 2131034126;

        public static final int result_view = 2131034127;

        public static final int result_view_text = 2131034128;

        public static final int ripple_material_light = 2131034129;

        public static final int secondary_text_default_material_dark = 2131034130;

        public static final int secondary_text_default_material_light = 2131034131;

        public static final int textcolor = 2131034132;

        public static final int transparent = 2131034133;

        public static final int white = 2131034134;

        public static final int yellow = 2131034135;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099648;

        public static final int compat_button_inset_vertical_material = 2131099649;

        public static final int compat_button_padding_horizontal_material = 2131099650;

        public static final int compat_button_padding_vertical_material = 2131099651;

        public static final int compat_control_corner_material = 2131099652;

        public static final int notification_action_icon_size = 2131099653;

        public static final int notification_action_text_size = 2131099654;

        public static final int notification_big_circle_margin = 2131099655;

        public static final int notification_content_margin_start = 2131099656;

        public static final int notification_large_icon_height = 2131099657;

        public static final int notification_large_icon_width = 2131099658;

        public static final int notification_main_column_padding_top = 2131099659;

        public static final int notification_media_narrow_margin = 2131099660;

        public static final int notification_right_icon_size = 2131099661;

        public static final int notification_right_side_padding_top = 2131099662;

        public static final int notification_small_icon_background_padding = 2131099663;

        public static final int notification_small_icon_size_as_large = 2131099664;

        public static final int notification_subtext_size = 2131099665;

        public static final int notification_top_pad = 2131099666;

        public static final int notification_top_pad_large_text = 2131099667;
    }

    public static final class drawable {
        public static final int about_hr = 2131165184;

        public static final int background = 2131165185;

        public static final int btn_register = 2131165186;

        public static final int btn_style_alert_dialog_background = 2131165187;

        public static final int btn_style_alert_dialog_button = 2131165188;

        public static final int btn_style_alert_dialog_button_normal = 2131165189;

        public static final int btn_style_alert_dialog_button_pressed = 2131165190;

        public static final int btn_style_alert_dialog_cancel = 2131165191;

        public static final int btn_style_alert_dialog_cancel_normal = 2131165192;

        public static final int btn_style_alert_dialog_special = 2131165193;

        public static final int btn_style_alert_dialog_special_normal = 2131165194;

        public static final int btn_style_alert_dialog_special_pressed = 2131165195;

        public static final int bus_manage = 2131165196;

        public static final int button_1 = 2131165197;

        public static final int button_1_2 = 2131165198;

        public static final int button_2 = 2131165199;

        public static final int button_background = 2131165200;

        public static final int button_border_normal = 2131165201;

        public static final int button_border_pressed = 2131165202;

        public static final int button_cancel = 2131165203;

        public static final int button_click = 2131165204;

        public static final int button_day_exception = 2131165205;

        public static final int button_day_exception_normal = 2131165206;

        public static final int button_day_exception_pressed = 2131165207;

        public static final int button_day_report = 2131165208;

        public static final int button_day_report_normal = 2131165209;

        public static final int button_day_report_pressed = 2131165210;

        public static final int button_exsn_request = 2131165211;

        public static final int button_exsn_request_normal = 2131165212;

        public static final int button_exsn_request_pressed = 2131165213;

        public static final int button_extemp_request = 2131165214;

        public static final int button_extemp_request_normal = 2131165215;

        public static final int button_extemp_request_pressed = 2131165216;

        public static final int button_face_approval = 2131165217;

        public static final int button_face_approval_normal = 2131165218;

        public static final int button_face_approval_pressed = 2131165219;

        public static final int button_face_att_normal = 2131165220;

        public static final int button_face_att_pressed = 2131165221;

        public static final int button_face_enroll_normal = 2131165222;

        public static final int button_face_enroll_pressed = 2131165223;

        public static final int button_face_identify_bus = 2131165224;

        public static final int button_face_identify_bus_p = 2131165225;

        public static final int button_flow = 2131165226;

        public static final int button_flow_normal = 2131165227;

        public static final int button_flow_pressed = 2131165228;

        public static final int button_gdr_face_att = 2131165229;

        public static final int button_gdr_face_att_normal = 2131165230;

        public static final int button_gdr_face_enroll = 2131165231;

        public static final int button_gdr_face_enroll_normal = 2131165232;

        public static final int button_home = 2131165233;

        public static final int button_home_normal = 2131165234;

        public static final int button_home_pressed = 2131165235;

        public static final int button_left = 2131165236;

        public static final int button_left_normal = 2131165237;

        public static final int button_left_pressed = 2131165238;

        public static final int button_month_report = 2131165239;

        public static final int button_month_report_normal = 2131165240;

        public static final int button_month_report_pressed = 2131165241;

        public static final int button_more = 2131165242;

        public static final int button_more_normal = 2131165243;

        public static final int button_more_pressed = 2131165244;

        public static final int button_normal = 2131165245;

        public static final int button_notice = 2131165246;

        public static final int button_notice_normal = 2131165247;

        public static final int button_notice_pressed = 2131165248;

        public static final int button_press_bg = 2131165249;

        public static final int button_pressed = 2131165250;

        public static final int button_right = 2131165251;

        public static final int button_right_normal = 2131165252;

        public static final int button_right_pressed = 2131165253;

        public static final int button_selected = 2131165254;

        public static final int button_selected_border = 2131165255;

        public static final int button_setting = 2131165256;

        public static final int button_setting_normal = 2131165257;

        public static final int button_setting_pressed = 2131165258;

        public static final int button_tch_face_att = 2131165259;

        public static final int button_tch_face_att_normal = 2131165260;

        public static final int button_tch_face_enroll = 2131165261;

        public static final int button_tch_face_enroll_normal = 2131165262;

        public static final int button_time_select = 2131165263;

        public static final int button_type_select = 2131165264;

        public static final int children_image = 2131165265;

        public static final int class_bus_approval = 2131165266;

        public static final int class_namage = 2131165267;

        public static final int corners_delete_bg = 2131165268;

        public static final int corners_modify_bg = 2131165269;

        public static final int emotionstore_progresscancelbtn = 2131165270;

        public static final int ex_signin_confirm = 2131165271;

        public static final int ex_temp = 2131165272;

        public static final int face_default = 2131165273;

        public static final int face_enroll_approval = 2131165274;

        public static final int face_registration_background = 2131165275;

        public static final int flow_approval = 2131165276;

        public static final int ic_icon = 2131165277;

        public static final int ic_launcher = 2131165278;

        public static final int ic_look_down = 2131165279;

        public static final int ic_look_up = 2131165280;

        public static final int ic_positive = 2131165281;

        public static final int ic_queren = 2131165282;

        public static final int ic_return = 2131165283;

        public static final int ic_switch_camera = 2131165284;

        public static final int ic_update = 2131165285;

        public static final int item_background = 2131165286;

        public static final int item_background_selected = 2131165287;

        public static final int jpush_notification_icon = 2131165288;

        public static final int little_button_background = 2131165289;

        public static final int login3_01 = 2131165290;

        public static final int login_background = 2131165291;

        public static final int logout = 2131165292;

        public static final int notice_arrived = 2131165293;

        public static final int notice_setting = 2131165294;

        public static final int notification_action_background = 2131165295;

        public static final int notification_bg = 2131165296;

        public static final int notification_bg_low = 2131165297;

        public static final int notification_bg_low_normal = 2131165298;

        public static final int notification_bg_low_pressed = 2131165299;

        public static final int notification_bg_normal = 2131165300;

        public static final int notification_bg_normal_pressed = 2131165301;

        public static final int notification_icon_background = 2131165302;

        public static final int notification_template_icon_bg = 2131165303;

        public static final int notification_template_icon_low_bg = 2131165304;

        public static final int notification_tile_bg = 2131165305;

        public static final int notify_panel_notification_icon_bg = 2131165306;

        public static final int off = 2131165307;

        public static final int on = 2131165308;

        public static final int password_reset = 2131165309;

        public static final int privacy_agree = 2131165310;

        public static final int privacy_disagree = 2131165311;

        public static final int qr_code = 2131165312;

        public static final int qr_code_applet = 2131165313;

        public static final int return_white = 2131165314;

        public static final int right_arrow = 2131165315;

        public static final int search_bar_edit_normal = 2131165316;

        public static final int search_bar_edit_pressed = 2131165317;

        public static final int search_bar_edit_selector = 2131165318;

        public static final int search_bar_icon_normal = 2131165319;

        public static final int show_head_toast_bg = 2131165320;

        public static final int sidebar_background = 2131165321;

        public static final int signin_confirm = 2131165322;

        public static final int sn_binding = 2131165323;

        public static final int system_notice = 2131165324;

        public static final int table_frame_gray = 2131165325;

        public static final int teacher_approval = 2131165326;

        public static final int teacher_verify = 2131165327;

        public static final int text_view_circle = 2131165328;

        public static final int textview_border = 2131165329;

        public static final int textview_border_corner = 2131165330;

        public static final int textview_green_border = 2131165331;

        public static final int textview_green_border_corner = 2131165332;

        public static final int title_background = 2131165333;

        public static final int update = 2131165334;

        public static final int wheel_bg = 2131165335;

        public static final int wheel_val = 2131165336;
    }

    public static final class id {
        public static final int FrameLayout1 = 2131230720;

        public static final int LinearLayout1 = 2131230721;

        public static final int RelativeLayout1 = 2131230722;

        public static final int TextView01 = 2131230723;

        public static final int action0 = 2131230724;

        public static final int action_container = 2131230725;

        public static final int action_divider = 2131230726;

        public static final int action_image = 2131230727;

        public static final int action_text = 2131230728;

        public static final int actions = 2131230729;

        public static final int all = 2131230730;

        public static final int any = 2131230731;

        public static final int async = 2131230732;

        public static final int back = 2131230733;

        public static final int blocking = 2131230734;

        public static final int bottom = 2131230735;

        public static final int btnCancel = 2131230736;

        public static final int btnOK = 2131230737;

        public static final int btnReset = 2131230738;

        public static final int btn_about_hr = 2131230739;

        public static final int btn_agree = 2131230740;

        public static final int btn_all_select = 2131230741;

        public static final int btn_approved = 2131230742;

        public static final int btn_batch_approve = 2131230743;

        public static final int btn_become_teacher_approval = 2131230744;

        public static final int btn_boot_third_next = 2131230745;

        public static final int btn_cancel = 2131230746;

        public static final int btn_commit = 2131230747;

        public static final int btn_date_select = 2131230748;

        public static final int btn_day_report = 2131230749;

        public static final int btn_delete = 2131230750;

        public static final int btn_disagree = 2131230751;

        public static final int btn_enroll_approval = 2131230752;

        public static final int btn_exception_signin = 2131230753;

        public static final int btn_exception_signin_approval = 2131230754;

        public static final int btn_exception_temperature = 2131230755;

        public static final int btn_face_enroll_gdr = 2131230756;

        public static final int btn_face_enroll_tch = 2131230757;

        public static final int btn_face_hr_gdr = 2131230758;

        public static final int btn_face_hr_tch = 2131230759;

        public static final int btn_face_hr_tch_bus = 2131230760;

        public static final int btn_face_update_approval = 2131230761;

        public static final int btn_function_introduction = 2131230762;

        public static final int btn_hr_return = 2131230763;

        public static final int btn_join_class_bus_approval = 2131230764;

        public static final int btn_login_out = 2131230765;

        public static final int btn_main_flow = 2131230766;

        public static final int btn_main_home = 2131230767;

        public static final int btn_main_notice = 2131230768;

        public static final int btn_main_setting = 2131230769;

        public static final int btn_manage_bus = 2131230770;

        public static final int btn_manage_class = 2131230771;

        public static final int btn_manage_guarder = 2131230772;

        public static final int btn_manage_school = 2131230773;

        public static final int btn_manage_student = 2131230774;

        public static final int btn_message_post = 2131230775;

        public static final int btn_month_report = 2131230776;

        public static final int btn_more = 2131230777;

        public static final int btn_ok = 2131230778;

        public static final int btn_receive = 2131230779;

        public static final int btn_request_commit = 2131230780;

        public static final int btn_request_new = 2131230781;

        public static final int btn_reset_password = 2131230782;

        public static final int btn_return = 2131230783;

        public static final int btn_revoke = 2131230784;

        public static final int btn_search = 2131230785;

        public static final int btn_select = 2131230786;

        public static final int btn_send = 2131230787;

        public static final int btn_signin_approval = 2131230788;

        public static final int btn_signin_binding = 2131230789;

        public static final int btn_switch_camera = 2131230790;

        public static final int btn_system_notice = 2131230791;

        public static final int btn_time_select = 2131230792;

        public static final int btn_unapproved = 2131230793;

        public static final int btn_unbinding = 2131230794;

        public static final int btn_update = 2131230795;

        public static final int btn_user_login = 2131230796;

        public static final int btn_version_upgrade = 2131230797;

        public static final int btn_vibrate_setting = 2131230798;

        public static final int btn_voice_setting = 2131230799;

        public static final int c_account_login_list = 2131230800;

        public static final int camera_surfaceview = 2131230801;

        public static final int cancel_action = 2131230802;

        public static final int catalog = 2131230803;

        public static final int cb_auto_login = 2131230804;

        public static final int cb_muti_select = 2131230805;

        public static final int cb_select = 2131230806;

        public static final int center = 2131230807;

        public static final int center_horizontal = 2131230808;

        public static final int center_vertical = 2131230809;

        public static final int chronometer = 2131230810;

        public static final int clip_horizontal = 2131230811;

        public static final int clip_vertical = 2131230812;

        public static final int country_lvcountry = 2131230813;

        public static final int daywheel = 2131230814;

        public static final int dialog = 2131230815;

        public static final int dlg_title = 2131230816;

        public static final int end = 2131230817;

        public static final int end_padder = 2131230818;

        public static final int et_approval_comment = 2131230819;

        public static final int et_binding_code = 2131230820;

        public static final int et_card_no = 2131230821;

        public static final int et_class_name = 2131230822;

        public static final int et_company_account = 2131230823;

        public static final int et_company_address = 2131230824;

        public static final int et_company_mail = 2131230825;

        public static final int et_company_name = 2131230826;

        public static final int et_company_password = 2131230827;

        public static final int et_company_password_again = 2131230828;

        public static final int et_company_tel = 2131230829;

        public static final int et_condition = 2131230830;

        public static final int et_contact_name = 2131230831;

        public static final int et_guarder_name = 2131230832;

        public static final int et_guarder_phone = 2131230833;

        public static final int et_line_name = 2131230834;

        public static final int et_measure_memo = 2131230835;

        public static final int et_measure_temperature = 2131230836;

        public static final int et_sn_children = 2131230837;

        public static final int et_sn_name = 2131230838;

        public static final int et_student_name = 2131230839;

        public static final int et_user_name = 2131230840;

        public static final int et_user_password = 2131230841;

        public static final int exlistview = 2131230842;

        public static final int face_enroll_surface_view = 2131230843;

        public static final int face_image_view = 2131230844;

        public static final int face_view = 2131230845;

        public static final int fill = 2131230846;

        public static final int fill_horizontal = 2131230847;

        public static final int fill_vertical = 2131230848;

        public static final int filter_edit = 2131230849;

        public static final int fl_right = 2131230850;

        public static final int forever = 2131230851;

        public static final int frame_layout = 2131230852;

        public static final int front = 2131230853;

        public static final int hourwheel = 2131230854;

        public static final int ibtn_grade_select = 2131230855;

        public static final int ibtn_image_select = 2131230856;

        public static final int ibtn_sn_children_relation_select = 2131230857;

        public static final int ibtn_sn_children_select = 2131230858;

        public static final int ibtn_sn_face_image_select = 2131230859;

        public static final int ibtn_sn_type_select = 2131230860;

        public static final int icon = 2131230861;

        public static final int icon_group = 2131230862;

        public static final int id = 2131230863;

        public static final int id_checkbox = 2131230864;

        public static final int id_group_checkbox = 2131230865;

        public static final int id_group_text = 2131230866;

        public static final int id_text = 2131230867;

        public static final int imageView1 = 2131230868;

        public static final int imageView2 = 2131230869;

        public static final int img_btn_back = 2131230870;

        public static final int img_confirm_registration = 2131230871;

        public static final int img_start_registration = 2131230872;

        public static final int info = 2131230873;

        public static final int italic = 2131230874;

        public static final int iv_QR_code = 2131230875;

        public static final int iv_children_image = 2131230876;

        public static final int iv_employee_face = 2131230877;

        public static final int iv_face = 2131230878;

        public static final int iv_face_down = 2131230879;

        public static final int iv_face_positive = 2131230880;

        public static final int iv_face_up = 2131230881;

        public static final int iv_guarder_image = 2131230882;

        public static final int iv_qr_code_applet = 2131230883;

        public static final int iv_right_arrow = 2131230884;

        public static final int layout_btn = 2131230885;

        public static final int layout_children_image = 2131230886;

        public static final int layout_face_enroll_image = 2131230887;

        public static final int layout_sn_children_image = 2131230888;

        public static final int layout_sn_face_image = 2131230889;

        public static final int layout_sn_guarder_image = 2131230890;

        public static final int layout_sn_record = 2131230891;

        public static final int leave_type = 2131230892;

        public static final int left = 2131230893;

        public static final int line1 = 2131230894;

        public static final int line3 = 2131230895;

        public static final int line_bottom_1 = 2131230896;

        public static final int linear1 = 2131230897;

        public static final int linear2 = 2131230898;

        public static final int linear3 = 2131230899;

        public static final int list_management = 2131230900;

        public static final int ll_day_report_date = 2131230901;

        public static final int ll_delete = 2131230902;

        public static final int ll_ex_sign_in = 2131230903;

        public static final int ll_face_gdr = 2131230904;

        public static final int ll_face_tch = 2131230905;

        public static final int ll_face_tch_2 = 2131230906;

        public static final int ll_face_update = 2131230907;

        public static final int ll_guarder = 2131230908;

        public static final int ll_image_enroll_list = 2131230909;

        public static final int ll_join_class_bus = 2131230910;

        public static final int ll_request_3 = 2131230911;

        public static final int ll_request_3_2 = 2131230912;

        public static final int ll_request_face_enroll = 2131230913;

        public static final int ll_request_gdr = 2131230914;

        public static final int ll_request_manage_class = 2131230915;

        public static final int ll_request_sn_bind = 2131230916;

        public static final int ll_request_tch_1 = 2131230917;

        public static final int ll_request_tch_2 = 2131230918;

        public static final int ll_request_time = 2131230919;

        public static final int ll_school = 2131230920;

        public static final int ll_sn_person = 2131230921;

        public static final int ll_sn_title = 2131230922;

        public static final int ll_student_title = 2131230923;

        public static final int ll_teacher = 2131230924;

        public static final int ll_teacher_title = 2131230925;

        public static final int ll_teacher_verify = 2131230926;

        public static final int llayout_boot_third_main = 2131230927;

        public static final int lv_student = 2131230928;

        public static final int media_actions = 2131230929;

        public static final int menu_about = 2131230930;

        public static final int menu_add_student = 2131230931;

        public static final int menu_binding_sn_person = 2131230932;

        public static final int menu_change_camera = 2131230933;

        public static final int menu_delete_bus = 2131230934;

        public static final int menu_delete_class = 2131230935;

        public static final int menu_delete_student = 2131230936;

        public static final int menu_exit = 2131230937;

        public static final int menu_new_binding = 2131230938;

        public static final int menu_new_bus = 2131230939;

        public static final int menu_new_class = 2131230940;

        public static final int menu_new_sn_person = 2131230941;

        public static final int menu_reg = 2131230942;

        public static final int menu_request_join = 2131230943;

        public static final int menu_shuttle_management = 2131230944;

        public static final int menu_unbundling = 2131230945;

        public static final int minutewheel = 2131230946;

        public static final int monthwheel = 2131230947;

        public static final int none = 2131230948;

        public static final int normal = 2131230949;

        public static final int notification_background = 2131230950;

        public static final int notification_main_column = 2131230951;

        public static final int notification_main_column_container = 2131230952;

        public static final int pop_layout = 2131230953;

        public static final int radioButton1 = 2131230954;

        public static final int radioGroup = 2131230955;

        public static final int radioGroupLodging = 2131230956;

        public static final int radio_boy = 2131230957;

        public static final int radio_girl = 2131230958;

        public static final int radio_lodging_in = 2131230959;

        public static final int radio_lodging_out = 2131230960;

        public static final int right = 2131230961;

        public static final int right_icon = 2131230962;

        public static final int right_side = 2131230963;

        public static final int rll_start_registration = 2131230964;

        public static final int sidrbar = 2131230965;

        public static final int start = 2131230966;

        public static final int status_bar_latest_event_content = 2131230967;

        public static final int sv_hr_record_view = 2131230968;

        public static final int sv_leave = 2131230969;

        public static final int sv_record = 2131230970;

        public static final int sv_record_view = 2131230971;

        public static final int sv_setting = 2131230972;

        public static final int sv_sn_record = 2131230973;

        public static final int tag_transition_group = 2131230974;

        public static final int tbOldPassword = 2131230975;

        public static final int tbPassword = 2131230976;

        public static final int tbPasswordAgain = 2131230977;

        public static final int text = 2131230978;

        public static final int text2 = 2131230979;

        public static final int textView0 = 2131230980;

        public static final int textView1 = 2131230981;

        public static final int textView10 = 2131230982;

        public static final int textView2 = 2131230983;

        public static final int textView3 = 2131230984;

        public static final int textView4 = 2131230985;

        public static final int textView5 = 2131230986;

        public static final int textView6 = 2131230987;

        public static final int time = 2131230988;

        public static final int title = 2131230989;

        public static final int tl_children = 2131230990;

        public static final int tl_hr_record = 2131230991;

        public static final int tl_record = 2131230992;

        public static final int tl_request_record = 2131230993;

        public static final int tl_request_record_title = 2131230994;

        public static final int tl_sn_record = 2131230995;

        public static final int top = 2131230996;

        public static final int tvClassName = 2131230997;

        public static final int tvRegist = 2131230998;

        public static final int tv_account = 2131230999;

        public static final int tv_account_title = 2131231000;

        public static final int tv_appellation = 2131231001;

        public static final int tv_approval_detail = 2131231002;

        public static final int tv_approval_guarder = 2131231003;

        public static final int tv_approval_guarder_prompt = 2131231004;

        public static final int tv_approval_index = 2131231005;

        public static final int tv_approval_name = 2131231006;

        public static final int tv_approval_post = 2131231007;

        public static final int tv_approval_status = 2131231008;

        public static final int tv_approval_time = 2131231009;

        public static final int tv_batch = 2131231010;

        public static final int tv_become_teacher_approval_notice_num = 2131231011;

        public static final int tv_bill_status = 2131231012;

        public static final int tv_bill_status_disp = 2131231013;

        public static final int tv_binding_code = 2131231014;

        public static final int tv_binding_code_disp = 2131231015;

        public static final int tv_binding_num = 2131231016;

        public static final int tv_button_class_join = 2131231017;

        public static final int tv_button_quit_class = 2131231018;

        public static final int tv_card_no = 2131231019;

        public static final int tv_children = 2131231020;

        public static final int tv_children_binding_code = 2131231021;

        public static final int tv_children_call = 2131231022;

        public static final int tv_children_call_disp = 2131231023;

        public static final int tv_children_class = 2131231024;

        public static final int tv_children_class_disp = 2131231025;

        public static final int tv_children_disp = 2131231026;

        public static final int tv_children_image_disp = 2131231027;

        public static final int tv_children_namae = 2131231028;

        public static final int tv_children_name = 2131231029;

        public static final int tv_children_name_disp = 2131231030;

        public static final int tv_class_name = 2131231031;

        public static final int tv_company_account = 2131231032;

        public static final int tv_company_address = 2131231033;

        public static final int tv_company_mail = 2131231034;

        public static final int tv_company_name = 2131231035;

        public static final int tv_company_password = 2131231036;

        public static final int tv_company_password_again = 2131231037;

        public static final int tv_company_tel = 2131231038;

        public static final int tv_confirm_guardian_name = 2131231039;

        public static final int tv_confirm_guardian_name_disp = 2131231040;

        public static final int tv_contact_name = 2131231041;

        public static final int tv_day_report_date = 2131231042;

        public static final int tv_day_report_week = 2131231043;

        public static final int tv_employee_name = 2131231044;

        public static final int tv_employee_name_title = 2131231045;

        public static final int tv_exception_signin_approval_notice_num = 2131231046;

        public static final int tv_exception_signin_finish_notice_num = 2131231047;

        public static final int tv_exception_temperature_notice_num = 2131231048;

        public static final int tv_face_enroll_finish_notice_num = 2131231049;

        public static final int tv_face_enroll_image_2_disp = 2131231050;

        public static final int tv_face_enroll_image_disp = 2131231051;

        public static final int tv_face_enroll_time = 2131231052;

        public static final int tv_face_enroll_time_2_disp = 2131231053;

        public static final int tv_face_hint = 2131231054;

        public static final int tv_face_identify_countdown = 2131231055;

        public static final int tv_face_update_approval_notice_num = 2131231056;

        public static final int tv_grade_name = 2131231057;

        public static final int tv_grade_name_disp = 2131231058;

        public static final int tv_guarder_name = 2131231059;

        public static final int tv_guardian_name = 2131231060;

        public static final int tv_guardian_name_disp = 2131231061;

        public static final int tv_guardian_opinion = 2131231062;

        public static final int tv_guardian_opinion_disp = 2131231063;

        public static final int tv_guardian_phone = 2131231064;

        public static final int tv_guardian_phone_disp = 2131231065;

        public static final int tv_is_agree = 2131231066;

        public static final int tv_is_agree_disp = 2131231067;

        public static final int tv_is_finish = 2131231068;

        public static final int tv_join_class_bus_approval_notice_num = 2131231069;

        public static final int tv_kindergarten_building = 2131231070;

        public static final int tv_leave_request = 2131231071;

        public static final int tv_leave_request_employee = 2131231072;

        public static final int tv_leave_request_employee_disp = 2131231073;

        public static final int tv_line_name = 2131231074;

        public static final int tv_lodging = 2131231075;

        public static final int tv_lodging_prompt = 2131231076;

        public static final int tv_lodging_title = 2131231077;

        public static final int tv_manage_bus_finish_notice_num = 2131231078;

        public static final int tv_manage_class_finish_notice_num = 2131231079;

        public static final int tv_manage_school_finish_notice_num = 2131231080;

        public static final int tv_measure_memo = 2131231081;

        public static final int tv_measure_memo_disp = 2131231082;

        public static final int tv_measure_person = 2131231083;

        public static final int tv_measure_person_disp = 2131231084;

        public static final int tv_measure_temperature = 2131231085;

        public static final int tv_measure_temperature_disp = 2131231086;

        public static final int tv_measure_time = 2131231087;

        public static final int tv_measure_time_disp = 2131231088;

        public static final int tv_msg_request_employee_2_disp = 2131231089;

        public static final int tv_my_address = 2131231090;

        public static final int tv_name = 2131231091;

        public static final int tv_name_title = 2131231092;

        public static final int tv_new_notice_num = 2131231093;

        public static final int tv_no_sn_record = 2131231094;

        public static final int tv_outin = 2131231095;

        public static final int tv_outin_title = 2131231096;

        public static final int tv_private_content_1 = 2131231097;

        public static final int tv_prompt_content = 2131231098;

        public static final int tv_record_status = 2131231099;

        public static final int tv_record_status_disp = 2131231100;

        public static final int tv_register_request = 2131231101;

        public static final int tv_request_dept = 2131231102;

        public static final int tv_request_dept_disp = 2131231103;

        public static final int tv_request_dept_title = 2131231104;

        public static final int tv_request_employee = 2131231105;

        public static final int tv_request_employee_disp = 2131231106;

        public static final int tv_request_finish_notice_num = 2131231107;

        public static final int tv_request_name = 2131231108;

        public static final int tv_request_name_disp = 2131231109;

        public static final int tv_request_time = 2131231110;

        public static final int tv_request_time_disp = 2131231111;

        public static final int tv_school_code = 2131231112;

        public static final int tv_school_code_prompt = 2131231113;

        public static final int tv_school_code_title = 2131231114;

        public static final int tv_school_name = 2131231115;

        public static final int tv_school_name_disp = 2131231116;

        public static final int tv_school_name_title = 2131231117;

        public static final int tv_signin_approval_notice_num = 2131231118;

        public static final int tv_signin_binding_finish_notice_num = 2131231119;

        public static final int tv_sn_children = 2131231120;

        public static final int tv_sn_children_disp = 2131231121;

        public static final int tv_sn_children_relation = 2131231122;

        public static final int tv_sn_children_relation_disp = 2131231123;

        public static final int tv_sn_children_title = 2131231124;

        public static final int tv_sn_face_disp = 2131231125;

        public static final int tv_sn_face_image_disp = 2131231126;

        public static final int tv_sn_guarder = 2131231127;

        public static final int tv_sn_guarder_disp = 2131231128;

        public static final int tv_sn_guarder_image_disp = 2131231129;

        public static final int tv_sn_guarder_name = 2131231130;

        public static final int tv_sn_name = 2131231131;

        public static final int tv_sn_name_disp = 2131231132;

        public static final int tv_sn_phone = 2131231133;

        public static final int tv_sn_teacher = 2131231134;

        public static final int tv_sn_teacher_disp = 2131231135;

        public static final int tv_sn_time = 2131231136;

        public static final int tv_sn_time_disp = 2131231137;

        public static final int tv_sn_time_prompt = 2131231138;

        public static final int tv_sn_title = 2131231139;

        public static final int tv_sn_type = 2131231140;

        public static final int tv_sn_type_disp = 2131231141;

        public static final int tv_student_name = 2131231142;

        public static final int tv_student_title = 2131231143;

        public static final int tv_system_notice_num = 2131231144;

        public static final int tv_teacher_name = 2131231145;

        public static final int tv_teacher_title = 2131231146;

        public static final int tv_temperature = 2131231147;

        public static final int tv_temperature_disp = 2131231148;

        public static final int tv_time = 2131231149;

        public static final int tv_time_title = 2131231150;

        public static final int tv_title = 2131231151;

        public static final int tv_title_name = 2131231152;

        public static final int tv_version_code = 2131231153;

        public static final int txt_confirm_registration = 2131231154;

        public static final int txt_start_registration = 2131231155;

        public static final int vf_flow_approval = 2131231156;

        public static final int vf_main = 2131231157;

        public static final int web_view = 2131231158;

        public static final int yearwheel = 2131231159;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296256;

        public static final int status_bar_notification_info_maxnum = 2131296257;
    }

    public static final class layout {
        public static final int about = 2131361792;

        public static final int account_login_select = 2131361793;

        public static final int applet_hint = 2131361794;

        public static final int approval_comment = 2131361795;

        public static final int approval_step_row = 2131361796;

        public static final int approval_step_row_addition = 2131361797;

        public static final int batch_exception_sn_record_row = 2131361798;

        public static final int boot_surface_view_3 = 2131361799;

        public static final int bus_join = 2131361800;

        public static final int bus_new = 2131361801;

        public static final int children_list_view = 2131361802;

        public static final int class_join = 2131361803;

        public static final int class_new = 2131361804;

        public static final int class_select = 2131361805;

        public static final int class_student_row = 2131361806;

        public static final int class_teacher_row = 2131361807;

        public static final int company_register = 2131361808;

        public static final int day_record_row = 2131361809;

        public static final int day_record_view = 2131361810;

        public static final int dialog_flow_approval_menu = 2131361811;

        public static final int dialog_prompt = 2131361812;

        public static final int exception_signin_new = 2131361813;

        public static final int exception_signin_record_detail = 2131361814;

        public static final int exception_sn_record_row = 2131361815;

        public static final int face_cap_surface_view = 2131361816;

        public static final int face_enroll_approval_row_batch = 2131361817;

        public static final int face_enroll_request_detail = 2131361818;

        public static final int face_enroll_request_row = 2131361819;

        public static final int face_enroll_surface_view = 2131361820;

        public static final int face_identify_surface_view = 2131361821;

        public static final int face_registration_tips_activity = 2131361822;

        public static final int flow_approval_batch_view = 2131361823;

        public static final int footer = 2131361824;

        public static final int group_item = 2131361825;

        public static final int guardian_record_row = 2131361826;

        public static final int hr_listview = 2131361827;

        public static final int hr_record_dayweek = 2131361828;

        public static final int hr_record_row = 2131361829;

        public static final int hr_record_row_day = 2131361830;

        public static final int hr_record_view = 2131361831;

        public static final int hr_table = 2131361832;

        public static final int item = 2131361833;

        public static final int item_class = 2131361834;

        public static final int item_face_approval_signature_not_confirmed = 2131361835;

        public static final int item_shuttle_management = 2131361836;

        public static final int item_sn_binding_management_list = 2131361837;

        public static final int leave_types = 2131361838;

        public static final int listview_item = 2131361839;

        public static final int main_view = 2131361840;

        public static final int manage_bus_join_row = 2131361841;

        public static final int manage_class_detail = 2131361842;

        public static final int manage_class_main_view = 2131361843;

        public static final int manage_class_row = 2131361844;

        public static final int manage_guarder_add_sn = 2131361845;

        public static final int manage_guarder_detail = 2131361846;

        public static final int manage_guarder_new = 2131361847;

        public static final int manage_guarder_update = 2131361848;

        public static final int manage_school_main_view = 2131361849;

        public static final int manage_school_new = 2131361850;

        public static final int manage_school_row = 2131361851;

        public static final int manage_school_row_old = 2131361852;

        public static final int manage_student_detail = 2131361853;

        public static final int manage_student_new = 2131361854;

        public static final int manage_student_update = 2131361855;

        public static final int manage_teacher_detail = 2131361856;

        public static final int notice_arrived_setting = 2131361857;

        public static final int notification_action = 2131361858;

        public static final int notification_action_tombstone = 2131361859;

        public static final int notification_media_action = 2131361860;

        public static final int notification_media_cancel_action = 2131361861;

        public static final int notification_template_big_media = 2131361862;

        public static final int notification_template_big_media_custom = 2131361863;

        public static final int notification_template_big_media_narrow = 2131361864;

        public static final int notification_template_big_media_narrow_custom = 2131361865;

        public static final int notification_template_custom_big = 2131361866;

        public static final int notification_template_icon_group = 2131361867;

        public static final int notification_template_lines_media = 2131361868;

        public static final int notification_template_media = 2131361869;

        public static final int notification_template_media_custom = 2131361870;

        public static final int notification_template_part_chronometer = 2131361871;

        public static final int notification_template_part_time = 2131361872;

        public static final int page_home = 2131361873;

        public static final int page_notice = 2131361874;

        public static final int page_setting = 2131361875;

        public static final int page_work_flow = 2131361876;

        public static final int page_work_flow_bak = 2131361877;

        public static final int password_setting = 2131361878;

        public static final int person_list_view = 2131361879;

        public static final int picker_day = 2131361880;

        public static final int picker_month = 2131361881;

        public static final int picker_time = 2131361882;

        public static final int private_summary = 2131361883;

        public static final int private_summary_continue = 2131361884;

        public static final int request_approval_row = 2131361885;

        public static final int request_approval_row_batch = 2131361886;

        public static final int request_main_view = 2131361887;

        public static final int shuttle_management_activity = 2131361888;

        public static final int signin_approval_batch_view = 2131361889;

        public static final int signin_approval_row_batch = 2131361890;

        public static final int signin_approval_row_batch_2 = 2131361891;

        public static final int signin_approval_view = 2131361892;

        public static final int signin_record_detail = 2131361893;

        public static final int sn_binding_main_view = 2131361894;

        public static final int sn_binding_new = 2131361895;

        public static final int sn_binding_row = 2131361896;

        public static final int sn_info_view = 2131361897;

        public static final int sn_person_row = 2131361898;

        public static final int sort_list_view = 2131361899;

        public static final int system_notice_view = 2131361900;

        public static final int teacher_verify_record_detail = 2131361901;

        public static final int temperature_detail = 2131361902;

        public static final int temperature_new = 2131361903;

        public static final int temperature_record_row = 2131361904;

        public static final int title_bar_hr = 2131361905;

        public static final int title_bar_hr_2 = 2131361906;

        public static final int user_kindergarten_building = 2131361907;

        public static final int user_login = 2131361908;

        public static final int user_register = 2131361909;
    }

    public static final class menu {
        public static final int bus_detail_menu = 2131427328;

        public static final int bus_menu = 2131427329;

        public static final int class_detail_menu = 2131427330;

        public static final int class_menu = 2131427331;

        public static final int options_menu = 2131427332;

        public static final int shuttle_management_menu = 2131427333;

        public static final int student_detail_menu = 2131427334;
    }

    public static final class raw {
        public static final int lbpcascade_frontalface = 2131492864;
    }

    public static final class string {
        public static final int account = 2131558400;

        public static final int app_name = 2131558401;

        public static final int confirm_submission = 2131558402;

        public static final int day = 2131558403;

        public static final int help_dialog_text = 2131558404;

        public static final int menu_about = 2131558405;

        public static final int menu_add_student = 2131558406;

        public static final int menu_binding_sn_person = 2131558407;

        public static final int menu_change_camera = 2131558408;

        public static final int menu_delete_bus = 2131558409;

        public static final int menu_delete_class = 2131558410;

        public static final int menu_delete_student = 2131558411;

        public static final int menu_depart = 2131558412;

        public static final int menu_depart_student = 2131558413;

        public static final int menu_exit = 2131558414;

        public static final int menu_new_bus = 2131558415;

        public static final int menu_new_class = 2131558416;

        public static final int menu_new_sn_person = 2131558417;

        public static final int menu_request_join = 2131558418;

        public static final int menu_shuttle_management = 2131558419;

        public static final int month = 2131558420;

        public static final int msg_about_hr = 2131558421;

        public static final int msg_add_children = 2131558422;

        public static final int msg_add_guardian = 2131558423;

        public static final int msg_agree = 2131558424;

        public static final int msg_all_select = 2131558425;

        public static final int msg_applet_hint_title = 2131558426;

        public static final int msg_apply_for_kindergarten = 2131558427;

        public static final int msg_approval = 2131558428;

        public static final int msg_approval_comment = 2131558429;

        public static final int msg_approval_commit = 2131558430;

        public static final int msg_approval_guarder = 2131558431;

        public static final int msg_approval_unit = 2131558432;

        public static final int msg_approved = 2131558433;

        public static final int msg_approving = 2131558434;

        public static final int msg_att_address = 2131558435;

        public static final int msg_att_address_2 = 2131558436;

        public static final int msg_att_exception = 2131558437;

        public static final int msg_att_record = 2131558438;

        public static final int msg_att_time = 2131558439;

        public static final int msg_att_time_2 = 2131558440;

        public static final int msg_auto_login = 2131558441;

        public static final int msg_batch_approve = 2131558442;

        public static final int msg_become_teacher_approval = 2131558443;

        public static final int msg_bill_status = 2131558444;

        public static final int msg_binding_code = 2131558445;

        public static final int msg_binding_code_2 = 2131558446;

        public static final int msg_binding_code_is_null = 2131558447;

        public static final int msg_binding_new = 2131558448;

        public static final int msg_boy = 2131558449;

        public static final int msg_bus_manage = 2131558450;

        public static final int msg_bus_name = 2131558451;

        public static final int msg_bus_name_is_null = 2131558452;

        public static final int msg_bus_new_prompt = 2131558453;

        public static final int msg_camera_is_hibit = 2131558454;

        public static final int msg_can_not_access_server = 2131558455;

        public static final int msg_cancel = 2131558456;

        public static final int msg_capacity_is_full = 2131558457;

        public static final int msg_card_id = 2131558458;

        public static final int msg_card_no_2 = 2131558459;

        public static final int msg_check_privacy = 2131558460;

        public static final int msg_children = 2131558461;

        public static final int msg_children_2 = 2131558462;

        public static final int msg_children_call = 2131558463;

        public static final int msg_children_detail = 2131558464;

        public static final int msg_children_name_2 = 2131558465;

        public static final int msg_children_name_is_null = 2131558466;

        public static final int msg_children_relation = 2131558467;

        public static final int msg_class_name = 2131558468;

        public static final int msg_class_name_is_null = 2131558469;

        public static final int msg_class_new_prompt = 2131558470;

        public static final int msg_class_number_prompt = 2131558471;

        public static final int msg_close = 2131558472;

        public static final int msg_commit = 2131558473;

        public static final int msg_commit_fail = 2131558474;

        public static final int msg_commit_success = 2131558475;

        public static final int msg_commiting = 2131558476;

        public static final int msg_company_account = 2131558477;

        public static final int msg_company_account_can_not_login = 2131558478;

        public static final int msg_company_account_is_empty = 2131558479;

        public static final int msg_company_account_prompt = 2131558480;

        public static final int msg_company_address = 2131558481;

        public static final int msg_company_address_prompt = 2131558482;

        public static final int msg_company_code = 2131558483;

        public static final int msg_company_code_is_null = 2131558484;

        public static final int msg_company_code_name = 2131558485;

        public static final int msg_company_mail = 2131558486;

        public static final int msg_company_mail_is_empty = 2131558487;

        public static final int msg_company_mail_prompt = 2131558488;

        public static final int msg_company_name = 2131558489;

        public static final int msg_company_name_is_empty = 2131558490;

        public static final int msg_company_name_prompt = 2131558491;

        public static final int msg_company_password = 2131558492;

        public static final int msg_company_password_again = 2131558493;

        public static final int msg_company_password_again_prompt = 2131558494;

        public static final int msg_company_password_is_empty = 2131558495;

        public static final int msg_company_password_is_little_six = 2131558496;

        public static final int msg_company_password_is_not_same = 2131558497;

        public static final int msg_company_password_prompt = 2131558498;

        public static final int msg_company_regist = 2131558499;

        public static final int msg_company_regist_now_prompt = 2131558500;

        public static final int msg_company_regist_prompt = 2131558501;

        public static final int msg_company_regist_success_prompt = 2131558502;

        public static final int msg_company_regist_success_prompt_1 = 2131558503;

        public static final int msg_company_regist_success_prompt_2 = 2131558504;

        public static final int msg_company_tel = 2131558505;

        public static final int msg_company_tel_is_empty = 2131558506;

        public static final int msg_company_tel_prompt = 2131558507;

        public static final int msg_confirm_sn_info = 2131558508;

        public static final int msg_contact_name = 2131558509;

        public static final int msg_contact_name_is_empty = 2131558510;

        public static final int msg_contact_name_prompt = 2131558511;

        public static final int msg_copyright_1 = 2131558512;

        public static final int msg_copyright_2 = 2131558513;

        public static final int msg_copyright_3 = 2131558514;

        public static final int msg_current_address_text = 2131558515;

        public static final int msg_data_reading = 2131558516;

        public static final int msg_date_select = 2131558517;

        public static final int msg_day_report = 2131558518;

        public static final int msg_day_unit = 2131558519;

        public static final int msg_delete = 2131558520;

        public static final int msg_delete_guarder = 2131558521;

        public static final int msg_delete_prompt = 2131558522;

        public static final int msg_delete_student = 2131558523;

        public static final int msg_depart_prompt = 2131558524;

        public static final int msg_disagree = 2131558525;

        public static final int msg_disagree_continue = 2131558526;

        public static final int msg_employee_dept = 2131558527;

        public static final int msg_employee_name = 2131558528;

        public static final int msg_employee_post = 2131558529;

        public static final int msg_end_time = 2131558530;

        public static final int msg_enroll_approval = 2131558531;

        public static final int msg_enroll_face_2 = 2131558532;

        public static final int msg_ex_sn_detail = 2131558533;

        public static final int msg_ex_sn_prompt = 2131558534;

        public static final int msg_exception_signin = 2131558535;

        public static final int msg_exception_signin_approval = 2131558536;

        public static final int msg_exception_temperature = 2131558537;

        public static final int msg_exit = 2131558538;

        public static final int msg_exit_bus = 2131558539;

        public static final int msg_exit_class_prompt = 2131558540;

        public static final int msg_exit_school_prompt = 2131558541;

        public static final int msg_face_att = 2131558542;

        public static final int msg_face_bus = 2131558543;

        public static final int msg_face_collect_finish = 2131558544;

        public static final int msg_face_collect_success = 2131558545;

        public static final int msg_face_enroll = 2131558546;

        public static final int msg_face_enroll_address = 2131558547;

        public static final int msg_face_enroll_address_2 = 2131558548;

        public static final int msg_face_enroll_fail = 2131558549;

        public static final int msg_face_enroll_image = 2131558550;

        public static final int msg_face_enroll_image_2 = 2131558551;

        public static final int msg_face_enroll_prompt = 2131558552;

        public static final int msg_face_enroll_prompt_2 = 2131558553;

        public static final int msg_face_enroll_success = 2131558554;

        public static final int msg_face_identify_countdown = 2131558555;

        public static final int msg_face_identify_prompt = 2131558556;

        public static final int msg_face_update_approval = 2131558557;

        public static final int msg_finish = 2131558558;

        public static final int msg_flow_approval_finish = 2131558559;

        public static final int msg_flow_step = 2131558560;

        public static final int msg_function_introduction = 2131558561;

        public static final int msg_gender_2 = 2131558562;

        public static final int msg_get_info_prompt = 2131558563;

        public static final int msg_get_sn_info_fail = 2131558564;

        public static final int msg_get_time_fail = 2131558565;

        public static final int msg_get_type_fail = 2131558566;

        public static final int msg_girl = 2131558567;

        public static final int msg_gps_is_off = 2131558568;

        public static final int msg_gps_location_fail = 2131558569;

        public static final int msg_grade = 2131558570;

        public static final int msg_grade_name = 2131558571;

        public static final int msg_grade_name_is_null = 2131558572;

        public static final int msg_guardian_detail = 2131558573;

        public static final int msg_guardian_name = 2131558574;

        public static final int msg_guardian_name_is_null = 2131558575;

        public static final int msg_guardian_phone = 2131558576;

        public static final int msg_have_approved = 2131558577;

        public static final int msg_have_join_school_prompt = 2131558578;

        public static final int msg_have_new_message = 2131558579;

        public static final int msg_have_new_version = 2131558580;

        public static final int msg_have_revoke = 2131558581;

        public static final int msg_hour = 2131558582;

        public static final int msg_hour_unit = 2131558583;

        public static final int msg_hr_add_fail = 2131558584;

        public static final int msg_hr_button_my = 2131558585;

        public static final int msg_hr_button_under = 2131558586;

        public static final int msg_hr_employee_update_commit = 2131558587;

        public static final int msg_hr_employee_update_fail = 2131558588;

        public static final int msg_hr_out_range_request_prompt = 2131558589;

        public static final int msg_hr_success = 2131558590;

        public static final int msg_hr_success_out_range = 2131558591;

        public static final int msg_hr_time_disp = 2131558592;

        public static final int msg_identify_fail_prompt = 2131558593;

        public static final int msg_image = 2131558594;

        public static final int msg_image_2 = 2131558595;

        public static final int msg_in = 2131558596;

        public static final int msg_init_fail = 2131558597;

        public static final int msg_input_approval_comment = 2131558598;

        public static final int msg_input_binding_code = 2131558599;

        public static final int msg_input_old_password_empty = 2131558600;

        public static final int msg_input_password_empty = 2131558601;

        public static final int msg_input_password_not_same = 2131558602;

        public static final int msg_input_school_code = 2131558603;

        public static final int msg_input_sn_children_prompt = 2131558604;

        public static final int msg_is_agree = 2131558605;

        public static final int msg_is_latest_version = 2131558606;

        public static final int msg_is_turn_rest = 2131558607;

        public static final int msg_join = 2131558608;

        public static final int msg_join_bus = 2131558609;

        public static final int msg_join_class = 2131558610;

        public static final int msg_join_class_bus_approval = 2131558611;

        public static final int msg_join_class_bus_detail = 2131558612;

        public static final int msg_kindergarten_building = 2131558613;

        public static final int msg_leave_prompt = 2131558614;

        public static final int msg_leave_request = 2131558615;

        public static final int msg_leave_type = 2131558616;

        public static final int msg_leave_type_can_not_empty = 2131558617;

        public static final int msg_line_name = 2131558618;

        public static final int msg_loading = 2131558619;

        public static final int msg_lodging_in = 2131558620;

        public static final int msg_lodging_out = 2131558621;

        public static final int msg_lodging_type = 2131558622;

        public static final int msg_lodging_type_2 = 2131558623;

        public static final int msg_login_fail = 2131558624;

        public static final int msg_login_hint = 2131558625;

        public static final int msg_login_out = 2131558626;

        public static final int msg_login_prompt = 2131558627;

        public static final int msg_login_success = 2131558628;

        public static final int msg_logining = 2131558629;

        public static final int msg_logout_confirm = 2131558630;

        public static final int msg_manage_class = 2131558631;

        public static final int msg_manage_guarder = 2131558632;

        public static final int msg_manage_school = 2131558633;

        public static final int msg_manage_student = 2131558634;

        public static final int msg_measure_person = 2131558635;

        public static final int msg_measure_temperature = 2131558636;

        public static final int msg_measure_time = 2131558637;

        public static final int msg_measure_time_2 = 2131558638;

        public static final int msg_memo = 2131558639;

        public static final int msg_message_notice = 2131558640;

        public static final int msg_message_post = 2131558641;

        public static final int msg_month_report = 2131558642;

        public static final int msg_my_school = 2131558643;

        public static final int msg_name = 2131558644;

        public static final int msg_name_2 = 2131558645;

        public static final int msg_name_prompt = 2131558646;

        public static final int msg_network_exception = 2131558647;

        public static final int msg_network_prompt = 2131558648;

        public static final int msg_new_class = 2131558649;

        public static final int msg_new_password = 2131558650;

        public static final int msg_new_password_again = 2131558651;

        public static final int msg_ng = 2131558652;

        public static final int msg_no = 2131558653;

        public static final int msg_no_bind_prompt = 2131558654;

        public static final int msg_no_children = 2131558655;

        public static final int msg_no_children_relation_select = 2131558656;

        public static final int msg_no_class = 2131558657;

        public static final int msg_no_class_select = 2131558658;

        public static final int msg_no_face_enroll_prompt = 2131558659;

        public static final int msg_no_leave_type_select = 2131558660;

        public static final int msg_no_more_data = 2131558661;

        public static final int msg_no_overtime_type_select = 2131558662;

        public static final int msg_no_person = 2131558663;

        public static final int msg_no_record = 2131558664;

        public static final int msg_no_register_type_select = 2131558665;

        public static final int msg_no_school = 2131558666;

        public static final int msg_no_sn_record = 2131558667;

        public static final int msg_notice_setting = 2131558668;

        public static final int msg_ok = 2131558669;

        public static final int msg_old_password = 2131558670;

        public static final int msg_only_one_children_commit = 2131558671;

        public static final int msg_out = 2131558672;

        public static final int msg_out_of_date = 2131558673;

        public static final int msg_outin_type = 2131558674;

        public static final int msg_outin_type_2 = 2131558675;

        public static final int msg_overtime_prompt = 2131558676;

        public static final int msg_overtime_reason = 2131558677;

        public static final int msg_overtime_type = 2131558678;

        public static final int msg_overtime_type_can_not_empty = 2131558679;

        public static final int msg_password_error = 2131558680;

        public static final int msg_password_setting_fail = 2131558681;

        public static final int msg_password_setting_success = 2131558682;

        public static final int msg_password_title = 2131558683;

        public static final int msg_person_no_find = 2131558684;

        public static final int msg_phone = 2131558685;

        public static final int msg_phone_is_null = 2131558686;

        public static final int msg_phone_number_invalid = 2131558687;

        public static final int msg_please_click_children = 2131558688;

        public static final int msg_please_click_class = 2131558689;

        public static final int msg_please_click_class_enter = 2131558690;

        public static final int msg_please_click_school = 2131558691;

        public static final int msg_please_collect_three_faces_first = 2131558692;

        public static final int msg_please_face_camera = 2131558693;

        public static final int msg_please_input_bus_name = 2131558694;

        public static final int msg_please_input_class_name = 2131558695;

        public static final int msg_please_input_condition_prompt = 2131558696;

        public static final int msg_please_input_line_name = 2131558697;

        public static final int msg_please_input_measure_temperature = 2131558698;

        public static final int msg_please_input_name = 2131558699;

        public static final int msg_please_search_select_sn = 2131558700;

        public static final int msg_please_select_account_login = 2131558701;

        public static final int msg_please_select_bill = 2131558702;

        public static final int msg_please_select_grade_name = 2131558703;

        public static final int msg_please_select_join_bus = 2131558704;

        public static final int msg_please_select_join_class = 2131558705;

        public static final int msg_please_select_record = 2131558706;

        public static final int msg_please_select_relation = 2131558707;

        public static final int msg_please_select_student = 2131558708;

        public static final int msg_privacy = 2131558709;

        public static final int msg_private_content_1 = 2131558710;

        public static final int msg_private_content_2 = 2131558711;

        public static final int msg_private_continue_content = 2131558712;

        public static final int msg_private_continue_title = 2131558713;

        public static final int msg_private_title = 2131558714;

        public static final int msg_prompt = 2131558715;

        public static final int msg_quit = 2131558716;

        public static final int msg_quit_class = 2131558717;

        public static final int msg_reading = 2131558718;

        public static final int msg_receive = 2131558719;

        public static final int msg_record_status = 2131558720;

        public static final int msg_regist_success_prompt = 2131558721;

        public static final int msg_register_prompt = 2131558722;

        public static final int msg_register_reason = 2131558723;

        public static final int msg_register_time = 2131558724;

        public static final int msg_register_type = 2131558725;

        public static final int msg_register_type_can_not_empty = 2131558726;

        public static final int msg_relation = 2131558727;

        public static final int msg_release_sn = 2131558728;

        public static final int msg_release_success = 2131558729;

        public static final int msg_request_code = 2131558730;

        public static final int msg_request_commit = 2131558731;

        public static final int msg_request_day = 2131558732;

        public static final int msg_request_days = 2131558733;

        public static final int msg_request_dept = 2131558734;

        public static final int msg_request_dept_2 = 2131558735;

        public static final int msg_request_detail = 2131558736;

        public static final int msg_request_employee = 2131558737;

        public static final int msg_request_employee_2 = 2131558738;

        public static final int msg_request_employee_dept = 2131558739;

        public static final int msg_request_hour = 2131558740;

        public static final int msg_request_hours = 2131558741;

        public static final int msg_request_join = 2131558742;

        public static final int msg_request_new = 2131558743;

        public static final int msg_request_reason = 2131558744;

        public static final int msg_request_reason_2 = 2131558745;

        public static final int msg_request_reason_3 = 2131558746;

        public static final int msg_request_reason_post = 2131558747;

        public static final int msg_request_teacher = 2131558748;

        public static final int msg_request_time = 2131558749;

        public static final int msg_request_time_2 = 2131558750;

        public static final int msg_request_type = 2131558751;

        public static final int msg_reset = 2131558752;

        public static final int msg_reset_password = 2131558753;

        public static final int msg_return = 2131558754;

        public static final int msg_revoke = 2131558755;

        public static final int msg_revoke_confirm = 2131558756;

        public static final int msg_revoke_fail = 2131558757;

        public static final int msg_revoke_success = 2131558758;

        public static final int msg_rollback = 2131558759;

        public static final int msg_school_code = 2131558760;

        public static final int msg_school_code_is_null = 2131558761;

        public static final int msg_school_name = 2131558762;

        public static final int msg_school_register = 2131558763;

        public static final int msg_search = 2131558764;

        public static final int msg_send = 2131558765;

        public static final int msg_server_data_exception = 2131558766;

        public static final int msg_shuttle_management = 2131558767;

        public static final int msg_signin_approval = 2131558768;

        public static final int msg_signin_binding = 2131558769;

        public static final int msg_signin_face = 2131558770;

        public static final int msg_signin_id_photo = 2131558771;

        public static final int msg_signin_photo = 2131558772;

        public static final int msg_sn_children = 2131558773;

        public static final int msg_sn_children_2 = 2131558774;

        public static final int msg_sn_children_class = 2131558775;

        public static final int msg_sn_children_class_2 = 2131558776;

        public static final int msg_sn_children_image = 2131558777;

        public static final int msg_sn_children_image_2 = 2131558778;

        public static final int msg_sn_children_name_is_null = 2131558779;

        public static final int msg_sn_children_relation = 2131558780;

        public static final int msg_sn_children_relation_is_null = 2131558781;

        public static final int msg_sn_face_image_is_null = 2131558782;

        public static final int msg_sn_fail = 2131558783;

        public static final int msg_sn_guarder = 2131558784;

        public static final int msg_sn_guarder_2 = 2131558785;

        public static final int msg_sn_guarder_image = 2131558786;

        public static final int msg_sn_guarder_image_2 = 2131558787;

        public static final int msg_sn_invalide_prompt = 2131558788;

        public static final int msg_sn_name_is_null = 2131558789;

        public static final int msg_sn_notice = 2131558790;

        public static final int msg_sn_phone = 2131558791;

        public static final int msg_sn_teacher = 2131558792;

        public static final int msg_sn_teacher_2 = 2131558793;

        public static final int msg_sn_teacher_3 = 2131558794;

        public static final int msg_sn_time = 2131558795;

        public static final int msg_sn_time_2 = 2131558796;

        public static final int msg_sn_type = 2131558797;

        public static final int msg_sn_type_2 = 2131558798;

        public static final int msg_start_date_is_not_equal_end_date = 2131558799;

        public static final int msg_start_time = 2131558800;

        public static final int msg_start_time_little_end_time = 2131558801;

        public static final int msg_status_approved = 2131558802;

        public static final int msg_status_approving = 2131558803;

        public static final int msg_status_finish = 2131558804;

        public static final int msg_status_revoke = 2131558805;

        public static final int msg_student = 2131558806;

        public static final int msg_student_name = 2131558807;

        public static final int msg_system_notice = 2131558808;

        public static final int msg_system_upgrade_button_cancel = 2131558809;

        public static final int msg_system_upgrade_button_ok = 2131558810;

        public static final int msg_system_upgrade_current_version = 2131558811;

        public static final int msg_system_upgrade_latest_version = 2131558812;

        public static final int msg_system_upgrade_new_version_prompt_1 = 2131558813;

        public static final int msg_system_upgrade_new_version_prompt_2 = 2131558814;

        public static final int msg_system_upgrade_progress_title = 2131558815;

        public static final int msg_system_upgrade_progress_waiting = 2131558816;

        public static final int msg_system_upgrade_title = 2131558817;

        public static final int msg_teacher = 2131558818;

        public static final int msg_teacher_detail = 2131558819;

        public static final int msg_teacher_name = 2131558820;

        public static final int msg_teacher_request = 2131558821;

        public static final int msg_teacher_request_approval = 2131558822;

        public static final int msg_teacher_verify_detail = 2131558823;

        public static final int msg_temperature = 2131558824;

        public static final int msg_temperature_detail = 2131558825;

        public static final int msg_temperature_measure = 2131558826;

        public static final int msg_temperature_measure_prompt = 2131558827;

        public static final int msg_temperature_range_prompt = 2131558828;

        public static final int msg_time = 2131558829;

        public static final int msg_time_2 = 2131558830;

        public static final int msg_time_select = 2131558831;

        public static final int msg_title_about_hr = 2131558832;

        public static final int msg_title_flow = 2131558833;

        public static final int msg_title_home = 2131558834;

        public static final int msg_title_notice = 2131558835;

        public static final int msg_title_setting = 2131558836;

        public static final int msg_total = 2131558837;

        public static final int msg_unapproval = 2131558838;

        public static final int msg_unapproved = 2131558839;

        public static final int msg_unbind_prompt = 2131558840;

        public static final int msg_unbind_prompt_tilte = 2131558841;

        public static final int msg_unbind_success = 2131558842;

        public static final int msg_unbinding = 2131558843;

        public static final int msg_unbinding_fail = 2131558844;

        public static final int msg_unbinding_sn = 2131558845;

        public static final int msg_unbinding_success = 2131558846;

        public static final int msg_unknown = 2131558847;

        public static final int msg_unopen = 2131558848;

        public static final int msg_update_children = 2131558849;

        public static final int msg_update_face_prompt = 2131558850;

        public static final int msg_update_guarder = 2131558851;

        public static final int msg_update_guardian = 2131558852;

        public static final int msg_update_student_name = 2131558853;

        public static final int msg_update_success = 2131558854;

        public static final int msg_user_login = 2131558855;

        public static final int msg_user_name = 2131558856;

        public static final int msg_user_name_is_empty = 2131558857;

        public static final int msg_user_name_is_null = 2131558858;

        public static final int msg_user_name_prompt = 2131558859;

        public static final int msg_user_password = 2131558860;

        public static final int msg_user_password_is_error = 2131558861;

        public static final int msg_user_password_is_null = 2131558862;

        public static final int msg_user_regist_prompt = 2131558863;

        public static final int msg_user_register = 2131558864;

        public static final int msg_version_upgrade = 2131558865;

        public static final int msg_vibrate = 2131558866;

        public static final int msg_voice = 2131558867;

        public static final int msg_weekday = 2131558868;

        public static final int msg_weekend = 2131558869;

        public static final int msg_withdraw = 2131558870;

        public static final int msg_yes = 2131558871;

        public static final int please_click_person = 2131558872;

        public static final int reg_type = 2131558873;

        public static final int registration_description1 = 2131558874;

        public static final int registration_description2 = 2131558875;

        public static final int registration_description3 = 2131558876;

        public static final int registration_description4 = 2131558877;

        public static final int status_bar_notification_info_overflow = 2131558878;

        public static final int without = 2131558879;

        public static final int year = 2131558880;
    }

    public static final class style {
        public static final int AlertDialog = 2131623936;

        public static final int AlertDialogCustom = 2131623937;

        public static final int AppBaseTheme = 2131623938;

        public static final int AppTheme = 2131623939;

        public static final int MyDialogStyle = 2131623940;

        public static final int TextAppearance = 2131623941;

        public static final int TextAppearance_Compat_Notification = 2131623942;

        public static final int TextAppearance_Compat_Notification_Info = 2131623943;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131623944;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131623945;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131623946;

        public static final int TextAppearance_Compat_Notification_Media = 2131623947;

        public static final int TextAppearance_Compat_Notification_Time = 2131623948;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131623949;

        public static final int TextAppearance_Compat_Notification_Title = 2131623950;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131623951;

        public static final int TextAppearance_Small = 2131623952;

        public static final int Widget_Compat_NotificationActionContainer = 2131623953;

        public static final int Widget_Compat_NotificationActionText = 2131623954;

        public static final int Widget_Support_CoordinatorLayout = 2131623955;

        public static final int dialog = 2131623956;

        public static final int layout_full = 2131623957;

        public static final int layout_horizontal = 2131623958;

        public static final int layout_vertical = 2131623959;

        public static final int layout_wrap = 2131623960;

        public static final int mypopwindow_style = 2131623961;

        public static final int styleName = 2131623962;
    }

    public static final class styleable {
        public static final int ButtonAttrs_textColor_ = 0;

        public static final int ButtonAttrs_textSize_ = 1;

        public static final int ButtonAttrs_textValue = 2;

        public static final int CameraBridgeViewBase_camera_id = 0;

        public static final int CameraBridgeViewBase_show_fps = 1;

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

        public static final int CoordinatorLayout_Layout_layout_anchor = 1;

        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        public static final int CoordinatorLayout_Layout_layout_behavior = 3;

        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        public static final int CoordinatorLayout_keylines = 0;

        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 3;

        public static final int FontFamilyFont_fontStyle = 4;

        public static final int FontFamilyFont_fontWeight = 5;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int RoundAngleImageView_roundHeight = 0;

        public static final int RoundAngleImageView_roundWidth = 1;

        public static final int[] ButtonAttrs = {R.attr.textColor_, R.attr.textSize_, R.attr.textValue};

        public static final int[] CameraBridgeViewBase = {R.attr.camera_id, R.attr.show_fps};

        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};

        public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};

        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};

        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};

        public static final int[] RoundAngleImageView = {R.attr.roundHeight, R.attr.roundWidth};
    }
}

package com.evrinex.fbd.activities;

public final class R {
    public static final class anim {
        public static final int equilibriumstate = 2130968576;
        public static final int splashscreenanim = 2130968577;
    }
    public static final class array {
        public static final int appsetting_precision_items = 2131165185;
        public static final int appsetting_standard_items = 2131165184;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bright_foreground_dark = 2131034114;
        public static final int bright_foreground_dark_inverse = 2131034115;
        public static final int bright_foreground_light = 2131034112;
        public static final int dim_foreground_dark = 2131034116;
        public static final int dim_foreground_dark_inverse = 2131034117;
        public static final int dim_foreground_light = 2131034113;
        public static final int dim_timeline = 2131034118;
        public static final int black = 2131034122;
        public static final int darkwhite = 2131034129;
                public static final int hightlight = 2131034119;
        public static final int lightgrey = 2131034121;
        public static final int grey = 2131034120;
        public static final int gallery_item_frame_rectangle = 2131034132;
        public static final int gallery_item_background = 2131034130;
        public static final int solid_blue = 2131034124;
        public static final int solid_red = 2131034123;
        public static final int solid_green = 2131034125;
        public static final int solid_yellow = 2131034126;
        public static final int solid_black = 2131034127;
        public static final int solid_white = 2131034128;
        public static final int gallery_item_background_selected = 2131034131;
    }
    public static final class drawable {
        public static final int magnifier = 2130837650;
        public static final int no_preview = 2130837684;
        public static final int previewplaceholder = 2130837685;
        public static final int previewqmark = 2130837686;

        public static final int ic_launcher = 2130837572;
        public static final int fe_lancher = 2130837540;
        public static final int fe_lancher_72 = 2130837541;
        public static final int roundcorner = 2130837695;
        public static final int roundcorner_btndone = 2130837696;
        public static final int roundcorner_btngallery = 2130837697;
        public static final int roundcorner_graph = 2130837698;
        public static final int roundcorner_graph_left = 2130837699;
        public static final int roundcorner_pop = 2130837700;
        public static final int roundcorner_tooltipbutton = 2130837701;
        public static final int roundcorner_tooltipbutton_big = 2130837702;
        public static final int roundback = 2130837693;
        public static final int roundbackw = 2130837694;
        public static final int brush_back = 2130837517;
        public static final int toolbarbackground = 2130837725;

        public static final int dof_0 = 2130837521;
                public static final int dof_1_0 = 2130837522;
        public static final int dof_1_1 = 2130837523;
        public static final int dof_1_2 = 2130837524;
        public static final int dof_1_3 = 2130837525;
        public static final int dof_1_4 = 2130837526;
        public static final int dof_1_5 = 2130837527;
        public static final int dof_1_6 = 2130837528;
        public static final int dof_2_0 = 2130837529;
        public static final int dof_2_1 = 2130837530;
        public static final int dof_2_2 = 2130837531;
        public static final int dof_2_3 = 2130837532;
        public static final int dof_2_4 = 2130837533;
        public static final int dof_2_5 = 2130837534;

        public static final int kinematicstate1 = 2130837648;
        public static final int kinematicstate2 = 2130837649;

        public static final int eq_over = 2130837536;
        public static final int eq_under = 2130837538;
        public static final int eq_equil = 2130837535;
        public static final int eq_stop = 2130837537;

        public static final int timepanelslider = 2130837723;

        public static final int gallery_play = 2130837544;

        public static final int time_panel_slider = 2130837720;
        public static final int time_panel_slider_red = 2130837721;
        public static final int time_panel_background = 2130837719;

        public static final int time_box_rev = 2130837716;
        public static final int time_box_sel_rev = 2130837718;
        public static final int time_box_dis_rev = 2130837715;

        public static final int tp_slider = 2130837726;
        public static final int tp_slider_r = 2130837727;

        public static final int titlebar_selector = 2130837724;

        public static final int help_tutorial = 2130837571;

        public static final int actuatorexcluded = 2130837505;
        public static final int actuatorenabled = 2130837504;

        public static final int timeline_view_shape = 2130837722;
        public static final int time_box_sel = 2130837717;
        public static final int time_box = 2130837713;
        public static final int time_box_dis = 2130837714;

        public static final int blueprintframe = 2130837516;
        public static final int blueprint_background = 2130837515;

        public static final int appsetting_tagbg_selected = 2130837508;
        public static final int appsetting_tagbg_unselected = 2130837510;
        public static final int appsetting_tagbg_selector = 2130837509;
        public static final int appsetting_tabtext_selector = 2130837507;
                public static final int sysmenu_selector = 2130837712;

        public static final int gd_page_indicator_dot = 2130837546;
        public static final int gd_page_indicator_dot_focused = 2130837547;
        public static final int gd_page_indicator_dot_normal = 2130837548;
        public static final int gd_page_indicator_dot_normal_focused = 2130837549;
        public static final int gd_page_indicator_dot_normal_normal = 2130837550;
        public static final int gd_page_indicator_dot_normal_pressed = 2130837551;
        public static final int gd_page_indicator_dot_pressed = 2130837552;
        public static final int gd_page_indicator_dot_selected = 2130837553;
        public static final int gd_page_indicator_dot_selected_focused = 2130837554;
        public static final int gd_page_indicator_dot_selected_normal = 2130837555;
        public static final int gd_page_indicator_dot_selected_pressed = 2130837556;

        public static final int gallery_toolbar_selector = 2130837545;

            public static final int btn_blue = 2130837518;
            public static final int btn_red = 2130837519;
            public static final int btn_yellow = 2130837520;
                public static final int gs1    = 2130837561;
                public static final int gs2    = 2130837562;
                public static final int gs3    = 2130837563;
                public static final int gs4    = 2130837564;
                public static final int gs5    = 2130837565;
                public static final int gs6    = 2130837566;
                public static final int gs7    = 2130837567;
                public static final int gs8    = 2130837568;
                public static final int gs9    = 2130837569;

                public static final int promotion_backgroud = 2130837687;
                public static final int promotion_later_check = 2130837691;
                public static final int promotion_later = 2130837690;
                public static final int promotion_download = 2130837689;
                public static final int promotion_down = 2130837688;
                public static final int promotion_no = 2130837692;

        public static final int help_expand = 2130837570;

        public static final int export = 2130837539;

        public static final int mnuactuator = 2130837651;
        public static final int mnuactuator_sel = 2130837652;
        public static final int mnubck = 2130837653;
        public static final int mnubck_dis = 2130837654;
        public static final int mnubck_sel = 2130837655;
        public static final int mnudown = 2130837656;
        public static final int mnudown_dis = 2130837657;
        public static final int mnudown_sel = 2130837658;
        public static final int mnuexport = 2130837659;
        public static final int mnuexport_dis = 2130837660;
        public static final int mnuexport_sel = 2130837661;
        public static final int mnufwd = 2130837662;
        public static final int mnufwd_dis = 2130837663;
        public static final int mnufwd_sel = 2130837664;
        public static final int mnulinearactuator = 2130837665;
        public static final int mnulinearactuator_sel = 2130837666;
        public static final int mnupause = 2130837667;
        public static final int mnupause_dis = 2130837668;
        public static final int mnupause_sel = 2130837669;
        public static final int mnuplay = 2130837670;
        public static final int mnuplay_dis = 2130837671;
        public static final int mnuplay_sel = 2130837672;
        public static final int mnurec = 2130837673;
        public static final int mnurec_dis = 2130837674;
        public static final int mnurec_sel = 2130837675;
        public static final int mnuselectkin = 2130837676;
        public static final int mnuselectkin_sel = 2130837677;
        public static final int mnustop = 2130837678;
        public static final int mnustop_dis = 2130837679;
        public static final int mnustop_sel = 2130837680;
        public static final int mnuup = 2130837681;
        public static final int mnuup_dis = 2130837682;
        public static final int mnuup_sel = 2130837683;

    public static final int ic_menu_new = 2130837624;
    public static final int ic_menu_gallery = 2130837616;
    public static final int ic_menu_export = 2130837612;
    public static final int ic_menu_export_d = 2130837613;
    public static final int ic_menu_compose_results = 2130837586;
    public static final int ic_menu_decompose_results = 2130837609;
    public static final int ic_menu_report = 2130837628;
    public static final int ic_menu_info = 2130837620;
    public static final int ic_menu_hide_background = 2130837619;
    public static final int ic_menu_show_background = 2130837636;
    public static final int ic_menu_select = 2130837631;
    public static final int ic_menu_select_sel = 2130837632;
    public static final int ic_menu_settings = 2130837633;
    public static final int ic_menu_undo = 2130837643;
    public static final int ic_menu_fixed = 2130837614;
    public static final int ic_menu_fixed_sel = 2130837615;
    public static final int ic_menu_grounded = 2130837617;
    public static final int ic_menu_grounded_sel = 2130837618;
    public static final int ic_menu_joint = 2130837621;
    public static final int ic_menu_joint_sel = 2130837622;
    public static final int ic_menu_piston = 2130837625;
    public static final int ic_menu_piston_sel = 2130837626;
    public static final int ic_menu_sliding = 2130837637;
    public static final int ic_menu_sliding_sel = 2130837638;
    public static final int ic_menu_slidingjoint = 2130837639;
    public static final int ic_menu_slidingjoint_sel = 2130837640;
    public static final int ic_menu_redo = 2130837627;
    public static final int ic_menu_weld = 2130837646;
    public static final int ic_menu_weld_sel = 2130837647;
    public static final int ic_menu_bar_weight = 2130837574;
    public static final int ic_menu_create = 2130837587;
    public static final int ic_menu_create_sel = 2130837604;
    public static final int ic_menu_create_f = 2130837594;
    public static final int ic_menu_create_f_sel = 2130837595;
    public static final int ic_menu_create_uf = 2130837607;
    public static final int ic_menu_create_uf_sel = 2130837608;
    public static final int ic_menu_create_m = 2130837600;
    public static final int ic_menu_create_m_sel = 2130837601;
    public static final int ic_menu_create_dforce = 2130837590;
    public static final int ic_menu_create_dforce_sel = 2130837591;
    public static final int ic_menu_create_kf = 2130837596;
    public static final int ic_menu_create_kf_sel = 2130837597;
    public static final int ic_menu_create_cl = 2130837588;
    public static final int ic_menu_create_cl_sel = 2130837589;
    public static final int ic_menu_create_s = 2130837602;
    public static final int ic_menu_create_s_sel = 2130837603;
    public static final int ic_menu_create_sl = 2130837605;
    public static final int ic_menu_create_sl_sel = 2130837606;
    public static final int ic_menu_create_l = 2130837598;
    public static final int ic_menu_create_l_sel = 2130837599;
    public static final int ic_menu_create_eg = 2130837592;
    public static final int ic_menu_create_eg_sel = 2130837593;
    public static final int ic_menu_change_angle = 2130837576;
    public static final int ic_menu_change_background = 2130837577;
    public static final int ic_menu_change_force_angle = 2130837578;
    public static final int ic_menu_change_support_angle = 2130837582;
    public static final int ic_menu_change_size = 2130837579;
    public static final int ic_menu_change_size_force = 2130837580;
    public static final int ic_menu_change_size_moment = 2130837581;
    public static final int ic_menu_cloud_download = 2130837583;
    public static final int ic_menu_cloud_settings = 2130837584;
    public static final int ic_menu_cloud_upload = 2130837585;
    public static final int ic_menu_lookat = 2130837623;
    public static final int ic_menu_scale = 2130837629;
    public static final int ic_menu_sharp_spline = 2130837634;
    public static final int ic_menu_sharp_spline_sel = 2130837635;
    public static final int ic_menu_unsharp_spline = 2130837644;
    public static final int ic_menu_unsharp_spline_sel = 2130837645;
    public static final int ic_menu_scale_force = 2130837630;
    public static final int ic_menu_breakcomp = 2130837575;
    public static final int ic_menu_duplicate = 2130837611;
    public static final int ic_menu_delete = 2130837610;
    public static final int ic_menu_trash = 2130837641;
    public static final int ic_menu_trash_sel = 2130837642;
    public static final int ic_menu_back = 2130837573;
    public static final int ame_hint_icon  = 2130837506;

    public static final int splash_landscape = 2130837708;
    public static final int splash_landscape_ldpi = 2130837709;
    public static final int splash_portrait = 2130837710;
    public static final int splash_portrait_ldpi = 2130837711;

    public static final int blue = 2130837729;
    public static final int green = 2130837730;
    public static final int red = 2130837728;
    public static final int yellow = 2130837731;
    public static final int white = 2130837732;

    public static final int screen_background_black = 2130837733;
    public static final int translucent_background = 2130837734;
    public static final int transparent_background = 2130837735;

    public static final int background_camera = 2130837512;
    public static final int background_adsk360 = 2130837511;
    public static final int background_photos = 2130837514;
    public static final int background_engineering = 2130837513;

    public static final int grounded = 2130837558;
    public static final int grounded_high = 2130837559;
    public static final int fixed = 2130837542;
    public static final int fixed_high = 2130837543;
    public static final int sliding_high = 2130837707;
    public static final int sliding = 2130837706;

    public static final int sample_watter_mark = 2130837703;

    public static final int samplewattermarkmotion_p  = 2130837705;
    public static final int samplewattermarkmotion_l  = 2130837704;


    public static final int graphgrip = 2130837557;

    public static final int group_statelist = 2130837560;

    }
    public static final class id {
        public static final int timeline_view_item = 2131361945;
        public static final int header = 2131361859;
        public static final int name = 2131361858;
        public static final int timelineField = 2131361950;
        public static final int txtActuatorIndex = 2131361946;
                public static final int imgExclude = 2131361948;
        public static final int imgActuator = 2131361947;
        public static final int sampleWaterMark = 2131361852;
                public static final int gallery1 = 2131361876;

        public static final int inspectLine = 2131361928;

        public static final int relativeLayout1 = 2131361811;
        public static final int tableLayout1 = 2131361822;
        public static final int linearLayout1 = 2131361812;
        public static final int spinner_lengthunits = 2131361828;
        public static final int spinner_forceunits = 2131361831;
        public static final int cb_units_visible = 2131361837;
        public static final int textView1 = 2131361824;
        public static final int textView2 = 2131361827;
        public static final int textView3 = 2131361830;
        public static final int textView4 = 2131361833;

        // About
        public static final int about_top = 2131361792;
        public static final int about_title = 2131361793;
        public static final int about_imageX = 2131361795;
        public static final int about_textlearnmore = 2131361796;
        public static final int about_btnautodesk = 2131361797;
        public static final int about_btnforceeffect = 2131361799;
        public static final int about_btnApps = 2131361798;
        public static final int about_btntwitter = 2131361800;
        public static final int about_btnfacebook = 2131361801;
        public static final int about_textversion = 2131361802;
        public static final int about_textsubTitle = 2131361803;
        public static final int about_textcopyright = 2131361804;
        public static final int about_body = 2131361794;
        public static final int about_body1 = 2131361805;
        public static final int about_body2 = 2131361806;

        public static final int web_engine = 2131361807;
        public static final int wbv_apphelp = 2131361808;
        public static final int linearLayout3 = 2131361810;

        // Application settings
        public static final int appsetting_tabhost = 2131361809;
                public static final int relativeLayout2 = 2131361875;
        public static final int linearLayout2 = 2131361835;
        public static final int spinner_standard = 2131361825;
        public static final int cb_trailing_zeros = 2131361849;
        public static final int spinner_force_prec = 2131361842;
        public static final int spinner_linear_prec = 2131361845;
        public static final int spinner_angular_prec = 2131361848;

        public static final int imageView1 = 2131361836;
        public static final int textView5 = 2131361838;
        public static final int imageView2 = 2131361839;
        public static final int textView6 = 2131361841;
        public static final int textView7 = 2131361844;
        public static final int textView8 = 2131361847;
        public static final int tableRow2 = 2131361823;
        public static final int tableRow3 = 2131361826;
        public static final int tableRow4 = 2131361829;
        public static final int tableRow5 = 2131361832;
        public static final int tableRow6 = 2131361840;
        public static final int tableRow7 = 2131361843;
        public static final int tableRow8 = 2131361846;

                public static final int cloud_btback = 2131361863;

        public static final int btn_login = 2131361867;
        public static final int btn_manage = 2131361868;
        public static final int imageDocumentPreview = 2131361850;
        public static final int imageDocumentPreviewPlayBtn = 2131361851;
        public static final int textTapNewDocument = 2131361853;

                public static final int btn_manage_account = 2131361920;

        public static final int la_graph = 2131361892;
        public static final int la_main = 2131361883;

        public static final int appsetting_doc_unit_setting = 2131361821;
        public static final int appsetting_cb_showonright = 2131361816;
        public static final int appsetting_cb_show_joint_letters = 2131361817;
        public static final int appsetting_cb_enable_flurry = 2131361818;
        public static final int appsetting_cb_keepweldangle = 2131361819;
        public static final int appsetting_app_app_setting = 2131361815;
        public static final int appsetting_tagslayout_text = 2131361820;
        public static final int appsetting_units_moment = 2131361834;
        public static final int appsetting_btok = 2131361813;
        public static final int appsetting_btcancel = 2131361814;

                public static final int gs_btdone = 2131361879;
        public static final int gs_l1 = 2131361878;
        public static final int rs_l2 = 2131361880;

        public static final int HelpListView = 2131361896;
        public static final int ItemTitle = 2131361898;
        public static final int ItemImage = 2131361899;
        public static final int MyListItem = 2131361897;

                public static final int gs_gallery = 2131361881;
        public static final int gs_pageindicator = 2131361882;

        public static final int progressLine = 2131361927;
        public static final int textMainView = 2131361944;
                public static final int llMainView = 2131361943;
                public static final int surfaceTimeLine = 2131361949;

                public static final int pro_no = 2131361932;
                public static final int pro_never_check = 2131361931;
                public static final int pro_never = 2131361930;
                public static final int pro_download = 2131361933;
                public static final int image_left = 2131361936;
                public static final int text_left = 2131361937;
                public static final int image_right = 2131361938;
                public static final int text_right = 2131361939;
                public static final int text_alert = 2131361935;
                public static final int pro_background = 2131361929;
                public static final int replace_alert = 2131361934;

                public static final int report_export = 2131361940;
                public static final int report_title = 2131361941;
                public static final int report_webview = 2131361942;

                public static final int page_indicator = 2131361877;
                public static final int tb1 = 2131361884;

                public static final int incanvas_infos_time = 2131361901;
                public static final int incanvas_inspect_time = 2131361903;
                public static final int incanvas_progress_time = 2131361902;
                public static final int incanvas_progress_disp = 2131361905;
                public static final int incanvas_inspect_disp = 2131361906;
                public static final int incanvas_infos_disp = 2131361904;
                public static final int incanvas_progress_velo = 2131361908;
                public static final int incanvas_inspect_velo = 2131361909;
                public static final int incanvas_infos_velo = 2131361907;
                public static final int incanvas_progress_acce = 2131361911;
                public static final int incanvas_inspect_acce = 2131361912;
                public static final int incanvas_infos_acce = 2131361910;
                public static final int incanvas_name = 2131361914;
                public static final int incanvas_lineartop = 2131361900;
                public static final int inCanvasGraph = 2131361915;
                public static final int incanvas_infos_name = 2131361913;

                public static final int graph_joint = 2131361885;
                public static final int graph_inspect = 2131361886;
                public static final int graph_time_inspect = 2131361887;
                public static final int graph_actuator_inspect = 2131361888;
                public static final int graph_displacement_inspect = 2131361889;
                public static final int graph_acceleration_inspect = 2131361891;
                public static final int graph_velocity_inspect = 2131361890;
                public static final int bt_home = 2131361893;
                public static final int help_title = 2131361894;
                public static final int help_end = 2131361895;

                public static final int item_zoomall = 2131361953;
                public static final int item_export = 2131361954;
                public static final int item_settings = 2131361952;
                public static final int item_delete = 2131361957;
                public static final int item_duplicate = 2131361956;
                public static final int item_upload = 2131361955;

                public static final int editName = 2131361864;
                public static final int editPassword = 2131361865;
                public static final int tvForgotPass = 2131361866;

                public static final int browserListView = 2131361869;
                public static final int body = 2131361870;
                public static final int folder = 2131361854;
                public static final int l1 = 2131361855;
                public static final int idProgressBar = 2131361856;
                public static final int idImage = 2131361857;
                public static final int group = 2131361862;
                public static final int header_text = 2131361860;
                public static final int header_image = 2131361861;

                public static final int login_view = 2131361916;
                public static final int errorTextView = 2131361919;
                public static final int userNameEditText = 2131361917;
                public static final int passwordEditText = 2131361918;

                public static final int imageViewAddDocument = 2131361871;
                public static final int ibt_gallery_cloud_download = 2131361872;
                public static final int ibt_gallery_cloud_settings = 2131361873;
                public static final int imageViewInfo = 2131361874;

                public static final int ne_editbox_p = 2131361926;
                public static final int ne_label_p = 2131361925;
                public static final int ne_title_p = 2131361924;
                public static final int ne_editbox = 2131361923;
                public static final int ne_label = 2131361922;
                public static final int ne_title = 2131361921;

                public static final int videoview = 2131361951;
    }
    public static final class layout {
        public static final int main = 2130903062;

        public static final int incanvasgraphview = 2130903060;

        public static final int about = 2130903040;
        public static final int apphelp = 2130903042;

        public static final int blueprint = 2130903047;
        public static final int blueprint_tapnew = 2130903048;

        public static final int appsetting = 2130903043;
        public static final int appsetting_tabs = 2130903045;
        public static final int appsetting_application_setting = 2130903044;
        public static final int appsetting_unit_setting = 2130903046;

        public static final int graphview = 2130903057;

                public static final int gallery = 2130903055;

                public static final int report = 2130903068;

                public static final int progressline = 2130903065;

                public static final int replace_alert = 2130903067;

                public static final int numberedit = 2130903063;
                public static final int numberedit_phone = 2130903064;
                public static final int timeline_view_layout = 2130903072;
                public static final int timeline_view_item = 2130903071;
                public static final int timeline_main_view_layout = 2130903070;

                public static final int video = 2130903073;

                public static final int gettingstarted = 2130903056;

                public static final int help = 2130903058;
                public static final int helpitem = 2130903059;

                public static final int login = 2130903061;
                public static final int account = 2130903041;

                public static final int cloud_folder_browser_item = 2130903050;
                public static final int cloud_folder = 2130903049;
                public static final int cloud_group = 2130903051;
                public static final int cloud_item = 2130903052;
                public static final int cloud_login = 2130903053;
                public static final int cloud_storage = 2130903054;

                public static final int settings_ui = 2130903069;

                public static final int promotion_dialog = 2130903066;
    }

    public static final class menu {
        public static final int diagram_menu = 2131296256;
                public static final int gallery_menu = 2131296257;
    }

    public static final class string {

        public static final int gallery_help_about = 2131099648;
        public static final int gallery_help_help = 2131099649;
        public static final int gallery_help_news = 2131099650;
        public static final int gallery_help_support = 2131099651;
        public static final int gallery_help_contactus = 2131099652;
        public static final int app_name = 2131099653;
        public static final int CreateComponent = 2131099654;
        public static final int Gallery = 2131099655;
        public static final int description = 2131099656;
        public static final int NewDocument = 2131099657;
        public static final int fit = 2131099658;
        public static final int FromGallery = 2131099659;
        public static final int FromCamera = 2131099660;
        public static final int FromCloud = 2131099661;
        public static final int FromEngineering = 2131099662;
        public static final int SelectPictureFrom = 2131099663;
        public static final int CompleteActionUsing = 2131099664;
        public static final int appsetting_standard = 2131099665;
        public static final int appsetting_units = 2131099666;
        public static final int appsetting_forceunits = 2131099667;
        public static final int appsetting_visible_in_sketch = 2131099668;
        public static final int appsetting_Imperial = 2131099669;
        public static final int appsetting_display_prec = 2131099670;
        public static final int appsetting_force_prec = 2131099671;
        public static final int appsetting_linear_prec = 2131099672;
        public static final int appsetting_angular_prec = 2131099673;
        public static final int appsetting_trailing_zeros = 2131099674;
        public static final int app_cancel = 2131099675;
        public static final int app_ok = 2131099676;

        public static final int appsetting_metric = 2131099677;
        public static final int appsetting_momentunits = 2131099773;

        public static final int report_warning = 2131099678;

        public static final int appsetting_standard_prompt = 2131099679;
        public static final int appsetting_units_prompt = 2131099680;
        public static final int appsetting_forceunits_prompt = 2131099681;
        public static final int appsetting_force_prec_prompt = 2131099682;
        public static final int appsetting_linear_prec_prompt = 2131099683;
        public static final int appsetting_angular_prec_prompt = 2131099684;

        public static final int appsetting_show_joint_letters = 2131099685;
        public static final int gallery_sendbyemail = 2131099686;
        public static final int gallery_asdxf = 2131099687;
        public static final int gallery_as_dxf_to_cloud = 2131099689;
        public static final int gallery_save_to_cloud = 2131099688;

        public static final int deleteconfirmation_yes = 2131099690;
        public static final int deleteconfirmation_no = 2131099691;
        public static final int deleteconfirmation_title = 2131099692;
        public static final int deleteconfirmation_message = 2131099693;
                public static final int gallery_newdocument = 2131099694;

        public static final int gallery_copydocument = 2131099695;

                public static final int gallery_as_afe_to_cloud = 2131099697;


                public static final int exported = 2131099698;
                public static final int report = 2131099699;
                public static final int done = 2131099700;
                public static final int noemailclient = 2131099701;

        public static final int datafile = 2131099702;

                public static final int select_emailapplication = 2131099703;
        public static final int feedback = 2131099704;
        public static final int export_print = 2131099705;
        public static final int export_send = 2131099706;
        public static final int editbox_setlength = 2131099707;
        public static final int editbox_length = 2131099708;

        public static final int sketchedit_savingdata = 2131099709;
        public static final int sketchedit_savingcopyofsample = 2131099710;

        public static final int tip_createelements = 2131099795;
        public static final int tip_createconstructionelements = 2131099796;
        public static final int tip_createfreehandelement = 2131099797;
        public static final int tip_elements = 2131099798;
        public static final int tip_createdistributedloads = 2131099799;
        public static final int tip_loads = 2131099800;
        public static final int tip_supports = 2131099801;
        public static final int tip_erase = 2131099802;
        public static final int tip_force = 2131099803;
        public static final int tip_unknownforce = 2131099804;
        public static final int tip_moment = 2131099805;
        public static final int tip_slidingpin = 2131099806;
        public static final int tip_fixedpin = 2131099807;
        public static final int tip_grounded = 2131099808;
        public static final int tip_select = 2131099794;
        public static final int tip_state = 2131099793;
        public static final int tip_toolbar = 2131099791;
        public static final int tip_toolmanu = 2131099792;

        public static final int editbox_scalelength         = 2131099711;
                public static final int editbox_setvalue            = 2131099712;
        public static final int editbox_value               = 2131099713;
        public static final int editbox_dforce_value        = 2131099714;
                public static final int editbox_angle               = 2131099715;
                public static final int editbox_setangle            = 2131099716;
                public static final int editbox_weight              = 2131099717;
        public static final int editbox_setweight               = 2131099718;

                public static final int imagepicker_invalidimagetype    = 2131099719;

                public static final int info_help = 2131099720;
                public static final int info_contactus = 2131099721;
                public static final int info_about = 2131099722;
                public static final int info_tooltips = 2131099723;
                public static final int info_news = 2131099724;
                public static final int info_support = 2131099725;
                public static final int button_done = 2131099726;
                public static final int btn_done = 2131099727;

                public static final int help_helpcontents = 2131099728;
                public static final int help_thelefttoolbar = 2131099729;
                public static final int help_thetoptoolbar = 2131099730;
                public static final int help_contextmenu = 2131099731;
                public static final int help_generaltips = 2131099732;
                public static final int help_gettingstarted =2131099733;
                public static final int help_degreeoffreedom = 2131099734;
                public static final int help_autodesk360 = 2131099735;
                public static final int help_diagramoptions = 2131099736;
                public static final int help_gallery = 2131099737;
                public static final int help_newdiagram = 2131099738;
        public static final int help_undo_redo = 2131099739;
        public static final int help_zoomtofit = 2131099740;
        public static final int help_exporttofe = 2131099741;
        public static final int help_report = 2131099742;
        public static final int help_unitsettings = 2131099743;
        public static final int help_elements = 2131099749;
                public static final int help_freehandelement = 2131099752;
                public static final int help_supports = 2131099753;
                public static final int help_loads = 2131099748;
                public static final int help_select = 2131099744;
                public static final int help_breakelement = 2131099746;
                public static final int help_setweight = 2131099747;
                public static final int help_erase = 2131099754;
                public static final int help_distributedload = 2131099745;
                public static final int help_force = 2131099755;
                public static final int help_unknownforce = 2131099756;
                public static final int help_moment = 2131099757;
                public static final int help_slidingpin = 2131099758;
                public static final int help_fixedpin = 2131099759;
        public static final int help_groundedsupport = 2131099760;
        public static final int help_weldedcrossing = 2131099762;
                public static final int help_fixedjointcrossing = 2131099761;
                public static final int help_scaleforces = 2131099763;
                public static final int help_scalediagram = 2131099765;
                public static final int help_setangle = 2131099767;
                public static final int help_setforcemagnitude = 2131099768;
                public static final int help_setmomentmagnitude = 2131099769;
        public static final int help_setbackground = 2131099772;
                public static final int help_displayforcevectors = 2131099771;
        public static final int help_component = 2131099750;
                public static final int help_constructionline = 2131099751;

        public static final int help_setlength = 2131099770;

        public static final int help_scalevelocity = 2131099764;

        public static final int help_setangleforforce = 2131099766;

        public static final int help_changerotation = 2131099785;

        public static final int help_emailsubject = 2131099774;
        public static final int help_onlinefbd = 2131099820;
        public static final int help_onlinewhyandwhen = 2131099821;
        public static final int help_onlinehow = 2131099823;
        public static final int help_onlineui = 2131099822;

        public static final int help_emailbody = 2131099775;
                public static final int help_emailbodyEx = 2131099776;
        public static final int help_drag = 2131099777;
                public static final int help_actuatorsmenu = 2131099778;
                public static final int help_linearactuator = 2131099780;
        public static final int help_circularactuator = 2131099779;

        public static final int help_playtoolbar = 2131099781;
        public static final int help_graphview = 2131099782;

        public static final int help_changeactuatorspeed = 2131099790;

                public static final int help_piston = 2131099783;
                public static final int help_slidingjoint = 2131099784;
                public static final int help_tracepoint = 2131099786;
        public static final int help_spline_sharp = 2131099787;
        public static final int help_spline_unsharp = 2131099788;
                public static final int tip_piston = 2131099789;

                public static final int time_zero = 2131099926;

        public static final int about_learnmore = 2131099809;
        public static final int about_back = 2131099810;
        public static final int about_title = 2131099811;
        public static final int about_autodesk = 2131099812;
        public static final int about_appsbyautodesk = 2131099813;
        public static final int about_forceeffect = 2131099814;
        public static final int about_twitter = 2131099815;
        public static final int about_facebook = 2131099816;
        public static final int about_version = 2131099817;
        public static final int about_copyright = 2131099818;

        public static final int appsetting_app_setting = 2131099833;
        public static final int appsetting_enable_flurry = 2131099831;
        public static final int appsetting_toolbar_onright = 2131099830;
        public static final int appsetting_keep_weld_angle = 2131099834;
        public static final int appsetting_unit_setting = 2131099832;
                public static final int loading = 2131099835;
                public static final int help_feedbackid = 2131099838;
                public static final int help_device = 2131099840;
                public static final int help_systemmemory = 2131099839;
                public static final int help_os_version = 2131099841;
                public static final int help_fingerprint = 2131099842;
                public static final int help_sidetoolbarsettings = 2131099847;
                public static final int help_settings = 2131099846;

                public static final int MemoryWarningMessageHideBackground = 2131099836;
        public static final int MemoryWarningMessageSaveDocument = 2131099837;

        public static final int tip_graphview = 2131099900;
        public static final int tip_linearactuator = 2131099899;
        public static final int tip_actuatorsmenu = 2131099898;
        public static final int tip_playtoolbar = 2131099897;
        public static final int tip_circularactuator = 2131099896;
        public static final int tip_drag = 2131099895;

        public static final int ImagePick_WhiteColor = 2131099843;
                public static final int doc_recovery = 2131099844;
                public static final int gallery_sendbyemail_asAFE = 2131099696;
                public static final int info_feedback = 2131099848;
                public static final int report_pleasewait = 2131099845;
                public static final int a360 = 2131099849;
                public static final int cloud_documents = 2131099850;
                public static final int cloud_signout = 2131099851;
                public static final int cloud_signin = 2131099852;
                public static final int cloud_adskid_email_info = 2131099853;
                public static final int cloud_password_info = 2131099854;
                public static final int cloud_signinvalid = 2131099855;
                public static final int cloud_fogotpass = 2131099856;
                public static final int cloud_account_link = 2131099857;
                public static final int cloud_info = 2131099858;
                public static final int cloud_create = 2131099859;
                public static final int cloud_manage = 2131099860;
                public static final int cloud_authorization_in_progress = 2131099861;
                public static final int cloud_connecting = 2131099862;
                public static final int cloud_signing_in = 2131099863;
                public static final int cloud_uploading = 2131099864;
                public static final int cloud_verifying = 2131099865;
                public static final int cloud_connection_warning = 2131099866;
                public static final int cloud_quit = 2131099867;
                public static final int cloud_storage_item = 2131099868;
                public static final int cloud_downloadingdata = 2131099869;
                public static final int cloud_no_diagrams = 2131099870;
                public static final int cloud_select_file = 2131099871;
                public static final int cloud_afem_file = 2131099872;
                public static final int cloud_afe_file = 2131099873;
                public static final int cloud_done = 2131099874;
                public static final int cloud_root = 2131099875;
                public static final int graph_joint = 2131099876;
                public static final int graph_intersection = 2131099877;

                public static final int opt_settings = 2131099878;
                public static final int opt_report = 2131099879;
                public static final int opt_zoomall = 2131099880;
                public static final int opt_export = 2131099881;
                public static final int replace_file = 2131099882;
                public static final int opt_gallery_export = 2131099883;
                public static final int opt_gallery_cloud_upload = 2131099884;
                public static final int opt_gallery_duplicate = 2131099885;
                public static final int opt_gallery_delete = 2131099886;

                public static final int tutorial_not_playing_title = 2131099887;
                public static final int tutorial_not_playing_content = 2131099888;
                public static final int mp4_player_query = 2131099889;
                public static final int flurry_alert_title = 2131099890;
                public static final int flurry_alert_content = 2131099891;
                public static final int openFE_title = 2131099892;
                public static final int openFE_message = 2131099893;
                public static final int openFE_goto = 2131099894;
                public static final int help_onlinetutorials = 2131099819;
                public static final int info_tutorials = 2131099824;
                public static final int nt_none = 2131099825;
                public static final int nt_3g = 2131099826;
                public static final int nt_ok = 2131099827;
                public static final int nt_continue = 2131099828;
                public static final int nt_cancel = 2131099829;

                public static final int motionvideo_not_playing_title = 2131099903;
                public static final int motionvideo_not_playing_content = 2131099904;
                public static final int motionvideo_player_query = 2131099905;
                public static final int recording_OK = 2131099901;
                public static final int recording_Aborted = 2131099902;
                public static final int fem_app_query = 2131099906;
                public static final int doc_open_error2 = 2131099907;
                public static final int doc_open_error1 = 2131099908;

                public static final int title_error = 2131099909;
                public static final int tap_to_inspect = 2131099910;
                public static final int info_restore = 2131099911;
                public static final int restore_message = 2131099912;
                public static final int revert_all_changes_yes = 2131099913;
                public static final int revert_all_changes_no = 2131099914;
                public static final int revert_all_changes_title = 2131099915;
                public static final int revert_all_changes_message = 2131099916;
                public static final int revert_all_changes_hint = 2131099917;

                public static final int ame_sample_in_fe_bottom = 2131099918;
                public static final int ame_sample_in_fe_top = 2131099919;

                public static final int corrupted_filefound = 2131099920;
                public static final int corrupted_filewillremove = 2131099921;
                public static final int corrupted_dialoganswer = 2131099922;
                public static final int corrupted_sendemail = 2131099923;
                public static final int corrupted_emailsubject = 2131099924;
                public static final int corrupted_emailbody = 2131099925;
    }

    public static final class style {
        public static final int ButtonText = 2131230720;
        public static final int FloatingActivity = 2131230721;
        public static final int MyTheme = 2131230722;
    }
}

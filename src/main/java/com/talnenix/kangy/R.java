package com.talnenix.kangy;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int activity_close_enter=0x7f040000;
        public static final int activity_close_enter2=0x7f040001;
        public static final int activity_close_exit=0x7f040002;
        public static final int activity_close_exit2=0x7f040003;
        public static final int activity_open_enter=0x7f040004;
        public static final int activity_open_enter2=0x7f040005;
        public static final int activity_open_exit=0x7f040006;
        public static final int activity_open_exit2=0x7f040007;
        public static final int fade_in=0x7f040008;
        public static final int fade_ins=0x7f040009;
        public static final int fade_out=0x7f04000a;
        public static final int loading=0x7f04000b;
        public static final int push_bottom_in_2=0x7f04000c;
        public static final int reverse_anim=0x7f04000d;
        public static final int rotating=0x7f04000e;
    }
    public static final class attr {
        public static final int riv_border_color=0x7f010002;
        public static final int riv_border_width=0x7f010001;
        public static final int riv_corner_radius=0x7f010000;
        public static final int riv_mutate_background=0x7f010003;
        public static final int riv_oval=0x7f010004;
        public static final int riv_tile_mode=0x7f010005;
        public static final int riv_tile_mode_x=0x7f010006;
        public static final int riv_tile_mode_y=0x7f010007;
    }
    public static final class color {
        public static final int light_pink=0x7f060006;
        public static final int list_select=0x7f060005;
        public static final int mypage_item_pressed=0x7f060007;
        public static final int mypage_title_color=0x7f060000;
        public static final int pink=0x7f060003;
        public static final int timeline_title_color=0x7f060001;
        public static final int title_color=0x7f060002;
        public static final int white=0x7f060004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int agree_text=0x7f020000;
        public static final int arrow_bottom=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_right=0x7f020003;
        public static final int auth_follow_bg=0x7f020004;
        public static final int auth_follow_cb_chd=0x7f020005;
        public static final int auth_follow_cb_unc=0x7f020006;
        public static final int auth_title_back=0x7f020007;
        public static final int b=0x7f020008;
        public static final int bg_banner=0x7f020009;
        public static final int blue_point=0x7f02000a;
        public static final int boy_icon=0x7f02000b;
        public static final int btn_add_pic=0x7f02000c;
        public static final int btn_add_product=0x7f02000d;
        public static final int btn_autofocus_no=0x7f02000e;
        public static final int btn_back=0x7f02000f;
        public static final int btn_back_nor=0x7f020010;
        public static final int btn_back_pre=0x7f020011;
        public static final int btn_bind=0x7f020012;
        public static final int btn_camera=0x7f020013;
        public static final int btn_camera_switch=0x7f020014;
        public static final int btn_cancel_comment=0x7f020015;
        public static final int btn_comment=0x7f020016;
        public static final int btn_consult=0x7f020017;
        public static final int btn_consume=0x7f020018;
        public static final int btn_discovery=0x7f020019;
        public static final int btn_discovery_on=0x7f02001a;
        public static final int btn_dynamic=0x7f02001b;
        public static final int btn_dynamic_on=0x7f02001c;
        public static final int btn_edit=0x7f02001d;
        public static final int btn_exit=0x7f02001e;
        public static final int btn_forget_pwd=0x7f02001f;
        public static final int btn_get_gold=0x7f020020;
        public static final int btn_go_code=0x7f020021;
        public static final int btn_gold_cost=0x7f020022;
        public static final int btn_gold_cost_on=0x7f020023;
        public static final int btn_gold_exchange=0x7f020024;
        public static final int btn_gold_exchange_on=0x7f020025;
        public static final int btn_gold_rule=0x7f020026;
        public static final int btn_gy_news=0x7f020027;
        public static final int btn_has_sign=0x7f020028;
        public static final int btn_like=0x7f020029;
        public static final int btn_like_cancel=0x7f02002a;
        public static final int btn_local_product=0x7f02002b;
        public static final int btn_login=0x7f02002c;
        public static final int btn_login_on=0x7f02002d;
        public static final int btn_more=0x7f02002e;
        public static final int btn_more2=0x7f02002f;
        public static final int btn_mypage=0x7f020030;
        public static final int btn_mypage_on=0x7f020031;
        public static final int btn_next=0x7f020032;
        public static final int btn_next_on=0x7f020033;
        public static final int btn_phone=0x7f020034;
        public static final int btn_photo_mode=0x7f020035;
        public static final int btn_photo_mode_on=0x7f020036;
        public static final int btn_photograph=0x7f020037;
        public static final int btn_preview_back=0x7f020038;
        public static final int btn_preview_confirm=0x7f020039;
        public static final int btn_product=0x7f02003a;
        public static final int btn_product_on=0x7f02003b;
        public static final int btn_record_close=0x7f02003c;
        public static final int btn_record_close_disable=0x7f02003d;
        public static final int btn_record_finish=0x7f02003e;
        public static final int btn_record_finish_disable=0x7f02003f;
        public static final int btn_register=0x7f020040;
        public static final int btn_register_on=0x7f020041;
        public static final int btn_search=0x7f020042;
        public static final int btn_see_gy=0x7f020043;
        public static final int btn_send=0x7f020044;
        public static final int btn_setting=0x7f020045;
        public static final int btn_share=0x7f020046;
        public static final int btn_shop=0x7f020047;
        public static final int btn_shop_on=0x7f020048;
        public static final int btn_sign=0x7f020049;
        public static final int btn_take_photo=0x7f02004a;
        public static final int btn_test_image=0x7f02004b;
        public static final int btn_to_photograph=0x7f02004c;
        public static final int btn_to_register=0x7f02004d;
        public static final int btn_top=0x7f02004e;
        public static final int btn_top_on=0x7f02004f;
        public static final int btn_unbind=0x7f020050;
        public static final int btn_video_mode=0x7f020051;
        public static final int btn_video_mode_on=0x7f020052;
        public static final int button_bg=0x7f020053;
        public static final int button_bg_on=0x7f020054;
        public static final int button_recorder_close_normal=0x7f020055;
        public static final int button_recorder_finish_disable=0x7f020056;
        public static final int button_recorder_finish_normal=0x7f020057;
        public static final int default_head_image=0x7f020058;
        public static final int edittext_back=0x7f020059;
        /**
         自带滤镜
     
         */
        public static final int filter_acv1=0x7f02005a;
        public static final int filter_acv2=0x7f02005b;
        public static final int filter_alienburn=0x7f02005c;
        public static final int filter_amaro=0x7f02005d;
        public static final int filter_california_gold_rush=0x7f02005e;
        public static final int filter_gray=0x7f02005f;
        public static final int filter_new_hollywood=0x7f020060;
        public static final int filter_normal=0x7f020061;
        public static final int filter_rise=0x7f020062;
        public static final int filter_sepia=0x7f020063;
        public static final int forward=0x7f020064;
        public static final int girl_icon=0x7f020065;
        public static final int gold_icon=0x7f020066;
        public static final int gold_icon_bg=0x7f020067;
        public static final int gold_text_bg=0x7f020068;
        public static final int has_no_fans=0x7f020069;
        public static final int has_no_follower=0x7f02006a;
        public static final int head_bg=0x7f02006b;
        public static final int ic_launcher=0x7f02006c;
        public static final int icn_play_big=0x7f02006d;
        public static final int icon_circle=0x7f02006e;
        public static final int icon_delete=0x7f02006f;
        public static final int icon_edit=0x7f020070;
        public static final int icon_favorite=0x7f020071;
        public static final int icon_location=0x7f020072;
        public static final int icon_login=0x7f020073;
        public static final int icon_password=0x7f020074;
        public static final int icon_play=0x7f020075;
        public static final int icon_reply=0x7f020076;
        public static final int icon_report=0x7f020077;
        public static final int icon_search=0x7f020078;
        public static final int icon_share=0x7f020079;
        public static final int icon_user=0x7f02007a;
        public static final int icon_video=0x7f02007b;
        public static final int img_cancel=0x7f02007c;
        public static final int light_blue_point=0x7f02007d;
        public static final int load_failed=0x7f02007e;
        public static final int load_succeed=0x7f02007f;
        public static final int loading=0x7f020080;
        public static final int loading_1=0x7f020081;
        public static final int loading_10=0x7f020082;
        public static final int loading_11=0x7f020083;
        public static final int loading_12=0x7f020084;
        public static final int loading_2=0x7f020085;
        public static final int loading_3=0x7f020086;
        public static final int loading_4=0x7f020087;
        public static final int loading_5=0x7f020088;
        public static final int loading_6=0x7f020089;
        public static final int loading_7=0x7f02008a;
        public static final int loading_8=0x7f02008b;
        public static final int loading_9=0x7f02008c;
        public static final int logo=0x7f02008d;
        public static final int logo_bluetooth=0x7f02008e;
        public static final int logo_douban=0x7f02008f;
        public static final int logo_dropbox=0x7f020090;
        public static final int logo_email=0x7f020091;
        public static final int logo_evernote=0x7f020092;
        public static final int logo_facebook=0x7f020093;
        public static final int logo_facebookmessenger=0x7f020094;
        public static final int logo_flickr=0x7f020095;
        public static final int logo_foursquare=0x7f020096;
        public static final int logo_googleplus=0x7f020097;
        public static final int logo_instagram=0x7f020098;
        public static final int logo_instapaper=0x7f020099;
        public static final int logo_kaixin=0x7f02009a;
        public static final int logo_kakaostory=0x7f02009b;
        public static final int logo_kakaotalk=0x7f02009c;
        public static final int logo_laiwang=0x7f02009d;
        public static final int logo_laiwangcustomize=0x7f02009e;
        public static final int logo_laiwangmoments=0x7f02009f;
        public static final int logo_line=0x7f0200a0;
        public static final int logo_linkedin=0x7f0200a1;
        public static final int logo_mingdao=0x7f0200a2;
        public static final int logo_pinterest=0x7f0200a3;
        public static final int logo_pocket=0x7f0200a4;
        public static final int logo_qq=0x7f0200a5;
        public static final int logo_qzone=0x7f0200a6;
        public static final int logo_renren=0x7f0200a7;
        public static final int logo_shortmessage=0x7f0200a8;
        public static final int logo_sinaweibo=0x7f0200a9;
        public static final int logo_sohusuishenkan=0x7f0200aa;
        public static final int logo_tencentweibo=0x7f0200ab;
        public static final int logo_tumblr=0x7f0200ac;
        public static final int logo_twitter=0x7f0200ad;
        public static final int logo_vkontakte=0x7f0200ae;
        public static final int logo_wechat=0x7f0200af;
        public static final int logo_wechatfavorite=0x7f0200b0;
        public static final int logo_wechatmoments=0x7f0200b1;
        public static final int logo_whatsapp=0x7f0200b2;
        public static final int logo_yixin=0x7f0200b3;
        public static final int logo_yixinmoments=0x7f0200b4;
        public static final int logo_youdao=0x7f0200b5;
        public static final int my_product_info=0x7f0200b6;
        public static final int my_product_info_on=0x7f0200b7;
        public static final int my_shop_info=0x7f0200b8;
        public static final int my_shop_info_on=0x7f0200b9;
        public static final int mypage_head_bg=0x7f0200ba;
        public static final int no_share_tips=0x7f0200bb;
        public static final int oks_strings=0x7f0200bc;
        public static final int pic=0x7f0200bd;
        public static final int pin=0x7f0200be;
        public static final int pull_icon_big=0x7f0200bf;
        public static final int pullup_icon_big=0x7f0200c0;
        public static final int rb_off=0x7f0200c1;
        public static final int rb_on=0x7f0200c2;
        public static final int refresh_failed=0x7f0200c3;
        public static final int refresh_succeed=0x7f0200c4;
        public static final int refreshing=0x7f0200c5;
        public static final int selector_btn_login=0x7f0200c6;
        public static final int selector_btn_register=0x7f0200c7;
        public static final int selector_btn_word=0x7f0200c8;
        public static final int selector_list_item=0x7f0200c9;
        public static final int selector_mypage_item=0x7f0200ca;
        public static final int selector_next=0x7f0200cb;
        public static final int selector_rb=0x7f0200cc;
        public static final int selector_recorder_cancel=0x7f0200cd;
        public static final int selector_recorder_next=0x7f0200ce;
        public static final int selector_sign=0x7f0200cf;
        public static final int selector_tab_discovery=0x7f0200d0;
        public static final int selector_tab_dynamic=0x7f0200d1;
        public static final int selector_tab_gold_cost=0x7f0200d2;
        public static final int selector_tab_gold_exchange=0x7f0200d3;
        public static final int selector_tab_my_product_info=0x7f0200d4;
        public static final int selector_tab_my_shop_info=0x7f0200d5;
        public static final int selector_tab_mypage=0x7f0200d6;
        public static final int selector_tab_photo_mode=0x7f0200d7;
        public static final int selector_tab_product=0x7f0200d8;
        public static final int selector_tab_shop=0x7f0200d9;
        public static final int selector_tab_top=0x7f0200da;
        public static final int selector_tab_video_mode=0x7f0200db;
        public static final int shape_login_btn=0x7f0200dc;
        public static final int sharesdk_unchecked=0x7f0200dd;
        public static final int skyblue_actionbar_back_btn=0x7f0200de;
        public static final int skyblue_actionbar_ok_btn=0x7f0200df;
        public static final int skyblue_editpage_bg=0x7f0200e0;
        public static final int skyblue_editpage_close=0x7f0200e1;
        public static final int skyblue_editpage_divider=0x7f0200e2;
        public static final int skyblue_editpage_image_bg=0x7f0200e3;
        public static final int skyblue_editpage_image_remove=0x7f0200e4;
        public static final int skyblue_logo_baidutieba=0x7f0200e5;
        public static final int skyblue_logo_baidutieba_checked=0x7f0200e6;
        public static final int skyblue_logo_bluetooth=0x7f0200e7;
        public static final int skyblue_logo_bluetooth_checked=0x7f0200e8;
        public static final int skyblue_logo_douban=0x7f0200e9;
        public static final int skyblue_logo_douban_checked=0x7f0200ea;
        public static final int skyblue_logo_dropbox=0x7f0200eb;
        public static final int skyblue_logo_dropbox_checked=0x7f0200ec;
        public static final int skyblue_logo_email=0x7f0200ed;
        public static final int skyblue_logo_email_checked=0x7f0200ee;
        public static final int skyblue_logo_evernote=0x7f0200ef;
        public static final int skyblue_logo_evernote_checked=0x7f0200f0;
        public static final int skyblue_logo_facebook=0x7f0200f1;
        public static final int skyblue_logo_facebook_checked=0x7f0200f2;
        public static final int skyblue_logo_facebookmessenger=0x7f0200f3;
        public static final int skyblue_logo_facebookmessenger_checked=0x7f0200f4;
        public static final int skyblue_logo_flickr=0x7f0200f5;
        public static final int skyblue_logo_flickr_checked=0x7f0200f6;
        public static final int skyblue_logo_foursquare=0x7f0200f7;
        public static final int skyblue_logo_foursquare_checked=0x7f0200f8;
        public static final int skyblue_logo_googleplus=0x7f0200f9;
        public static final int skyblue_logo_googleplus_checked=0x7f0200fa;
        public static final int skyblue_logo_instagram=0x7f0200fb;
        public static final int skyblue_logo_instagram_checked=0x7f0200fc;
        public static final int skyblue_logo_instapaper=0x7f0200fd;
        public static final int skyblue_logo_instapaper_checked=0x7f0200fe;
        public static final int skyblue_logo_kaixin=0x7f0200ff;
        public static final int skyblue_logo_kaixin_checked=0x7f020100;
        public static final int skyblue_logo_kakaostory=0x7f020101;
        public static final int skyblue_logo_kakaostory_checked=0x7f020102;
        public static final int skyblue_logo_kakaotalk=0x7f020103;
        public static final int skyblue_logo_kakaotalk_checked=0x7f020104;
        public static final int skyblue_logo_laiwang=0x7f020105;
        public static final int skyblue_logo_laiwang_checked=0x7f020106;
        public static final int skyblue_logo_laiwangcustomize=0x7f020107;
        public static final int skyblue_logo_laiwangcustomize_checked=0x7f020108;
        public static final int skyblue_logo_laiwangmoments=0x7f020109;
        public static final int skyblue_logo_laiwangmoments_checked=0x7f02010a;
        public static final int skyblue_logo_line=0x7f02010b;
        public static final int skyblue_logo_line_checked=0x7f02010c;
        public static final int skyblue_logo_linkedin=0x7f02010d;
        public static final int skyblue_logo_linkedin_checked=0x7f02010e;
        public static final int skyblue_logo_mingdao=0x7f02010f;
        public static final int skyblue_logo_mingdao_checked=0x7f020110;
        public static final int skyblue_logo_neteasemicroblog=0x7f020111;
        public static final int skyblue_logo_neteasemicroblog_checked=0x7f020112;
        public static final int skyblue_logo_pinterest=0x7f020113;
        public static final int skyblue_logo_pinterest_checked=0x7f020114;
        public static final int skyblue_logo_pocket=0x7f020115;
        public static final int skyblue_logo_pocket_checked=0x7f020116;
        public static final int skyblue_logo_qq=0x7f020117;
        public static final int skyblue_logo_qq_checked=0x7f020118;
        public static final int skyblue_logo_qzone=0x7f020119;
        public static final int skyblue_logo_qzone_checked=0x7f02011a;
        public static final int skyblue_logo_renren=0x7f02011b;
        public static final int skyblue_logo_renren_checked=0x7f02011c;
        public static final int skyblue_logo_shortmessage=0x7f02011d;
        public static final int skyblue_logo_shortmessage_checked=0x7f02011e;
        public static final int skyblue_logo_sinaweibo=0x7f02011f;
        public static final int skyblue_logo_sinaweibo_checked=0x7f020120;
        public static final int skyblue_logo_sohumicroblog=0x7f020121;
        public static final int skyblue_logo_sohumicroblog_checked=0x7f020122;
        public static final int skyblue_logo_sohusuishenkan=0x7f020123;
        public static final int skyblue_logo_sohusuishenkan_checked=0x7f020124;
        public static final int skyblue_logo_tencentweibo=0x7f020125;
        public static final int skyblue_logo_tencentweibo_checked=0x7f020126;
        public static final int skyblue_logo_tumblr=0x7f020127;
        public static final int skyblue_logo_tumblr_checked=0x7f020128;
        public static final int skyblue_logo_twitter=0x7f020129;
        public static final int skyblue_logo_twitter_checked=0x7f02012a;
        public static final int skyblue_logo_vkontakte=0x7f02012b;
        public static final int skyblue_logo_vkontakte_checked=0x7f02012c;
        public static final int skyblue_logo_wechat=0x7f02012d;
        public static final int skyblue_logo_wechat_checked=0x7f02012e;
        public static final int skyblue_logo_wechatfavorite=0x7f02012f;
        public static final int skyblue_logo_wechatfavorite_checked=0x7f020130;
        public static final int skyblue_logo_wechatmoments=0x7f020131;
        public static final int skyblue_logo_wechatmoments_checked=0x7f020132;
        public static final int skyblue_logo_whatsapp=0x7f020133;
        public static final int skyblue_logo_whatsapp_checked=0x7f020134;
        public static final int skyblue_logo_yixin=0x7f020135;
        public static final int skyblue_logo_yixin_checked=0x7f020136;
        public static final int skyblue_logo_yixinmoments=0x7f020137;
        public static final int skyblue_logo_yixinmoments_checked=0x7f020138;
        public static final int skyblue_logo_youdao=0x7f020139;
        public static final int skyblue_logo_youdao_checked=0x7f02013a;
        public static final int skyblue_platform_checked=0x7f02013b;
        public static final int skyblue_platform_checked_disabled=0x7f02013c;
        public static final int splash=0x7f02013d;
        public static final int ssdk_auth_title_back=0x7f02013e;
        public static final int ssdk_back_arr=0x7f02013f;
        public static final int ssdk_logo=0x7f020140;
        public static final int ssdk_oks_shake_to_share_back=0x7f020141;
        public static final int ssdk_oks_yaoyiyao=0x7f020142;
        public static final int ssdk_strings=0x7f020143;
        public static final int ssdk_title_div=0x7f020144;
        public static final int tips_bg=0x7f020145;
        public static final int title_back=0x7f020146;
        public static final int title_shadow=0x7f020147;
        public static final int video_text01=0x7f020148;
        public static final int video_text02=0x7f020149;
        public static final int video_text03=0x7f02014a;
        public static final int video_text04=0x7f02014b;
    }
    public static final class id {
        public static final int action_settings=0x7f0b011b;
        public static final int btn_add_product=0x7f0b00a8;
        public static final int btn_agreement=0x7f0b00f2;
        public static final int btn_autofocus_no=0x7f0b00bc;
        public static final int btn_back=0x7f0b0003;
        public static final int btn_bind=0x7f0b0063;
        public static final int btn_camera=0x7f0b00c4;
        public static final int btn_camera_switch=0x7f0b00bd;
        public static final int btn_cancel_comment=0x7f0b00ce;
        public static final int btn_cancel_like=0x7f0b00d4;
        public static final int btn_comment=0x7f0b00d5;
        public static final int btn_consume=0x7f0b0077;
        public static final int btn_delete=0x7f0b00d8;
        public static final int btn_edit=0x7f0b00a5;
        public static final int btn_exit=0x7f0b00bb;
        public static final int btn_forget_pwd=0x7f0b0098;
        public static final int btn_get_code=0x7f0b0044;
        public static final int btn_get_gold=0x7f0b0101;
        public static final int btn_gold_rule=0x7f0b00fd;
        public static final int btn_gy_news=0x7f0b010b;
        public static final int btn_gysj=0x7f0b0109;
        public static final int btn_invite_friend=0x7f0b0089;
        public static final int btn_like=0x7f0b00d3;
        public static final int btn_local_product=0x7f0b010a;
        public static final int btn_login=0x7f0b0097;
        public static final int btn_logout=0x7f0b00fc;
        public static final int btn_more=0x7f0b0086;
        public static final int btn_more1=0x7f0b010f;
        public static final int btn_more2=0x7f0b0114;
        public static final int btn_next=0x7f0b0010;
        public static final int btn_ok=0x7f0b0031;
        public static final int btn_phone=0x7f0b0100;
        public static final int btn_photograph=0x7f0b000e;
        public static final int btn_post=0x7f0b0021;
        public static final int btn_record_cancel=0x7f0b00c3;
        public static final int btn_record_next=0x7f0b00c5;
        public static final int btn_register=0x7f0b00f1;
        public static final int btn_report=0x7f0b00d7;
        public static final int btn_save=0x7f0b002a;
        public static final int btn_search=0x7f0b004d;
        public static final int btn_send=0x7f0b00d0;
        public static final int btn_setting=0x7f0b00aa;
        public static final int btn_share=0x7f0b00d6;
        public static final int btn_sign=0x7f0b00b3;
        public static final int btn_take_photo_at_hands=0x7f0b0108;
        public static final int btn_to_register=0x7f0b0099;
        public static final int btn_unbind=0x7f0b0061;
        public static final int clamp=0x7f0b0000;
        public static final int container=0x7f0b0006;
        public static final int et_address=0x7f0b0056;
        public static final int et_advice=0x7f0b0032;
        public static final int et_code=0x7f0b0043;
        public static final int et_comment=0x7f0b00cf;
        public static final int et_confirm_pwd=0x7f0b00ec;
        public static final int et_content=0x7f0b0022;
        public static final int et_email=0x7f0b0037;
        public static final int et_gold=0x7f0b0076;
        public static final int et_good_description=0x7f0b0030;
        public static final int et_good_name=0x7f0b002e;
        public static final int et_invite_code=0x7f0b00ed;
        public static final int et_password=0x7f0b0096;
        public static final int et_phone=0x7f0b0042;
        public static final int et_phonenumber=0x7f0b0075;
        public static final int et_pwd=0x7f0b00eb;
        public static final int et_qq=0x7f0b0034;
        public static final int et_search_shop=0x7f0b004c;
        public static final int et_shop_description=0x7f0b0059;
        public static final int et_shop_name=0x7f0b0054;
        public static final int et_telephone=0x7f0b0036;
        public static final int et_wechat=0x7f0b0035;
        public static final int gv_filter=0x7f0b0015;
        public static final int gv_genre_list=0x7f0b0068;
        public static final int gv_label=0x7f0b0023;
        public static final int gv_local_product=0x7f0b0051;
        public static final int gv_place=0x7f0b0087;
        public static final int gv_post=0x7f0b0041;
        public static final int head_view=0x7f0b00e6;
        public static final int imageview=0x7f0b0066;
        public static final int iv1=0x7f0b009d;
        public static final int iv2=0x7f0b00a0;
        public static final int iv3=0x7f0b00a3;
        public static final int iv_arraw=0x7f0b010d;
        public static final int iv_arrow=0x7f0b002c;
        public static final int iv_arrow2=0x7f0b00e0;
        public static final int iv_arrow3=0x7f0b00e3;
        public static final int iv_arrow4=0x7f0b00e5;
        public static final int iv_banner=0x7f0b0102;
        public static final int iv_edit=0x7f0b00b8;
        public static final int iv_filter=0x7f0b005c;
        public static final int iv_genre=0x7f0b0069;
        public static final int iv_gold=0x7f0b0105;
        public static final int iv_gold_bg=0x7f0b0104;
        public static final int iv_good=0x7f0b002b;
        public static final int iv_has_no_fans=0x7f0b005b;
        public static final int iv_has_no_follower=0x7f0b005f;
        public static final int iv_head=0x7f0b0038;
        public static final int iv_location_icon=0x7f0b007b;
        public static final int iv_movie_1=0x7f0b0115;
        public static final int iv_movie_2=0x7f0b0116;
        public static final int iv_movie_3=0x7f0b0117;
        public static final int iv_no_share_tips=0x7f0b00b6;
        public static final int iv_panorama=0x7f0b0084;
        public static final int iv_place=0x7f0b007e;
        public static final int iv_place_video=0x7f0b00ca;
        public static final int iv_post=0x7f0b003c;
        public static final int iv_preview_photo=0x7f0b0012;
        public static final int iv_preview_play=0x7f0b0014;
        public static final int iv_product=0x7f0b00da;
        public static final int iv_sex=0x7f0b00ab;
        public static final int iv_share_1=0x7f0b0110;
        public static final int iv_share_2=0x7f0b0111;
        public static final int iv_share_3=0x7f0b0112;
        public static final int iv_shop=0x7f0b00fe;
        public static final int iv_shop_banner=0x7f0b0053;
        public static final int iv_thumb=0x7f0b0024;
        public static final int iv_user_icon=0x7f0b0060;
        public static final int iv_video_icon=0x7f0b003d;
        public static final int iv_video_icon1=0x7f0b009e;
        public static final int iv_video_icon2=0x7f0b00a1;
        public static final int iv_video_icon3=0x7f0b00a4;
        public static final int lblStartDate=0x7f0b0033;
        public static final int ll_bottom=0x7f0b0103;
        public static final int ll_exchange=0x7f0b006e;
        public static final int ll_fans=0x7f0b00af;
        public static final int ll_follow=0x7f0b00ad;
        public static final int ll_gold=0x7f0b00b1;
        public static final int ll_history=0x7f0b0071;
        public static final int ll_local_product=0x7f0b004f;
        public static final int ll_own_btn=0x7f0b00ac;
        public static final int ll_place=0x7f0b00c6;
        public static final int ll_popup=0x7f0b0025;
        public static final int ll_product=0x7f0b00a7;
        public static final int ll_shop=0x7f0b004b;
        public static final int loading_icon=0x7f0b0093;
        public static final int loadmore_view=0x7f0b0091;
        public static final int loadstate_iv=0x7f0b0095;
        public static final int loadstate_tv=0x7f0b0094;
        public static final int lv_comment=0x7f0b00cd;
        public static final int lv_follow_in=0x7f0b005e;
        public static final int lv_follower=0x7f0b005a;
        public static final int lv_gold_exchange=0x7f0b0070;
        public static final int lv_gold_history=0x7f0b0074;
        public static final int lv_goods=0x7f0b00a9;
        public static final int lv_gysj=0x7f0b007d;
        public static final int lv_my_post=0x7f0b00b5;
        public static final int lv_place_video=0x7f0b0083;
        public static final int lv_post=0x7f0b0052;
        public static final int lv_shop=0x7f0b004e;
        public static final int main=0x7f0b0005;
        public static final int mirror=0x7f0b0001;
        public static final int paike_icon=0x7f0b010e;
        public static final int prl_local_product=0x7f0b0050;
        public static final int progress=0x7f0b00d2;
        public static final int progressBar1=0x7f0b0067;
        public static final int ptr_exchange=0x7f0b006f;
        public static final int ptr_history=0x7f0b0073;
        public static final int pull_icon=0x7f0b00e7;
        public static final int pullup_icon=0x7f0b0092;
        public static final int radio_discovery=0x7f0b000c;
        public static final int radio_dynamic=0x7f0b000a;
        public static final int radio_mypage=0x7f0b000d;
        public static final int radio_normal=0x7f0b00ef;
        public static final int radio_null=0x7f0b000b;
        public static final int radio_photo=0x7f0b00c2;
        public static final int radio_shop=0x7f0b00f0;
        public static final int radio_top=0x7f0b0009;
        public static final int radio_video=0x7f0b00c1;
        public static final int rb_exchange=0x7f0b006c;
        public static final int rb_gy_consult=0x7f0b004a;
        public static final int rb_history=0x7f0b006d;
        public static final int rb_product=0x7f0b0049;
        public static final int rb_shop=0x7f0b0048;
        public static final int recorder_bottom=0x7f0b001b;
        public static final int recorder_cancel=0x7f0b001c;
        public static final int recorder_flashlight=0x7f0b0018;
        public static final int recorder_flashlight_parent=0x7f0b0016;
        public static final int recorder_frontcamera=0x7f0b0019;
        public static final int recorder_next=0x7f0b001e;
        public static final int recorder_progress=0x7f0b001a;
        public static final int recorder_surface_parent=0x7f0b001f;
        public static final int recorder_surface_state=0x7f0b0020;
        public static final int recorder_video=0x7f0b001d;
        public static final int refresh_view=0x7f0b0040;
        public static final int refreshing_icon=0x7f0b00e8;
        public static final int repeat=0x7f0b0002;
        public static final int rg_discovery=0x7f0b0047;
        public static final int rg_mode=0x7f0b00c0;
        public static final int rg_shop=0x7f0b006b;
        public static final int rg_tab=0x7f0b0008;
        public static final int rg_user_type=0x7f0b00ee;
        public static final int rl_about=0x7f0b00fb;
        public static final int rl_advice=0x7f0b00f9;
        public static final int rl_bg=0x7f0b008f;
        public static final int rl_bottom=0x7f0b0007;
        public static final int rl_camera_area=0x7f0b00bf;
        public static final int rl_clear_cache=0x7f0b00f8;
        public static final int rl_comment=0x7f0b00cc;
        public static final int rl_edit_profile=0x7f0b00f4;
        public static final int rl_edit_telephone=0x7f0b00f5;
        public static final int rl_head=0x7f0b009a;
        public static final int rl_invite_friend=0x7f0b00f7;
        public static final int rl_iv1=0x7f0b009c;
        public static final int rl_iv2=0x7f0b009f;
        public static final int rl_iv3=0x7f0b00a2;
        public static final int rl_left=0x7f0b0079;
        public static final int rl_nickname=0x7f0b00de;
        public static final int rl_place_video=0x7f0b00c9;
        public static final int rl_play_area=0x7f0b0011;
        public static final int rl_post=0x7f0b003b;
        public static final int rl_reset_pwd=0x7f0b00f6;
        public static final int rl_sex=0x7f0b00e1;
        public static final int rl_shop=0x7f0b00b7;
        public static final int rl_sign=0x7f0b00e4;
        public static final int rl_surface=0x7f0b00be;
        public static final int rl_title=0x7f0b003e;
        public static final int rl_top=0x7f0b000f;
        public static final int rl_version_check=0x7f0b00fa;
        public static final int state_iv=0x7f0b00ea;
        public static final int state_tv=0x7f0b00e9;
        public static final int surface=0x7f0b00d1;
        public static final int textSwitcher=0x7f0b010c;
        public static final int textView1=0x7f0b0064;
        public static final int textView2=0x7f0b0065;
        public static final int tips_loading_msg=0x7f0b0119;
        public static final int tv_ad=0x7f0b0058;
        public static final int tv_cancel=0x7f0b008c;
        public static final int tv_cancel2=0x7f0b0029;
        public static final int tv_cash_rebate=0x7f0b00dd;
        public static final int tv_cate=0x7f0b0085;
        public static final int tv_category=0x7f0b003a;
        public static final int tv_content=0x7f0b0045;
        public static final int tv_continue_login_days=0x7f0b00b4;
        public static final int tv_current_gold=0x7f0b0107;
        public static final int tv_desc=0x7f0b00c8;
        public static final int tv_fans_count=0x7f0b00b0;
        public static final int tv_filter=0x7f0b005d;
        public static final int tv_follow_count=0x7f0b00ae;
        public static final int tv_genre_name=0x7f0b006a;
        public static final int tv_gold=0x7f0b00b2;
        public static final int tv_gold_count=0x7f0b0072;
        public static final int tv_gold_text=0x7f0b0106;
        public static final int tv_invite_code=0x7f0b0088;
        public static final int tv_label=0x7f0b0090;
        public static final int tv_location=0x7f0b0081;
        public static final int tv_man=0x7f0b008d;
        public static final int tv_money=0x7f0b0118;
        public static final int tv_month=0x7f0b009b;
        public static final int tv_my_post_desc=0x7f0b00ba;
        public static final int tv_my_shop=0x7f0b00b9;
        public static final int tv_name=0x7f0b00c7;
        public static final int tv_nickname=0x7f0b00df;
        public static final int tv_no_exchange=0x7f0b0078;
        public static final int tv_phone=0x7f0b00f3;
        public static final int tv_place_desc=0x7f0b0080;
        public static final int tv_place_name=0x7f0b007f;
        public static final int tv_price=0x7f0b00dc;
        public static final int tv_product_name=0x7f0b00db;
        public static final int tv_sex=0x7f0b00e2;
        public static final int tv_shop_address=0x7f0b0055;
        public static final int tv_shop_desc=0x7f0b007a;
        public static final int tv_shop_detail=0x7f0b002f;
        public static final int tv_shop_location=0x7f0b007c;
        public static final int tv_shop_name=0x7f0b002d;
        public static final int tv_shop_phone=0x7f0b0057;
        public static final int tv_sign=0x7f0b0062;
        public static final int tv_take_from_album=0x7f0b008b;
        public static final int tv_take_from_album2=0x7f0b0027;
        public static final int tv_take_movie=0x7f0b0028;
        public static final int tv_take_photo=0x7f0b008a;
        public static final int tv_take_photo2=0x7f0b0026;
        public static final int tv_time=0x7f0b0046;
        public static final int tv_tip_no_comment=0x7f0b00d9;
        public static final int tv_title=0x7f0b003f;
        public static final int tv_user_name=0x7f0b0039;
        public static final int tv_verify=0x7f0b00a6;
        public static final int tv_version=0x7f0b0004;
        public static final int tv_video=0x7f0b0082;
        public static final int tv_video_name=0x7f0b00cb;
        public static final int tv_woman=0x7f0b008e;
        public static final int txtTimer=0x7f0b0017;
        public static final int v_video=0x7f0b0113;
        public static final int view_line=0x7f0b00ff;
        public static final int vv_preview_video=0x7f0b0013;
        public static final int webview=0x7f0b011a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_preview=0x7f030003;
        public static final int activity_recorder=0x7f030004;
        public static final int activity_upload=0x7f030005;
        public static final int ad_popupwindows=0x7f030006;
        public static final int add_goods=0x7f030007;
        public static final int advice=0x7f030008;
        public static final int cate_post_item=0x7f030009;
        public static final int category_detail=0x7f03000a;
        public static final int change_telephone1=0x7f03000b;
        public static final int change_telephone2=0x7f03000c;
        public static final int comment_item=0x7f03000d;
        public static final int discovery=0x7f03000e;
        public static final int dynamic=0x7f03000f;
        public static final int edit_shop=0x7f030010;
        public static final int fans=0x7f030011;
        public static final int filter_item=0x7f030012;
        public static final int follow_in=0x7f030013;
        public static final int follow_item=0x7f030014;
        public static final int footer=0x7f030015;
        public static final int genre_list=0x7f030016;
        public static final int genre_list_item=0x7f030017;
        public static final int gold=0x7f030018;
        public static final int gold_exchange_header=0x7f030019;
        public static final int gold_item=0x7f03001a;
        public static final int good_item=0x7f03001b;
        public static final int gysj=0x7f03001c;
        public static final int gysj_by_cate=0x7f03001d;
        public static final int gysj_by_cate_item=0x7f03001e;
        public static final int gysj_detail=0x7f03001f;
        public static final int gysj_item=0x7f030020;
        public static final int header=0x7f030021;
        public static final int invite_friend=0x7f030022;
        public static final int item_popupwindows=0x7f030023;
        public static final int item_popupwindows2=0x7f030024;
        public static final int label_item=0x7f030025;
        public static final int load_more=0x7f030026;
        public static final int login=0x7f030027;
        public static final int modify=0x7f030028;
        public static final int my_post_item=0x7f030029;
        public static final int my_shop=0x7f03002a;
        public static final int mypage=0x7f03002b;
        public static final int mypage_post_header=0x7f03002c;
        public static final int photograph=0x7f03002d;
        public static final int place_item=0x7f03002e;
        public static final int place_video_item=0x7f03002f;
        public static final int post_detail=0x7f030030;
        public static final int post_detail_header=0x7f030031;
        public static final int post_item=0x7f030032;
        public static final int product_item=0x7f030033;
        public static final int profile_edit=0x7f030034;
        public static final int refresh_head=0x7f030035;
        public static final int register1=0x7f030036;
        public static final int register2=0x7f030037;
        public static final int resetpwd1=0x7f030038;
        public static final int resetpwd2=0x7f030039;
        public static final int setting=0x7f03003a;
        public static final int shop_detail=0x7f03003b;
        public static final int shop_header=0x7f03003c;
        public static final int shop_item=0x7f03003d;
        public static final int sign_popup=0x7f03003e;
        public static final int top=0x7f03003f;
        public static final int update_goods=0x7f030040;
        public static final int view_login_reward=0x7f030041;
        public static final int view_tips_loading=0x7f030042;
        public static final int webview=0x7f030043;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int logo=0x7f050000;
    }
    public static final class string {
        public static final int about_desc=0x7f080096;
        public static final int about_me=0x7f080091;
        public static final int about_reserved=0x7f080097;
        public static final int action_settings=0x7f080054;
        public static final int activity_anim_duration=0x7f080074;
        public static final int add_goods=0x7f08009b;
        public static final int advice=0x7f08008a;
        public static final int app_name=0x7f080052;
        public static final int apply_shop=0x7f080063;
        public static final int apply_success=0x7f08009a;
        public static final int baidutieba=0x7f080048;
        public static final int baidutieba_client_inavailable=0x7f08001a;
        public static final int bluetooth=0x7f08003e;
        public static final int cancel=0x7f080000;
        public static final int clear_cache=0x7f080088;
        public static final int code=0x7f080060;
        public static final int code_is_not_null=0x7f080059;
        public static final int confirm_password_is_null=0x7f08005b;
        public static final int confirm_pwd=0x7f08005e;
        public static final int contact_email=0x7f08008e;
        public static final int contact_qq=0x7f08008b;
        public static final int contact_telephone=0x7f08008d;
        public static final int contact_wechat=0x7f08008c;
        public static final int content_hint=0x7f080072;
        public static final int delete_success=0x7f0800a1;
        public static final int discovery=0x7f08006a;
        public static final int done=0x7f08009d;
        public static final int douban=0x7f08002b;
        public static final int dropbox=0x7f080035;
        public static final int dynamic=0x7f080068;
        public static final int dynamic_detail=0x7f080069;
        public static final int edit_profile=0x7f080084;
        public static final int edit_shop=0x7f080099;
        public static final int edit_shop_info=0x7f080064;
        public static final int edit_telephone=0x7f080085;
        public static final int email=0x7f080026;
        public static final int evernote=0x7f08002d;
        public static final int facebook=0x7f080022;
        public static final int facebookmessenger=0x7f080047;
        public static final int finish=0x7f080001;
        public static final int flickr=0x7f080033;
        public static final int foursquare=0x7f080030;
        public static final int gold_manage=0x7f08009e;
        public static final int google_plus_client_inavailable=0x7f080011;
        public static final int googleplus=0x7f08002f;
        public static final int gy_consult=0x7f08007f;
        public static final int gysj=0x7f080081;
        public static final int head=0x7f080092;
        public static final int hello_world=0x7f080053;
        public static final int instagram=0x7f080037;
        public static final int instagram_client_inavailable=0x7f080014;
        public static final int instapager_email_or_password_incorrect=0x7f080046;
        public static final int instapaper=0x7f080041;
        public static final int instapaper_email=0x7f080042;
        public static final int instapaper_login=0x7f080044;
        public static final int instapaper_logining=0x7f080045;
        public static final int instapaper_pwd=0x7f080043;
        public static final int invite_code=0x7f08005f;
        public static final int invite_friend=0x7f080089;
        public static final int kaixin=0x7f080025;
        public static final int kakaostory=0x7f08003c;
        public static final int kakaostory_client_inavailable=0x7f080018;
        public static final int kakaotalk=0x7f08003b;
        public static final int kakaotalk_client_inavailable=0x7f080017;
        public static final int kangy=0x7f080067;
        public static final int laiwang=0x7f080049;
        public static final int laiwang_client_inavailable=0x7f08001b;
        public static final int laiwangmoments=0x7f08004a;
        public static final int line=0x7f08003d;
        public static final int line_client_inavailable=0x7f080016;
        public static final int linkedin=0x7f08002e;
        public static final int list_friends=0x7f080009;
        public static final int load_fail=0x7f08007d;
        public static final int load_succeed=0x7f08007c;
        public static final int loading=0x7f080065;
        public static final int loading_upload=0x7f080066;
        public static final int login=0x7f080055;
        public static final int mingdao=0x7f08003a;
        public static final int mingdao_share_content=0x7f08004e;
        public static final int multi_share=0x7f080005;
        public static final int my_post_desc=0x7f0800a2;
        public static final int my_profile=0x7f080083;
        public static final int my_shop=0x7f080098;
        public static final int mypage=0x7f08006b;
        public static final int net_connect_failed=0x7f08006e;
        public static final int net_not_available=0x7f08006d;
        public static final int neteasemicroblog=0x7f08002a;
        public static final int next=0x7f080057;
        public static final int nickname=0x7f080093;
        public static final int no_description=0x7f080080;
        public static final int normal_user=0x7f080061;
        public static final int ok=0x7f080090;
        public static final int other_post_desc=0x7f0800a3;
        public static final int other_setting=0x7f080087;
        public static final int password=0x7f08005d;
        public static final int password_is_null=0x7f08005a;
        public static final int phone_number_is_not_null=0x7f080058;
        public static final int phonenumber=0x7f08005c;
        public static final int pinterest=0x7f080032;
        public static final int pinterest_client_inavailable=0x7f080013;
        public static final int pocket=0x7f080040;
        public static final int post=0x7f080071;
        public static final int post_pic=0x7f08006f;
        public static final int post_video=0x7f080070;
        public static final int product_detail=0x7f08007e;
        public static final int pull_to_refresh=0x7f080075;
        public static final int pullup_to_load=0x7f08007a;
        public static final int qq=0x7f080031;
        public static final int qq_client_inavailable=0x7f080012;
        public static final int qzone=0x7f08001e;
        public static final int refresh_fail=0x7f080079;
        public static final int refresh_succeed=0x7f080078;
        public static final int refreshing=0x7f080077;
        public static final int register=0x7f080056;
        public static final int release_to_load=0x7f08007b;
        public static final int release_to_refresh=0x7f080076;
        public static final int renren=0x7f080024;
        public static final int report_success=0x7f0800a0;
        public static final int repost_success=0x7f08009f;
        public static final int reset_pwd=0x7f080086;
        public static final int sdcard_is_not_available=0x7f08006c;
        public static final int select_a_friend=0x7f08000c;
        public static final int select_one_plat_at_least=0x7f080008;
        public static final int setting=0x7f080082;
        public static final int sex=0x7f080094;
        public static final int shake2share=0x7f08000b;
        public static final int share=0x7f080004;
        public static final int share_canceled=0x7f080007;
        public static final int share_completed=0x7f080006;
        public static final int share_failed=0x7f08000a;
        public static final int share_to=0x7f080003;
        public static final int share_to_baidutieba=0x7f08004b;
        public static final int share_to_mingdao=0x7f08004f;
        public static final int share_to_qq=0x7f08004d;
        public static final int share_to_qzone=0x7f08004c;
        public static final int share_to_qzone_default=0x7f080050;
        public static final int sharing=0x7f080002;
        public static final int shop_user=0x7f080062;
        public static final int shortmessage=0x7f080027;
        public static final int sign=0x7f080095;
        public static final int sinaweibo=0x7f08001c;
        public static final int sohumicroblog=0x7f080028;
        public static final int sohusuishenkan=0x7f080029;
        public static final int take_photos_at_hands=0x7f080073;
        public static final int tencentweibo=0x7f08001d;
        public static final int title_change_telephone=0x7f0800a4;
        public static final int tumblr=0x7f080034;
        public static final int twitter=0x7f080023;
        public static final int update_goods=0x7f08009c;
        public static final int use_login_button=0x7f080051;
        public static final int version_check=0x7f08008f;
        public static final int vkontakte=0x7f080036;
        public static final int website=0x7f08000e;
        public static final int wechat=0x7f08001f;
        public static final int wechat_client_inavailable=0x7f080010;
        public static final int wechatfavorite=0x7f080021;
        public static final int wechatmoments=0x7f080020;
        public static final int weibo_oauth_regiseter=0x7f08000d;
        public static final int weibo_upload_content=0x7f08000f;
        public static final int whatsapp=0x7f08003f;
        public static final int whatsapp_client_inavailable=0x7f080019;
        public static final int yixin=0x7f080038;
        public static final int yixin_client_inavailable=0x7f080015;
        public static final int yixinmoments=0x7f080039;
        public static final int youdao=0x7f08002c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int loading_small=0x7f090003;
        /**
         loading页面样式
    
         */
        public static final int loading_style=0x7f090002;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundedImageView.
           @see #RoundedImageView_android_scaleType
           @see #RoundedImageView_riv_border_color
           @see #RoundedImageView_riv_border_width
           @see #RoundedImageView_riv_corner_radius
           @see #RoundedImageView_riv_mutate_background
           @see #RoundedImageView_riv_oval
           @see #RoundedImageView_riv_tile_mode
           @see #RoundedImageView_riv_tile_mode_x
           @see #RoundedImageView_riv_tile_mode_y
         */
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010000, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scaleType}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name android:scaleType
        */
        public static final int RoundedImageView_android_scaleType = 0;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_border_color}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_border_color
        */
        public static final int RoundedImageView_riv_border_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_border_width}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_border_width
        */
        public static final int RoundedImageView_riv_border_width = 2;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_corner_radius}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_corner_radius
        */
        public static final int RoundedImageView_riv_corner_radius = 1;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_mutate_background}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_mutate_background
        */
        public static final int RoundedImageView_riv_mutate_background = 4;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_oval}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_oval
        */
        public static final int RoundedImageView_riv_oval = 5;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_tile_mode}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_tile_mode
        */
        public static final int RoundedImageView_riv_tile_mode = 6;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_tile_mode_x}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_tile_mode_x
        */
        public static final int RoundedImageView_riv_tile_mode_x = 7;
        /**
          <p>This symbol is the offset where the {@link com.talnenix.kangy.R.attr#riv_tile_mode_y}
          attribute's value can be found in the {@link #RoundedImageView} array.

          @attr name com.talnenix.kangy:riv_tile_mode_y
        */
        public static final int RoundedImageView_riv_tile_mode_y = 8;
    };
}

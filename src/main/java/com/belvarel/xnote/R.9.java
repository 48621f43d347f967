package com.belvarel.xnote;

public final class R {

    public static final class string {
        //9. 个人中心界面
        public static final int user_detail_title_str = 2131296341;
        public static final int user_detail_note_str = 2131296342;
        public static final int user_detail_coupon_str = 2131296343;
        public static final int user_detail_coupon_tip_str = 2131296344;
        public static final int user_detail_point_str = 2131296345;
        public static final int user_detail_point_tip_str = 2131296346;
        public static final int user_detail_business_str = 2131296347;
        public static final int user_detail_invite_str = 2131296349;
        public static final int user_detail_sign_str = 2131296348;
        public static final int user_detail_setting_str = 2131296351;
        public static final int user_detail_default_nick_str = 2131296352;
        public static final int user_detail_seller_str = 2131296350;
        public static final int user_detail_login_str = 2131296353;
        public static final int user_detail_login_tip_str = 2131296354;
    //11.绑定手机
        public static final int verify_title_str = 2131296628;
        public static final int verify_tip_str = 2131296629;
        public static final int verify_phone_hint_str = 2131296630;
        public static final int verify_btn_verify_str = 2131296631;
        public static final int verify_skip_verify_str = 2131296632;
        public static final int verify_bind_phone_msg_str = 2131296633;
        public static final int verify_bind_phone_error_tip = 2131296634;
        public static final int verify_bind_phone_send_verify_failed_tip = 2131296635;
        public static final int verify_bind_phone_differ_tip = 2131296636;
        public static final int verify_bind_by_other_user_tip = 2131296637;
        public static final int verify_bind_has_binded_tip = 2131296638;
        public static final int verify_code_limit_tip = 2131296639;

        //4. 商家商圈
        public static final int waterfall_business_browse_tip_str = 2131297004;
        public static final int waterfall_business_distance_tip_str = 2131297006;
        public static final int waterfall_business_come_tip_str = 2131297005;
        public static final int waterfall_business_other_coupon_str = 2131297007;
        public static final int waterfall_business_fold_coupon_str = 2131297008;
        public static final int waterfall_business_no_coupon_str = 2131297009;
        //12. 微信公众平台
        public static final int weixin_pub_bind_tittle_str = 2131296462;
        public static final int weixin_pub_bind_save_to_phone_str = 2131296463;
        public static final int weixin_pub_bind_menu_tittle_str = 2131296464;
        public static final int weixin_pub_bind_img_have_have_save_str = 2131296465;
        public static final int weixin_pub_bind_img_save_failed_str = 2131296466;
        
        public static final int weixin_pub_manage_tittle = 2131296467;
        public static final int weixin_pub_manage_4_4_4_tip = 2131296468;
        public static final int weixin_pub_manage_list_failed = 2131296469;
        public static final int weixin_pub_manage_list_error = 2131296470;
        public static final int weixin_pub_manage_activate_error = 2131296471;
        public static final int weixin_pub_manage_delete_error = 2131296472;
        
        public static final int  weixin_pub_manage_no_coupon_permission_tip_str = 2131296473;
        public static final int  weixin_pub_manage_phone_number_str = 2131296474;
        
        public static final int weixin_pub_setting_tittle = 2131296475;
        public static final int weixin_pub_setting_manage = 2131296476;
        public static final int weixin_pub_setting_no_bind = 2131296477;
        public static final int weixin_pub_setting_no_bind_tip = 2131296482;
        public static final int weixin_pub_setting_shake = 2131296478;
        public static final int weixin_pub_setting_publish = 2131296479;
        public static final int weixin_pub_setting_community = 2131296480;
        public static final int weixin_pub_setting_coupon = 2131296481;
        //13. 优惠券界面
        public static final int user_coupon_title_str = 2131296736;
        public static final int user_coupon_tab_header_coupon_str = 2131296737;
        public static final int user_coupon_tab_header_used_str = 2131296738;
        public static final int user_coupon_tab_header_invalid_str = 2131296739;
        public static final int user_coupon_no_use_str = 2131296740;
        public static final int user_coupon_no_coupons_str = 2131296741;
        public static final int user_coupon_exchange_str = 2131296742;
        public static final int user_coupon_error_tip = 2131296743;
   
    //15.手机号绑定
        public static final int user_phone_tittle_str = 2131296722;
    // 16.广点通
        public static final int waterfall_coupon_summary_str = 2131297045;
        public static final int waterfall_coupon_date_str = 2131297046;
        public static final int waterfall_coupon_type_cash_str = 2131297047;
        public static final int waterfall_coupon_type_discount_str = 2131297048;
        public static final int waterfall_coupon_type_onsale_str = 2131297049;
        public static final int waterfall_coupon_type_gift_str = 2131297050;
        public static final int waterfall_coupon_type_exchange_str = 2131297051;
        public static final int waterfall_coupon_state_online_str = 2131297057;
        public static final int waterfall_coupon_state_verify_str = 2131297058;
        public static final int waterfall_coupon_state_frozen_str = 2131297059;
        public static final int waterfall_coupon_state_offline_str = 2131297060;
        public static final int waterfall_coupon_state_expried_str = 2131297061;
        public static final int waterfall_coupon_shop_name_str = 2131297062;
    //17.广点通领取列表
        public static final int waterfall_user_coupon_state_adva_str = 2131297053;
        public static final int waterfall_user_coupon_state_canuse_str = 2131297052;
        public static final int waterfall_user_coupon_state_used_str = 2131297054;
        public static final int waterfall_user_coupon_state_expried_str = 2131297055;
        public static final int waterfall_user_coupon_state_sended_str = 2131297056;
    //18.优惠券分享
        public static final int user_community_title_str = 2131296999;
        public static final int user_community_create_str = 2131297000;
        public static final int user_community_verify_tip_str = 2131297001;
    //优惠券列表（下拉）
        public static final int waterfall_footer_hint_normal = 2131296394;
        public static final int waterfall_footer_hint_ready = 2131296395;
        public static final int waterfall_header_hint_loading = 2131296388;
        public static final int waterfall_header_hint_normal = 2131296386;
        public static final int waterfall_header_hint_ready = 2131296387;
        public static final int waterfall_header_last_time = 2131296389;
        public static final int waterfall_header_noupdated_str = 2131296390;
        public static final int waterfall_header_time_error_str = 2131296393;
        public static final int waterfall_header_updated_justnow_str = 2131296392;
        public static final int waterfall_header_updated_str = 2131296391;
        
        public static final int umeng_common_info_interrupt = 2131297075;
        public static final int umeng_common_network_break_alert = 2131297083;
        public static final int umeng_common_patch_finish = 2131297086;
        public static final int umeng_common_pause_notification_prefix = 2131297080;
        public static final int umeng_common_silent_download_finish = 2131297087;
        public static final int umeng_common_start_download_notification = 2131297081;
        public static final int umeng_common_start_patch_notification = 2131297082;
        public static final int umeng_example_home_btn_plus = 2131297141;
        public static final int umeng_socialize_back = 2131297096;
        public static final int umeng_socialize_cancel_btn_str = 2131297144;
        public static final int umeng_socialize_comment = 2131297094;
        public static final int umeng_socialize_comment_detail = 2131297095;
        public static final int umeng_socialize_content_hint = 2131297143;
        public static final int umeng_socialize_friends = 2131297098;
        public static final int umeng_socialize_img_des = 2131297146;
        public static final int umeng_socialize_login = 2131297109;
        public static final int umeng_socialize_login_qq = 2131297108;
        public static final int umeng_socialize_msg_hor = 2131297104;
        public static final int umeng_socialize_msg_min = 2131297103;
        public static final int umeng_socialize_msg_sec = 2131297102;
        public static final int umeng_socialize_near_At = 2131297097;
        public static final int umeng_socialize_network_break_alert = 2131297093;
        public static final int umeng_socialize_send = 2131297099;
        public static final int umeng_socialize_send_btn_str = 2131297145;
        public static final int umeng_socialize_share = 2131297147;
        public static final int umeng_socialize_share_content = 2131297107;
        public static final int umeng_socialize_text_add_custom_platform = 2131297140;
        public static final int umeng_socialize_text_authorize = 2131297111;
        public static final int umeng_socialize_text_choose_account = 2131297110;
        public static final int umeng_socialize_text_comment_hint = 2131297115;
        public static final int umeng_socialize_text_douban_key = 2131297137;
        public static final int umeng_socialize_text_friend_list = 2131297116;
        public static final int umeng_socialize_text_loading_message = 2131297131;
        public static final int umeng_socialize_text_login_fail = 2131297114;
        public static final int umeng_socialize_text_qq_key = 2131297134;
        public static final int umeng_socialize_text_qq_zone_key = 2131297135;
        public static final int umeng_socialize_text_renren_key = 2131297136;
        public static final int umeng_socialize_text_sina_key = 2131297133;
        public static final int umeng_socialize_text_tencent_key = 2131297132;
        public static final int umeng_socialize_text_tencent_no_connection = 2131297118;
        public static final int umeng_socialize_text_tencent_no_install = 2131297121;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131297119;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131297120;
        public static final int umeng_socialize_text_ucenter = 2131297113;
        public static final int umeng_socialize_text_unauthorize = 2131297112;
        public static final int umeng_socialize_text_visitor = 2131297117;
        public static final int umeng_socialize_text_waitting = 2131297122;
        public static final int umeng_socialize_text_waitting_message = 2131297130;
        public static final int umeng_socialize_text_waitting_qq = 2131297127;
        public static final int umeng_socialize_text_waitting_qzone = 2131297128;
        public static final int umeng_socialize_text_waitting_redirect = 2131297129;
        public static final int umeng_socialize_text_waitting_share = 2131297142;
        public static final int umeng_socialize_text_waitting_weixin = 2131297123;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131297124;
        public static final int umeng_socialize_text_waitting_yixin = 2131297125;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131297126;
        public static final int umeng_socialize_text_weixin_circle_key = 2131297139;
        public static final int umeng_socialize_text_weixin_key = 2131297138;
        public static final int umeng_socialize_tip_blacklist = 2131297100;
        public static final int umeng_socialize_tip_loginfailed = 2131297101;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131297105;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131297106;
    }

    public static final class style {
        public static final int AnimBottom = 2131427343;
        public static final int AnimationNull = 2131427352;
        public static final int AppBaseTheme = 2131427353;
        public static final int AutoUseCheckTheme = 2131427337;
        public static final int CouponCheckTheme = 2131427336;
        public static final int CustomCheckboxProfile = 2131427341;
        public static final int DialogAnimationTranslucent = 2131427330;
        public static final int GuangDianCheckTheme = 2131427338;
        public static final int NPWidget = 2131427354;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131427357;
        public static final int NPWidget_Holo_NumberPicker = 2131427356;
        public static final int NPWidget_NumberPicker = 2131427355;
        public static final int PasswordCheckTheme = 2131427333;
        public static final int PopupAnima = 2131427345;
        public static final int PopupAnimation = 2131427344;
        public static final int PopupWindowAnimationPopDownCenter = 2131427348;
        public static final int PopupWindowAnimationPopDownLeft = 2131427346;
        public static final int PopupWindowAnimationPopDownRight = 2131427347;
        public static final int PopupWindowAnimationPopUpCenter = 2131427351;
        public static final int PopupWindowAnimationPopUpLeft = 2131427349;
        public static final int PopupWindowAnimationPopUpRight = 2131427350;
        public static final int ProgressBar_Style = 2131427339;
        public static final int RadioCheckTheme = 2131427335;
        public static final int RadioSingleTheme = 2131427334;
        public static final int SampleTheme = 2131427358;
        public static final int SampleTheme_Light = 2131427359;
        public static final int Theme_HalfTranslucent = 2131427331;
        public static final int Theme_NoTitleBar = 2131427328;
        public static final int Theme_NoTitleBar_NullAnimation = 2131427329;
        public static final int Theme_UMDefault = 2131427369;
        public static final int Theme_UMDialog = 2131427368;
        public static final int pop_anim_style = 2131427340;
        public static final int textview_style = 2131427332;
        public static final int translucent = 2131427342;

        public static final int umeng_socialize_action_bar_item_im = 2131427361;
        public static final int umeng_socialize_action_bar_item_tv = 2131427362;
        public static final int umeng_socialize_action_bar_itemlayout = 2131427360;
        public static final int umeng_socialize_dialog_anim_fade = 2131427366;
        public static final int umeng_socialize_dialog_animations = 2131427365;
        public static final int umeng_socialize_divider = 2131427370;
        public static final int umeng_socialize_edit_padding = 2131427372;
        public static final int umeng_socialize_list_item = 2131427371;
        public static final int umeng_socialize_popup_dialog = 2131427364;
        public static final int umeng_socialize_popup_dialog_anim = 2131427363;
        public static final int umeng_socialize_shareboard_animation = 2131427367;
    }

    public static final class styleable {
        public static final int[] AbsListView = new int[]{
                2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065,
                2130772066, 2130772067, 2130772068, 2130772069, 2130772070
        };
        public static final int AbsListView_absTranscriptMode = 5;
        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int[] CheckButton = new int[]{
                2130771968, 2130771969, 2130771970
        };
        public static final int CheckButton_checkedSrc = 0;
        public static final int CheckButton_isChecked = 2;
        public static final int CheckButton_uncheckedSrc = 1;
        public static final int[] CircleImageViewN = new int[]{
                2130772076, 2130772077
        };
        public static final int CircleImageViewN_border_color = 1;
        public static final int CircleImageViewN_border_width = 0;
        public static final int[] ExpandButton = new int[]{
                2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976
        };
        public static final int ExpandButton_ebTip = 3;
        public static final int ExpandButton_ebTitle = 2;
        public static final int ExpandButton_expandSrc = 1;
        public static final int ExpandButton_isExpand = 4;
        public static final int ExpandButton_isTip = 5;
        public static final int ExpandButton_norSrc = 0;
        public static final int[] ListView = new int[]{
                2130772071, 2130772072, 2130772073, 2130772074, 2130772075
        };
        public static final int ListView_dividerHeight = 0;
        public static final int ListView_lvFooterDividersEnabled = 2;
        public static final int ListView_lvHeaderDividersEnabled = 1;
        public static final int ListView_lvOverScrollFooter = 4;
        public static final int ListView_lvOverScrollHeader = 3;
        public static final int[] NumberPicker = new int[]{
                2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100,
                2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106
        };
        public static final int NumberPicker_divider = 11;
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_useSmallTextSize = 10;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int[] PinterestLikeAdapterView = new int[]{
                2130771979, 2130771980, 2130771981, 2130771982
        };
        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
        public static final int[] SelectButton = new int[]{
                2130772078, 2130772079, 2130772080, 2130772081
        };
        public static final int SelectButton_checkSrc = 1;
        public static final int SelectButton_isCheck = 3;
        public static final int SelectButton_laySrc = 0;
        public static final int SelectButton_layTitle = 2;
        public static final int[] SwipeListView = new int[]{
                2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087,
                2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093
        };
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int[] View = new int[]{
                2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
                2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000,
                2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006,
                2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012,
                2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
                2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024,
                2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030,
                2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036,
                2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
                2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
                2130772049
        };
        public static final int View_accessibilityFocusable = 66;
        public static final int View_alpha = 50;
        public static final int View_clickable = 36;
        public static final int View_contentDescription = 47;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_duplicateParentState = 42;
        public static final int View_fadeScrollbars = 18;
        public static final int View_fadingEdge = 28;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_filterTouchesWhenObscured = 39;
        public static final int View_fitsSystemWindows = 14;
        public static final int View_focusable = 11;
        public static final int View_focusableInTouchMode = 12;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_id = 0;
        public static final int View_importantForAccessibility = 65;
        public static final int View_isScrollContainer = 17;
        public static final int View_keepScreenOn = 41;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_longClickable = 37;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_padding = 4;
        public static final int View_paddingBottom = 8;
        public static final int View_paddingEnd = 10;
        public static final int View_paddingLeft = 5;
        public static final int View_paddingRight = 7;
        public static final int View_paddingStart = 9;
        public static final int View_paddingTop = 6;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_saveEnabled = 38;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;
        public static final int View_scrollX = 2;
        public static final int View_scrollY = 3;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarStyle = 16;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbars = 15;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_tag = 1;
        public static final int View_textAlignment = 64;
        public static final int View_textDirection = 63;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_visibility = 13;
        public static final int[] ViewGroup = new int[]{
                2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055,
                2130772056, 2130772057, 2130772058, 2130772059
        };
        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_splitMotionEvents = 9;
    }
}

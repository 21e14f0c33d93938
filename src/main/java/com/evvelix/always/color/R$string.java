package com.evvelix.always.color;

/**
 * Each field is a compile-time int constant, so every class that reads one gets the number copied
 * into its own code. Changing a value here only reaches other classes when they are compiled
 * again. Each value must also match the resource table packaged with the app, or
 * Resources.getString(int) will return the wrong text or throw Resources.NotFoundException.
 */
public final class R$string {

	/**
	 * The ids share one base and count up by one per name in sorted order. Here 2131886080 is
	 * 0x7F120000: the top byte 0x7F is the app's own package, the next byte 0x12 is the string
	 * type, and the low 16 bits are the entry index, starting at 0.
	 */
	public final static int Apr=2131886080;
	public final static int Aug=2131886081;
	public final static int AutoSub=2131886082;
	public final static int BuyNow=2131886083;
	public final static int Cancel=2131886084;
	public final static int CheckNetwork=2131886085;
	public final static int Collections=2131886086;
	public final static int CompletePicRewardMsg=2131886087;
	public final static int ContactBtn=2131886088;
	public final static int Continue=2131886089;
	public final static int Daily=2131886090;
	public final static int DailyUpdate=2131886091;
	public final static int DateCheck=2131886092;
	public final static int Dec=2131886093;
	public final static int Delete=2131886094;
	public final static int DeleteProcess=2131886095;
	public final static int FailMsg=2131886096;
	public final static int Feb=2131886097;
	public final static int FeedbackBtn=2131886098;
	public final static int FreeTrial=2131886099;
	public final static int GetDoubleHintsMsg=2131886100;
	public final static int GetHintMsg=2131886101;
	public final static int GetHintTtile=2131886102;
	public final static int GetMagicTtile=2131886103;
	public final static int GetOilBucketMsg=2131886104;
	public final static int GetOilBucketTitle=2131886105;
	public final static int GetPictureMsg=2131886106;
	public final static int GetStrokeMsg=2131886107;
	public final static int GetStrokeTitle=2131886108;
	public final static int GoVIP=2131886109;
	public final static int HalfYearlyPurchased=2131886110;
	/**
	 * The names are sorted by character code, not alphabetically without case. That is why every
	 * name with an upper-case first letter, from Apr to YearlyPurchased, comes before every
	 * lower-case one starting at abc_.
	 */
	public final static int HintsReward=2131886111;

	public final static int IAPDisable=2131886112;

	public final static int IAPNotFound=2131886113;
	public final static int InsFailMsg=2131886114;
	public final static int Instagram=2131886115;
	/**
	 * Month names follow the sort order, not the calendar. Feb is 2131886097 and Jan is
	 * 2131886116, so a month's id cannot be found by adding a month offset to Jan. Map each month
	 * to its field explicitly.
	 */
	public final static int Jan=2131886116;
	public final static int JoinPremium=2131886117;
	public final static int July=2131886118;
	public final static int June=2131886119;
	public final static int Library=2131886120;
	public final static int License=2131886121;

	public final static int LoadIAP=2131886122;

	public final static int Loading=2131886123;
	public final static int ManageSubscriptions=2131886124;
	public final static int Mar=2131886125;
	public final static int May=2131886126;
	public final static int Month=2131886127;
	public final static int MonthlyPurchased=2131886128;
	public final static int Music=2131886129;
	public final static int MyArt=2131886130;
	public final static int MyArtPageBlankMsg=2131886131;
	public final static int NetworkCheck=2131886132;
	public final static int NetworkErrorToast=2131886133;
	public final static int NewPicPushMsg=2131886134;
	public final static int NewPicPushTitle=2131886135;
	public final static int NoAdsMsg=2131886136;
	public final static int NoAdsTitle=2131886137;
	public final static int NoPurchase=2131886138;
	public final static int NotShowNextTime=2131886139;
	public final static int Nov=2131886140;
	public final static int OK=2131886141;
	public final static int Oct=2131886142;
	public final static int OilBucketsReward=2131886143;
	public final static int PP=2131886144;
	public final static int ParentPermission=2131886145;
	public final static int PendingApproval=2131886146;
	public final static int PendingValidation=2131886147;
	public final static int PhotoAuthorize=2131886148;
	public final static int PhotoPermission=2131886149;
	public final static int PicExist=2131886150;
	public final static int PurchaseFailed=2131886151;
	public final static int Purchased=2131886152;
	public final static int RateBtn=2131886153;
	public final static int RateMsg=2131886154;
	public final static int RateTitle=2131886155;
	public final static int Refresh=2131886156;
	/**
	 * RemoveWatermark (2131886157) and remove_watermark (2131886421) are two separate strings.
	 * Java names are case-sensitive, so picking one of them in place of the other shows different
	 * text with no compile error.
	 */
	public final static int RemoveWatermark=2131886157;
	public final static int RemoveWatermarkMsg=2131886158;
	public final static int RemoveWatermarkReward=2131886159;

	public final static int Restart=2131886160;

	public final static int Restore=2131886161;
	public final static int RestoreFailTitle=2131886162;
	public final static int RestoreFailTitleMsg=2131886163;
	public final static int RestorePurchase=2131886164;
	public final static int RestoreReceiptErrorAlertMessage=2131886165;
	public final static int RestoreReceiptErrorAlertTitle=2131886166;
	public final static int Retry=2131886167;
	public final static int Save=2131886168;
	public final static int SaveFailMsg=2131886169;
	public final static int SavedMsg=2131886170;
	public final static int Sep=2131886171;
	public final static int Setting=2131886172;
	public final static int SettingGetHints=2131886173;
	public final static int SettingGetOilBucket=2131886174;
	/**
	 * Setting (2131886172) and Settings (2131886175) are different entries. Dropping or adding the
	 * trailing s still compiles but points at the other string.
	 */
	public final static int Settings=2131886175;
	public final static int ShareBtn=2131886176;
	public final static int SoundEffects=2131886177;
	public final static int SubscribeDescription=2131886178;
	public final static int SubscribeReceiptErrorAlertMessage=2131886179;
	public final static int SubscribeReceiptErrorAlertTitle=2131886180;
	public final static int TOU=2131886181;
	public final static int Today=2131886182;
	public final static int TripleHints=2131886183;
	public final static int TripleValue=2131886184;
	public final static int UnlockMagicMsg=2131886185;
	public final static int UnlockMagicReward=2131886186;
	public final static int UnlockPictureReward=2131886187;
	public final static int UnlockStrokeReward=2131886188;
	public final static int VIPMsg=2131886189;
	public final static int VIPTitle=2131886190;
	public final static int Value=2131886191;
	public final static int Vibration=2131886192;
	public final static int WaitingForYou=2131886193;
	public final static int WatchBtn=2131886194;
	/**
	 * Week here (2131886195) and week further down (2131886454) are distinct ids, and Month/month
	 * and Year/year pair up the same way. They differ only by case, so check which one a screen
	 * actually reads before merging or renaming them.
	 */
	public final static int Week=2131886195;
	public final static int WeeklyPurchased=2131886196;
	public final static int Year=2131886197;
	public final static int YearlyPurchased=2131886198;
	/**
	 * From here the names are lower case, and ids keep running on from 2131886198 with no gap.
	 * Inserting or removing any name above this line shifts every later id by one, so an id stored
	 * outside the app no longer points at the same string.
	 */
	public final static int abc_action_bar_home_description=2131886199;
	public final static int abc_action_bar_up_description=2131886200;
	public final static int abc_action_menu_overflow_description=2131886201;
	public final static int abc_action_mode_done=2131886202;
	public final static int abc_activity_chooser_view_see_all=2131886203;
	public final static int abc_activitychooserview_choose_application=2131886204;
	public final static int abc_capital_off=2131886205;
	public final static int abc_capital_on=2131886206;
	public final static int abc_menu_alt_shortcut_label=2131886207;
	public final static int abc_menu_ctrl_shortcut_label=2131886208;
	public final static int abc_menu_delete_shortcut_label=2131886209;
	public final static int abc_menu_enter_shortcut_label=2131886210;
	public final static int abc_menu_function_shortcut_label=2131886211;
	public final static int abc_menu_meta_shortcut_label=2131886212;
	public final static int abc_menu_shift_shortcut_label=2131886213;
	public final static int abc_menu_space_shortcut_label=2131886214;
	public final static int abc_menu_sym_shortcut_label=2131886215;
	public final static int abc_prepend_shortcut_label=2131886216;
	public final static int abc_search_hint=2131886217;
	public final static int abc_searchview_description_clear=2131886218;
	public final static int abc_searchview_description_query=2131886219;
	public final static int abc_searchview_description_search=2131886220;
	public final static int abc_searchview_description_submit=2131886221;
	public final static int abc_searchview_description_voice=2131886222;
	public final static int abc_shareactionprovider_share_with=2131886223;
	public final static int abc_shareactionprovider_share_with_application=2131886224;
	public final static int abc_toolbar_collapse_description=2131886225;
	public final static int ad_word=2131886226;
	public final static int admob_banner=2131886227;
	public final static int admob_banner_test=2131886228;
	public final static int ads_removed=2131886229;
	public final static int always_color=2131886230;
	public final static int anti_fraud_desc=2131886231;
	public final static int app_name=2131886232;
	public final static int app_net_key=2131886233;

	public final static int appbar_scrolling_view_behavior=2131886234;
	public final static int applovin_list_item_image_description=2131886235;
	public final static int banner_draw=2131886236;
	public final static int banner_high=2131886237;
	public final static int banner_share=2131886238;
	public final static int banner_test=2131886239;
	public final static int bottom_sheet_behavior=2131886240;
	public final static int cancel_subscription_info=2131886241;

	public final static int character_counter_content_description=2131886242;
	public final static int character_counter_pattern=2131886243;
	public final static int collection_for_trial_vip=2131886244;
	public final static int com_crashlytics_android_build_id=2131886245;
	public final static int com_facebook_device_auth_instructions=2131886246;
	public final static int com_facebook_image_download_unknown_error=2131886247;
	public final static int com_facebook_internet_permission_error_message=2131886248;
	public final static int com_facebook_internet_permission_error_title=2131886249;
	public final static int com_facebook_like_button_liked=2131886250;
	public final static int com_facebook_like_button_not_liked=2131886251;
	public final static int com_facebook_loading=2131886252;
	public final static int com_facebook_loginview_cancel_action=2131886253;
	public final static int com_facebook_loginview_log_in_button=2131886254;
	public final static int com_facebook_loginview_log_in_button_continue=2131886255;
	public final static int com_facebook_loginview_log_in_button_long=2131886256;
	public final static int com_facebook_loginview_log_out_action=2131886257;
	public final static int com_facebook_loginview_log_out_button=2131886258;
	public final static int com_facebook_loginview_logged_in_as=2131886259;
	public final static int com_facebook_loginview_logged_in_using_facebook=2131886260;
	public final static int com_facebook_send_button_text=2131886261;
	public final static int com_facebook_share_button_text=2131886262;
	public final static int com_facebook_smart_device_instructions=2131886263;
	public final static int com_facebook_smart_device_instructions_or=2131886264;
	public final static int com_facebook_smart_login_confirmation_cancel=2131886265;
	public final static int com_facebook_smart_login_confirmation_continue_as=2131886266;
	public final static int com_facebook_smart_login_confirmation_title=2131886267;
	public final static int com_facebook_tooltip_default=2131886268;
	public final static int common_google_play_services_enable_button=2131886269;
	public final static int common_google_play_services_enable_text=2131886270;
	public final static int common_google_play_services_enable_title=2131886271;
	public final static int common_google_play_services_install_button=2131886272;
	public final static int common_google_play_services_install_text=2131886273;
	public final static int common_google_play_services_install_title=2131886274;
	public final static int common_google_play_services_notification_channel_name=2131886275;
	public final static int common_google_play_services_notification_ticker=2131886276;
	public final static int common_google_play_services_unknown_issue=2131886277;
	public final static int common_google_play_services_unsupported_text=2131886278;
	public final static int common_google_play_services_update_button=2131886279;
	public final static int common_google_play_services_update_text=2131886280;
	public final static int common_google_play_services_update_title=2131886281;
	public final static int common_google_play_services_updating_text=2131886282;
	public final static int common_google_play_services_wear_update_text=2131886283;
	public final static int common_open_on_phone=2131886284;
	public final static int common_signin_button_text=2131886285;
	public final static int common_signin_button_text_long=2131886286;
	public final static int default_web_client_id=2131886287;
	public final static int define_roundedimageview=2131886288;
	public final static int dialog_update_message=2131886289;
	public final static int dialog_update_needed=2131886290;
	public final static int dialog_update_recommand=2131886291;
	public final static int exception_no_permission=2131886292;
	public final static int exo_controls_cc_disabled_description=2131886293;
	public final static int exo_controls_cc_enabled_description=2131886294;
	public final static int exo_controls_custom_playback_speed=2131886295;
	public final static int exo_controls_fastforward_description=2131886296;
	public final static int exo_controls_fullscreen_enter_description=2131886297;
	public final static int exo_controls_fullscreen_exit_description=2131886298;
	public final static int exo_controls_hide=2131886299;
	public final static int exo_controls_next_description=2131886300;
	public final static int exo_controls_overflow_hide_description=2131886301;
	public final static int exo_controls_overflow_show_description=2131886302;
	public final static int exo_controls_pause_description=2131886303;
	public final static int exo_controls_play_description=2131886304;
	public final static int exo_controls_playback_speed=2131886305;
	public final static int exo_controls_playback_speed_normal=2131886306;
	public final static int exo_controls_previous_description=2131886307;
	public final static int exo_controls_repeat_all_description=2131886308;
	public final static int exo_controls_repeat_off_description=2131886309;
	public final static int exo_controls_repeat_one_description=2131886310;
	public final static int exo_controls_rewind_description=2131886311;
	public final static int exo_controls_seek_bar_description=2131886312;
	public final static int exo_controls_settings_description=2131886313;
	public final static int exo_controls_show=2131886314;
	public final static int exo_controls_shuffle_off_description=2131886315;
	public final static int exo_controls_shuffle_on_description=2131886316;
	public final static int exo_controls_stop_description=2131886317;
	public final static int exo_controls_time_placeholder=2131886318;
	public final static int exo_controls_vr_description=2131886319;
	public final static int exo_download_completed=2131886320;
	public final static int exo_download_description=2131886321;
	public final static int exo_download_downloading=2131886322;
	public final static int exo_download_failed=2131886323;
	public final static int exo_download_notification_channel_name=2131886324;
	public final static int exo_download_removing=2131886325;
	public final static int exo_item_list=2131886326;
	public final static int exo_track_bitrate=2131886327;
	public final static int exo_track_mono=2131886328;
	public final static int exo_track_resolution=2131886329;
	public final static int exo_track_role_alternate=2131886330;
	public final static int exo_track_role_closed_captions=2131886331;
	public final static int exo_track_role_commentary=2131886332;
	public final static int exo_track_role_supplementary=2131886333;
	public final static int exo_track_selection_auto=2131886334;
	public final static int exo_track_selection_none=2131886335;
	public final static int exo_track_selection_title_audio=2131886336;
	public final static int exo_track_selection_title_text=2131886337;
	public final static int exo_track_selection_title_video=2131886338;
	public final static int exo_track_stereo=2131886339;
	public final static int exo_track_surround=2131886340;
	public final static int exo_track_surround_5_point_1=2131886341;
	public final static int exo_track_surround_7_point_1=2131886342;
	public final static int exo_track_unknown=2131886343;
	public final static int fab_transformation_scrim_behavior=2131886344;
	public final static int fab_transformation_sheet_behavior=2131886345;
	public final static int facebook_app_id=2131886346;
	public final static int firebase_database_url=2131886347;
	public final static int free_trial=2131886348;
	public final static int gcm_defaultSenderId=2131886349;
	public final static int get_for_free=2131886350;
	public final static int google_ad_id=2131886351;
	public final static int google_api_key=2131886352;
	public final static int google_app_id=2131886353;
	public final static int google_crash_reporting_api_key=2131886354;
	public final static int google_key=2131886355;
	public final static int google_storage_bucket=2131886356;
	public final static int hello_blank_fragment=2131886357;
	public final static int hide_bottom_view_on_scroll_behavior=2131886358;
	public final static int inter_complete=2131886359;
	public final static int inter_leave=2131886360;
	public final static int inter_open=2131886361;
	public final static int interstitial_high=2131886362;
	public final static int ironsource_key=2131886363;
	public final static int kochava_sdk_key=2131886364;
	public final static int library_roundedimageview_author=2131886365;
	public final static int library_roundedimageview_authorWebsite=2131886366;
	public final static int library_roundedimageview_isOpenSource=2131886367;
	public final static int library_roundedimageview_libraryDescription=2131886368;
	public final static int library_roundedimageview_libraryName=2131886369;
	public final static int library_roundedimageview_libraryVersion=2131886370;
	public final static int library_roundedimageview_libraryWebsite=2131886371;
	public final static int library_roundedimageview_licenseId=2131886372;
	public final static int library_roundedimageview_repositoryLink=2131886373;
	public final static int license_link=2131886374;
	public final static int lineLicense=2131886375;
	public final static int linePP=2131886376;
	public final static int lineRestore=2131886377;
	public final static int lineTOU=2131886378;
	public final static int messenger_send_button_text=2131886379;

	public final static int month=2131886380;
	public final static int more=2131886381;

	public final static int mtrl_chip_close_icon_content_description=2131886382;
	public final static int native_ads=2131886383;
	public final static int no_ad_for_collection=2131886384;
	public final static int offline_notification_text=2131886385;
	public final static int offline_notification_title=2131886386;
	public final static int offline_opt_in_confirm=2131886387;
	public final static int offline_opt_in_confirmation=2131886388;
	public final static int offline_opt_in_decline=2131886389;
	public final static int offline_opt_in_message=2131886390;
	public final static int offline_opt_in_title=2131886391;
	public final static int only_now=2131886392;

	public final static int password_toggle_content_description=2131886393;
	public final static int path_password_eye=2131886394;
	public final static int path_password_eye_mask_strike_through=2131886395;
	public final static int path_password_eye_mask_visible=2131886396;
	public final static int path_password_strike_through=2131886397;
	public final static int permission_name_accounts=2131886398;
	public final static int permission_name_calendar=2131886399;
	public final static int permission_name_camera=2131886400;
	public final static int permission_name_contacts=2131886401;
	public final static int permission_name_location=2131886402;
	public final static int permission_name_microphone=2131886403;
	public final static int permission_name_phone=2131886404;
	public final static int permission_name_sensors=2131886405;
	public final static int permission_name_sms=2131886406;
	public final static int permission_name_storage=2131886407;
	public final static int pictures=2131886408;
	public final static int preparing_pictures=2131886409;
	public final static int privacy_policy_link=2131886410;
	public final static int project_id=2131886411;
	public final static int purchase_success=2131886412;
	public final static int rating_dialog_feedback_title=2131886413;
	public final static int rating_dialog_maybe_later=2131886414;
	public final static int rating_dialog_submit=2131886415;
	public final static int rating_promote=2131886416;
	public final static int remove_ads=2131886417;
	public final static int remove_all_ads=2131886418;
	public final static int remove_mark=2131886419;
	public final static int remove_step_limit=2131886420;
	public final static int remove_watermark=2131886421;
	public final static int remove_watermark_watch_video=2131886422;
	public final static int restore_tip_success=2131886423;
	public final static int reward_2hint=2131886424;
	public final static int reward_bucket=2131886425;
	public final static int reward_for_collection=2131886426;
	public final static int reward_for_trial_vip=2131886427;
	public final static int reward_hint=2131886428;
	public final static int reward_pic=2131886429;
	public final static int rewarded_high=2131886430;
	public final static int rewarded_test=2131886431;
	/**
	 * s1 through s7 hold the consecutive ids 2131886432 to 2131886438. That run holds only while
	 * no other name sorts between them. A name such as s10 would sort after s1 and before s2,
	 * pushing s2 to s7 up by one, so code that computes s1 + n would then land on the wrong entry.
	 */
	public final static int s1=2131886432;
	public final static int s2=2131886433;
	public final static int s3=2131886434;
	public final static int s4=2131886435;
	public final static int s5=2131886436;
	public final static int s6=2131886437;
	public final static int s7=2131886438;
	public final static int search_menu_title=2131886439;
	public final static int status_bar_notification_info_overflow=2131886440;
	public final static int sub_rule_detail=2131886441;
	public final static int support_email=2131886442;
	public final static int terms_of_use_link=2131886443;
	public final static int totast_google_service_error=2131886444;
	public final static int totast_subscription_success=2131886445;
	public final static int unknown_error=2131886446;
	public final static int unlimit_color_brush=2131886447;
	public final static int unlock=2131886448;
	public final static int unlock_all_artwork=2131886449;
	public final static int unlock_all_features=2131886450;
	public final static int unlock_pictures=2131886451;
	public final static int update=2131886452;
	public final static int vip_featured_collection=2131886453;
	public final static int week=2131886454;
	public final static int week_text=2131886455;
	public final static int year=2131886456;
	public final static int you_are_already_a_vip=2131886457;
	/**
	 * This is the last entry. 2131886458 minus the base 2131886080 gives 378, so the string type
	 * holds 379 entries, indexes 0 to 378, well within the 16-bit entry range.
	 */
	public final static int zip_key=2131886458;
	/**
	 * The private constructor means no instance is ever made, and callers only read the static
	 * constants. Since the fields are final, they can also be used as case labels in a switch.
	 */
	private R$string() {}
}

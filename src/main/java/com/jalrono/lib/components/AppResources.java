/*
 * Groups named int constants in three nested holders, Layout, Id and Anim, so other code can write
 * AppResources.Id.toolbar instead of repeating the literal number. Each field is public static
 * final with a literal initializer, which makes it a compile-time constant. javac copies the
 * number into every class that reads it, so a changed value reaches callers only after they are
 * recompiled. The holders have no methods and share no state. The same field name can appear in
 * more than one holder with a different value, and only the holder prefix tells such fields apart.
 */
package com.jalrono.lib.components;

/**
 * The Class AppResources.
 */
public final class AppResources {

  /**
   * The Class Layout.
   */
  public static final class Layout {
    
    /** The cmp_actionbar_title. */
    public static final int cmp_actionbar_title = 2130903082;
    
    /** The cmp_actionbar_title_subtitle. */
    public static final int cmp_actionbar_title_subtitle = 2130903083;
    
    /** The cmp_activity_generic. */
    public static final int cmp_activity_generic = 2130903084;
    
    /** The cmp_activity_generic_webview. */
    public static final int cmp_activity_generic_webview = 2130903085;
    
    /** The cmp_activity_interstitial_exit. */
    public static final int cmp_activity_interstitial_exit = 2130903086;

    /** The cmp_fragment_calendar. */
    public static final int cmp_fragment_calendar = 2130903087;
    
    /** The cmp_fragment_cross_sell_native_ad. */
    public static final int cmp_fragment_cross_sell_native_ad = 2130903088;
    
    /** The cmp_fragment_full_screen_ad. */
    public static final int cmp_fragment_full_screen_ad = 2130903089;
    
    /** The cmp_fragment_native_ad. */
    public static final int cmp_fragment_native_ad = 2130903090;
    
    /** The cmp_row_cross_sell_native_feed_ad. */
    public static final int cmp_row_cross_sell_native_feed_ad = 2130903091;
    
    /** The cmp_row_cross_sell_native_feed_ad_with_background. */
    public static final int cmp_row_cross_sell_native_feed_ad_with_background = 2130903092;
    
    /** The cmp_share_itent_row_item. */
    public static final int cmp_share_itent_row_item = 2130903093;
    
    /** The cmp_toolbar. */
    public static final int cmp_toolbar = 2130903094;
    
    /** The cmp_toolbar_preferences. */
    public static final int cmp_toolbar_preferences = 2130903095;
    
    /** The abc_action_bar_title_item. */
    public static final int abc_action_bar_title_item = 2130903040;
    
    /** The abc_action_bar_up_container. */
    public static final int abc_action_bar_up_container = 2130903041;
    
    /** The abc_action_bar_view_list_nav_layout. */
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    
    /** The abc_action_menu_item_layout. */
    public static final int abc_action_menu_item_layout = 2130903043;
    
    /** The abc_action_menu_layout. */
    public static final int abc_action_menu_layout = 2130903044;
    
    /** The abc_action_mode_bar. */
    public static final int abc_action_mode_bar = 2130903045;
    
    /** The abc_action_mode_close_item_material. */
    public static final int abc_action_mode_close_item_material = 2130903046;
    
    /** The abc_activity_chooser_view. */
    public static final int abc_activity_chooser_view = 2130903047;
    
    /** The abc_activity_chooser_view_list_item. */
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    
    /** The abc_alert_dialog_button_bar_material. */
    public static final int abc_alert_dialog_button_bar_material = 2130903049;
    
    /** The abc_alert_dialog_material. */
    public static final int abc_alert_dialog_material = 2130903050;
    
    /** The abc_dialog_title_material. */
    public static final int abc_dialog_title_material = 2130903051;
    
    /** The abc_expanded_menu_layout. */
    public static final int abc_expanded_menu_layout = 2130903052;
    
    /** The abc_list_menu_item_checkbox. */
    public static final int abc_list_menu_item_checkbox = 2130903053;
    
    /** The abc_list_menu_item_icon. */
    public static final int abc_list_menu_item_icon = 2130903054;
    
    /** The abc_list_menu_item_layout. */
    public static final int abc_list_menu_item_layout = 2130903055;
    
    /** The abc_list_menu_item_radio. */
    public static final int abc_list_menu_item_radio = 2130903056;
    
    /** The abc_popup_menu_item_layout. */
    public static final int abc_popup_menu_item_layout = 2130903057;
    
    /** The abc_screen_content_include. */
    public static final int abc_screen_content_include = 2130903058;
    
    /** The abc_screen_simple. */
    public static final int abc_screen_simple = 2130903059;
    
    /** The abc_screen_simple_overlay_action_mode. */
    public static final int abc_screen_simple_overlay_action_mode = 2130903060;
    
    /** The abc_screen_toolbar. */
    public static final int abc_screen_toolbar = 2130903061;
    
    /** The abc_search_dropdown_item_icons_2line. */
    public static final int abc_search_dropdown_item_icons_2line = 2130903062;
    
    /** The abc_search_view. */
    public static final int abc_search_view = 2130903063;
    
    /** The abc_select_dialog_material. */
    public static final int abc_select_dialog_material = 2130903064;
    
    /** The about. */
    public static final int about = 2130903065;
    
    /** The com_facebook_friendpickerfragment. */
    public static final int com_facebook_friendpickerfragment = 2130903096;
    
    /** The com_facebook_login_activity_layout. */
    public static final int com_facebook_login_activity_layout = 2130903097;

    /** The com_facebook_picker_activity_circle_row. */
    public static final int com_facebook_picker_activity_circle_row = 2130903098;
   
    /** The com_facebook_picker_checkbox. */
    public static final int com_facebook_picker_checkbox = 2130903099;

    /** The com_facebook_picker_image. */
    public static final int com_facebook_picker_image = 2130903100;
    
    /** The com_facebook_picker_list_row. */
    public static final int com_facebook_picker_list_row = 2130903101;
    
    /** The com_facebook_picker_list_section_header. */
    public static final int com_facebook_picker_list_section_header = 2130903102;
    
    /** The com_facebook_picker_search_box. */
    public static final int com_facebook_picker_search_box = 2130903103;
    
    /** The com_facebook_picker_title_bar. */
    public static final int com_facebook_picker_title_bar = 2130903104;
    
    /** The com_facebook_picker_title_bar_stub. */
    public static final int com_facebook_picker_title_bar_stub = 2130903105;
    
    /** The com_facebook_placepickerfragment. */
    public static final int com_facebook_placepickerfragment = 2130903106;
    
    /** The com_facebook_placepickerfragment_list_row. */
    public static final int com_facebook_placepickerfragment_list_row = 2130903107;
    
    /** The com_facebook_search_bar_layout. */
    public static final int com_facebook_search_bar_layout = 2130903108;
    
    /** The com_facebook_tooltip_bubble. */
    public static final int com_facebook_tooltip_bubble = 2130903109;
    
    /** The com_facebook_usersettingsfragment. */
    public static final int com_facebook_usersettingsfragment = 2130903110;

    /** The design_bottom_sheet_dialog. */
    public static final int design_bottom_sheet_dialog = 2130903116;
     
    /** The design_layout_snackbar. */
    public static final int design_layout_snackbar = 2130903117;
   
    /** The design_layout_snackbar_include. */
    public static final int design_layout_snackbar_include = 2130903118;
    
    /** The design_layout_tab_icon. */
    public static final int design_layout_tab_icon = 2130903119;
    
    /** The design_layout_tab_text. */
    public static final int design_layout_tab_text = 2130903120;
    
    /** The design_menu_item_action_area. */
    public static final int design_menu_item_action_area = 2130903121;
    
    /** The design_navigation_item. */
    public static final int design_navigation_item = 2130903122;
    
    /** The design_navigation_item_header. */
    public static final int design_navigation_item_header = 2130903123;
    
    /** The design_navigation_item_separator. */
    public static final int design_navigation_item_separator = 2130903124;
    
    /** The design_navigation_item_subheader. */
    public static final int design_navigation_item_subheader = 2130903125;
    
    /** The design_navigation_menu. */
    public static final int design_navigation_menu = 2130903126;
    
    /** The design_navigation_menu_item. */
    public static final int design_navigation_menu_item = 2130903127;

    /** The dialog_ltc_booking_exit. */
    public static final int dialog_ltc_booking_exit = 2130903128;
    
    /** The dummy_layout. */
    public static final int dummy_layout = 2130903129;
    
    /** The fragment_ltc_introduction. */
    public static final int fragment_ltc_introduction = 2130903132;
    
    /** The fragment_ltc_web_view. */
    public static final int fragment_ltc_web_view = 2130903133;

    /** The month. */
    public static final int month = 2130903140;
    
    /** The notification_media_action. */
    public static final int  notification_media_action = 2130903141;

    /** The notification_media_cancel_action. */
    public static final int notification_media_cancel_action = 2130903142;

    /** The notification_template_big_media. */
    public static final int notification_template_big_media = 2130903143;

    /** The notification_template_big_media_narrow. */
    public static final int notification_template_big_media_narrow = 2130903144;

    /** The notification_template_lines. */
    public static final int notification_template_lines = 2130903145;

    /** The notification_template_media. */
    public static final int notification_template_media = 2130903146;
   
    /** The notification_template_part_chronometer. */
    public static final int notification_template_part_chronometer = 2130903147;
    
    /** The notification_template_part_time. */
    public static final int notification_template_part_time = 2130903148;
    
    /** The place_autocomplete_fragment. */
    public static final int place_autocomplete_fragment = 2130903150;
    
    /** The place_autocomplete_item_powered_by_google. */
    public static final int place_autocomplete_item_powered_by_google = 2130903151;
    
    /** The place_autocomplete_item_prediction. */
    public static final int place_autocomplete_item_prediction = 2130903152;
    
    /** The place_autocomplete_progress. */
    public static final int place_autocomplete_progress = 2130903153;
    

    /** The select_dialog_item_material. */
    public static final int select_dialog_item_material = 2130903161;
    
    /** The select_dialog_multichoice_material. */
    public static final int select_dialog_multichoice_material = 2130903162;
    
    /** The select_dialog_singlechoice_material. */
    public static final int select_dialog_singlechoice_material = 2130903163;
    
    /** The superactivitytoast_button. */
    public static final int superactivitytoast_button = 2130903166;
    
    /** The superactivitytoast_progresscircle. */
    public static final int superactivitytoast_progresscircle = 2130903167;
    
    /** The superactivitytoast_progresshorizontal. */
    public static final int superactivitytoast_progresshorizontal = 2130903168;
    
    /** The supercardtoast. */
    public static final int supercardtoast = 2130903169;
   
    /** The supercardtoast_button. */
    public static final int supercardtoast_button = 2130903170;
    
    /** The supercardtoast_progresscircle. */
    public static final int supercardtoast_progresscircle = 2130903171;
    
    /** The supercardtoast_progresshorizontal. */
    public static final int supercardtoast_progresshorizontal = 2130903172;
    
    /** The supertoast. */
    public static final int supertoast = 2130903173;
    
    /** The support_simple_spinner_dropdown_item. */
    public static final int support_simple_spinner_dropdown_item = 2130903174;
    
    /** The week. */
    public static final int week = 2130903177;

  }
  
  /**
   * Fields here are read as AppResources.Id.name. Declaration order does not follow numeric order,
   * so no code may assume that a field declared later holds a larger value. For example, end
   * (2131558436) is declared after fill_vertical (2131558437).
   */
  public static final class Id {

    /**
     * The opening group is also out of numeric order: toolbar holds 2131558535, while the
     * following about_legal holds 2131558533 and download_jalrono holds 2131558527.
     */
    public static final int toolbar = 2131558535;
    public static final int about_legal = 2131558533;
    public static final int download_buses = 2131558532;
    public static final int download_cab = 2131558528;
    public static final int download_jalrono = 2131558527;
    public static final int download_mypnr = 2131558529;
    public static final int download_ontheway = 2131558531;
    public static final int download_train = 2131558530;
    public static final int main_about_view = 2131558526;
    public static final int txtTitle =  2131558625;
   
    /**
     * pb_progress and webview take the consecutive values 2131558628 and 2131558629, and
     * fl_content, declared a few lines below, takes 2131558627 just beneath them.
     */
    public static final int pb_progress = 2131558628;
    public static final int webview = 2131558629;
    
    public static final int cpw_calendar = 2131558634;
    public static final int iv_app_icon = 2131558630;
    public static final int tv_app_name = 2131558632;
    /**
     * txtSubtitle holds 2131558626, one above txtTitle, even though the two are declared apart.
     * Grouping in this holder is by hand, not by value.
     */
    public static final int txtSubtitle = 2131558626;
    public static final int v_spacer = 2131558633;
    

    public static final int fl_ad_container = 2131558550;
    
    public static final int fl_content = 2131558627;
    
    /**
     * btn_skip (2131558636) comes before ll_container (2131558635), and ll_cta (2131558639) before
     * ll_native_fields_container (2131558638). Finding a free or neighbouring value means scanning
     * the whole holder rather than reading it top to bottom.
     */
    public static final int btn_skip = 2131558636;
    
    public static final int ll_container = 2131558635;
    
    public static final int ll_cta = 2131558639;
    
    public static final int ll_native_fields_container = 2131558638;
    
    public static final int ll_sponsored_label = 2131558651;
    
    public static final int tv_text = 2131558641;
    
    public static final int tv_title = 2131558640;
    
    /**
     * The ltc group covers 2131558703 through 2131558707 in a different order from its
     * declarations: iv_ltc is 2131558703, tv_ltc_title 2131558704, tv_ltc_info 2131558705,
     * tv_ltc_price_upto 2131558706 and tv_know_more 2131558707.
     */
    public static final int iv_ltc = 2131558703;
    
    public static final int tv_know_more = 2131558707;
    
    public static final int tv_ltc_info = 2131558705;
    
    public static final int tv_ltc_price_upto = 2131558706;
    
    public static final int tv_ltc_title = 2131558704;
    

    /**
     * tvKnowMore (2131558695) and tv_know_more (2131558707) differ only in naming style yet hold
     * different values. A reference must use the exact identifier, because either spelling
     * compiles.
     */
    public static final int tvKnowMore = 2131558695;
    public static final int tvExitNow = 2131558696;
    public static final int tvStay = 2131558697;

    public static final int tv_text_line1 = 2131558631;
    public static final int tv_custom_title = 2131558646;
    public static final int iv_icon = 2131558637;
    public static final int iv_privacy_information_icon = 2131558643;
    public static final int ll_rhs = 2131558644;

    /**
     * tv_cta (2131558642) follows tv_text (2131558641) numerically, although the two sit in
     * separate groups of declarations.
     */
    public static final int tv_cta = 2131558642;

    public static final int iv_custom_logo = 2131558647;
    public static final int tv_custom_text = 2131558648;

    public static final int tv_custom_text2 = 2131558649;

    public static final int ll_custom_fields_container = 2131558645;

    public static final int tv_custom_price = 2131558650;

    /**
     * Java identifiers are case-sensitive, so webView (2131558708) and the earlier webview
     * (2131558629) are separate constants. Using the wrong spelling still compiles but yields the
     * other number.
     */
    public static final int webView = 2131558708;

    /** The action_bar_spinner. */
    public static final int action_bar_spinner = 2131558401;
    
    /** The action_menu_divider. */
    public static final int action_menu_divider = 2131558402;
    
    /** The action_menu_presenter. */
    public static final int action_menu_presenter = 2131558403;
    
    /** The home. */
    public static final int home = 2131558405;
    
    /** The item_click_support. */
    public static final int item_click_support = 2131558406;
    
    /** The item_touch_helper_previous_elevation. */
    public static final int item_touch_helper_previous_elevation = 2131558407;
    
    /** The progress_circular. */
    public static final int progress_circular = 2131558408;
    
    /** The progress_horizontal. */
    public static final int progress_horizontal = 2131558409;

    /** The split_action_bar. */
    public static final int split_action_bar = 2131558411;
   
    /** The up. */
    public static final int up = 2131558412;
    
    /** The view_offset_helper. */
    public static final int view_offset_helper = 2131558413;
    
    /** The listMode. */
    public static final int listMode = 2131558414;
    
    /** The normal. */
    public static final int normal = 2131558415;
    
    /** The tabMode. */
    public static final int tabMode = 2131558416;
    
    /** The disableHome. */
    public static final int disableHome = 2131558417;
    
    /** The homeAsUp. */
    public static final int homeAsUp = 2131558418;
    
    /** The none. */
    public static final int none = 2131558419;
    
    /** The showCustom. */
    public static final int showCustom = 2131558420;
    
    /** The showHome. */
    public static final int showHome = 2131558421;
    
    /** The showTitle. */
    public static final int showTitle = 2131558422;
    
    /** The useLogo. */
    public static final int useLogo = 2131558423;
    
    /** The enterAlways. */
    public static final int enterAlways = 2131558424;
    
    /** The enterAlwaysCollapsed. */
    public static final int enterAlwaysCollapsed = 2131558425;
    
    /** The exitUntilCollapsed. */
    public static final int exitUntilCollapsed = 2131558426;
    
    /** The scroll. */
    public static final int scroll = 2131558427;
    
    /** The snap. */
    public static final int snap = 2131558428;
    
    /** The wrap_content. */
    public static final int wrap_content = 2131558429;
    
    /** The parallax. */
    public static final int parallax = 2131558430;
    
    /** The pin. */
    public static final int pin = 2131558431;
    
    /** The bottom. */
    public static final int bottom = 2131558432;
    
    /** The center. */
    public static final int center = 2131558433;
    
    /** The center_horizontal. */
    public static final int center_horizontal = 2131558434;
    
    /** The center_vertical. */
    public static final int center_vertical = 2131558435;
    
    /** The fill_vertical. */
    public static final int fill_vertical = 2131558437;
    
    /** The end. */
    public static final int end = 2131558436;
    
    /** The left. */
    public static final int left = 2131558438;
    
    /** The right. */
    public static final int right = 2131558439;
    
    /** The start. */
    public static final int start = 2131558440;
    
    /** The top. */
    public static final int top = 2131558441;
    
    /** The multiply. */
    public static final int multiply = 2131558442;
    
    /** The screen. */
    public static final int screen = 2131558443;
    
    /** The src_atop. */
    public static final int src_atop = 2131558444;
    
    /** The src_in. */
    public static final int src_in = 2131558445;
    
    /** The src_over. */
    public static final int src_over = 2131558446;
    
    /** The clip_horizontal. */
    public static final int clip_horizontal = 2131558447;
    
    /** The clip_vertical. */
    public static final int clip_vertical = 2131558448;
    
    /** The fill. */
    public static final int fill = 2131558449;
    
    /** The fill_horizontal. */
    public static final int fill_horizontal = 2131558450;
    
    /** The mini. */
    public static final int mini = 2131558451;
    
    /** The beginning. */
    public static final int beginning = 2131558452;
    
    /** The middle. */
    public static final int middle = 2131558453;
    
    /** The adjust_height. */
    public static final int adjust_height = 2131558454;
    
    /** The adjust_width. */
    public static final int adjust_width = 2131558455;
    
    /** The hybrid. */
    public static final int hybrid = 2131558456;
    
    /** The satellite. */
    public static final int satellite = 2131558457;
    
    /** The terrain. */
    public static final int terrain = 2131558458;
    
    /** The always. */
    public static final int always = 2131558459;
    
    /** The collapseActionView. */
    public static final int collapseActionView = 2131558460;
    
    /** The ifRoom. */
    public static final int ifRoom = 2131558461;
    
    /** The never. */
    public static final int never = 2131558462;
    
    /** The withText. */
    public static final int withText = 2131558463;
    
    /** The icon_only. */
    public static final int icon_only = 2131558464;
    
    /** The standard. */
    public static final int standard = 2131558465;
    
    /** The wide. */
    public static final int wide = 2131558466;
    
    /** The auto. */
    public static final int auto = 2131558467;
    
    /** The dark. */
    public static final int dark = 2131558468;
    
    /** The light. */
    public static final int light = 2131558469;

    /** The fixed. */
    public static final int fixed = 2131558472;

    /** The scrollable. */
    public static final int scrollable = 2131558473;

    /** The inline. */
    public static final int inline = 2131558476;
    
    /** The custom. */
    public static final int custom = 2131558501;

    /** The edit_query. */
    public static final int edit_query = 2131558513;
    
    /**
     * The search_ constants are declared in an order unrelated to their values. search_close_btn
     * (2131558521) comes before search_edit_frame (2131558517), and search_go_btn (2131558523)
     * before search_mag_icon (2131558518). search_bar (2131558514) and submit_area (2131558522)
     * fall inside this numeric run but are declared further down.
     */
    public static final int search_badge = 2131558515;
    
    public static final int search_button = 2131558516;
    
    public static final int search_close_btn = 2131558521;
    
    public static final int search_edit_frame = 2131558517;
    
    public static final int search_go_btn = 2131558523;
    
    public static final int search_mag_icon = 2131558518;
    
    public static final int search_plate = 2131558519;
    
    public static final int search_src_text = 2131558520;
    
    public static final int search_voice_btn = 2131558524;
    
    /**
     * action_mode_bar_stub holds 2131558507, one below action_mode_bar, even though it is declared
     * after it.
     */
    public static final int action_mode_bar = 2131558508;
    
    public static final int action_mode_bar_stub = 2131558507;
    
    /** The action_bar_container. */
    public static final int action_bar_container = 2131558510;
   
    /** The action_bar_root. */
    public static final int action_bar_root = 2131558506;
   
    /** The decor_content_parent. */
    public static final int decor_content_parent = 2131558509;
    
    /** The action_bar. */
    public static final int action_bar = 2131558511;
  
    /**
     * Every value from 2131558489 through 2131558500 is held by a field in this group or the next,
     * but not in sequence. buttonPanel holds 2131558489, parentPanel 2131558491 and customPanel
     * 2131558500, while spacer (2131558490) and title_template (2131558493) are declared among the
     * later fields.
     */
    public static final int alertTitle = 2131558494;
   
    public static final int buttonPanel = 2131558489;
    
    public static final int contentPanel = 2131558495;
    
    public static final int scrollIndicatorDown = 2131558499;
    
    public static final int scrollIndicatorUp = 2131558496;
    
    public static final int scrollView = 2131558497;
    
    public static final int textSpacerNoButtons = 2131558498;
    
    public static final int topPanel = 2131558492;
    
    public static final int customPanel = 2131558500;
    
    public static final int expanded_menu = 2131558502;
    
    public static final int parentPanel = 2131558491;

    /**
     * action_bar_title and action_bar_subtitle hold the consecutive values 2131558479 and
     * 2131558480. The run continues up to title (2131558488), with icon (2131558487) and
     * action_mode_close_button (2131558481) declared out of sequence below.
     */
    public static final int action_bar_title = 2131558479;
    
    public static final int action_bar_subtitle = 2131558480;
    
    public static final int action_context_bar = 2131558512;
    
    /**
     * action_bar_activity_content holds 2131558400, one below action_bar_spinner (2131558401),
     * which is declared near the top of the documented block.
     */
    public static final int action_bar_activity_content = 2131558400;
    
    public static final int activity_chooser_view_content = 2131558482;
    
    public static final int expand_activities_button = 2131558483;
    
    /**
     * image, button, title, icon, small and large are short, generic names. If code imports Id
     * statically, a local variable or field with the same name in that class shadows the import
     * without an error, so writing Id.image and so on keeps the intended value.
     */
    public static final int image = 2131558484;

    public static final int default_activity_button = 2131558485;
    
    public static final int list_item = 2131558486;
    
    public static final int button = 2131558475;
    
    public static final int shortcut = 2131558504;
    
    public static final int spacer = 2131558490;

    public static final int title = 2131558488;
    
    public static final int icon = 2131558487;
    
    public static final int title_template = 2131558493;
    
    public static final int checkbox = 2131558503;
    
    public static final int radio = 2131558505;
    
    /**
     * progress_bar (2131558787) and progressBar, declared further down with 2131558683, are two
     * different constants; the underscore alone decides which number a caller gets.
     */
    public static final int progress_bar = 2131558787;
    
    public static final int small = 2131558478;
    
    /**
     * large holds 2131558477, one below small (2131558478), even though it is declared after it.
     */
    public static final int large = 2131558477;
    
    public static final int action_mode_close_button = 2131558481;

    public static final int select_dialog_listview = 2131558525;
    
    /** The search_bar. */
    public static final int search_bar = 2131558514;
    
    /** The submit_area. */
    public static final int submit_area = 2131558522;

    /**
     * root_layout, message_textview and divider take the consecutive values 2131558784 to
     * 2131558786, directly below progress_bar's 2131558787 declared earlier.
     */
    public static final int root_layout = 2131558784;
    
    public static final int message_textview = 2131558785;
    
    public static final int divider = 2131558786;
    
    /** The navigation_header_container. */
    public static final int navigation_header_container =  2131558688;
    
    /** The design_bottom_sheet. */
    public static final int design_bottom_sheet = 2131558685;
    
    /** The design_menu_item_action_area. */
    public static final int design_menu_item_action_area = 2131558692;
    

    /** The design_menu_item_action_area_stub. */
    public static final int design_menu_item_action_area_stub = 2131558691;
    
    /** The design_menu_item_text. */
    public static final int design_menu_item_text = 2131558690;
    
    /** The design_navigation_view. */
    public static final int design_navigation_view = 2131558689;
    
    /** The snackbar_action. */
    public static final int snackbar_action = 2131558687;
    
    /** The snackbar_text. */
    public static final int snackbar_text = 2131558686;
    
    /** The touch_outside. */
    public static final int touch_outside = 2131558684;
    
    /** The progressBar. */
    public static final int progressBar = 2131558683;
    
    /**
     * bookingBlocker (2131558694) and imageView1 (2131558693) are declared in descending order of
     * value.
     */
    public static final int bookingBlocker = 2131558694;
    public static final int imageView1 = 2131558693;

    /**
     * This group covers every value from 2131558733 through 2131558746, in a scrambled order.
     * line3 holds 2131558743 and line1 2131558739, while text and text2 hold 2131558744 and
     * 2131558742, so the digits in the names do not track the numbers.
     */
    public static final int line3 = 2131558743;
    public static final int text2 = 2131558742;
    public static final int chronometer = 2131558741;
    public static final int time = 2131558740;
    public static final int line1 = 2131558739;
    public static final int text = 2131558744;
    public static final int info = 2131558745;
    public static final int end_padder = 2131558746;
    public static final int media_actions = 2131558737;
    public static final int status_bar_latest_event_content = 2131558736;
    public static final int calendar_grid = 2131558733;
    public static final int cancel_action = 2131558735;
    public static final int action0 = 2131558734;
    public static final int action_divider = 2131558738;

    /**
     * card_container holds 2131558698, one above tvStay (2131558697), which is declared much
     * earlier in the holder.
     */
    public static final int card_container = 2131558698;
    
    /**
     * day_view_adapter_class (2131558404) sits numerically between action_menu_presenter
     * (2131558403) and home (2131558405) in the documented block above, so any search by value has
     * to cover the whole holder.
     */
    public static final int day_view_adapter_class = 2131558404;
    
    /**
     * box_count (2131558474) sits just below button (2131558475), and inline (2131558476) is
     * declared in the documented block.
     */
    public static final int box_count = 2131558474;
    
    /**
     * The place_autocomplete_ constants fill 2131558747 through 2131558754. search_button holds
     * the lowest of these and prediction_secondary_text the highest, with clear_button
     * (2131558749) declared first.
     */
    public static final int place_autocomplete_clear_button = 2131558749;
    
    public static final int place_autocomplete_powered_by_google = 2131558751;
    
    /**
     * Id.place_autocomplete_progress (2131558752) shares its name with
     * Layout.place_autocomplete_progress (2130903153). The two are not interchangeable, and only
     * the holder prefix selects between them.
     */
    public static final int place_autocomplete_progress = 2131558752;
    
    public static final int place_autocomplete_search_button = 2131558747;
    
    public static final int place_autocomplete_search_input = 2131558748;
    
    public static final int place_autocomplete_separator = 2131558750;
    
    public static final int place_autocomplete_prediction_primary_text = 2131558753;
    
    public static final int place_autocomplete_prediction_secondary_text = 2131558754;
    
    
    /**
     * Several names here, such as com_facebook_picker_checkbox, com_facebook_picker_image,
     * com_facebook_picker_list_section_header and com_facebook_picker_title_bar, also exist in
     * Layout with different values, so the nested-class qualifier decides which number is used.
     */
    public static final int com_facebook_picker_activity_circle = 2131558653;
    
    public static final int com_facebook_picker_row_activity_circle = 2131558655;
  
    public static final int com_facebook_picker_checkbox = 2131558656;

    /**
     * com_facebook_picker_checkbox_stub (2131558660) is four above com_facebook_picker_checkbox
     * (2131558656), with other picker constants taking the values in between.
     */
    public static final int com_facebook_picker_checkbox_stub = 2131558660;

    public static final int com_facebook_picker_image = 2131558657;
 
    public static final int com_facebook_picker_list_section_header = 2131558661;

    public static final int com_facebook_picker_list_view = 2131558652;

    public static final int com_facebook_picker_divider = 2131558664;

    public static final int com_facebook_picker_done_button = 2131558663;

    public static final int com_facebook_picker_search_text = 2131558669;
 
    public static final int com_facebook_picker_title_bar = 2131558666;

    public static final int com_facebook_picker_title_bar_stub = 2131558665;

    public static final int com_facebook_button_xout = 2131558672;

    public static final int com_facebook_picker_top_bar = 2131558662;

    public static final int com_facebook_picker_profile_pic_stub = 2131558658;

    public static final int com_facebook_picker_title = 2131558659;

    public static final int com_facebook_login_activity_progress_bar = 2131558654;

    public static final int com_facebook_body_frame = 2131558670;

    public static final int com_facebook_search_bar_view = 2131558668;

    /**
     * picker_subtitle lacks the com_facebook_ prefix, yet its value 2131558667 sits between
     * com_facebook_picker_title_bar (2131558666) and com_facebook_search_bar_view (2131558668).
     */
    public static final int picker_subtitle = 2131558667;

    public static final int com_facebook_tooltip_bubble_view_text_body = 2131558673;

    /**
     * The tooltip pointer constants bracket the text body numerically: top_pointer is 2131558671,
     * text_body is 2131558673 and bottom_pointer is 2131558674, with com_facebook_button_xout
     * taking 2131558672 between them.
     */
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131558671;

    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131558674;

    /**
     * The three usersettingsfragment constants hold the consecutive values 2131558675 to
     * 2131558677, in the same order as they are declared.
     */
    public static final int com_facebook_usersettingsfragment_logo_image = 2131558675;

    public static final int com_facebook_usersettingsfragment_profile_name = 2131558676;

    public static final int com_facebook_usersettingsfragment_login_button = 2131558677;

}

  /**
   * The Class Anim.
   */
  public static final class Anim {
    
    /** The cmp_activity_slide_out_right. */
    public static final int cmp_activity_slide_out_right = 2130968591;
    
    /** The cmp_activity_slide_out_left. */
    public static final int cmp_activity_slide_out_left = 2130968590;
    
    /** The cmp_activity_slide_in_left. */
    public static final int cmp_activity_slide_in_left = 2130968586;
    
    /**
     * The cmp_activity_slide_in_right.
     */
    public static final int cmp_activity_slide_in_right = 2130968587;
   
    /**
     * The cmp_activity_slide_in_top.
     */
    public static final int cmp_activity_slide_in_top = 2130968588;
    
    /** The abc_slide_in_top. */
    public static final int abc_slide_in_top = 2130968583;
    
    /** The abc_slide_in_bottom. */
    public static final int abc_slide_in_bottom = 2130968582;
    
    /** The cmp_activity_slide_out_bottom. */
    public static final int cmp_activity_slide_out_bottom = 2130968589;
    
    /** The abc_slide_out_top. */
    public static final int abc_slide_out_top = 2130968585;
    
    /** The abc_slide_out_bottom. */
    public static final int abc_slide_out_bottom = 2130968584;
    
    /**
     * The cmp_activity_zoom_in.
     */
    public static final int cmp_activity_zoom_in = 2130968592;
    
    /**
     * The cmp_activity_zoom_out.
     */
    public static final int cmp_activity_zoom_out = 2130968593;
    
    /**
     * The cmp_none.
     */
    public static final int cmp_none = 2130968594;
    
    /** The abc_shrink_fade_out_from_bottom. */
    public static final int abc_shrink_fade_out_from_bottom = 2130968581;
    
    /** The abc_popup_exit. */
    public static final int abc_popup_exit = 2130968580;
    
    /** The abc_grow_fade_in_from_bottom. */
    public static final int abc_grow_fade_in_from_bottom = 2130968578;

    /** The design_bottom_sheet_slide_out. */
    public static final int design_bottom_sheet_slide_out = 2130968596;

    /** The design_bottom_sheet_slide_in. */
    public static final int design_bottom_sheet_slide_in = 2130968595;

    /** The design_fab_out. */
    public static final int design_fab_out = 2130968598;

    /** The design_fab_in. */
    public static final int design_fab_in = 2130968597;

    /** The design_snackbar_out. */
    public static final int design_snackbar_out = 2130968600;

    /** The design_snackbar_in. */
    public static final int design_snackbar_in= 2130968599;
    
    /** The abc_fade_in. */
    public static final int abc_fade_in = 2130968576;
    
    /** The abc_fade_out. */
    public static final int abc_fade_out = 2130968577;
    
    /** The abc_popup_enter. */
    public static final int abc_popup_enter = 2130968579;

  }
}

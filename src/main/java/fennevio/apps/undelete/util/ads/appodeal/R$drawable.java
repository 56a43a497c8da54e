/*
 * Holds the integer IDs of drawable resources, so code in this package can pass a named constant
 * instead of a raw number to Android APIs that load or show a drawable by resource ID. Each field
 * is a public static final int initialised with a literal, which makes it a compile-time constant:
 * javac copies the number into every class that reads it, so a changed value reaches callers only
 * when they are recompiled. The class has no state and cannot be instantiated. All values share
 * the 0x7f07 prefix and rise in the same order as the alphabetically sorted names. A lookup
 * returns the intended drawable only while each number matches the entry in the packaged resource
 * table.
 */
package fennevio.apps.undelete.util.ads.appodeal;

/**
 * Declared final with only static members, so it is never subclassed and every use reads a field
 * directly, as in R$drawable.closebtn. A '$' is a legal character in a Java identifier, so the
 * class name needs no escaping where it is referenced.
 */
public final class R$drawable {
    /**
     * Worked number: 0x7f070017 is 2130706432 + 458752 + 23 = 2131165207 as a decimal int, the
     * form it takes when logged or stored as a plain int. Under the platform's package-type-entry
     * ID layout, the low 16 bits (0x0017, entry 23) index this drawable within its type. Every
     * value here is below 0x80000000, so each is a positive int and none equals 0, which the
     * platform treats as "no resource".
     */
    public static final int abc_ab_share_pack_mtrl_alpha  = 0x7f070017;
    public static final int abc_action_bar_item_background_material  = 0x7f070018;
    public static final int abc_btn_borderless_material  = 0x7f070019;
    public static final int abc_btn_check_material  = 0x7f07001a;
    public static final int abc_btn_check_material_anim  = 0x7f07001b;
    /**
     * Fields whose names differ only in a numeric suffix, such as _000 and _015 here, are separate
     * resources with consecutive IDs (0x7f07001c and 0x7f07001d). Passing one in place of the
     * other shows a different image without raising an error.
     */
    public static final int abc_btn_check_to_on_mtrl_000  = 0x7f07001c;
    public static final int abc_btn_check_to_on_mtrl_015  = 0x7f07001d;
    public static final int abc_btn_colored_material  = 0x7f07001e;
    public static final int abc_btn_default_mtrl_shape  = 0x7f07001f;
    public static final int abc_btn_radio_material  = 0x7f070020;
    public static final int abc_btn_radio_material_anim  = 0x7f070021;
    public static final int abc_btn_radio_to_on_mtrl_000  = 0x7f070022;
    public static final int abc_btn_radio_to_on_mtrl_015  = 0x7f070023;
    public static final int abc_btn_switch_to_on_mtrl_00001  = 0x7f070024;
    public static final int abc_btn_switch_to_on_mtrl_00012  = 0x7f070025;
    /**
     * Three cab_background fields take the consecutive IDs 0x7f070026 to 0x7f070028. Because each
     * is a compile-time constant, a caller that switches from one to another must be recompiled to
     * pick up the new number.
     */
    public static final int abc_cab_background_internal_bg  = 0x7f070026;
    public static final int abc_cab_background_top_material  = 0x7f070027;
    public static final int abc_cab_background_top_mtrl_alpha  = 0x7f070028;
    public static final int abc_control_background_material  = 0x7f070029;
    public static final int abc_dialog_material_background  = 0x7f07002a;
    public static final int abc_edit_text_material  = 0x7f07002b;
    public static final int abc_ic_ab_back_material  = 0x7f07002c;
    public static final int abc_ic_arrow_drop_right_black_24dp  = 0x7f07002d;
    public static final int abc_ic_clear_material  = 0x7f07002e;
    public static final int abc_ic_commit_search_api_mtrl_alpha  = 0x7f07002f;
    public static final int abc_ic_go_search_api_material  = 0x7f070030;
    public static final int abc_ic_menu_copy_mtrl_am_alpha  = 0x7f070031;
    public static final int abc_ic_menu_cut_mtrl_alpha  = 0x7f070032;
    public static final int abc_ic_menu_overflow_material  = 0x7f070033;
    public static final int abc_ic_menu_paste_mtrl_am_alpha  = 0x7f070034;
    public static final int abc_ic_menu_selectall_mtrl_alpha  = 0x7f070035;
    public static final int abc_ic_menu_share_mtrl_alpha  = 0x7f070036;
    public static final int abc_ic_search_api_material  = 0x7f070037;
    /**
     * The star fields come in 16dp, 36dp and 48dp sizes, each with its own ID (0x7f070038 to
     * 0x7f07003d). Choosing a size means choosing a field, since no ID can be computed from
     * another.
     */
    public static final int abc_ic_star_black_16dp  = 0x7f070038;
    public static final int abc_ic_star_black_36dp  = 0x7f070039;
    public static final int abc_ic_star_black_48dp  = 0x7f07003a;
    public static final int abc_ic_star_half_black_16dp  = 0x7f07003b;
    public static final int abc_ic_star_half_black_36dp  = 0x7f07003c;
    public static final int abc_ic_star_half_black_48dp  = 0x7f07003d;
    public static final int abc_ic_voice_search_api_material  = 0x7f07003e;
    /**
     * The _holo_dark and _holo_light names in this run sit in adjacent pairs, for example
     * 0x7f07003f and 0x7f070040. A theme switch that swaps between them must name the other field
     * explicitly.
     */
    public static final int abc_item_background_holo_dark  = 0x7f07003f;
    public static final int abc_item_background_holo_light  = 0x7f070040;
    public static final int abc_list_divider_material  = 0x7f070041;
    public static final int abc_list_divider_mtrl_alpha  = 0x7f070042;
    public static final int abc_list_focused_holo  = 0x7f070043;
    public static final int abc_list_longpressed_holo  = 0x7f070044;
    public static final int abc_list_pressed_holo_dark  = 0x7f070045;
    public static final int abc_list_pressed_holo_light  = 0x7f070046;
    public static final int abc_list_selector_background_transition_holo_dark  = 0x7f070047;
    public static final int abc_list_selector_background_transition_holo_light  = 0x7f070048;
    public static final int abc_list_selector_disabled_holo_dark  = 0x7f070049;
    public static final int abc_list_selector_disabled_holo_light  = 0x7f07004a;
    public static final int abc_list_selector_holo_dark  = 0x7f07004b;
    public static final int abc_list_selector_holo_light  = 0x7f07004c;
    public static final int abc_menu_hardkey_panel_mtrl_mult  = 0x7f07004d;
    public static final int abc_popup_background_mtrl_mult  = 0x7f07004e;
    public static final int abc_ratingbar_indicator_material  = 0x7f07004f;
    public static final int abc_ratingbar_material  = 0x7f070050;
    public static final int abc_ratingbar_small_material  = 0x7f070051;
    public static final int abc_scrubber_control_off_mtrl_alpha  = 0x7f070052;
    public static final int abc_scrubber_control_to_pressed_mtrl_000  = 0x7f070053;
    public static final int abc_scrubber_control_to_pressed_mtrl_005  = 0x7f070054;
    public static final int abc_scrubber_primary_mtrl_alpha  = 0x7f070055;
    public static final int abc_scrubber_track_mtrl_alpha  = 0x7f070056;
    public static final int abc_seekbar_thumb_material  = 0x7f070057;
    public static final int abc_seekbar_tick_mark_material  = 0x7f070058;
    public static final int abc_seekbar_track_material  = 0x7f070059;
    public static final int abc_spinner_mtrl_am_alpha  = 0x7f07005a;
    public static final int abc_spinner_textfield_background_material  = 0x7f07005b;
    public static final int abc_switch_thumb_material  = 0x7f07005c;
    public static final int abc_switch_track_mtrl_alpha  = 0x7f07005d;
    public static final int abc_tab_indicator_material  = 0x7f07005e;
    public static final int abc_tab_indicator_mtrl_alpha  = 0x7f07005f;
    public static final int abc_text_cursor_material  = 0x7f070060;
    public static final int abc_text_select_handle_left_mtrl_dark  = 0x7f070061;
    public static final int abc_text_select_handle_left_mtrl_light  = 0x7f070062;
    public static final int abc_text_select_handle_middle_mtrl_dark  = 0x7f070063;
    public static final int abc_text_select_handle_middle_mtrl_light  = 0x7f070064;
    public static final int abc_text_select_handle_right_mtrl_dark  = 0x7f070065;
    public static final int abc_text_select_handle_right_mtrl_light  = 0x7f070066;
    public static final int abc_textfield_activated_mtrl_alpha  = 0x7f070067;
    public static final int abc_textfield_default_mtrl_alpha  = 0x7f070068;
    public static final int abc_textfield_search_activated_mtrl_alpha  = 0x7f070069;
    public static final int abc_textfield_search_default_mtrl_alpha  = 0x7f07006a;
    public static final int abc_textfield_search_material  = 0x7f07006b;
    /**
     * Last of the abc_-prefixed run, which spans 0x7f070017 to 0x7f07006c with no skipped value,
     * one ID per line.
     */
    public static final int abc_vector_test  = 0x7f07006c;
    /**
     * The value jumps from 0x7f07006c on the line above to 0x7f07006e here, so the IDs are not
     * contiguous across groups. Code must refer to each field by name and never get an ID by
     * adding an offset to a neighbour's value.
     */
    public static final int applovin_ic_check_mark_bordered  = 0x7f07006e;
    public static final int applovin_ic_check_mark_borderless  = 0x7f07006f;
    public static final int applovin_ic_disclosure_arrow  = 0x7f070070;
    /**
     * The mediation icon fields run from 0x7f070071 to 0x7f07008d, one per line in alphabetical
     * order. A lookup keyed by a name such as a network string must map to these fields
     * explicitly, because the numbers carry no information about which name they belong to.
     */
    public static final int applovin_ic_mediation_adcolony  = 0x7f070071;
    public static final int applovin_ic_mediation_admob  = 0x7f070072;
    public static final int applovin_ic_mediation_amazon_tam  = 0x7f070073;
    public static final int applovin_ic_mediation_applovin  = 0x7f070074;
    public static final int applovin_ic_mediation_chartboost  = 0x7f070075;
    public static final int applovin_ic_mediation_facebook  = 0x7f070076;
    public static final int applovin_ic_mediation_fyber  = 0x7f070077;
    public static final int applovin_ic_mediation_google_ad_manager  = 0x7f070078;
    public static final int applovin_ic_mediation_hyprmx  = 0x7f070079;
    public static final int applovin_ic_mediation_inmobi  = 0x7f07007a;
    public static final int applovin_ic_mediation_ironsource  = 0x7f07007b;
    public static final int applovin_ic_mediation_line  = 0x7f07007c;
    public static final int applovin_ic_mediation_maio  = 0x7f07007d;
    public static final int applovin_ic_mediation_mintegral  = 0x7f07007e;
    public static final int applovin_ic_mediation_mopub  = 0x7f07007f;
    public static final int applovin_ic_mediation_mytarget  = 0x7f070080;
    public static final int applovin_ic_mediation_nend  = 0x7f070081;
    public static final int applovin_ic_mediation_ogury_presage  = 0x7f070082;
    public static final int applovin_ic_mediation_pangle  = 0x7f070083;
    /**
     * The placeholder entry sits at 0x7f070084, in its alphabetical slot among the other mediation
     * icons rather than at either end. That position comes from the name ordering alone.
     */
    public static final int applovin_ic_mediation_placeholder  = 0x7f070084;
    public static final int applovin_ic_mediation_smaato  = 0x7f070085;
    public static final int applovin_ic_mediation_snap  = 0x7f070086;
    public static final int applovin_ic_mediation_tapjoy  = 0x7f070087;
    public static final int applovin_ic_mediation_tiktok  = 0x7f070088;
    public static final int applovin_ic_mediation_unity  = 0x7f070089;
    public static final int applovin_ic_mediation_verizon  = 0x7f07008a;
    public static final int applovin_ic_mediation_verve  = 0x7f07008b;
    public static final int applovin_ic_mediation_vungle  = 0x7f07008c;
    public static final int applovin_ic_mediation_yandex  = 0x7f07008d;
    public static final int applovin_ic_share  = 0x7f07008e;
    public static final int applovin_ic_white_small  = 0x7f07008f;
    public static final int applovin_ic_x_mark  = 0x7f070090;
    /**
     * Another gap, from 0x7f070090 to 0x7f070097. The sorted-name, ascending-value order still
     * holds, which makes a misplaced or duplicated field easy to spot when comparing against the
     * resource table.
     */
    public static final int btn_checkbox_checked_mtrl  = 0x7f070097;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation  = 0x7f070098;
    public static final int btn_checkbox_unchecked_mtrl  = 0x7f070099;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation  = 0x7f07009a;
    public static final int btn_presage_mraid_close  = 0x7f07009b;
    public static final int btn_radio_off_mtrl  = 0x7f07009c;
    public static final int btn_radio_off_to_on_mtrl_animation  = 0x7f07009d;
    public static final int btn_radio_on_mtrl  = 0x7f07009e;
    public static final int btn_radio_on_to_off_mtrl_animation  = 0x7f07009f;
    /**
     * Short names such as circular_shape and closebtn follow the same rule as prefixed ones. Their
     * place in the sequence (0x7f0700a2, 0x7f0700a3) comes only from alphabetical order.
     */
    public static final int circular_shape  = 0x7f0700a2;
    public static final int closebtn  = 0x7f0700a3;
    public static final int common_full_open_on_phone  = 0x7f0700a4;
    /**
     * The common_google_signin fields cover dark, light and disabled variants, each with _focused,
     * _normal and _normal_background forms. Every combination is its own ID, so a view that
     * changes state must be given the matching field for each state.
     */
    public static final int common_google_signin_btn_icon_dark  = 0x7f0700a5;
    public static final int common_google_signin_btn_icon_dark_focused  = 0x7f0700a6;
    public static final int common_google_signin_btn_icon_dark_normal  = 0x7f0700a7;
    public static final int common_google_signin_btn_icon_dark_normal_background  = 0x7f0700a8;
    public static final int common_google_signin_btn_icon_disabled  = 0x7f0700a9;
    public static final int common_google_signin_btn_icon_light  = 0x7f0700aa;
    public static final int common_google_signin_btn_icon_light_focused  = 0x7f0700ab;
    public static final int common_google_signin_btn_icon_light_normal  = 0x7f0700ac;
    public static final int common_google_signin_btn_icon_light_normal_background  = 0x7f0700ad;
    public static final int common_google_signin_btn_text_dark  = 0x7f0700ae;
    public static final int common_google_signin_btn_text_dark_focused  = 0x7f0700af;
    public static final int common_google_signin_btn_text_dark_normal  = 0x7f0700b0;
    public static final int common_google_signin_btn_text_dark_normal_background  = 0x7f0700b1;
    public static final int common_google_signin_btn_text_disabled  = 0x7f0700b2;
    public static final int common_google_signin_btn_text_light  = 0x7f0700b3;
    public static final int common_google_signin_btn_text_light_focused  = 0x7f0700b4;
    public static final int common_google_signin_btn_text_light_normal  = 0x7f0700b5;
    public static final int common_google_signin_btn_text_light_normal_background  = 0x7f0700b6;
    /**
     * The jump from 0x7f0700b6 to 0x7f0701d2 is the largest in the class. Consecutive fields here
     * can therefore differ by hundreds, and nothing may assume neighbouring fields have
     * neighbouring values.
     */
    public static final int googleg_disabled_color_18  = 0x7f0701d2;
    public static final int googleg_standard_color_18  = 0x7f0701d3;
    public static final int ic_arrow_down_24dp  = 0x7f0701eb;
    /**
     * mraid_close (0x7f070217) is a different resource from btn_presage_mraid_close (0x7f07009b)
     * and from closebtn (0x7f0700a3). Names that share a word still resolve to separate images.
     */
    public static final int mraid_close  = 0x7f070217;
    /**
     * mute_to_unmute (0x7f070223) and unmute_to_mute (0x7f0702f9) are two distinct IDs far apart
     * in the sequence. A toggle that plays each direction needs both fields rather than one
     * reused.
     */
    public static final int mute_to_unmute  = 0x7f070223;
    /**
     * The notification_ fields occupy the unbroken run 0x7f070225 to 0x7f07022f. The _normal, _low
     * and _pressed variants of the background each have their own ID.
     */
    public static final int notification_action_background  = 0x7f070225;
    public static final int notification_bg  = 0x7f070226;
    public static final int notification_bg_low  = 0x7f070227;
    public static final int notification_bg_low_normal  = 0x7f070228;
    public static final int notification_bg_low_pressed  = 0x7f070229;
    public static final int notification_bg_normal  = 0x7f07022a;
    public static final int notification_bg_normal_pressed  = 0x7f07022b;
    public static final int notification_icon_background  = 0x7f07022c;
    public static final int notification_template_icon_bg  = 0x7f07022d;
    public static final int notification_template_icon_low_bg  = 0x7f07022e;
    public static final int notification_tile_bg  = 0x7f07022f;
    /**
     * notify_panel_notification_icon_bg comes after all notification_ fields because "notify"
     * sorts after "notification". That places it at 0x7f070230, right after notification_tile_bg.
     */
    public static final int notify_panel_notification_icon_bg  = 0x7f070230;
    public static final int preference_list_divider_material  = 0x7f070231;
    public static final int rounded_button  = 0x7f070238;
    public static final int rounded_text_view_border  = 0x7f070239;
    /**
     * The unprefixed scrubber_ fields are separate from the abc_scrubber_ fields of the same
     * suffix. Worked example: abc_scrubber_control_off_mtrl_alpha is 0x7f070052 while
     * scrubber_control_off_mtrl_alpha is 0x7f07023b, so the two are not interchangeable.
     */
    public static final int scrubber_control_material_anim  = 0x7f07023a;
    public static final int scrubber_control_off_mtrl_alpha  = 0x7f07023b;
    public static final int scrubber_control_off_pressed_mtrl_alpha  = 0x7f07023c;
    public static final int scrubber_control_to_pressed_mtrl_000  = 0x7f07023d;
    public static final int scrubber_control_to_pressed_mtrl_005  = 0x7f07023e;
    public static final int scrubber_primary_mtrl_alpha  = 0x7f07023f;
    public static final int scrubber_primary_mtrl_alpha_tint  = 0x7f070240;
    public static final int scrubber_progress_horizontal_material  = 0x7f070241;
    public static final int scrubber_track_mtrl_alpha  = 0x7f070242;
    /**
     * tooltip_frame_dark and tooltip_frame_light are an adjacent pair (0x7f070256, 0x7f070257).
     * Picking the frame for a theme means choosing between these two fields.
     */
    public static final int tooltip_frame_dark  = 0x7f070256;
    public static final int tooltip_frame_light  = 0x7f070257;
    /**
     * The tt_ fields form one unbroken run from 0x7f070259 to 0x7f0702cd. That is 0x2cd - 0x259 +
     * 1 = 117 IDs, one per line down to tt_white_lefterbackicon_titlebar_press.
     */
    public static final int tt_ad_backup_bg_top_right  = 0x7f070259;
    public static final int tt_ad_backup_bk  = 0x7f07025a;
    public static final int tt_ad_backup_bk2  = 0x7f07025b;
    public static final int tt_ad_cover_btn_begin_bg  = 0x7f07025c;
    public static final int tt_ad_cover_btn_draw_begin_bg  = 0x7f07025d;
    public static final int tt_ad_download_progress_bar_horizontal  = 0x7f07025e;
    public static final int tt_ad_logo  = 0x7f07025f;
    public static final int tt_ad_logo_background  = 0x7f070260;
    public static final int tt_ad_logo_new  = 0x7f070261;
    public static final int tt_ad_skip_btn_bg  = 0x7f070262;
    public static final int tt_back_video  = 0x7f070263;
    public static final int tt_backup_btn_1  = 0x7f070264;
    public static final int tt_backup_btn_2  = 0x7f070265;
    public static final int tt_browser_download_selector  = 0x7f070266;
    public static final int tt_browser_progress_style  = 0x7f070267;
    public static final int tt_circle_solid_mian  = 0x7f070268;
    public static final int tt_close_move_detail  = 0x7f070269;
    /**
     * The _normal and _pressed forms here (0x7f07026a, 0x7f07026b) sit right after the base
     * tt_close_move_detail at 0x7f070269. Each of the three is a separate drawable ID.
     */
    public static final int tt_close_move_details_normal  = 0x7f07026a;
    public static final int tt_close_move_details_pressed  = 0x7f07026b;
    public static final int tt_comment_tv  = 0x7f07026c;
    public static final int tt_custom_dialog_bg  = 0x7f07026d;
    public static final int tt_detail_video_btn_bg  = 0x7f07026e;
    public static final int tt_dislike_bottom_seletor  = 0x7f07026f;
    public static final int tt_dislike_cancle_bg_selector  = 0x7f070270;
    public static final int tt_dislike_dialog_bg  = 0x7f070271;
    public static final int tt_dislike_icon  = 0x7f070272;
    public static final int tt_dislike_icon2  = 0x7f070273;
    public static final int tt_dislike_middle_seletor  = 0x7f070274;
    public static final int tt_dislike_top_bg  = 0x7f070275;
    public static final int tt_dislike_top_seletor  = 0x7f070276;
    public static final int tt_download_corner_bg  = 0x7f070277;
    public static final int tt_draw_back_bg  = 0x7f070278;
    public static final int tt_enlarge_video  = 0x7f070279;
    public static final int tt_forward_video  = 0x7f07027a;
    public static final int tt_install_bk  = 0x7f07027b;
    public static final int tt_install_btn_bk  = 0x7f07027c;
    public static final int tt_leftbackbutton_titlebar_photo_preview  = 0x7f07027d;
    public static final int tt_leftbackicon_selector  = 0x7f07027e;
    /**
     * Names ending in _for_dark sort directly after their plain counterparts, so each light and
     * dark pair takes adjacent IDs, as 0x7f07027e and 0x7f07027f show here.
     */
    public static final int tt_leftbackicon_selector_for_dark  = 0x7f07027f;
    public static final int tt_lefterbackicon_titlebar  = 0x7f070280;
    public static final int tt_lefterbackicon_titlebar_for_dark  = 0x7f070281;
    public static final int tt_lefterbackicon_titlebar_press  = 0x7f070282;
    public static final int tt_lefterbackicon_titlebar_press_for_dark  = 0x7f070283;
    public static final int tt_mute  = 0x7f070284;
    public static final int tt_mute_btn_bg  = 0x7f070285;
    public static final int tt_new_pause_video  = 0x7f070286;
    public static final int tt_new_pause_video_press  = 0x7f070287;
    public static final int tt_new_play_video  = 0x7f070288;
    public static final int tt_normalscreen_loading  = 0x7f070289;
    /**
     * The tt_pangle_ fields (0x7f07028a to 0x7f070295) sit inside the tt_ run purely by
     * alphabetical order; no separate numeric range marks them.
     */
    public static final int tt_pangle_ad_banner_logo_bg  = 0x7f07028a;
    public static final int tt_pangle_ad_close_btn_bg  = 0x7f07028b;
    public static final int tt_pangle_ad_close_drawable  = 0x7f07028c;
    public static final int tt_pangle_ad_logo_bg  = 0x7f07028d;
    public static final int tt_pangle_ad_mute_btn_bg  = 0x7f07028e;
    public static final int tt_pangle_ad_ratingbar_style  = 0x7f07028f;
    public static final int tt_pangle_banner_btn_bg  = 0x7f070290;
    public static final int tt_pangle_btn_bg  = 0x7f070291;
    public static final int tt_pangle_close_icon  = 0x7f070292;
    public static final int tt_pangle_logo_red  = 0x7f070293;
    public static final int tt_pangle_star_empty_bg  = 0x7f070294;
    public static final int tt_pangle_star_full_bg  = 0x7f070295;
    public static final int tt_play_movebar_textpage  = 0x7f070296;
    public static final int tt_playable_btn_bk  = 0x7f070297;
    public static final int tt_playable_progress_style  = 0x7f070298;
    public static final int tt_privacy_back_icon  = 0x7f070299;
    public static final int tt_privacy_bg  = 0x7f07029a;
    public static final int tt_privacy_btn_bg  = 0x7f07029b;
    public static final int tt_privacy_webview_bg  = 0x7f07029c;
    public static final int tt_refreshing_video_textpage  = 0x7f07029d;
    public static final int tt_refreshing_video_textpage_normal  = 0x7f07029e;
    public static final int tt_refreshing_video_textpage_pressed  = 0x7f07029f;
    public static final int tt_reward_countdown_bg  = 0x7f0702a0;
    public static final int tt_reward_dislike_icon  = 0x7f0702a1;
    public static final int tt_reward_full_new_bar_bg  = 0x7f0702a2;
    public static final int tt_reward_full_new_bar_btn_bg  = 0x7f0702a3;
    public static final int tt_reward_full_video_backup_btn_bg  = 0x7f0702a4;
    public static final int tt_reward_video_download_btn_bg  = 0x7f0702a5;
    public static final int tt_seek_progress  = 0x7f0702a6;
    public static final int tt_seek_thumb  = 0x7f0702a7;
    /**
     * The seek thumb fields give the normal, pressed, fullscreen and fullscreen-pressed forms,
     * plus a fullscreen selector, five IDs in all. Code that sets a thumb must name the one it
     * needs.
     */
    public static final int tt_seek_thumb_fullscreen  = 0x7f0702a8;
    public static final int tt_seek_thumb_fullscreen_press  = 0x7f0702a9;
    public static final int tt_seek_thumb_fullscreen_selector  = 0x7f0702aa;
    public static final int tt_seek_thumb_normal  = 0x7f0702ab;
    public static final int tt_seek_thumb_press  = 0x7f0702ac;
    public static final int tt_shadow_btn_back  = 0x7f0702ad;
    /**
     * Names ending in _withoutnight are separate entries from their base names, for example
     * 0x7f0702ad and 0x7f0702ae. Choosing the night-independent form means naming that field.
     */
    public static final int tt_shadow_btn_back_withoutnight  = 0x7f0702ae;
    public static final int tt_shadow_fullscreen_top  = 0x7f0702af;
    public static final int tt_shadow_lefterback_titlebar  = 0x7f0702b0;
    public static final int tt_shadow_lefterback_titlebar_press  = 0x7f0702b1;
    public static final int tt_shadow_lefterback_titlebar_press_withoutnight  = 0x7f0702b2;
    public static final int tt_shadow_lefterback_titlebar_withoutnight  = 0x7f0702b3;
    public static final int tt_shrink_fullscreen  = 0x7f0702b4;
    public static final int tt_shrink_video  = 0x7f0702b5;
    public static final int tt_skip_text_bg  = 0x7f0702b6;
    public static final int tt_splash_mute  = 0x7f0702b7;
    public static final int tt_splash_unmute  = 0x7f0702b8;
    public static final int tt_star_empty_bg  = 0x7f0702b9;
    public static final int tt_star_full_bg  = 0x7f0702ba;
    public static final int tt_stop_movebar_textpage  = 0x7f0702bb;
    public static final int tt_suggestion_logo  = 0x7f0702bc;
    public static final int tt_titlebar_close  = 0x7f0702bd;
    public static final int tt_titlebar_close_drawable  = 0x7f0702be;
    public static final int tt_titlebar_close_for_dark  = 0x7f0702bf;
    public static final int tt_titlebar_close_press  = 0x7f0702c0;
    public static final int tt_titlebar_close_press_for_dark  = 0x7f0702c1;
    public static final int tt_titlebar_close_seletor  = 0x7f0702c2;
    public static final int tt_titlebar_close_seletor_for_dark  = 0x7f0702c3;
    /**
     * tt_unmute at 0x7f0702c4 and tt_mute at 0x7f070284 are independent IDs. A mute toggle in this
     * group alternates between the two fields.
     */
    public static final int tt_unmute  = 0x7f0702c4;
    public static final int tt_video_black_desc_gradient  = 0x7f0702c5;
    public static final int tt_video_close  = 0x7f0702c6;
    public static final int tt_video_close_drawable  = 0x7f0702c7;
    public static final int tt_video_loading_progress_bar  = 0x7f0702c8;
    public static final int tt_video_progress  = 0x7f0702c9;
    public static final int tt_video_progress_drawable  = 0x7f0702ca;
    public static final int tt_video_traffic_continue_play_bg  = 0x7f0702cb;
    public static final int tt_white_lefterbackicon_titlebar  = 0x7f0702cc;
    public static final int tt_white_lefterbackicon_titlebar_press  = 0x7f0702cd;
    /**
     * After tt_ the sequence jumps from 0x7f0702cd to 0x7f0702f9. This single field sits between
     * the tt_ and yandex_ runs because "unmute" sorts between those prefixes.
     */
    public static final int unmute_to_mute  = 0x7f0702f9;
    /**
     * The yandex_ fields run without gaps from 0x7f070302 to 0x7f070344. That is 0x344 - 0x302 + 1
     * = 67 IDs, the last block in the class.
     */
    public static final int yandex_ads_internal_adtune_control_shape_white  = 0x7f070302;
    public static final int yandex_ads_internal_adtune_webview_container_shape_white  = 0x7f070303;
    public static final int yandex_ads_internal_adtune_white  = 0x7f070304;
    public static final int yandex_ads_internal_adtune_white_background  = 0x7f070305;
    public static final int yandex_ads_internal_app_install_circle_for_dark_background  = 0x7f070306;
    public static final int yandex_ads_internal_app_install_circle_for_light_background  = 0x7f070307;
    public static final int yandex_ads_internal_app_install_close_grey  = 0x7f070308;
    public static final int yandex_ads_internal_app_install_close_white  = 0x7f070309;
    public static final int yandex_ads_internal_app_install_feedback_grey  = 0x7f07030a;
    public static final int yandex_ads_internal_app_install_feedback_white  = 0x7f07030b;
    public static final int yandex_ads_internal_call_to_action_background  = 0x7f07030c;
    public static final int yandex_ads_internal_call_to_action_background_dark  = 0x7f07030d;
    public static final int yandex_ads_internal_call_to_action_background_light  = 0x7f07030e;
    public static final int yandex_ads_internal_call_to_action_background_shape_blue  = 0x7f07030f;
    public static final int yandex_ads_internal_call_to_action_blue_solid_background  = 0x7f070310;
    public static final int yandex_ads_internal_call_to_action_blue_stroke_background  = 0x7f070311;
    public static final int yandex_ads_internal_call_to_action_gradient_yellow_background  = 0x7f070312;
    public static final int yandex_ads_internal_call_to_action_green_solid_background  = 0x7f070313;
    public static final int yandex_ads_internal_circle_progress_bar  = 0x7f070314;
    public static final int yandex_ads_internal_close_light  = 0x7f070315;
    public static final int yandex_ads_internal_controls_background  = 0x7f070316;
    public static final int yandex_ads_internal_default_adtune_feedback_icon  = 0x7f070317;
    public static final int yandex_ads_internal_fullscreen_content_v1_background_tile  = 0x7f070318;
    public static final int yandex_ads_internal_fullscreen_content_v1_background_tile_dark  = 0x7f070319;
    public static final int yandex_ads_internal_fullscreen_content_v1_close_disabled  = 0x7f07031a;
    public static final int yandex_ads_internal_fullscreen_content_v1_close_enabled  = 0x7f07031b;
    public static final int yandex_ads_internal_fullscreen_content_v1_close_selector  = 0x7f07031c;
    public static final int yandex_ads_internal_fullscreen_content_v1_icon_background  = 0x7f07031d;
    public static final int yandex_ads_internal_google_play_icon_white  = 0x7f07031e;
    public static final int yandex_ads_internal_ic_close_gray  = 0x7f07031f;
    /**
     * The sound off and sound on icons come in _app_install, _default and _fullscreen_content_v1
     * forms, six IDs in all. The three mute_checkable fields further down use the same three
     * forms.
     */
    public static final int yandex_ads_internal_ic_sound_off_app_install  = 0x7f070320;
    public static final int yandex_ads_internal_ic_sound_off_default  = 0x7f070321;
    public static final int yandex_ads_internal_ic_sound_off_fullscreen_content_v1  = 0x7f070322;
    public static final int yandex_ads_internal_ic_sound_on_app_install  = 0x7f070323;
    public static final int yandex_ads_internal_ic_sound_on_default  = 0x7f070324;
    public static final int yandex_ads_internal_ic_sound_on_fullscreen_content_v1  = 0x7f070325;
    public static final int yandex_ads_internal_icon_empty  = 0x7f070326;
    public static final int yandex_ads_internal_icon_grey_solid_background_large_corners  = 0x7f070327;
    public static final int yandex_ads_internal_icon_grey_solid_background_small_corners  = 0x7f070328;
    public static final int yandex_ads_internal_landscape_close_button  = 0x7f070329;
    public static final int yandex_ads_internal_mute_checkable_app_install  = 0x7f07032a;
    public static final int yandex_ads_internal_mute_checkable_default  = 0x7f07032b;
    public static final int yandex_ads_internal_mute_checkable_fullscreen_content_v1  = 0x7f07032c;
    public static final int yandex_ads_internal_rating_bar  = 0x7f07032d;
    public static final int yandex_ads_internal_reward_timer_view_shape_gray  = 0x7f07032e;
    public static final int yandex_ads_internal_rewarded_close  = 0x7f07032f;
    public static final int yandex_ads_internal_rewarded_close_shape_gray  = 0x7f070330;
    public static final int yandex_ads_internal_rewarded_close_verification_background  = 0x7f070331;
    public static final int yandex_ads_internal_rewarded_close_verification_button_close_background  = 0x7f070332;
    public static final int yandex_ads_internal_rewarded_close_verification_button_dismiss_background  = 0x7f070333;
    public static final int yandex_ads_internal_rewarded_close_with_padding  = 0x7f070334;
    public static final int yandex_ads_internal_rewarded_feedback  = 0x7f070335;
    public static final int yandex_ads_internal_rewarded_feedback_with_padding  = 0x7f070336;
    public static final int yandex_ads_internal_rewarded_timer_background  = 0x7f070337;
    public static final int yandex_ads_internal_sponsored_container_background  = 0x7f070338;
    public static final int yandex_ads_internal_star_black  = 0x7f070339;
    public static final int yandex_ads_internal_star_black_16dp  = 0x7f07033a;
    public static final int yandex_ads_internal_star_half_black  = 0x7f07033b;
    public static final int yandex_ads_internal_star_half_black_16dp  = 0x7f07033c;
    /**
     * The yandex_ads_ fields without "internal" sort after all yandex_ads_internal_ ones. That is
     * why this field follows the star fields at 0x7f07033d.
     */
    public static final int yandex_ads_progress_view_background  = 0x7f07033d;
    public static final int yandex_ads_video_ic_replay  = 0x7f07033e;
    public static final int yandex_ads_video_progress_bar_background  = 0x7f07033f;
    public static final int yandex_instream_internal_advertiser_direct  = 0x7f070340;
    public static final int yandex_instream_internal_advertiser_social  = 0x7f070341;
    public static final int yandex_instream_internal_click_button  = 0x7f070342;
    public static final int yandex_instream_internal_progress_display  = 0x7f070343;
    /**
     * Holds the highest value in the class, 0x7f070344, consistent with the rule that values
     * ascend with the sorted names.
     */
    public static final int yandex_instream_internal_skip  = 0x7f070344;

    /**
     * The private, empty constructor means no instance can be created, so the fields are reachable
     * only statically.
     */
    private R$drawable() {
    }
}

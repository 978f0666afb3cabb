/*
 * Maps drawable names to int IDs through 1242 public static final int fields, with no state and
 * only a private constructor, so reading a field is the whole interface. The values rise by
 * exactly one per field, from 2131230720 for the first to 2131231961 for the last, in the
 * character-code order of the field names, with "_" sorting before letters. Each field is a
 * compile-time constant, so Java copies its number into every class that reads it. A class
 * compiled against an older copy of this table keeps its old numbers until it is recompiled. An ID
 * resolves only against the resource table packaged with these exact values.
 */
package de.alsanor.rungps_uv_full;

// Resource IDs of the app's drawables.
public final class R$drawable {
    /**
     * This private constructor is the only one, so the final class can be neither instantiated nor
     * subclassed. Callers read the fields statically; for example, R$drawable.classic_add yields
     * 2131230821.
     */
    private R$drawable() {}
    /**
     * The abc_ IDs sort first and occupy 2131230720 to 2131230805, 86 entries. Because the values
     * have no gaps, a field's zero-based position in the table is its value minus 2131230720:
     * abc_ab_share_pack_mtrl_alpha is position 0 and abc_vector_test is position 85. That relation
     * is a property of these values as listed, not something any field records, so a stored number
     * is tied to this exact list.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230720;
    public static final int abc_action_bar_item_background_material = 2131230721;
    public static final int abc_btn_borderless_material = 2131230722;
    public static final int abc_btn_check_material = 2131230723;
    public static final int abc_btn_check_material_anim = 2131230724;
    /**
     * Numeric suffixes such as _000 and _015 are part of the names and sort as text.
     * abc_btn_check_to_on_mtrl_000 is 2131230725 and the _015 variant is 2131230726, directly
     * after it. No names exist for the numbers in between, so stepping from one suffix to the next
     * by value skips nothing.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230725;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230726;
    public static final int abc_btn_colored_material = 2131230727;
    public static final int abc_btn_default_mtrl_shape = 2131230728;
    public static final int abc_btn_radio_material = 2131230729;
    public static final int abc_btn_radio_material_anim = 2131230730;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230732;
    /**
     * abc_btn_switch_to_on_mtrl_00001 and _00012 are likewise adjacent, at 2131230733 and
     * 2131230734. As with the other numbered abc_ pairs, only these two suffixes exist.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230733;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230734;
    public static final int abc_cab_background_internal_bg = 2131230735;
    public static final int abc_cab_background_top_material = 2131230736;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230737;
    public static final int abc_control_background_material = 2131230738;
    public static final int abc_dialog_material_background = 2131230739;
    public static final int abc_edit_text_material = 2131230740;
    public static final int abc_ic_ab_back_material = 2131230741;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230742;
    public static final int abc_ic_clear_material = 2131230743;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230744;
    public static final int abc_ic_go_search_api_material = 2131230745;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230746;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230747;
    public static final int abc_ic_menu_overflow_material = 2131230748;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230749;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230750;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230751;
    public static final int abc_ic_search_api_material = 2131230752;
    public static final int abc_ic_star_black_16dp = 2131230753;
    public static final int abc_ic_star_black_36dp = 2131230754;
    public static final int abc_ic_star_black_48dp = 2131230755;
    public static final int abc_ic_star_half_black_16dp = 2131230756;
    public static final int abc_ic_star_half_black_36dp = 2131230757;
    public static final int abc_ic_star_half_black_48dp = 2131230758;
    public static final int abc_ic_voice_search_api_material = 2131230759;
    public static final int abc_item_background_holo_dark = 2131230760;
    public static final int abc_item_background_holo_light = 2131230761;
    public static final int abc_list_divider_material = 2131230762;
    public static final int abc_list_divider_mtrl_alpha = 2131230763;
    public static final int abc_list_focused_holo = 2131230764;
    public static final int abc_list_longpressed_holo = 2131230765;
    public static final int abc_list_pressed_holo_dark = 2131230766;
    public static final int abc_list_pressed_holo_light = 2131230767;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230768;
    public static final int abc_list_selector_background_transition_holo_light = 2131230769;
    public static final int abc_list_selector_disabled_holo_dark = 2131230770;
    public static final int abc_list_selector_disabled_holo_light = 2131230771;
    public static final int abc_list_selector_holo_dark = 2131230772;
    public static final int abc_list_selector_holo_light = 2131230773;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230774;
    public static final int abc_popup_background_mtrl_mult = 2131230775;
    public static final int abc_ratingbar_indicator_material = 2131230776;
    public static final int abc_ratingbar_material = 2131230777;
    public static final int abc_ratingbar_small_material = 2131230778;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230779;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230780;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230781;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230782;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230783;
    public static final int abc_seekbar_thumb_material = 2131230784;
    public static final int abc_seekbar_tick_mark_material = 2131230785;
    public static final int abc_seekbar_track_material = 2131230786;
    public static final int abc_spinner_mtrl_am_alpha = 2131230787;
    public static final int abc_spinner_textfield_background_material = 2131230788;
    public static final int abc_switch_thumb_material = 2131230789;
    public static final int abc_switch_track_mtrl_alpha = 2131230790;
    public static final int abc_tab_indicator_material = 2131230791;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230792;
    public static final int abc_text_cursor_material = 2131230793;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230794;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230795;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230796;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230797;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230799;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230800;
    public static final int abc_textfield_default_mtrl_alpha = 2131230801;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_material = 2131230804;
    public static final int abc_vector_test = 2131230805;
    /**
     * The two accept_deny_dialog_ IDs differ only in negative versus positive and are adjacent, at
     * 2131230806 and 2131230807. Their order comes from "negative" sorting before "positive", so
     * the order says nothing about how the two are used.
     */
    public static final int accept_deny_dialog_negative_bg = 2131230806;
    public static final int accept_deny_dialog_positive_bg = 2131230807;
    public static final int action_item_background = 2131230808;
    public static final int action_item_icon_background = 2131230809;
    /**
     * The btn_checkbox_ and btn_radio_ groups each hold four IDs, pairing steady forms with
     * transition forms: checked, checked_to_unchecked, unchecked, unchecked_to_checked, then off,
     * off_to_on, on, on_to_off. Sorting puts each steady form directly before the transition that
     * starts from it. For example, btn_radio_off_mtrl is 2131230814 and
     * btn_radio_off_to_on_mtrl_animation is 2131230815.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230810;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230811;
    public static final int btn_checkbox_unchecked_mtrl = 2131230812;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230813;
    public static final int btn_radio_off_mtrl = 2131230814;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230815;
    public static final int btn_radio_on_mtrl = 2131230816;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230817;
    /**
     * card_background, card_frame and card_frame_pressed are three separate IDs, 2131230818 to
     * 2131230820. Nothing in this table links the pressed frame to the plain frame except the
     * name, so any pairing is up to the code that reads them.
     */
    public static final int card_background = 2131230818;
    public static final int card_frame = 2131230819;
    public static final int card_frame_pressed = 2131230820;
    /**
     * The classic_ family runs from here at 2131230821 to classic_zoomplus at 2131231153, 333 IDs.
     * modern_ and night_ repeat most of its suffixes, but not all of them. classic_walkerleft and
     * classic_walkerright have no counterpart in the other families, and modern_ and night_ add
     * names that classic_ lacks. If a name is composed by swapping the prefix and passed to
     * Resources.getIdentifier, that call returns 0 for such a suffix.
     */
    public static final int classic_add = 2131230821;
    public static final int classic_adl = 2131230822;
    public static final int classic_android_wear = 2131230823;
    public static final int classic_antpluslogo = 2131230824;
    public static final int classic_atpi = 2131230825;
    public static final int classic_atr = 2131230826;
    public static final int classic_bhf = 2131230827;
    public static final int classic_blb = 2131230828;
    public static final int classic_blesensor = 2131230829;
    public static final int classic_blna = 2131230830;
    /**
     * classic_bp, classic_bp_p and classic_bp_p2 are three consecutive IDs, 2131230831 to
     * 2131230833. The _p2 form is a distinct entry, not another way to reach _p, and the same trio
     * exists under modern_ and night_.
     */
    public static final int classic_bp = 2131230831;
    public static final int classic_bp_p = 2131230832;
    public static final int classic_bp_p2 = 2131230833;
    public static final int classic_cart = 2131230834;
    public static final int classic_cb_off = 2131230835;
    public static final int classic_cb_on = 2131230836;
    public static final int classic_cbbg = 2131230837;
    public static final int classic_clos = 2131230838;
    public static final int classic_clos_p = 2131230839;
    public static final int classic_cobt = 2131230840;
    public static final int classic_cobt_p = 2131230841;
    public static final int classic_codl = 2131230842;
    /**
     * The compass backgrounds come in four: compassbg, compassbg_p, compassbgnorth and
     * compassbgnorth_p, at 2131230843 to 2131230846. Because "_" sorts before letters, both
     * compassbg forms come before both compassbgnorth forms. For the same reason, a plain name is
     * often followed directly by its _p form, but not in every case.
     */
    public static final int classic_compassbg = 2131230843;
    public static final int classic_compassbg_p = 2131230844;
    public static final int classic_compassbgnorth = 2131230845;
    public static final int classic_compassbgnorth_p = 2131230846;
    public static final int classic_crosshair = 2131230847;
    public static final int classic_crp = 2131230848;
    public static final int classic_csv = 2131230849;
    public static final int classic_dbfr = 2131230850;
    public static final int classic_dbfrt = 2131230851;
    public static final int classic_del = 2131230852;
    public static final int classic_disk = 2131230853;
    public static final int classic_dist = 2131230854;
    public static final int classic_dldl = 2131230855;
    public static final int classic_dodl = 2131230856;
    public static final int classic_down = 2131230857;
    public static final int classic_down_p = 2131230858;
    public static final int classic_dt = 2131230859;
    public static final int classic_edde = 2131230860;
    public static final int classic_edti = 2131230861;
    /**
     * The ex_ group shows where base-then-_p adjacency breaks. classic_ex_star is 2131230866, but
     * classic_ex_star_filled (2131230867) and classic_ex_star_filled_p (2131230868) sort between
     * it and classic_ex_star_p (2131230869), because "f" sorts before "p". Adding one to
     * classic_ex_star therefore gives the filled variant, not the _p one.
     */
    public static final int classic_ex_down = 2131230862;
    public static final int classic_ex_down_p = 2131230863;
    public static final int classic_ex_edit = 2131230864;
    public static final int classic_ex_edit_p = 2131230865;
    public static final int classic_ex_star = 2131230866;
    public static final int classic_ex_star_filled = 2131230867;
    public static final int classic_ex_star_filled_p = 2131230868;
    public static final int classic_ex_star_p = 2131230869;
    public static final int classic_ex_up = 2131230870;
    public static final int classic_ex_up_p = 2131230871;
    public static final int classic_food = 2131230872;
    public static final int classic_frdl = 2131230873;
    public static final int classic_fudl = 2131230874;
    public static final int classic_fwdl = 2131230875;
    public static final int classic_ghf = 2131230876;
    public static final int classic_goalflag = 2131230877;
    public static final int classic_gpsdl = 2131230878;
    public static final int classic_gpx = 2131230879;
    /**
     * gr1, grb1, grb1black and grb2 sort as text, so both the digit and the suffix after it decide
     * the order. As a result, classic_grb1black (2131230882) falls between classic_grb1
     * (2131230881) and classic_grb2 (2131230883).
     */
    public static final int classic_gr1 = 2131230880;
    public static final int classic_grb1 = 2131230881;
    public static final int classic_grb1black = 2131230882;
    public static final int classic_grb2 = 2131230883;
    /**
     * classic_ has five coloured grb3_ variants plus classic_grb3black, but no plain classic_grb3.
     * A name built as a family prefix plus "grb3" matches only in modern_, the one family with a
     * plain modern_grb3.
     */
    public static final int classic_grb3_blue = 2131230884;
    public static final int classic_grb3_gray = 2131230885;
    public static final int classic_grb3_green = 2131230886;
    public static final int classic_grb3_red = 2131230887;
    public static final int classic_grb3_yellow = 2131230888;
    public static final int classic_grb3black = 2131230889;
    /**
     * The four grbrec colours, black, green, orange and red, are consecutive from 2131230890 to
     * 2131230893 under classic_. They appear in alphabetical order and in no other order.
     */
    public static final int classic_grbrecblack = 2131230890;
    public static final int classic_grbrecgreen = 2131230891;
    public static final int classic_grbrecorange = 2131230892;
    public static final int classic_grbrecred = 2131230893;
    public static final int classic_greenball = 2131230894;
    public static final int classic_headingbg = 2131230895;
    public static final int classic_hrmdl = 2131230896;
    public static final int classic_hrzones = 2131230897;
    /**
     * Only ht0, ht1 and ht10 to ht15 exist, plus ht_p; there is no ht2 to ht9. Text order places
     * them as ht0 2131230898, ht1 2131230899, ht10 2131230900 through ht15 2131230905, then ht_p
     * 2131230906. So classic_ht0 plus n gives classic_htn only for n of 0 or 1: plus 2 lands on
     * ht10 and plus 7 lands on ht15. The same layout holds in modern_ and night_.
     */
    public static final int classic_ht0 = 2131230898;
    public static final int classic_ht1 = 2131230899;
    public static final int classic_ht10 = 2131230900;
    public static final int classic_ht11 = 2131230901;
    public static final int classic_ht12 = 2131230902;
    public static final int classic_ht13 = 2131230903;
    public static final int classic_ht14 = 2131230904;
    public static final int classic_ht15 = 2131230905;
    public static final int classic_ht_p = 2131230906;
    public static final int classic_html = 2131230907;
    public static final int classic_indoor = 2131230908;
    public static final int classic_indoor_p = 2131230909;
    public static final int classic_itdl = 2131230910;
    public static final int classic_itvl = 2131230911;
    public static final int classic_kml = 2131230912;
    public static final int classic_kmz = 2131230913;
    public static final int classic_lbluefrag = 2131230914;
    public static final int classic_left = 2131230915;
    public static final int classic_left_p = 2131230916;
    public static final int classic_list = 2131230917;
    public static final int classic_lockicon = 2131230918;
    public static final int classic_lockicon_p = 2131230919;
    public static final int classic_logo = 2131230920;
    public static final int classic_madd = 2131230921;
    public static final int classic_madl = 2131230922;
    public static final int classic_manage = 2131230923;
    public static final int classic_mapbuttonsbg = 2131230924;
    public static final int classic_mapconfig = 2131230925;
    public static final int classic_mapconfig_p = 2131230926;
    public static final int classic_mapconfigcursor = 2131230927;
    public static final int classic_mapconfigcursor_p = 2131230928;
    public static final int classic_mapconfighide = 2131230929;
    public static final int classic_mapconfighide_p = 2131230930;
    public static final int classic_mapconfiglayers = 2131230931;
    public static final int classic_mapconfiglayers_p = 2131230932;
    /**
     * Each of the three map modes, focus, free and full, has four IDs in a fixed order: base, _p,
     * _sel, _sel_p. For classic focus these are 2131230933 to 2131230936. The free and full modes
     * follow in blocks of four, so classic_mapconfigmapmodefree is 2131230937 and
     * classic_mapconfigmapmodefull is 2131230941.
     */
    public static final int classic_mapconfigmapmodefocus = 2131230933;
    public static final int classic_mapconfigmapmodefocus_p = 2131230934;
    public static final int classic_mapconfigmapmodefocus_sel = 2131230935;
    public static final int classic_mapconfigmapmodefocus_sel_p = 2131230936;
    public static final int classic_mapconfigmapmodefree = 2131230937;
    public static final int classic_mapconfigmapmodefree_p = 2131230938;
    public static final int classic_mapconfigmapmodefree_sel = 2131230939;
    public static final int classic_mapconfigmapmodefree_sel_p = 2131230940;
    public static final int classic_mapconfigmapmodefull = 2131230941;
    public static final int classic_mapconfigmapmodefull_p = 2131230942;
    public static final int classic_mapconfigmapmodefull_sel = 2131230943;
    public static final int classic_mapconfigmapmodefull_sel_p = 2131230944;
    public static final int classic_mapconfigsearch = 2131230945;
    public static final int classic_mapconfigsearch_p = 2131230946;
    public static final int classic_mapconfigshow = 2131230947;
    public static final int classic_mapconfigshow_p = 2131230948;
    public static final int classic_miniapple = 2131230949;
    public static final int classic_mpne = 2131230950;
    public static final int classic_mpne_p = 2131230951;
    public static final int classic_mppa = 2131230952;
    public static final int classic_mppa_p = 2131230953;
    public static final int classic_mppr = 2131230954;
    public static final int classic_mppr_p = 2131230955;
    /**
     * Four mp names, mpne, mppa, mppr and mpst, are each followed directly by their _p form.
     * Together they give eight consecutive classic_ IDs, 2131230950 to 2131230957, and the same
     * eight suffixes occur in modern_ and night_.
     */
    public static final int classic_mpst = 2131230956;
    public static final int classic_mpst_p = 2131230957;
    public static final int classic_nadl = 2131230958;
    public static final int classic_nars = 2131230959;
    public static final int classic_newdoc = 2131230960;
    public static final int classic_nextpage = 2131230961;
    public static final int classic_osdl = 2131230962;
    public static final int classic_plac = 2131230963;
    public static final int classic_pushup = 2131230964;
    public static final int classic_quitapplication = 2131230965;
    public static final int classic_redball = 2131230966;
    public static final int classic_redl = 2131230967;
    public static final int classic_resetnavigation = 2131230968;
    public static final int classic_right = 2131230969;
    public static final int classic_right_p = 2131230970;
    public static final int classic_rout = 2131230971;
    public static final int classic_samewayback = 2131230972;
    /**
     * classic_sat4_ has four colours, gray, green, red and yellow, at 2131230973 to 2131230976.
     * night_ has the same four. modern_ also has modern_sat4_grey alongside modern_sat4_gray, so
     * value offsets within the colour block differ by family: classic_sat4_gray plus 2 is
     * classic_sat4_red, but modern_sat4_gray plus 2 is modern_sat4_grey.
     */
    public static final int classic_sat4_gray = 2131230973;
    public static final int classic_sat4_green = 2131230974;
    public static final int classic_sat4_red = 2131230975;
    public static final int classic_sat4_yellow = 2131230976;
    public static final int classic_scr_p = 2131230977;
    public static final int classic_scrdl = 2131230978;
    /**
     * classic_select_button_down_arrow sorts before classic_selectleft and classic_selectright
     * because "_" precedes "l" and "r". The four select names take 2131230979 to 2131230982,
     * ending with classic_selectsport.
     */
    public static final int classic_select_button_down_arrow = 2131230979;
    public static final int classic_selectleft = 2131230980;
    public static final int classic_selectright = 2131230981;
    public static final int classic_selectsport = 2131230982;
    public static final int classic_share = 2131230983;
    /**
     * classic_signal0 to classic_signal4 are five consecutive IDs, 2131230984 to 2131230988, with
     * classic_signal_p after them at 2131230989. Within this family, signal0 plus n gives signaln
     * for n from 0 to 4; plus 5 lands on signal_p.
     */
    public static final int classic_signal0 = 2131230984;
    public static final int classic_signal1 = 2131230985;
    public static final int classic_signal2 = 2131230986;
    public static final int classic_signal3 = 2131230987;
    public static final int classic_signal4 = 2131230988;
    public static final int classic_signal_p = 2131230989;
    /**
     * The classic_sp_ block holds 41 IDs, from 2131230990 for ball_playing to 2131231030 for
     * windsurfing. classic_sp_default (2131230995) is sorted in among the activity names, not
     * placed at either end, so it cannot be found by position. modern_ and night_ repeat the same
     * 41 suffixes in the same order.
     */
    public static final int classic_sp_ball_playing = 2131230990;
    public static final int classic_sp_canoeing = 2131230991;
    public static final int classic_sp_climbing = 2131230992;
    public static final int classic_sp_cross_country_skiing = 2131230993;
    public static final int classic_sp_cycling = 2131230994;
    public static final int classic_sp_default = 2131230995;
    public static final int classic_sp_driving = 2131230996;
    public static final int classic_sp_drone_flying = 2131230997;
    public static final int classic_sp_ebike = 2131230998;
    public static final int classic_sp_fitness_training = 2131230999;
    public static final int classic_sp_geocaching = 2131231000;
    public static final int classic_sp_golfing = 2131231001;
    public static final int classic_sp_hiking = 2131231002;
    public static final int classic_sp_ice_skating = 2131231003;
    public static final int classic_sp_motorcycling = 2131231004;
    public static final int classic_sp_mountainbiking = 2131231005;
    public static final int classic_sp_mushing = 2131231006;
    public static final int classic_sp_nordic_walking = 2131231007;
    public static final int classic_sp_promenading = 2131231008;
    public static final int classic_sp_race_biking = 2131231009;
    public static final int classic_sp_resting = 2131231010;
    public static final int classic_sp_riding = 2131231011;
    public static final int classic_sp_rollerblading = 2131231012;
    public static final int classic_sp_rowing = 2131231013;
    public static final int classic_sp_running = 2131231014;
    public static final int classic_sp_sailing = 2131231015;
    public static final int classic_sp_sightseeing = 2131231016;
    public static final int classic_sp_skating = 2131231017;
    public static final int classic_sp_ski_touring = 2131231018;
    public static final int classic_sp_skiing = 2131231019;
    public static final int classic_sp_sledding = 2131231020;
    public static final int classic_sp_snowboarding = 2131231021;
    public static final int classic_sp_snowshoeing = 2131231022;
    public static final int classic_sp_soaring = 2131231023;
    public static final int classic_sp_spinning = 2131231024;
    public static final int classic_sp_stand_up_paddling = 2131231025;
    public static final int classic_sp_stretching = 2131231026;
    public static final int classic_sp_swimming = 2131231027;
    public static final int classic_sp_walking = 2131231028;
    public static final int classic_sp_weightlifting = 2131231029;
    public static final int classic_sp_windsurfing = 2131231030;
    public static final int classic_spacer = 2131231031;
    public static final int classic_spd = 2131231032;
    public static final int classic_sportsreport = 2131231033;
    /**
     * The spr_ block uses the same 41 suffixes in the same order as the sp_ block. Within one
     * family, spr_X equals sp_X plus 44: the 41 sp_ IDs plus spacer, spd and sportsreport sit
     * between the two blocks. For example, classic_sp_running is 2131231014 and
     * classic_spr_running is 2131231058, and the gap is also 44 in modern_ and night_. This holds
     * only while no other name sorts between the two blocks.
     */
    public static final int classic_spr_ball_playing = 2131231034;
    public static final int classic_spr_canoeing = 2131231035;
    public static final int classic_spr_climbing = 2131231036;
    public static final int classic_spr_cross_country_skiing = 2131231037;
    public static final int classic_spr_cycling = 2131231038;
    public static final int classic_spr_default = 2131231039;
    public static final int classic_spr_driving = 2131231040;
    public static final int classic_spr_drone_flying = 2131231041;
    public static final int classic_spr_ebike = 2131231042;
    public static final int classic_spr_fitness_training = 2131231043;
    public static final int classic_spr_geocaching = 2131231044;
    public static final int classic_spr_golfing = 2131231045;
    public static final int classic_spr_hiking = 2131231046;
    public static final int classic_spr_ice_skating = 2131231047;
    public static final int classic_spr_motorcycling = 2131231048;
    public static final int classic_spr_mountainbiking = 2131231049;
    public static final int classic_spr_mushing = 2131231050;
    public static final int classic_spr_nordic_walking = 2131231051;
    public static final int classic_spr_promenading = 2131231052;
    public static final int classic_spr_race_biking = 2131231053;
    public static final int classic_spr_resting = 2131231054;
    public static final int classic_spr_riding = 2131231055;
    public static final int classic_spr_rollerblading = 2131231056;
    public static final int classic_spr_rowing = 2131231057;
    public static final int classic_spr_running = 2131231058;
    public static final int classic_spr_sailing = 2131231059;
    public static final int classic_spr_sightseeing = 2131231060;
    public static final int classic_spr_skating = 2131231061;
    public static final int classic_spr_ski_touring = 2131231062;
    public static final int classic_spr_skiing = 2131231063;
    public static final int classic_spr_sledding = 2131231064;
    public static final int classic_spr_snowboarding = 2131231065;
    public static final int classic_spr_snowshoeing = 2131231066;
    public static final int classic_spr_soaring = 2131231067;
    public static final int classic_spr_spinning = 2131231068;
    public static final int classic_spr_stand_up_paddling = 2131231069;
    public static final int classic_spr_stretching = 2131231070;
    public static final int classic_spr_swimming = 2131231071;
    public static final int classic_spr_walking = 2131231072;
    public static final int classic_spr_weightlifting = 2131231073;
    public static final int classic_spr_windsurfing = 2131231074;
    /**
     * stars, startbutton, startbutton_p and startflag sort together because they share "sta", at
     * 2131231075 to 2131231078 under classic_. They are otherwise unrelated entries.
     */
    public static final int classic_stars = 2131231075;
    public static final int classic_startbutton = 2131231076;
    public static final int classic_startbutton_p = 2131231077;
    public static final int classic_startflag = 2131231078;
    public static final int classic_stdl = 2131231079;
    public static final int classic_time = 2131231080;
    public static final int classic_tldl = 2131231081;
    public static final int classic_tml = 2131231082;
    public static final int classic_tpi = 2131231083;
    public static final int classic_training = 2131231084;
    public static final int classic_trcdl = 2131231085;
    public static final int classic_trdl = 2131231086;
    /**
     * The six turn IDs run turnleft, turnright, turnsharpleft, turnsharpright, turnslightleft and
     * turnslightright, at 2131231087 to 2131231092 under classic_. Text order alternates left and
     * right and places sharp before slight, so the numbers do not run from slight to sharp.
     */
    public static final int classic_turnleft = 2131231087;
    public static final int classic_turnright = 2131231088;
    public static final int classic_turnsharpleft = 2131231089;
    public static final int classic_turnsharpright = 2131231090;
    public static final int classic_turnslightleft = 2131231091;
    public static final int classic_turnslightright = 2131231092;
    public static final int classic_uadl = 2131231093;
    public static final int classic_up = 2131231094;
    public static final int classic_up_p = 2131231095;
    public static final int classic_updl = 2131231096;
    public static final int classic_usdl = 2131231097;
    public static final int classic_vodl = 2131231098;
    public static final int classic_wadl = 2131231099;
    /**
     * classic_walkerleft (2131231100) and classic_walkerright (2131231101) exist only in the
     * classic_ family; there is no modern_walkerleft or night_walkerleft. These two are the only
     * classic_ suffixes the other families lack.
     */
    public static final int classic_walkerleft = 2131231100;
    public static final int classic_walkerright = 2131231101;
    public static final int classic_wcal = 2131231102;
    public static final int classic_wikipedia = 2131231103;
    /**
     * The wp_ block has 46 IDs in each of classic_, modern_ and night_, with the same suffixes,
     * from classic_wp_aid (2131231104) to classic_wp_wik_nearest (2131231149). wp_wik_nearest
     * follows wp_wik because a longer name with the same start sorts after the shorter one.
     */
    public static final int classic_wp_aid = 2131231104;
    public static final int classic_wp_ani = 2131231105;
    public static final int classic_wp_bif = 2131231106;
    public static final int classic_wp_bri = 2131231107;
    public static final int classic_wp_brn = 2131231108;
    public static final int classic_wp_bus = 2131231109;
    public static final int classic_wp_cas = 2131231110;
    public static final int classic_wp_chk = 2131231111;
    public static final int classic_wp_chu = 2131231112;
    public static final int classic_wp_cmp = 2131231113;
    public static final int classic_wp_crs = 2131231114;
    public static final int classic_wp_dng = 2131231115;
    public static final int classic_wp_dri = 2131231116;
    public static final int classic_wp_fod = 2131231117;
    public static final int classic_wp_gas = 2131231118;
    public static final int classic_wp_gch = 2131231119;
    public static final int classic_wp_gen = 2131231120;
    public static final int classic_wp_har = 2131231121;
    public static final int classic_wp_hos = 2131231122;
    public static final int classic_wp_hot = 2131231123;
    public static final int classic_wp_hut = 2131231124;
    public static final int classic_wp_inf = 2131231125;
    public static final int classic_wp_mus = 2131231126;
    public static final int classic_wp_nic = 2131231127;
    public static final int classic_wp_pek = 2131231128;
    public static final int classic_wp_pic = 2131231129;
    public static final int classic_wp_pla = 2131231130;
    public static final int classic_wp_ppl = 2131231131;
    public static final int classic_wp_prk = 2131231132;
    public static final int classic_wp_res = 2131231133;
    public static final int classic_wp_rst = 2131231134;
    public static final int classic_wp_sho = 2131231135;
    public static final int classic_wp_sig = 2131231136;
    public static final int classic_wp_sta = 2131231137;
    public static final int classic_wp_sto = 2131231138;
    public static final int classic_wp_tel = 2131231139;
    public static final int classic_wp_tle = 2131231140;
    public static final int classic_wp_tpa = 2131231141;
    public static final int classic_wp_tra = 2131231142;
    public static final int classic_wp_tri = 2131231143;
    public static final int classic_wp_trn = 2131231144;
    public static final int classic_wp_unk = 2131231145;
    public static final int classic_wp_usr = 2131231146;
    public static final int classic_wp_wat = 2131231147;
    public static final int classic_wp_wik = 2131231148;
    public static final int classic_wp_wik_nearest = 2131231149;
    /**
     * The classic_ family ends with four zoom IDs, zoom, zoom_p, zoomminus and zoomplus, at
     * 2131231150 to 2131231153. close_button follows at 2131231154 only because "clo" sorts after
     * "cla".
     */
    public static final int classic_zoom = 2131231150;
    public static final int classic_zoom_p = 2131231151;
    public static final int classic_zoomminus = 2131231152;
    public static final int classic_zoomplus = 2131231153;
    public static final int close_button = 2131231154;
    /**
     * The 23 com_facebook_ IDs run from 2131231155 to 2131231177. They sort before the common_ IDs
     * because "com_" precedes "comm". The tooltip entries form two colour sets, black and blue,
     * each with background, bottomnub, topnub and xout, four IDs apiece.
     */
    public static final int com_facebook_auth_dialog_background = 2131231155;
    public static final int com_facebook_auth_dialog_cancel_background = 2131231156;
    public static final int com_facebook_auth_dialog_header_background = 2131231157;
    public static final int com_facebook_button_background = 2131231158;
    public static final int com_facebook_button_icon = 2131231159;
    public static final int com_facebook_button_like_background = 2131231160;
    public static final int com_facebook_button_like_icon_selected = 2131231161;
    public static final int com_facebook_button_send_background = 2131231162;
    public static final int com_facebook_button_send_icon_blue = 2131231163;
    public static final int com_facebook_button_send_icon_white = 2131231164;
    public static final int com_facebook_close = 2131231165;
    public static final int com_facebook_favicon_blue = 2131231166;
    public static final int com_facebook_profile_picture_blank_portrait = 2131231167;
    public static final int com_facebook_profile_picture_blank_square = 2131231168;
    public static final int com_facebook_send_button_icon = 2131231169;
    public static final int com_facebook_tooltip_black_background = 2131231170;
    public static final int com_facebook_tooltip_black_bottomnub = 2131231171;
    public static final int com_facebook_tooltip_black_topnub = 2131231172;
    public static final int com_facebook_tooltip_black_xout = 2131231173;
    public static final int com_facebook_tooltip_blue_background = 2131231174;
    public static final int com_facebook_tooltip_blue_bottomnub = 2131231175;
    public static final int com_facebook_tooltip_blue_topnub = 2131231176;
    public static final int com_facebook_tooltip_blue_xout = 2131231177;
    /**
     * common_full_open_on_phone comes first, then 18 common_google_signin_btn_ IDs in two groups
     * of nine, icon (2131231179 to 2131231187) and text (2131231188 to 2131231196). Each group
     * lists dark, dark_focused, dark_normal, dark_normal_background, disabled, light,
     * light_focused, light_normal and light_normal_background, in that order. So the same variant
     * is nine apart across the two groups.
     */
    public static final int common_full_open_on_phone = 2131231178;
    public static final int common_google_signin_btn_icon_dark = 2131231179;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231180;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231181;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231182;
    public static final int common_google_signin_btn_icon_disabled = 2131231183;
    public static final int common_google_signin_btn_icon_light = 2131231184;
    public static final int common_google_signin_btn_icon_light_focused = 2131231185;
    public static final int common_google_signin_btn_icon_light_normal = 2131231186;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231187;
    public static final int common_google_signin_btn_text_dark = 2131231188;
    public static final int common_google_signin_btn_text_dark_focused = 2131231189;
    public static final int common_google_signin_btn_text_dark_normal = 2131231190;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231191;
    public static final int common_google_signin_btn_text_disabled = 2131231192;
    public static final int common_google_signin_btn_text_light = 2131231193;
    public static final int common_google_signin_btn_text_light_focused = 2131231194;
    public static final int common_google_signin_btn_text_light_normal = 2131231195;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231196;
    /**
     * The 13 default_skin_ IDs, 2131231197 to 2131231209, stand outside the classic_, modern_ and
     * night_ families and have no per-family copies. The icon forms icon, icon_lite, icon_pro,
     * icon_pro_s, icon_s and icon_std_pro_s are six separate IDs, 2131231201 to 2131231206.
     */
    public static final int default_skin_abg = 2131231197;
    public static final int default_skin_connected = 2131231198;
    public static final int default_skin_disconnected = 2131231199;
    public static final int default_skin_half_transparent = 2131231200;
    public static final int default_skin_icon = 2131231201;
    public static final int default_skin_icon_lite = 2131231202;
    public static final int default_skin_icon_pro = 2131231203;
    public static final int default_skin_icon_pro_s = 2131231204;
    public static final int default_skin_icon_s = 2131231205;
    public static final int default_skin_icon_std_pro_s = 2131231206;
    public static final int default_skin_rungps_logo = 2131231207;
    public static final int default_skin_startup_screen = 2131231208;
    public static final int default_skin_wear_background = 2131231209;
    /**
     * generic_confirmation and generic_confirmation_animation are adjacent IDs, 2131231210 and
     * 2131231211. The same base-then-animation pairing occurs later for open_on_phone and
     * open_on_phone_animation, at 2131231944 and 2131231945.
     */
    public static final int generic_confirmation = 2131231210;
    public static final int generic_confirmation_animation = 2131231211;
    public static final int googleg_disabled_color_18 = 2131231212;
    public static final int googleg_standard_color_18 = 2131231213;
    /**
     * The ic_ IDs, 2131231214 to 2131231227, are single entries with no classic_, modern_ or
     * night_ variants. A family prefix chosen elsewhere has no counterpart among them.
     */
    public static final int ic_add_white_24dp = 2131231214;
    public static final int ic_arrow_down_24dp = 2131231215;
    public static final int ic_cc_checkmark = 2131231216;
    public static final int ic_cc_clear = 2131231217;
    /**
     * ic_cc_settings_button_ has four forms, bottom, center, e and top, at 2131231218 to
     * 2131231221. The form named e sorts between center and top.
     */
    public static final int ic_cc_settings_button_bottom = 2131231218;
    public static final int ic_cc_settings_button_center = 2131231219;
    public static final int ic_cc_settings_button_e = 2131231220;
    public static final int ic_cc_settings_button_top = 2131231221;
    public static final int ic_expand_less_white_22 = 2131231222;
    public static final int ic_expand_more_white_22 = 2131231223;
    public static final int ic_full_cancel = 2131231224;
    public static final int ic_full_sad = 2131231225;
    public static final int ic_more_horiz_24dp_wht = 2131231226;
    public static final int ic_more_vert_24dp_wht = 2131231227;
    /**
     * The nine messenger_ IDs, 2131231228 to 2131231236, are four bubbles (large and small, each
     * blue and white) followed by five button entries. None of them has a family prefix.
     */
    public static final int messenger_bubble_large_blue = 2131231228;
    public static final int messenger_bubble_large_white = 2131231229;
    public static final int messenger_bubble_small_blue = 2131231230;
    public static final int messenger_bubble_small_white = 2131231231;
    public static final int messenger_button_blue_bg_round = 2131231232;
    public static final int messenger_button_blue_bg_selector = 2131231233;
    public static final int messenger_button_send_round_shadow = 2131231234;
    public static final int messenger_button_white_bg_round = 2131231235;
    public static final int messenger_button_white_bg_selector = 2131231236;
    /**
     * The modern_ family runs from modern_add (2131231237) to modern_zoomplus (2131231588), 352
     * IDs: the 331 suffixes it shares with classic_ plus 21 of its own. Those extras make the
     * distance to a classic_ twin vary. modern_add minus classic_add is 416, while modern_zoomplus
     * minus classic_zoomplus is 435, so no fixed offset converts one family's ID into another's.
     */
    public static final int modern_add = 2131231237;
    public static final int modern_adl = 2131231238;
    public static final int modern_android_wear = 2131231239;
    public static final int modern_antpluslogo = 2131231240;
    public static final int modern_atpi = 2131231241;
    public static final int modern_atr = 2131231242;
    /**
     * modern_backspace and modern_backspace_disabled exist only in modern_. The second form uses a
     * _disabled suffix rather than _p, as do modern_redo_disabled and modern_undo_disabled.
     */
    public static final int modern_backspace = 2131231243;
    public static final int modern_backspace_disabled = 2131231244;
    /**
     * modern_beeline (2131231245) has no classic_ or night_ counterpart, which is one reason
     * modern_bhf sits 419 above classic_bhf (2131231246 versus 2131230827).
     */
    public static final int modern_beeline = 2131231245;
    public static final int modern_bhf = 2131231246;
    public static final int modern_blb = 2131231247;
    public static final int modern_blesensor = 2131231248;
    public static final int modern_blna = 2131231249;
    public static final int modern_bp = 2131231250;
    public static final int modern_bp_p = 2131231251;
    public static final int modern_bp_p2 = 2131231252;
    public static final int modern_cart = 2131231253;
    public static final int modern_cb_off = 2131231254;
    public static final int modern_cb_on = 2131231255;
    public static final int modern_cbbg = 2131231256;
    public static final int modern_clos = 2131231257;
    public static final int modern_clos_p = 2131231258;
    public static final int modern_cobt = 2131231259;
    public static final int modern_cobt_p = 2131231260;
    public static final int modern_codl = 2131231261;
    public static final int modern_compassbg = 2131231262;
    public static final int modern_compassbg_p = 2131231263;
    public static final int modern_compassbgnorth = 2131231264;
    public static final int modern_compassbgnorth_p = 2131231265;
    public static final int modern_crosshair = 2131231266;
    public static final int modern_crp = 2131231267;
    public static final int modern_csv = 2131231268;
    public static final int modern_dbfr = 2131231269;
    public static final int modern_dbfrt = 2131231270;
    public static final int modern_del = 2131231271;
    public static final int modern_disk = 2131231272;
    public static final int modern_dist = 2131231273;
    public static final int modern_dldl = 2131231274;
    public static final int modern_dodl = 2131231275;
    public static final int modern_down = 2131231276;
    public static final int modern_down_p = 2131231277;
    public static final int modern_dt = 2131231278;
    public static final int modern_edde = 2131231279;
    public static final int modern_edti = 2131231280;
    /**
     * modern_erase and modern_erase_p (2131231281 and 2131231282) also exist only in modern_. In
     * classic_ and night_, ex_down follows edti directly, whereas modern_ex_down comes after the
     * erase pair.
     */
    public static final int modern_erase = 2131231281;
    public static final int modern_erase_p = 2131231282;
    public static final int modern_ex_down = 2131231283;
    public static final int modern_ex_down_p = 2131231284;
    public static final int modern_ex_edit = 2131231285;
    public static final int modern_ex_edit_p = 2131231286;
    public static final int modern_ex_star = 2131231287;
    public static final int modern_ex_star_filled = 2131231288;
    public static final int modern_ex_star_filled_p = 2131231289;
    public static final int modern_ex_star_p = 2131231290;
    public static final int modern_ex_up = 2131231291;
    public static final int modern_ex_up_p = 2131231292;
    /**
     * modern_facebook and night_facebook exist, but classic_facebook does not. The same split,
     * present in modern_ and night_ but absent from classic_, holds for icon, rungps_r and tcx.
     */
    public static final int modern_facebook = 2131231293;
    public static final int modern_food = 2131231294;
    public static final int modern_frdl = 2131231295;
    public static final int modern_fudl = 2131231296;
    public static final int modern_fwdl = 2131231297;
    public static final int modern_ghf = 2131231298;
    public static final int modern_goalflag = 2131231299;
    public static final int modern_gpsdl = 2131231300;
    public static final int modern_gpx = 2131231301;
    public static final int modern_gr1 = 2131231302;
    public static final int modern_grb1 = 2131231303;
    public static final int modern_grb1black = 2131231304;
    public static final int modern_grb2 = 2131231305;
    /**
     * modern_grb3 (2131231306) is the only grb3 entry in any family without a colour or black
     * suffix. It sorts before modern_grb3_blue because it is a prefix of that name.
     */
    public static final int modern_grb3 = 2131231306;
    public static final int modern_grb3_blue = 2131231307;
    public static final int modern_grb3_gray = 2131231308;
    public static final int modern_grb3_green = 2131231309;
    public static final int modern_grb3_red = 2131231310;
    public static final int modern_grb3_yellow = 2131231311;
    public static final int modern_grb3black = 2131231312;
    public static final int modern_grbrecblack = 2131231313;
    public static final int modern_grbrecgreen = 2131231314;
    public static final int modern_grbrecorange = 2131231315;
    public static final int modern_grbrecred = 2131231316;
    public static final int modern_greenball = 2131231317;
    public static final int modern_headingbg = 2131231318;
    public static final int modern_hrmdl = 2131231319;
    public static final int modern_hrzones = 2131231320;
    public static final int modern_ht0 = 2131231321;
    public static final int modern_ht1 = 2131231322;
    public static final int modern_ht10 = 2131231323;
    public static final int modern_ht11 = 2131231324;
    public static final int modern_ht12 = 2131231325;
    public static final int modern_ht13 = 2131231326;
    public static final int modern_ht14 = 2131231327;
    public static final int modern_ht15 = 2131231328;
    public static final int modern_ht_p = 2131231329;
    public static final int modern_html = 2131231330;
    public static final int modern_icon = 2131231331;
    public static final int modern_indoor = 2131231332;
    public static final int modern_indoor_p = 2131231333;
    /**
     * Six modern_insert_at_ IDs, end, middle and start each with _p, run from 2131231334 to
     * 2131231339. They are in alphabetical order (end, middle, start), not in position order, and
     * none exist under classic_ or night_.
     */
    public static final int modern_insert_at_end = 2131231334;
    public static final int modern_insert_at_end_p = 2131231335;
    public static final int modern_insert_at_middle = 2131231336;
    public static final int modern_insert_at_middle_p = 2131231337;
    public static final int modern_insert_at_start = 2131231338;
    public static final int modern_insert_at_start_p = 2131231339;
    public static final int modern_itdl = 2131231340;
    public static final int modern_itvl = 2131231341;
    public static final int modern_kml = 2131231342;
    public static final int modern_kmz = 2131231343;
    public static final int modern_lbluefrag = 2131231344;
    public static final int modern_left = 2131231345;
    public static final int modern_left_p = 2131231346;
    public static final int modern_list = 2131231347;
    public static final int modern_lockicon = 2131231348;
    public static final int modern_lockicon_p = 2131231349;
    public static final int modern_logo = 2131231350;
    public static final int modern_madd = 2131231351;
    public static final int modern_madl = 2131231352;
    public static final int modern_manage = 2131231353;
    public static final int modern_mapbuttonsbg = 2131231354;
    public static final int modern_mapconfig = 2131231355;
    public static final int modern_mapconfig_p = 2131231356;
    public static final int modern_mapconfigcursor = 2131231357;
    public static final int modern_mapconfigcursor_p = 2131231358;
    public static final int modern_mapconfighide = 2131231359;
    public static final int modern_mapconfighide_p = 2131231360;
    public static final int modern_mapconfiglayers = 2131231361;
    public static final int modern_mapconfiglayers_p = 2131231362;
    public static final int modern_mapconfigmapmodefocus = 2131231363;
    public static final int modern_mapconfigmapmodefocus_p = 2131231364;
    public static final int modern_mapconfigmapmodefocus_sel = 2131231365;
    public static final int modern_mapconfigmapmodefocus_sel_p = 2131231366;
    public static final int modern_mapconfigmapmodefree = 2131231367;
    public static final int modern_mapconfigmapmodefree_p = 2131231368;
    public static final int modern_mapconfigmapmodefree_sel = 2131231369;
    public static final int modern_mapconfigmapmodefree_sel_p = 2131231370;
    public static final int modern_mapconfigmapmodefull = 2131231371;
    public static final int modern_mapconfigmapmodefull_p = 2131231372;
    public static final int modern_mapconfigmapmodefull_sel = 2131231373;
    public static final int modern_mapconfigmapmodefull_sel_p = 2131231374;
    public static final int modern_mapconfigsearch = 2131231375;
    public static final int modern_mapconfigsearch_p = 2131231376;
    public static final int modern_mapconfigshow = 2131231377;
    public static final int modern_mapconfigshow_p = 2131231378;
    public static final int modern_miniapple = 2131231379;
    public static final int modern_mpne = 2131231380;
    public static final int modern_mpne_p = 2131231381;
    public static final int modern_mppa = 2131231382;
    public static final int modern_mppa_p = 2131231383;
    public static final int modern_mppr = 2131231384;
    public static final int modern_mppr_p = 2131231385;
    public static final int modern_mpst = 2131231386;
    public static final int modern_mpst_p = 2131231387;
    public static final int modern_nadl = 2131231388;
    public static final int modern_nars = 2131231389;
    public static final int modern_newdoc = 2131231390;
    public static final int modern_nextpage = 2131231391;
    public static final int modern_osdl = 2131231392;
    public static final int modern_plac = 2131231393;
    public static final int modern_pushup = 2131231394;
    public static final int modern_quitapplication = 2131231395;
    public static final int modern_redball = 2131231396;
    public static final int modern_redl = 2131231397;
    /**
     * modern_redo and modern_redo_disabled (2131231398 and 2131231399) sit far from modern_undo
     * and modern_undo_disabled (2131231529 and 2131231530) because they sort by first letter. Code
     * that pairs redo with undo has to name both fields rather than derive one value from the
     * other.
     */
    public static final int modern_redo = 2131231398;
    public static final int modern_redo_disabled = 2131231399;
    public static final int modern_resetnavigation = 2131231400;
    public static final int modern_right = 2131231401;
    public static final int modern_right_p = 2131231402;
    public static final int modern_rout = 2131231403;
    /**
     * modern_rungps_r (2131231404) and night_rungps_r (2131231750) add to the unprefixed rungps_r
     * (2131231948) and rungps_r_framed (2131231949). All four are distinct IDs, so the family
     * versions are not aliases of the unprefixed ones.
     */
    public static final int modern_rungps_r = 2131231404;
    public static final int modern_samewayback = 2131231405;
    public static final int modern_sat4_gray = 2131231406;
    public static final int modern_sat4_green = 2131231407;
    /**
     * modern_sat4_grey (2131231408) sits between modern_sat4_green and modern_sat4_red. This moves
     * red and yellow one place later than in the four-colour blocks of classic_ and night_.
     */
    public static final int modern_sat4_grey = 2131231408;
    public static final int modern_sat4_red = 2131231409;
    public static final int modern_sat4_yellow = 2131231410;
    public static final int modern_scr_p = 2131231411;
    public static final int modern_scrdl = 2131231412;
    public static final int modern_select_button_down_arrow = 2131231413;
    public static final int modern_selectleft = 2131231414;
    public static final int modern_selectright = 2131231415;
    public static final int modern_selectsport = 2131231416;
    public static final int modern_share = 2131231417;
    public static final int modern_signal0 = 2131231418;
    public static final int modern_signal1 = 2131231419;
    public static final int modern_signal2 = 2131231420;
    public static final int modern_signal3 = 2131231421;
    public static final int modern_signal4 = 2131231422;
    public static final int modern_signal_p = 2131231423;
    /**
     * modern_sp_ball_playing is 2131231424, 434 above classic_sp_ball_playing (2131230990). That
     * is yet another offset, unlike 416 at add and 435 at zoomplus, because modern-only names sort
     * in at different points of the list.
     */
    public static final int modern_sp_ball_playing = 2131231424;
    public static final int modern_sp_canoeing = 2131231425;
    public static final int modern_sp_climbing = 2131231426;
    public static final int modern_sp_cross_country_skiing = 2131231427;
    public static final int modern_sp_cycling = 2131231428;
    public static final int modern_sp_default = 2131231429;
    public static final int modern_sp_driving = 2131231430;
    public static final int modern_sp_drone_flying = 2131231431;
    public static final int modern_sp_ebike = 2131231432;
    public static final int modern_sp_fitness_training = 2131231433;
    public static final int modern_sp_geocaching = 2131231434;
    public static final int modern_sp_golfing = 2131231435;
    public static final int modern_sp_hiking = 2131231436;
    public static final int modern_sp_ice_skating = 2131231437;
    public static final int modern_sp_motorcycling = 2131231438;
    public static final int modern_sp_mountainbiking = 2131231439;
    public static final int modern_sp_mushing = 2131231440;
    public static final int modern_sp_nordic_walking = 2131231441;
    public static final int modern_sp_promenading = 2131231442;
    public static final int modern_sp_race_biking = 2131231443;
    public static final int modern_sp_resting = 2131231444;
    public static final int modern_sp_riding = 2131231445;
    public static final int modern_sp_rollerblading = 2131231446;
    public static final int modern_sp_rowing = 2131231447;
    public static final int modern_sp_running = 2131231448;
    public static final int modern_sp_sailing = 2131231449;
    public static final int modern_sp_sightseeing = 2131231450;
    public static final int modern_sp_skating = 2131231451;
    public static final int modern_sp_ski_touring = 2131231452;
    public static final int modern_sp_skiing = 2131231453;
    public static final int modern_sp_sledding = 2131231454;
    public static final int modern_sp_snowboarding = 2131231455;
    public static final int modern_sp_snowshoeing = 2131231456;
    public static final int modern_sp_soaring = 2131231457;
    public static final int modern_sp_spinning = 2131231458;
    public static final int modern_sp_stand_up_paddling = 2131231459;
    public static final int modern_sp_stretching = 2131231460;
    public static final int modern_sp_swimming = 2131231461;
    public static final int modern_sp_walking = 2131231462;
    public static final int modern_sp_weightlifting = 2131231463;
    public static final int modern_sp_windsurfing = 2131231464;
    public static final int modern_spacer = 2131231465;
    public static final int modern_spd = 2131231466;
    public static final int modern_sportsreport = 2131231467;
    public static final int modern_spr_ball_playing = 2131231468;
    public static final int modern_spr_canoeing = 2131231469;
    public static final int modern_spr_climbing = 2131231470;
    public static final int modern_spr_cross_country_skiing = 2131231471;
    public static final int modern_spr_cycling = 2131231472;
    public static final int modern_spr_default = 2131231473;
    public static final int modern_spr_driving = 2131231474;
    public static final int modern_spr_drone_flying = 2131231475;
    public static final int modern_spr_ebike = 2131231476;
    public static final int modern_spr_fitness_training = 2131231477;
    public static final int modern_spr_geocaching = 2131231478;
    public static final int modern_spr_golfing = 2131231479;
    public static final int modern_spr_hiking = 2131231480;
    public static final int modern_spr_ice_skating = 2131231481;
    public static final int modern_spr_motorcycling = 2131231482;
    public static final int modern_spr_mountainbiking = 2131231483;
    public static final int modern_spr_mushing = 2131231484;
    public static final int modern_spr_nordic_walking = 2131231485;
    public static final int modern_spr_promenading = 2131231486;
    public static final int modern_spr_race_biking = 2131231487;
    public static final int modern_spr_resting = 2131231488;
    public static final int modern_spr_riding = 2131231489;
    public static final int modern_spr_rollerblading = 2131231490;
    public static final int modern_spr_rowing = 2131231491;
    public static final int modern_spr_running = 2131231492;
    public static final int modern_spr_sailing = 2131231493;
    public static final int modern_spr_sightseeing = 2131231494;
    public static final int modern_spr_skating = 2131231495;
    public static final int modern_spr_ski_touring = 2131231496;
    public static final int modern_spr_skiing = 2131231497;
    public static final int modern_spr_sledding = 2131231498;
    public static final int modern_spr_snowboarding = 2131231499;
    public static final int modern_spr_snowshoeing = 2131231500;
    public static final int modern_spr_soaring = 2131231501;
    public static final int modern_spr_spinning = 2131231502;
    public static final int modern_spr_stand_up_paddling = 2131231503;
    public static final int modern_spr_stretching = 2131231504;
    public static final int modern_spr_swimming = 2131231505;
    public static final int modern_spr_walking = 2131231506;
    public static final int modern_spr_weightlifting = 2131231507;
    public static final int modern_spr_windsurfing = 2131231508;
    public static final int modern_stars = 2131231509;
    public static final int modern_startbutton = 2131231510;
    public static final int modern_startbutton_p = 2131231511;
    public static final int modern_startflag = 2131231512;
    public static final int modern_stdl = 2131231513;
    /**
     * modern_tcx (2131231514) sorts between modern_stdl and modern_time. classic_ has no tcx, so
     * there classic_time follows classic_stdl directly.
     */
    public static final int modern_tcx = 2131231514;
    public static final int modern_time = 2131231515;
    public static final int modern_tldl = 2131231516;
    public static final int modern_tml = 2131231517;
    public static final int modern_tpi = 2131231518;
    public static final int modern_training = 2131231519;
    public static final int modern_trcdl = 2131231520;
    public static final int modern_trdl = 2131231521;
    public static final int modern_turnleft = 2131231522;
    public static final int modern_turnright = 2131231523;
    public static final int modern_turnsharpleft = 2131231524;
    public static final int modern_turnsharpright = 2131231525;
    public static final int modern_turnslightleft = 2131231526;
    public static final int modern_turnslightright = 2131231527;
    public static final int modern_uadl = 2131231528;
    public static final int modern_undo = 2131231529;
    public static final int modern_undo_disabled = 2131231530;
    public static final int modern_up = 2131231531;
    public static final int modern_up_p = 2131231532;
    public static final int modern_updl = 2131231533;
    public static final int modern_usdl = 2131231534;
    public static final int modern_vodl = 2131231535;
    public static final int modern_wadl = 2131231536;
    public static final int modern_wcal = 2131231537;
    public static final int modern_wikipedia = 2131231538;
    /**
     * modern_wp_ holds the same 46 suffixes, from 2131231539 to 2131231584. modern_wp_aid minus
     * classic_wp_aid is 435.
     */
    public static final int modern_wp_aid = 2131231539;
    public static final int modern_wp_ani = 2131231540;
    public static final int modern_wp_bif = 2131231541;
    public static final int modern_wp_bri = 2131231542;
    public static final int modern_wp_brn = 2131231543;
    public static final int modern_wp_bus = 2131231544;
    public static final int modern_wp_cas = 2131231545;
    public static final int modern_wp_chk = 2131231546;
    public static final int modern_wp_chu = 2131231547;
    public static final int modern_wp_cmp = 2131231548;
    public static final int modern_wp_crs = 2131231549;
    public static final int modern_wp_dng = 2131231550;
    public static final int modern_wp_dri = 2131231551;
    public static final int modern_wp_fod = 2131231552;
    public static final int modern_wp_gas = 2131231553;
    public static final int modern_wp_gch = 2131231554;
    public static final int modern_wp_gen = 2131231555;
    public static final int modern_wp_har = 2131231556;
    public static final int modern_wp_hos = 2131231557;
    public static final int modern_wp_hot = 2131231558;
    public static final int modern_wp_hut = 2131231559;
    public static final int modern_wp_inf = 2131231560;
    public static final int modern_wp_mus = 2131231561;
    public static final int modern_wp_nic = 2131231562;
    public static final int modern_wp_pek = 2131231563;
    public static final int modern_wp_pic = 2131231564;
    public static final int modern_wp_pla = 2131231565;
    public static final int modern_wp_ppl = 2131231566;
    public static final int modern_wp_prk = 2131231567;
    public static final int modern_wp_res = 2131231568;
    public static final int modern_wp_rst = 2131231569;
    public static final int modern_wp_sho = 2131231570;
    public static final int modern_wp_sig = 2131231571;
    public static final int modern_wp_sta = 2131231572;
    public static final int modern_wp_sto = 2131231573;
    public static final int modern_wp_tel = 2131231574;
    public static final int modern_wp_tle = 2131231575;
    public static final int modern_wp_tpa = 2131231576;
    public static final int modern_wp_tra = 2131231577;
    public static final int modern_wp_tri = 2131231578;
    public static final int modern_wp_trn = 2131231579;
    public static final int modern_wp_unk = 2131231580;
    public static final int modern_wp_usr = 2131231581;
    public static final int modern_wp_wat = 2131231582;
    public static final int modern_wp_wik = 2131231583;
    public static final int modern_wp_wik_nearest = 2131231584;
    public static final int modern_zoom = 2131231585;
    public static final int modern_zoom_p = 2131231586;
    public static final int modern_zoomminus = 2131231587;
    public static final int modern_zoomplus = 2131231588;
    /**
     * The night_ family runs from night_add (2131231589) to night_zoomplus (2131231931), 343 IDs.
     * These are the 331 shared suffixes plus 12 of its own: facebook, icon, rungps_r, tcx and
     * eight kb_ entries. night_ has none of modern_'s backspace, beeline, erase, plain grb3,
     * insert_at_, redo, undo or sat4_grey entries. night_add is one above modern_zoomplus.
     */
    public static final int night_add = 2131231589;
    public static final int night_adl = 2131231590;
    public static final int night_android_wear = 2131231591;
    public static final int night_antpluslogo = 2131231592;
    public static final int night_atpi = 2131231593;
    public static final int night_atr = 2131231594;
    public static final int night_bhf = 2131231595;
    public static final int night_blb = 2131231596;
    public static final int night_blesensor = 2131231597;
    public static final int night_blna = 2131231598;
    public static final int night_bp = 2131231599;
    public static final int night_bp_p = 2131231600;
    public static final int night_bp_p2 = 2131231601;
    public static final int night_cart = 2131231602;
    public static final int night_cb_off = 2131231603;
    public static final int night_cb_on = 2131231604;
    public static final int night_cbbg = 2131231605;
    public static final int night_clos = 2131231606;
    public static final int night_clos_p = 2131231607;
    public static final int night_cobt = 2131231608;
    public static final int night_cobt_p = 2131231609;
    public static final int night_codl = 2131231610;
    public static final int night_compassbg = 2131231611;
    public static final int night_compassbg_p = 2131231612;
    public static final int night_compassbgnorth = 2131231613;
    public static final int night_compassbgnorth_p = 2131231614;
    public static final int night_crosshair = 2131231615;
    public static final int night_crp = 2131231616;
    public static final int night_csv = 2131231617;
    public static final int night_dbfr = 2131231618;
    public static final int night_dbfrt = 2131231619;
    public static final int night_del = 2131231620;
    public static final int night_disk = 2131231621;
    public static final int night_dist = 2131231622;
    public static final int night_dldl = 2131231623;
    public static final int night_dodl = 2131231624;
    public static final int night_down = 2131231625;
    public static final int night_down_p = 2131231626;
    public static final int night_dt = 2131231627;
    public static final int night_edde = 2131231628;
    public static final int night_edti = 2131231629;
    public static final int night_ex_down = 2131231630;
    public static final int night_ex_down_p = 2131231631;
    public static final int night_ex_edit = 2131231632;
    public static final int night_ex_edit_p = 2131231633;
    public static final int night_ex_star = 2131231634;
    public static final int night_ex_star_filled = 2131231635;
    public static final int night_ex_star_filled_p = 2131231636;
    public static final int night_ex_star_p = 2131231637;
    public static final int night_ex_up = 2131231638;
    public static final int night_ex_up_p = 2131231639;
    public static final int night_facebook = 2131231640;
    public static final int night_food = 2131231641;
    public static final int night_frdl = 2131231642;
    public static final int night_fudl = 2131231643;
    public static final int night_fwdl = 2131231644;
    public static final int night_ghf = 2131231645;
    public static final int night_goalflag = 2131231646;
    public static final int night_gpsdl = 2131231647;
    public static final int night_gpx = 2131231648;
    public static final int night_gr1 = 2131231649;
    public static final int night_grb1 = 2131231650;
    public static final int night_grb1black = 2131231651;
    public static final int night_grb2 = 2131231652;
    public static final int night_grb3_blue = 2131231653;
    public static final int night_grb3_gray = 2131231654;
    public static final int night_grb3_green = 2131231655;
    public static final int night_grb3_red = 2131231656;
    public static final int night_grb3_yellow = 2131231657;
    public static final int night_grb3black = 2131231658;
    public static final int night_grbrecblack = 2131231659;
    public static final int night_grbrecgreen = 2131231660;
    public static final int night_grbrecorange = 2131231661;
    public static final int night_grbrecred = 2131231662;
    public static final int night_greenball = 2131231663;
    public static final int night_headingbg = 2131231664;
    public static final int night_hrmdl = 2131231665;
    public static final int night_hrzones = 2131231666;
    public static final int night_ht0 = 2131231667;
    public static final int night_ht1 = 2131231668;
    public static final int night_ht10 = 2131231669;
    public static final int night_ht11 = 2131231670;
    public static final int night_ht12 = 2131231671;
    public static final int night_ht13 = 2131231672;
    public static final int night_ht14 = 2131231673;
    public static final int night_ht15 = 2131231674;
    public static final int night_ht_p = 2131231675;
    public static final int night_html = 2131231676;
    public static final int night_icon = 2131231677;
    public static final int night_indoor = 2131231678;
    public static final int night_indoor_p = 2131231679;
    public static final int night_itdl = 2131231680;
    public static final int night_itvl = 2131231681;
    /**
     * Eight night_kb_ IDs, backspace, cancel, ok and shift each with _p, run from 2131231682 to
     * 2131231689 and exist only in night_. They sort between night_itvl and night_kml.
     * modern_backspace is a differently named entry, not the modern_ twin of night_kb_backspace.
     */
    public static final int night_kb_backspace = 2131231682;
    public static final int night_kb_backspace_p = 2131231683;
    public static final int night_kb_cancel = 2131231684;
    public static final int night_kb_cancel_p = 2131231685;
    public static final int night_kb_ok = 2131231686;
    public static final int night_kb_ok_p = 2131231687;
    public static final int night_kb_shift = 2131231688;
    public static final int night_kb_shift_p = 2131231689;
    public static final int night_kml = 2131231690;
    public static final int night_kmz = 2131231691;
    public static final int night_lbluefrag = 2131231692;
    public static final int night_left = 2131231693;
    public static final int night_left_p = 2131231694;
    public static final int night_list = 2131231695;
    public static final int night_lockicon = 2131231696;
    public static final int night_lockicon_p = 2131231697;
    public static final int night_logo = 2131231698;
    public static final int night_madd = 2131231699;
    public static final int night_madl = 2131231700;
    public static final int night_manage = 2131231701;
    public static final int night_mapbuttonsbg = 2131231702;
    public static final int night_mapconfig = 2131231703;
    public static final int night_mapconfig_p = 2131231704;
    public static final int night_mapconfigcursor = 2131231705;
    public static final int night_mapconfigcursor_p = 2131231706;
    public static final int night_mapconfighide = 2131231707;
    public static final int night_mapconfighide_p = 2131231708;
    public static final int night_mapconfiglayers = 2131231709;
    public static final int night_mapconfiglayers_p = 2131231710;
    public static final int night_mapconfigmapmodefocus = 2131231711;
    public static final int night_mapconfigmapmodefocus_p = 2131231712;
    public static final int night_mapconfigmapmodefocus_sel = 2131231713;
    public static final int night_mapconfigmapmodefocus_sel_p = 2131231714;
    public static final int night_mapconfigmapmodefree = 2131231715;
    public static final int night_mapconfigmapmodefree_p = 2131231716;
    public static final int night_mapconfigmapmodefree_sel = 2131231717;
    public static final int night_mapconfigmapmodefree_sel_p = 2131231718;
    public static final int night_mapconfigmapmodefull = 2131231719;
    public static final int night_mapconfigmapmodefull_p = 2131231720;
    public static final int night_mapconfigmapmodefull_sel = 2131231721;
    public static final int night_mapconfigmapmodefull_sel_p = 2131231722;
    public static final int night_mapconfigsearch = 2131231723;
    public static final int night_mapconfigsearch_p = 2131231724;
    public static final int night_mapconfigshow = 2131231725;
    public static final int night_mapconfigshow_p = 2131231726;
    public static final int night_miniapple = 2131231727;
    public static final int night_mpne = 2131231728;
    public static final int night_mpne_p = 2131231729;
    public static final int night_mppa = 2131231730;
    public static final int night_mppa_p = 2131231731;
    public static final int night_mppr = 2131231732;
    public static final int night_mppr_p = 2131231733;
    public static final int night_mpst = 2131231734;
    public static final int night_mpst_p = 2131231735;
    public static final int night_nadl = 2131231736;
    public static final int night_nars = 2131231737;
    public static final int night_newdoc = 2131231738;
    public static final int night_nextpage = 2131231739;
    public static final int night_osdl = 2131231740;
    public static final int night_plac = 2131231741;
    public static final int night_pushup = 2131231742;
    public static final int night_quitapplication = 2131231743;
    public static final int night_redball = 2131231744;
    public static final int night_redl = 2131231745;
    public static final int night_resetnavigation = 2131231746;
    public static final int night_right = 2131231747;
    public static final int night_right_p = 2131231748;
    public static final int night_rout = 2131231749;
    public static final int night_rungps_r = 2131231750;
    public static final int night_samewayback = 2131231751;
    public static final int night_sat4_gray = 2131231752;
    public static final int night_sat4_green = 2131231753;
    public static final int night_sat4_red = 2131231754;
    public static final int night_sat4_yellow = 2131231755;
    public static final int night_scr_p = 2131231756;
    public static final int night_scrdl = 2131231757;
    public static final int night_select_button_down_arrow = 2131231758;
    public static final int night_selectleft = 2131231759;
    public static final int night_selectright = 2131231760;
    public static final int night_selectsport = 2131231761;
    public static final int night_share = 2131231762;
    public static final int night_signal0 = 2131231763;
    public static final int night_signal1 = 2131231764;
    public static final int night_signal2 = 2131231765;
    public static final int night_signal3 = 2131231766;
    public static final int night_signal4 = 2131231767;
    public static final int night_signal_p = 2131231768;
    /**
     * night_sp_ball_playing is 2131231769, 345 above modern_sp_ball_playing. The matching
     * night_spr_ball_playing is 2131231813, again 44 above its sp_ form, as in the other two
     * families.
     */
    public static final int night_sp_ball_playing = 2131231769;
    public static final int night_sp_canoeing = 2131231770;
    public static final int night_sp_climbing = 2131231771;
    public static final int night_sp_cross_country_skiing = 2131231772;
    public static final int night_sp_cycling = 2131231773;
    public static final int night_sp_default = 2131231774;
    public static final int night_sp_driving = 2131231775;
    public static final int night_sp_drone_flying = 2131231776;
    public static final int night_sp_ebike = 2131231777;
    public static final int night_sp_fitness_training = 2131231778;
    public static final int night_sp_geocaching = 2131231779;
    public static final int night_sp_golfing = 2131231780;
    public static final int night_sp_hiking = 2131231781;
    public static final int night_sp_ice_skating = 2131231782;
    public static final int night_sp_motorcycling = 2131231783;
    public static final int night_sp_mountainbiking = 2131231784;
    public static final int night_sp_mushing = 2131231785;
    public static final int night_sp_nordic_walking = 2131231786;
    public static final int night_sp_promenading = 2131231787;
    public static final int night_sp_race_biking = 2131231788;
    public static final int night_sp_resting = 2131231789;
    public static final int night_sp_riding = 2131231790;
    public static final int night_sp_rollerblading = 2131231791;
    public static final int night_sp_rowing = 2131231792;
    public static final int night_sp_running = 2131231793;
    public static final int night_sp_sailing = 2131231794;
    public static final int night_sp_sightseeing = 2131231795;
    public static final int night_sp_skating = 2131231796;
    public static final int night_sp_ski_touring = 2131231797;
    public static final int night_sp_skiing = 2131231798;
    public static final int night_sp_sledding = 2131231799;
    public static final int night_sp_snowboarding = 2131231800;
    public static final int night_sp_snowshoeing = 2131231801;
    public static final int night_sp_soaring = 2131231802;
    public static final int night_sp_spinning = 2131231803;
    public static final int night_sp_stand_up_paddling = 2131231804;
    public static final int night_sp_stretching = 2131231805;
    public static final int night_sp_swimming = 2131231806;
    public static final int night_sp_walking = 2131231807;
    public static final int night_sp_weightlifting = 2131231808;
    public static final int night_sp_windsurfing = 2131231809;
    public static final int night_spacer = 2131231810;
    public static final int night_spd = 2131231811;
    public static final int night_sportsreport = 2131231812;
    public static final int night_spr_ball_playing = 2131231813;
    public static final int night_spr_canoeing = 2131231814;
    public static final int night_spr_climbing = 2131231815;
    public static final int night_spr_cross_country_skiing = 2131231816;
    public static final int night_spr_cycling = 2131231817;
    public static final int night_spr_default = 2131231818;
    public static final int night_spr_driving = 2131231819;
    public static final int night_spr_drone_flying = 2131231820;
    public static final int night_spr_ebike = 2131231821;
    public static final int night_spr_fitness_training = 2131231822;
    public static final int night_spr_geocaching = 2131231823;
    public static final int night_spr_golfing = 2131231824;
    public static final int night_spr_hiking = 2131231825;
    public static final int night_spr_ice_skating = 2131231826;
    public static final int night_spr_motorcycling = 2131231827;
    public static final int night_spr_mountainbiking = 2131231828;
    public static final int night_spr_mushing = 2131231829;
    public static final int night_spr_nordic_walking = 2131231830;
    public static final int night_spr_promenading = 2131231831;
    public static final int night_spr_race_biking = 2131231832;
    public static final int night_spr_resting = 2131231833;
    public static final int night_spr_riding = 2131231834;
    public static final int night_spr_rollerblading = 2131231835;
    public static final int night_spr_rowing = 2131231836;
    public static final int night_spr_running = 2131231837;
    public static final int night_spr_sailing = 2131231838;
    public static final int night_spr_sightseeing = 2131231839;
    public static final int night_spr_skating = 2131231840;
    public static final int night_spr_ski_touring = 2131231841;
    public static final int night_spr_skiing = 2131231842;
    public static final int night_spr_sledding = 2131231843;
    public static final int night_spr_snowboarding = 2131231844;
    public static final int night_spr_snowshoeing = 2131231845;
    public static final int night_spr_soaring = 2131231846;
    public static final int night_spr_spinning = 2131231847;
    public static final int night_spr_stand_up_paddling = 2131231848;
    public static final int night_spr_stretching = 2131231849;
    public static final int night_spr_swimming = 2131231850;
    public static final int night_spr_walking = 2131231851;
    public static final int night_spr_weightlifting = 2131231852;
    public static final int night_spr_windsurfing = 2131231853;
    public static final int night_stars = 2131231854;
    public static final int night_startbutton = 2131231855;
    public static final int night_startbutton_p = 2131231856;
    public static final int night_startflag = 2131231857;
    public static final int night_stdl = 2131231858;
    public static final int night_tcx = 2131231859;
    public static final int night_time = 2131231860;
    public static final int night_tldl = 2131231861;
    public static final int night_tml = 2131231862;
    public static final int night_tpi = 2131231863;
    public static final int night_training = 2131231864;
    public static final int night_trcdl = 2131231865;
    public static final int night_trdl = 2131231866;
    public static final int night_turnleft = 2131231867;
    public static final int night_turnright = 2131231868;
    public static final int night_turnsharpleft = 2131231869;
    public static final int night_turnsharpright = 2131231870;
    public static final int night_turnslightleft = 2131231871;
    public static final int night_turnslightright = 2131231872;
    public static final int night_uadl = 2131231873;
    public static final int night_up = 2131231874;
    public static final int night_up_p = 2131231875;
    public static final int night_updl = 2131231876;
    public static final int night_usdl = 2131231877;
    public static final int night_vodl = 2131231878;
    public static final int night_wadl = 2131231879;
    public static final int night_wcal = 2131231880;
    public static final int night_wikipedia = 2131231881;
    /**
     * night_wp_ holds the same 46 suffixes, from 2131231882 to 2131231927. night_wp_aid minus
     * modern_wp_aid is 343.
     */
    public static final int night_wp_aid = 2131231882;
    public static final int night_wp_ani = 2131231883;
    public static final int night_wp_bif = 2131231884;
    public static final int night_wp_bri = 2131231885;
    public static final int night_wp_brn = 2131231886;
    public static final int night_wp_bus = 2131231887;
    public static final int night_wp_cas = 2131231888;
    public static final int night_wp_chk = 2131231889;
    public static final int night_wp_chu = 2131231890;
    public static final int night_wp_cmp = 2131231891;
    public static final int night_wp_crs = 2131231892;
    public static final int night_wp_dng = 2131231893;
    public static final int night_wp_dri = 2131231894;
    public static final int night_wp_fod = 2131231895;
    public static final int night_wp_gas = 2131231896;
    public static final int night_wp_gch = 2131231897;
    public static final int night_wp_gen = 2131231898;
    public static final int night_wp_har = 2131231899;
    public static final int night_wp_hos = 2131231900;
    public static final int night_wp_hot = 2131231901;
    public static final int night_wp_hut = 2131231902;
    public static final int night_wp_inf = 2131231903;
    public static final int night_wp_mus = 2131231904;
    public static final int night_wp_nic = 2131231905;
    public static final int night_wp_pek = 2131231906;
    public static final int night_wp_pic = 2131231907;
    public static final int night_wp_pla = 2131231908;
    public static final int night_wp_ppl = 2131231909;
    public static final int night_wp_prk = 2131231910;
    public static final int night_wp_res = 2131231911;
    public static final int night_wp_rst = 2131231912;
    public static final int night_wp_sho = 2131231913;
    public static final int night_wp_sig = 2131231914;
    public static final int night_wp_sta = 2131231915;
    public static final int night_wp_sto = 2131231916;
    public static final int night_wp_tel = 2131231917;
    public static final int night_wp_tle = 2131231918;
    public static final int night_wp_tpa = 2131231919;
    public static final int night_wp_tra = 2131231920;
    public static final int night_wp_tri = 2131231921;
    public static final int night_wp_trn = 2131231922;
    public static final int night_wp_unk = 2131231923;
    public static final int night_wp_usr = 2131231924;
    public static final int night_wp_wat = 2131231925;
    public static final int night_wp_wik = 2131231926;
    public static final int night_wp_wik_nearest = 2131231927;
    public static final int night_zoom = 2131231928;
    public static final int night_zoom_p = 2131231929;
    public static final int night_zoomminus = 2131231930;
    public static final int night_zoomplus = 2131231931;
    /**
     * The twelve notification_ and notify_ IDs, 2131231932 to 2131231943, follow night_ because
     * "no" sorts after "ni". notification_bg_low has normal and pressed forms, and
     * notification_bg_normal has a pressed form, each a separate ID from 2131231934 to 2131231938.
     */
    public static final int notification_action_background = 2131231932;
    public static final int notification_bg = 2131231933;
    public static final int notification_bg_low = 2131231934;
    public static final int notification_bg_low_normal = 2131231935;
    public static final int notification_bg_low_pressed = 2131231936;
    public static final int notification_bg_normal = 2131231937;
    public static final int notification_bg_normal_pressed = 2131231938;
    public static final int notification_icon_background = 2131231939;
    public static final int notification_template_icon_bg = 2131231940;
    public static final int notification_template_icon_low_bg = 2131231941;
    public static final int notification_tile_bg = 2131231942;
    public static final int notify_panel_notification_icon_bg = 2131231943;
    public static final int open_on_phone = 2131231944;
    public static final int open_on_phone_animation = 2131231945;
    /**
     * preference_list_divider_material and preference_wrapped_icon are adjacent at 2131231946 and
     * 2131231947 and have no family variants.
     */
    public static final int preference_list_divider_material = 2131231946;
    public static final int preference_wrapped_icon = 2131231947;
    public static final int rungps_r = 2131231948;
    public static final int rungps_r_framed = 2131231949;
    /**
     * tooltip_frame_dark and tooltip_frame_light, at 2131231950 and 2131231951, are a separate
     * pair from the black and blue com_facebook_ tooltip sets.
     */
    public static final int tooltip_frame_dark = 2131231950;
    public static final int tooltip_frame_light = 2131231951;
    /**
     * The five wear_ names, next, prev, split, start and stop, each have an _s twin one higher,
     * from wear_next (2131231952) to wear_stop_s (2131231961). No other name sorts inside any of
     * these five pairs, so base plus one gives the _s form for each of them.
     */
    public static final int wear_next = 2131231952;
    public static final int wear_next_s = 2131231953;
    public static final int wear_prev = 2131231954;
    public static final int wear_prev_s = 2131231955;
    public static final int wear_split = 2131231956;
    public static final int wear_split_s = 2131231957;
    public static final int wear_start = 2131231958;
    public static final int wear_start_s = 2131231959;
    public static final int wear_stop = 2131231960;
    /**
     * wear_stop_s is the last and highest value, 2131231961, which equals 2131230720 plus 1241.
     * With no gaps, the field count is that difference plus one, 1242.
     */
    public static final int wear_stop_s = 2131231961;
}

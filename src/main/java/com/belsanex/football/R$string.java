/*
 * Maps string resource names to the integer ids Android uses to fetch their text, so callers name
 * a field such as btn_save and pass its value to Context.getString, Resources.getString or
 * TextView.setText instead of writing the text into code. The class has only static final int
 * fields, with no methods and no mutable state, so no call order matters. The 487 values rise by
 * one from 2131755008 to 2131755494 in the character-code order of the names. They must agree with
 * the ids in the packaged resource table: Resources.getString throws Resources.NotFoundException
 * for an id with no entry, and a mismatched id shows another entry's text.
 */
package com.belsanex.football;

/**
 * Declared final so it cannot be extended. No constructor is written, so Java supplies a default
 * one, but no instance is needed because all fields are static and are read through the class
 * name. The class holds ids only, never the text, so changing the wording of a string happens in
 * the resource files and leaves these numbers alone.
 */
public final class R$string {
    /**
     * These fields are compile-time constants, so Java copies their values into every class that
     * reads them; changing a number here without recompiling those classes leaves them using the
     * old id. NextText holds 2131755009, one more than the field below it, because the ids rise in
     * name order rather than declaration order, and that field's name sorts first ('w' is 119, 'x'
     * is 120).
     */
    public static final int NextText = 2131755009;
    /**
     * Holds the smallest id in the class, 2131755008. Adding one per field across all 487 fields
     * gives the largest, 2131755008 + 486 = 2131755494, on v7_preference_on.
     */
    public static final int NewRelicApplicationToken = 2131755008;
    /**
     * UndoText gets 2131755010 and still comes before the lowercase names because uppercase
     * letters sort first by character code: 'U' is 85 and 'a' is 97, so UndoText precedes
     * abc_action_bar_home_description at 2131755011.
     */
    public static final int UndoText = 2131755010;
    /**
     * The 27 names starting abc_ take the consecutive ids 2131755011 through 2131755037. Inside
     * the group the order is again by character, so abc_action_bar_home_description precedes
     * abc_action_bar_up_description because 'h' comes before 'u'.
     */
    public static final int abc_action_bar_home_description = 2131755011;
    public static final int abc_action_bar_up_description = 2131755012;
    public static final int abc_action_menu_overflow_description = 2131755013;
    public static final int abc_action_mode_done = 2131755014;
    public static final int abc_activity_chooser_view_see_all = 2131755015;
    public static final int abc_activitychooserview_choose_application = 2131755016;
    /**
     * abc_capital_off is 2131755017 and abc_capital_on is 2131755018 only because 'f' sorts before
     * 'n'. Refer to both by name: a new resource whose name sorts between them would push the
     * second one up by one and break any rule such as on = off + 1.
     */
    public static final int abc_capital_off = 2131755017;
    public static final int abc_capital_on = 2131755018;
    /**
     * The nine abc_menu_*_shortcut_label ids run from 2131755019 to 2131755027 in the letter order
     * of the key word, alt first and sym last. abc_prepend_shortcut_label follows at 2131755028.
     */
    public static final int abc_menu_alt_shortcut_label = 2131755019;
    public static final int abc_menu_ctrl_shortcut_label = 2131755020;
    public static final int abc_menu_delete_shortcut_label = 2131755021;
    public static final int abc_menu_enter_shortcut_label = 2131755022;
    public static final int abc_menu_function_shortcut_label = 2131755023;
    public static final int abc_menu_meta_shortcut_label = 2131755024;
    public static final int abc_menu_shift_shortcut_label = 2131755025;
    public static final int abc_menu_space_shortcut_label = 2131755026;
    public static final int abc_menu_sym_shortcut_label = 2131755027;
    public static final int abc_prepend_shortcut_label = 2131755028;
    public static final int abc_search_hint = 2131755029;
    public static final int abc_searchview_description_clear = 2131755030;
    public static final int abc_searchview_description_query = 2131755031;
    public static final int abc_searchview_description_search = 2131755032;
    public static final int abc_searchview_description_submit = 2131755033;
    public static final int abc_searchview_description_voice = 2131755034;
    public static final int abc_shareactionprovider_share_with = 2131755035;
    public static final int abc_shareactionprovider_share_with_application = 2131755036;
    public static final int abc_toolbar_collapse_description = 2131755037;
    /**
     * acc_empty (2131755038) follows the abc_ block because 'c' sorts after 'b' in the second
     * letter. addteam, app_name and appbar_scrolling_view_behavior come next by the same rule,
     * with app_name before appbar_ because '_' (95) sorts below 'b' (98).
     */
    public static final int acc_empty = 2131755038;
    public static final int addteam = 2131755039;
    public static final int app_name = 2131755040;
    public static final int appbar_scrolling_view_behavior = 2131755041;
    public static final int bottom_sheet_behavior = 2131755042;
    /**
     * box_score at 2131755043 sorts ahead of btn_accepted at 2131755044 because 'o' (111) is below
     * 't' (116) in the second letter.
     */
    public static final int box_score = 2131755043;
    /**
     * The 59 btn_ names take ids 2131755044 through 2131755102. A name that is a prefix of a
     * longer one sorts first, so btn_add (2131755045) comes before btn_addplayer (2131755046) and
     * btn_addteam (2131755047).
     */
    public static final int btn_accepted = 2131755044;
    public static final int btn_add = 2131755045;
    public static final int btn_addplayer = 2131755046;
    public static final int btn_addteam = 2131755047;
    /**
     * btn_advancequarter_endgame (2131755048) precedes btn_advancequarter_endhalf (2131755049)
     * because 'g' sorts before 'h'. They are separate entries, so choosing between the two labels
     * means choosing an id.
     */
    public static final int btn_advancequarter_endgame = 2131755048;
    public static final int btn_advancequarter_endhalf = 2131755049;
    public static final int btn_app_update = 2131755050;
    public static final int btn_back = 2131755051;
    public static final int btn_changepossession = 2131755052;
    public static final int btn_close = 2131755053;
    public static final int btn_create = 2131755054;
    public static final int btn_create_random_event = 2131755055;
    public static final int btn_declined = 2131755056;
    /**
     * btn_declined, btn_delete and btn_delete_confirm get 2131755056, 2131755057 and 2131755058.
     * 'c' before 'l' orders the first two, and btn_delete precedes btn_delete_confirm because it
     * is a prefix of it.
     */
    public static final int btn_delete = 2131755057;
    public static final int btn_delete_confirm = 2131755058;
    public static final int btn_disable = 2131755059;
    public static final int btn_edit = 2131755060;
    public static final int btn_editdownordistance = 2131755061;
    public static final int btn_editroster = 2131755062;
    public static final int btn_edittime = 2131755063;
    public static final int btn_end_game_event = 2131755064;
    public static final int btn_endpoint = 2131755065;
    public static final int btn_enterplays = 2131755066;
    public static final int btn_export_database = 2131755067;
    public static final int btn_forgotpassword = 2131755068;
    /**
     * The five btn_gamedlg_ ids run from 2131755069 to 2131755073 in the letter order away, home,
     * postseason, regular, scrimmage.
     */
    public static final int btn_gamedlg_away = 2131755069;
    public static final int btn_gamedlg_home = 2131755070;
    public static final int btn_gamedlg_postseason = 2131755071;
    public static final int btn_gamedlg_regular = 2131755072;
    public static final int btn_gamedlg_scrimmage = 2131755073;
    public static final int btn_games = 2131755074;
    public static final int btn_kick = 2131755075;
    public static final int btn_login = 2131755076;
    public static final int btn_pass = 2131755077;
    public static final int btn_penaltybeforesnap = 2131755078;
    public static final int btn_players = 2131755079;
    public static final int btn_playlist = 2131755080;
    public static final int btn_production = 2131755081;
    public static final int btn_resetdb = 2131755082;
    public static final int btn_run = 2131755083;
    public static final int btn_save = 2131755084;
    public static final int btn_send = 2131755085;
    public static final int btn_show_eula = 2131755086;
    public static final int btn_show_first_sync = 2131755087;
    public static final int btn_signout = 2131755088;
    public static final int btn_signup = 2131755089;
    /**
     * btn_specialteams (2131755090) is a prefix of the five btn_specialteams_ names, so it sorts
     * first. Those five follow as fieldgoal, header, kickoff, pointafter and punt at 2131755091
     * through 2131755095, with pointafter ahead of punt because 'o' sorts before 'u'.
     */
    public static final int btn_specialteams = 2131755090;
    public static final int btn_specialteams_fieldgoal = 2131755091;
    public static final int btn_specialteams_header = 2131755092;
    public static final int btn_specialteams_kickoff = 2131755093;
    public static final int btn_specialteams_pointafter = 2131755094;
    public static final int btn_specialteams_punt = 2131755095;
    public static final int btn_staging = 2131755096;
    /**
     * btn_stats_sync (2131755097) and btn_stats_syncing (2131755098) are distinct entries even
     * though one name extends the other; the shorter name sorts first and gets the lower id.
     */
    public static final int btn_stats_sync = 2131755097;
    public static final int btn_stats_syncing = 2131755098;
    public static final int btn_swap_ends = 2131755099;
    public static final int btn_syncstatus = 2131755100;
    public static final int btn_team = 2131755101;
    public static final int btn_teams = 2131755102;
    /**
     * cached_rest_url, dashboard_url, public_url and rest_url each hold only an int id. Whatever
     * text the resource files give them is read with getString at run time, and nothing in this
     * class checks its form.
     */
    public static final int cached_rest_url = 2131755103;
    public static final int character_counter_content_description = 2131755104;
    public static final int character_counter_overflowed_content_description = 2131755105;
    public static final int character_counter_pattern = 2131755106;
    public static final int chip_text = 2131755107;
    public static final int clear_text_end_icon_content_description = 2131755108;
    /**
     * The 15 names beginning common_google_play_services_ hold ids 2131755109 through 2131755123,
     * and the three other common_ names follow at 2131755124 to 2131755126. They are numbered in
     * the same unbroken run as all the other names here.
     */
    public static final int common_google_play_services_enable_button = 2131755109;
    public static final int common_google_play_services_enable_text = 2131755110;
    public static final int common_google_play_services_enable_title = 2131755111;
    public static final int common_google_play_services_install_button = 2131755112;
    public static final int common_google_play_services_install_text = 2131755113;
    public static final int common_google_play_services_install_title = 2131755114;
    public static final int common_google_play_services_notification_channel_name = 2131755115;
    public static final int common_google_play_services_notification_ticker = 2131755116;
    public static final int common_google_play_services_unknown_issue = 2131755117;
    public static final int common_google_play_services_unsupported_text = 2131755118;
    public static final int common_google_play_services_update_button = 2131755119;
    public static final int common_google_play_services_update_text = 2131755120;
    public static final int common_google_play_services_update_title = 2131755121;
    public static final int common_google_play_services_updating_text = 2131755122;
    public static final int common_google_play_services_wear_update_text = 2131755123;
    public static final int common_open_on_phone = 2131755124;
    public static final int common_signin_button_text = 2131755125;
    public static final int common_signin_button_text_long = 2131755126;
    public static final int community_material_version = 2131755127;
    public static final int createteam = 2131755128;
    public static final int dashboard_url = 2131755129;
    /**
     * The 45 names beginning def_ take ids 2131755130 through 2131755174. default_icon follows at
     * 2131755175 because, after the shared 'def', the underscore (95) sorts before 'a' (97).
     */
    public static final int def_btn_advancequarter_forformatting = 2131755130;
    public static final int def_btn_advancequarter_forformatting_ot = 2131755131;
    public static final int def_btn_advancequarter_reopen = 2131755132;
    public static final int def_clock = 2131755133;
    public static final int def_date = 2131755134;
    public static final int def_date_time = 2131755135;
    public static final int def_decrement = 2131755136;
    public static final int def_game_list_item_game_status = 2131755137;
    public static final int def_game_list_item_home_team_name = 2131755138;
    public static final int def_game_list_item_quest_team_name = 2131755139;
    public static final int def_header = 2131755140;
    public static final int def_home_team_name = 2131755141;
    public static final int def_increment = 2131755142;
    public static final int def_jersey = 2131755143;
    public static final int def_lose_symbol = 2131755144;
    public static final int def_minutes = 2131755145;
    /**
     * def_number_20 and def_number_40 get 2131755146 and 2131755147. The digits in such names only
     * decide the sort order; the id tells nothing about the text stored for it.
     */
    public static final int def_number_20 = 2131755146;
    public static final int def_number_40 = 2131755147;
    public static final int def_period = 2131755148;
    public static final int def_play_description = 2131755149;
    public static final int def_player_button = 2131755150;
    public static final int def_playername = 2131755151;
    public static final int def_playname = 2131755152;
    public static final int def_quarter_two = 2131755153;
    /**
     * def_sc_pct_42, def_sc_pct_75 and def_sc_pct_indeterminate get 2131755154, 2131755155 and
     * 2131755156 because digits (48 to 57) sort before letters. The same rule puts def_score_0,
     * def_score_24 and def_score_55 (2131755158 to 2131755160) ahead of def_score_indeterminate
     * (2131755161).
     */
    public static final int def_sc_pct_42 = 2131755154;
    public static final int def_sc_pct_75 = 2131755155;
    public static final int def_sc_pct_indeterminate = 2131755156;
    public static final int def_sc_someofmany = 2131755157;
    public static final int def_score_0 = 2131755158;
    public static final int def_score_24 = 2131755159;
    public static final int def_score_55 = 2131755160;
    public static final int def_score_indeterminate = 2131755161;
    public static final int def_seconds = 2131755162;
    public static final int def_team_name = 2131755163;
    public static final int def_team_season = 2131755164;
    public static final int def_text = 2131755165;
    public static final int def_time = 2131755166;
    public static final int def_time_indeterminate = 2131755167;
    public static final int def_version = 2131755168;
    public static final int def_versus_symbol = 2131755169;
    public static final int def_visitor_team_name = 2131755170;
    public static final int def_win_symbol = 2131755171;
    public static final int def_yl_end = 2131755172;
    public static final int def_yl_gain = 2131755173;
    public static final int def_yl_start = 2131755174;
    public static final int default_icon = 2131755175;
    /**
     * Uppercase sorts first after the define_ prefix: define_AndroidIconics, define_FontAwesome
     * and define_MaterialDesignIcons take 2131755176 to 2131755178. They come ahead of
     * define_font_community_material at 2131755179 because 'M' (77) is below 'f' (102).
     */
    public static final int define_AndroidIconics = 2131755176;
    public static final int define_FontAwesome = 2131755177;
    public static final int define_MaterialDesignIcons = 2131755178;
    public static final int define_font_community_material = 2131755179;
    public static final int define_font_fontawesome = 2131755180;
    /**
     * digit0 through digit9 hold 2131755181 through 2131755190, so for now digitN's id equals
     * 2131755181 + N; for example, digit7 is 2131755181 + 7 = 2131755188. This link holds only
     * while no other name sorts inside the run, so finding these ids by offset instead of by name
     * would break as soon as a resource is added there.
     */
    public static final int digit0 = 2131755181;
    public static final int digit1 = 2131755182;
    public static final int digit2 = 2131755183;
    public static final int digit3 = 2131755184;
    public static final int digit4 = 2131755185;
    public static final int digit5 = 2131755186;
    public static final int digit6 = 2131755187;
    public static final int digit7 = 2131755188;
    public static final int digit8 = 2131755189;
    public static final int digit9 = 2131755190;
    /**
     * The 33 dlg_ names hold 2131755191 through 2131755223. dlg_confirm_advance_time precedes
     * dlg_confirm_big_advance_time because 'a' sorts before 'b'. dlg_confirmation_title comes
     * after all dlg_confirm_ names because, after 'confirm', the '_' (95) sorts below 'a' (97).
     */
    public static final int dlg_confirm_advance_time = 2131755191;
    public static final int dlg_confirm_big_advance_time = 2131755192;
    public static final int dlg_confirm_delete_play = 2131755193;
    public static final int dlg_confirmation_title = 2131755194;
    public static final int dlg_create_game_title = 2131755195;
    public static final int dlg_create_player_title = 2131755196;
    public static final int dlg_dwndistanceyl_distance = 2131755197;
    public static final int dlg_dwndistanceyl_down = 2131755198;
    public static final int dlg_dwndistanceyl_title = 2131755199;
    public static final int dlg_edit_game_title = 2131755200;
    public static final int dlg_edit_player_title = 2131755201;
    public static final int dlg_email_title = 2131755202;
    public static final int dlg_invaliddownanddistance_hdr = 2131755203;
    public static final int dlg_invaliddownanddistance_msg = 2131755204;
    public static final int dlg_pass_completed_no_receiver = 2131755205;
    public static final int dlg_pass_select = 2131755206;
    public static final int dlg_pass_select_result_body = 2131755207;
    public static final int dlg_pass_select_result_title = 2131755208;
    public static final int dlg_pass_title_no_receiver = 2131755209;
    public static final int dlg_pleasewait = 2131755210;
    public static final int dlg_progress_calculating = 2131755211;
    public static final int dlg_progress_loading = 2131755212;
    public static final int dlg_progress_loading_title = 2131755213;
    public static final int dlg_selectplayerdialog_addnewplayer = 2131755214;
    public static final int dlg_selectplayerdialog_hdr = 2131755215;
    public static final int dlg_selectplayerdialog_noplayer = 2131755216;
    public static final int dlg_stats_sync = 2131755217;
    public static final int dlg_team_edit = 2131755218;
    public static final int dlg_team_edit_create_opponent = 2131755219;
    /**
     * dlg_update_available_body, _no, _title and _yes fill 2131755220 to 2131755223 in letter
     * order (b, n, t, y), so their ids do not follow the order in which the texts might appear.
     */
    public static final int dlg_update_available_body = 2131755220;
    public static final int dlg_update_available_no = 2131755221;
    public static final int dlg_update_available_title = 2131755222;
    public static final int dlg_update_available_yes = 2131755223;
    public static final int down_img = 2131755224;
    /**
     * err_network_error, err_network_timeout and err_no_network are three separate ids, 2131755225
     * to 2131755227. The err_network_ names come first because, after 'err_n', 'e' sorts before
     * 'o'.
     */
    public static final int err_network_error = 2131755225;
    public static final int err_network_timeout = 2131755226;
    public static final int err_no_network = 2131755227;
    public static final int error_icon_content_description = 2131755228;
    public static final int eula_button_accept = 2131755229;
    public static final int eula_button_refuse = 2131755230;
    public static final int eula_question = 2131755231;
    public static final int expand_button_title = 2131755232;
    public static final int exposed_dropdown_menu_content_description = 2131755233;
    public static final int fab_transformation_scrim_behavior = 2131755234;
    public static final int fab_transformation_sheet_behavior = 2131755235;
    public static final int game_needs_finalized = 2131755236;
    public static final int game_needs_sync = 2131755237;
    public static final int gameslist_deletegame_hasevents = 2131755238;
    public static final int gameslist_deletegame_hdr = 2131755239;
    /**
     * gameslist_section_future, _past and _today hold 2131755240, 2131755241 and 2131755242. Their
     * order follows the letters f, p and t, not anything about the sections themselves.
     */
    public static final int gameslist_section_future = 2131755240;
    public static final int gameslist_section_past = 2131755241;
    public static final int gameslist_section_today = 2131755242;
    public static final int hdr_error = 2131755243;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755244;
    /**
     * The 10 hint_ names take 2131755245 through 2131755254. hint_yl_decrease precedes
     * hint_yl_increase because 'd' sorts before 'i'.
     */
    public static final int hint_email = 2131755245;
    public static final int hint_empty = 2131755246;
    public static final int hint_entercode = 2131755247;
    public static final int hint_enterurl = 2131755248;
    public static final int hint_first_name = 2131755249;
    public static final int hint_jersey = 2131755250;
    public static final int hint_last_name = 2131755251;
    public static final int hint_password = 2131755252;
    public static final int hint_yl_decrease = 2131755253;
    public static final int hint_yl_increase = 2131755254;
    public static final int icon_content_description = 2131755255;
    public static final int jersey = 2131755256;
    /**
     * The 85 lbl_ names fill 2131755257 through 2131755341, the largest prefix group in the class.
     * The ids run without gaps, so adding or removing a name that sorts inside this run can move
     * the id of every later name by one.
     */
    public static final int lbl_alt_jersey = 2131755257;
    public static final int lbl_email = 2131755258;
    public static final int lbl_enter_url_dashboard = 2131755259;
    public static final int lbl_enter_url_rest = 2131755260;
    public static final int lbl_event = 2131755261;
    public static final int lbl_evententry_assist = 2131755262;
    public static final int lbl_evententry_defender = 2131755263;
    public static final int lbl_evententry_fg_blocked = 2131755264;
    public static final int lbl_evententry_fg_good = 2131755265;
    public static final int lbl_evententry_fumblecaused = 2131755266;
    public static final int lbl_evententry_interceptor = 2131755267;
    public static final int lbl_evententry_kicker = 2131755268;
    /**
     * lbl_evententry_pass_comp (2131755269) and lbl_evententry_pass_complete (2131755270) are two
     * separate entries, as are the _incomp/_incomplete and _int/_interception pairs. In each pair
     * the shorter name is a prefix of the longer one and so gets the lower id.
     */
    public static final int lbl_evententry_pass_comp = 2131755269;
    public static final int lbl_evententry_pass_complete = 2131755270;
    public static final int lbl_evententry_pass_incomp = 2131755271;
    public static final int lbl_evententry_pass_incomplete = 2131755272;
    public static final int lbl_evententry_pass_int = 2131755273;
    public static final int lbl_evententry_pass_interception = 2131755274;
    public static final int lbl_evententry_pass_sack = 2131755275;
    public static final int lbl_evententry_passer = 2131755276;
    public static final int lbl_evententry_pat_blocked = 2131755277;
    public static final int lbl_evententry_pat_good = 2131755278;
    public static final int lbl_evententry_pat_nogood = 2131755279;
    public static final int lbl_evententry_pat_penalty = 2131755280;
    /**
     * The eight lbl_evententry_penalty_ names hold 2131755281 to 2131755288. The four _effect_
     * names (added, declined, offsetting, override) sit together inside that run because they
     * share the longer prefix.
     */
    public static final int lbl_evententry_penalty_distance = 2131755281;
    public static final int lbl_evententry_penalty_effect_added = 2131755282;
    public static final int lbl_evententry_penalty_effect_declined = 2131755283;
    public static final int lbl_evententry_penalty_effect_offsetting = 2131755284;
    public static final int lbl_evententry_penalty_effect_override = 2131755285;
    public static final int lbl_evententry_penalty_from_spot_of_foul = 2131755286;
    public static final int lbl_evententry_penalty_penalty = 2131755287;
    public static final int lbl_evententry_penalty_type = 2131755288;
    public static final int lbl_evententry_receiver = 2131755289;
    public static final int lbl_evententry_recover = 2131755290;
    public static final int lbl_evententry_runner = 2131755291;
    public static final int lbl_evententry_tackler = 2131755292;
    /**
     * lbl_evententry_yard_selector_end, _gain, _start and _yard take 2131755293 to 2131755296 in
     * letter order (e, g, s, y).
     */
    public static final int lbl_evententry_yard_selector_end = 2131755293;
    public static final int lbl_evententry_yard_selector_gain = 2131755294;
    public static final int lbl_evententry_yard_selector_start = 2131755295;
    public static final int lbl_evententry_yard_selector_yard = 2131755296;
    public static final int lbl_gamelocation = 2131755297;
    public static final int lbl_gametype = 2131755298;
    public static final int lbl_jersey_number = 2131755299;
    public static final int lbl_last_event = 2131755300;
    public static final int lbl_myteam = 2131755301;
    public static final int lbl_no_network = 2131755302;
    public static final int lbl_number_symbol = 2131755303;
    public static final int lbl_opposingteam = 2131755304;
    public static final int lbl_overtime_abbr = 2131755305;
    public static final int lbl_player = 2131755306;
    public static final int lbl_players_cap = 2131755307;
    /**
     * The quarter labels alternate short and long forms. For quarter n the short id is 2131755306
     * + 2n and the long id is one more, so quarter 3 gives lbl_qt3 = 2131755306 + 6 = 2131755312
     * and lbl_qt3_long = 2131755313.
     */
    public static final int lbl_qt1 = 2131755308;
    public static final int lbl_qt1_long = 2131755309;
    public static final int lbl_qt2 = 2131755310;
    public static final int lbl_qt2_long = 2131755311;
    public static final int lbl_qt3 = 2131755312;
    public static final int lbl_qt3_long = 2131755313;
    public static final int lbl_qt4 = 2131755314;
    public static final int lbl_qt4_long = 2131755315;
    public static final int lbl_rebounded_by = 2131755316;
    /**
     * lbl_sb_ballon, lbl_sb_down, lbl_sb_qtr and lbl_sb_togo hold 2131755317 to 2131755320. They
     * are distinct from the sb_ names further down, which start with 's' and so come much later in
     * the run.
     */
    public static final int lbl_sb_ballon = 2131755317;
    public static final int lbl_sb_down = 2131755318;
    public static final int lbl_sb_qtr = 2131755319;
    public static final int lbl_sb_togo = 2131755320;
    public static final int lbl_season = 2131755321;
    public static final int lbl_show_password = 2131755322;
    public static final int lbl_team = 2131755323;
    public static final int lbl_team_abbr = 2131755324;
    public static final int lbl_team_name = 2131755325;
    public static final int lbl_time_separator = 2131755326;
    /**
     * The 14 lbl_toggle_ names take 2131755327 through 2131755340, with bad_snap first and
     * touchdown last. lbl_toggle_touchback precedes lbl_toggle_touchdown because 'b' sorts before
     * 'd'.
     */
    public static final int lbl_toggle_bad_snap = 2131755327;
    public static final int lbl_toggle_blocked = 2131755328;
    public static final int lbl_toggle_fair_catch = 2131755329;
    public static final int lbl_toggle_fumble = 2131755330;
    public static final int lbl_toggle_kneel = 2131755331;
    public static final int lbl_toggle_lateral = 2131755332;
    public static final int lbl_toggle_no_return = 2131755333;
    public static final int lbl_toggle_onside = 2131755334;
    public static final int lbl_toggle_out_of_bounds = 2131755335;
    public static final int lbl_toggle_penalty = 2131755336;
    public static final int lbl_toggle_safety = 2131755337;
    public static final int lbl_toggle_spike = 2131755338;
    public static final int lbl_toggle_touchback = 2131755339;
    public static final int lbl_toggle_touchdown = 2131755340;
    public static final int lbl_total_abbr = 2131755341;
    /**
     * The library_ names form three blocks keyed by the word after the prefix: AndroidIconics has
     * 11 fields (2131755342 to 2131755352), FontAwesome has 10 (2131755353 to 2131755362) and
     * MaterialDesignIcons has 10 (2131755363 to 2131755372). Within a block, author precedes
     * authorWebsite because it is a prefix of it.
     */
    public static final int library_AndroidIconics_author = 2131755342;
    public static final int library_AndroidIconics_authorWebsite = 2131755343;
    public static final int library_AndroidIconics_isOpenSource = 2131755344;
    public static final int library_AndroidIconics_libraryDescription = 2131755345;
    public static final int library_AndroidIconics_libraryName = 2131755346;
    public static final int library_AndroidIconics_libraryVersion = 2131755347;
    public static final int library_AndroidIconics_libraryWebsite = 2131755348;
    public static final int library_AndroidIconics_licenseId = 2131755349;
    public static final int library_AndroidIconics_owner = 2131755350;
    public static final int library_AndroidIconics_repositoryLink = 2131755351;
    public static final int library_AndroidIconics_year = 2131755352;
    public static final int library_FontAwesome_author = 2131755353;
    public static final int library_FontAwesome_authorWebsite = 2131755354;
    public static final int library_FontAwesome_isOpenSource = 2131755355;
    public static final int library_FontAwesome_libraryDescription = 2131755356;
    public static final int library_FontAwesome_libraryName = 2131755357;
    public static final int library_FontAwesome_libraryVersion = 2131755358;
    public static final int library_FontAwesome_libraryWebsite = 2131755359;
    public static final int library_FontAwesome_licenseId = 2131755360;
    public static final int library_FontAwesome_repositoryLink = 2131755361;
    public static final int library_FontAwesome_year = 2131755362;
    public static final int library_MaterialDesignIcons_author = 2131755363;
    public static final int library_MaterialDesignIcons_authorWebsite = 2131755364;
    public static final int library_MaterialDesignIcons_isOpenSource = 2131755365;
    public static final int library_MaterialDesignIcons_libraryDescription = 2131755366;
    public static final int library_MaterialDesignIcons_libraryName = 2131755367;
    public static final int library_MaterialDesignIcons_libraryVersion = 2131755368;
    public static final int library_MaterialDesignIcons_libraryWebsite = 2131755369;
    public static final int library_MaterialDesignIcons_licenseId = 2131755370;
    public static final int library_MaterialDesignIcons_repositoryLink = 2131755371;
    public static final int library_MaterialDesignIcons_year = 2131755372;
    /**
     * The five loading_ ids, 2131755373 to 2131755377, sort as events, failure, games, players,
     * teams.
     */
    public static final int loading_events = 2131755373;
    public static final int loading_failure = 2131755374;
    public static final int loading_games = 2131755375;
    public static final int loading_players = 2131755376;
    public static final int loading_teams = 2131755377;
    public static final int main_img = 2131755378;
    public static final int main_teams_empty = 2131755379;
    public static final int main_teams_empty_sync = 2131755380;
    /**
     * The mnu_game_ names (2131755381 to 2131755384) precede the mnu_main_ names (2131755385 to
     * 2131755392) because 'g' sorts before 'm'. The mnu_ group as a whole comes before mtrl_
     * because 'n' sorts before 't'.
     */
    public static final int mnu_game_edit = 2131755381;
    public static final int mnu_game_email = 2131755382;
    public static final int mnu_game_settings = 2131755383;
    public static final int mnu_game_share = 2131755384;
    public static final int mnu_main_edit_team = 2131755385;
    public static final int mnu_main_feedback = 2131755386;
    public static final int mnu_main_new_game = 2131755387;
    public static final int mnu_main_new_player = 2131755388;
    public static final int mnu_main_refresh = 2131755389;
    public static final int mnu_main_reports = 2131755390;
    public static final int mnu_main_roster = 2131755391;
    public static final int mnu_main_settings = 2131755392;
    /**
     * The 34 mtrl_ names occupy 2131755393 through 2131755426, and 31 of them start with
     * mtrl_picker_. They share the same numbered run as everything else, so a name added earlier
     * in the order can shift them too.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755393;
    public static final int mtrl_chip_close_icon_content_description = 2131755394;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755395;
    public static final int mtrl_picker_a11y_next_month = 2131755396;
    public static final int mtrl_picker_a11y_prev_month = 2131755397;
    public static final int mtrl_picker_announce_current_selection = 2131755398;
    public static final int mtrl_picker_cancel = 2131755399;
    public static final int mtrl_picker_confirm = 2131755400;
    public static final int mtrl_picker_date_header_selected = 2131755401;
    public static final int mtrl_picker_date_header_title = 2131755402;
    public static final int mtrl_picker_date_header_unselected = 2131755403;
    public static final int mtrl_picker_day_of_week_column_header = 2131755404;
    public static final int mtrl_picker_invalid_format = 2131755405;
    public static final int mtrl_picker_invalid_format_example = 2131755406;
    public static final int mtrl_picker_invalid_format_use = 2131755407;
    public static final int mtrl_picker_invalid_range = 2131755408;
    public static final int mtrl_picker_navigate_to_year_description = 2131755409;
    public static final int mtrl_picker_out_of_range = 2131755410;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755411;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755412;
    public static final int mtrl_picker_range_header_selected = 2131755413;
    public static final int mtrl_picker_range_header_title = 2131755414;
    public static final int mtrl_picker_range_header_unselected = 2131755415;
    public static final int mtrl_picker_save = 2131755416;
    public static final int mtrl_picker_text_input_date_hint = 2131755417;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755418;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755419;
    public static final int mtrl_picker_text_input_day_abbr = 2131755420;
    public static final int mtrl_picker_text_input_month_abbr = 2131755421;
    public static final int mtrl_picker_text_input_year_abbr = 2131755422;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755423;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755424;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755425;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755426;
    /**
     * name holds 2131755427. It sorts after every mtrl_ name because its first letter 'n' (110) is
     * above 'm' (109).
     */
    public static final int name = 2131755427;
    public static final int opponentpicker_hdr_canfind = 2131755428;
    public static final int opponentpicker_hdr_gamecenter = 2131755429;
    public static final int password_toggle_content_description = 2131755430;
    /**
     * The four path_password_ names hold 2131755431 to 2131755434. path_password_eye (2131755431)
     * sorts before its two _mask_ variants because it is their prefix.
     */
    public static final int path_password_eye = 2131755431;
    public static final int path_password_eye_mask_strike_through = 2131755432;
    public static final int path_password_eye_mask_visible = 2131755433;
    public static final int path_password_strike_through = 2131755434;
    public static final int plays_hdr_period = 2131755435;
    public static final int plays_hdr_quarter = 2131755436;
    public static final int poweredby = 2131755437;
    /**
     * pref_log_empty (2131755438) sorts before all preferences_ names because, after the shared
     * 'pref', the underscore (95) is below 'e' (101). The 25 preferences_ names then take
     * 2131755439 through 2131755463.
     */
    public static final int pref_log_empty = 2131755438;
    public static final int preferences_allowga = 2131755439;
    public static final int preferences_allownetworkcomm = 2131755440;
    public static final int preferences_distance_to_first_down = 2131755441;
    /**
     * The preferences_dlg_ names (2131755442 to 2131755447) sort as code, code_hdr, code_msg,
     * endpoint_hdr, endpoint_msg, invalid. preferences_dlg_code comes ahead of its _hdr and _msg
     * forms because it is their prefix.
     */
    public static final int preferences_dlg_code = 2131755442;
    public static final int preferences_dlg_code_hdr = 2131755443;
    public static final int preferences_dlg_code_msg = 2131755444;
    public static final int preferences_dlg_endpoint_hdr = 2131755445;
    public static final int preferences_dlg_endpoint_msg = 2131755446;
    public static final int preferences_dlg_invalid = 2131755447;
    public static final int preferences_down = 2131755448;
    public static final int preferences_field_length = 2131755449;
    public static final int preferences_fieldgoal_points = 2131755450;
    public static final int preferences_invalid_fieldlength = 2131755451;
    public static final int preferences_invalid_number = 2131755452;
    public static final int preferences_kick_off_yardline = 2131755453;
    public static final int preferences_overtime_length = 2131755454;
    public static final int preferences_pat_kick_points = 2131755455;
    public static final int preferences_pat_run_pass_points = 2131755456;
    public static final int preferences_pat_yardline = 2131755457;
    public static final int preferences_period_length = 2131755458;
    public static final int preferences_showsync = 2131755459;
    public static final int preferences_sort_by_jersey = 2131755460;
    public static final int preferences_touchback_yardline = 2131755461;
    public static final int preferences_track_tackles = 2131755462;
    public static final int preferences_use_halves = 2131755463;
    /**
     * public_url, rest_url and rest_url_apiversion hold 2131755464 to 2131755466. Like all fields
     * here they are only ids, so the text behind them is read through Resources and can change
     * without touching this class.
     */
    public static final int public_url = 2131755464;
    public static final int rest_url = 2131755465;
    public static final int rest_url_apiversion = 2131755466;
    /**
     * sb_possession_indicator precedes the three sb_score_ names (home, timeleft and visitor at
     * 2131755468 to 2131755470) because 'p' sorts before 's'.
     */
    public static final int sb_possession_indicator = 2131755467;
    public static final int sb_score_home = 2131755468;
    public static final int sb_score_timeleft = 2131755469;
    public static final int sb_score_visitor = 2131755470;
    public static final int search_menu_title = 2131755471;
    /**
     * The six select names run from 2131755472 to 2131755477 in the letter order gender, home,
     * level, opposing, team, type; selectteam precedes selecttype because 'e' sorts before 'y'.
     */
    public static final int selectgender = 2131755472;
    public static final int selecthome = 2131755473;
    public static final int selectlevel = 2131755474;
    public static final int selectopposing = 2131755475;
    public static final int selectteam = 2131755476;
    public static final int selecttype = 2131755477;
    public static final int send_logs = 2131755478;
    /**
     * sport (2131755479) and sport_lower (2131755480) are separate entries; the shorter name is a
     * prefix of the other and so gets the lower id.
     */
    public static final int sport = 2131755479;
    public static final int sport_lower = 2131755480;
    public static final int status_bar_notification_info_overflow = 2131755481;
    public static final int summary_collapsed_preference_list = 2131755482;
    /**
     * tab_evententry, tab_plays and tab_stats take 2131755483 to 2131755485. The order of these
     * ids is letter order and says nothing about the order of any tabs.
     */
    public static final int tab_evententry = 2131755483;
    public static final int tab_plays = 2131755484;
    public static final int tab_stats = 2131755485;
    /**
     * team_home, team_home_abbr, team_visitor and team_visitor_abbr fill 2131755486 to 2131755489.
     * Each full name sits just before its _abbr form because it is that form's prefix.
     */
    public static final int team_home = 2131755486;
    public static final int team_home_abbr = 2131755487;
    public static final int team_visitor = 2131755488;
    public static final int team_visitor_abbr = 2131755489;
    /**
     * toast_email_failure (2131755490) precedes toast_email_success (2131755491) by letter, 'f'
     * before 's'.
     */
    public static final int toast_email_failure = 2131755490;
    public static final int toast_email_success = 2131755491;
    public static final int up_img = 2131755492;
    /**
     * v7_preference_off and v7_preference_on end the run at 2131755493 and 2131755494. They come
     * after up_img (2131755492) because 'v' follows 'u', and off precedes on because 'f' sorts
     * before 'n'.
     */
    public static final int v7_preference_off = 2131755493;
    public static final int v7_preference_on = 2131755494;
}

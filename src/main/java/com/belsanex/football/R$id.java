/*
 * Defines a fixed table of named int identifiers for the com.belsanex.football package, one public
 * static final field per name, with no methods beyond an empty constructor. The values start at
 * 0x7f090000 and rise by exactly one per field, 529 fields in all, ending at 0x7f090210, so every
 * value is distinct. Fields are ordered by plain character comparison of their names, which puts
 * upper-case-initial names before lower-case ones and sorts numeric suffixes as text. Every field
 * is a compile-time constant, so readers share no mutable state and need no order of calls.
 */
package com.belsanex.football;

/**
 * Declared final so it cannot be subclassed, and it holds only static constants. Each field is a
 * primitive constant variable with a literal initializer, so Java code that reads one gets the
 * value fixed into that code when it is built; changing a value here reaches other code only once
 * that code is built again.
 */
public final class R$id
{
    /**
     * Upper-case names come first because capitals sort before lower case; LinearLayout1 and
     * RelativeLayout1 sit among them for the same reason, L between FUNCTION and META and R
     * between META and SHIFT. A field's value minus 0x7f090000 equals its position counted from
     * zero, e.g. SYM is ninth after ALT and holds 0x7f090009. Java accepts two fields with equal
     * values, so distinctness rests on whoever edits this list; a switch using two equal constants
     * as case labels would fail to compile.
     */
    public static final int ALT = 0x7f090000;
    public static final int BOTTOM_END = 0x7f090001;
    public static final int BOTTOM_START = 0x7f090002;
    public static final int CTRL = 0x7f090003;
    public static final int FUNCTION = 0x7f090004;
    public static final int LinearLayout1 = 0x7f090005;
    public static final int META = 0x7f090006;
    public static final int RelativeLayout1 = 0x7f090007;
    public static final int SHIFT = 0x7f090008;
    public static final int SYM = 0x7f090009;
    public static final int TOP_END = 0x7f09000a;
    public static final int TOP_START = 0x7f09000b;
    /**
     * accessibility_action_clickable_span is the first lower-case name, at offset 12 (0x7f09000c),
     * right after TOP_START at offset 11.
     */
    public static final int accessibility_action_clickable_span = 0x7f09000c;
    /**
     * The custom-action suffixes sort as text, not as numbers: after _0 and _1 come _10 through
     * _19, then _2, _20 through _29, _3, _30, _31 and finally _4 to _9. A suffix therefore cannot
     * be added to _0 to find its value: _0 is 0x7f09000d, and adding 10 gives 0x7f090017, which is
     * _18, not _10. Code that needs the field for action number n must name it directly.
     */
    public static final int accessibility_custom_action_0 = 0x7f09000d;
    public static final int accessibility_custom_action_1 = 0x7f09000e;
    public static final int accessibility_custom_action_10 = 0x7f09000f;
    public static final int accessibility_custom_action_11 = 0x7f090010;
    public static final int accessibility_custom_action_12 = 0x7f090011;
    public static final int accessibility_custom_action_13 = 0x7f090012;
    public static final int accessibility_custom_action_14 = 0x7f090013;
    public static final int accessibility_custom_action_15 = 0x7f090014;
    public static final int accessibility_custom_action_16 = 0x7f090015;
    public static final int accessibility_custom_action_17 = 0x7f090016;
    public static final int accessibility_custom_action_18 = 0x7f090017;
    public static final int accessibility_custom_action_19 = 0x7f090018;
    /**
     * _2 holds 0x7f090019, right after _19 at 0x7f090018; _3 holds 0x7f090024 after _29, and _31
     * at 0x7f090026 is the last of the 32 custom-action fields before _4 resumes.
     */
    public static final int accessibility_custom_action_2 = 0x7f090019;
    public static final int accessibility_custom_action_20 = 0x7f09001a;
    public static final int accessibility_custom_action_21 = 0x7f09001b;
    public static final int accessibility_custom_action_22 = 0x7f09001c;
    public static final int accessibility_custom_action_23 = 0x7f09001d;
    public static final int accessibility_custom_action_24 = 0x7f09001e;
    public static final int accessibility_custom_action_25 = 0x7f09001f;
    public static final int accessibility_custom_action_26 = 0x7f090020;
    public static final int accessibility_custom_action_27 = 0x7f090021;
    public static final int accessibility_custom_action_28 = 0x7f090022;
    public static final int accessibility_custom_action_29 = 0x7f090023;
    public static final int accessibility_custom_action_3 = 0x7f090024;
    public static final int accessibility_custom_action_30 = 0x7f090025;
    public static final int accessibility_custom_action_31 = 0x7f090026;
    public static final int accessibility_custom_action_4 = 0x7f090027;
    public static final int accessibility_custom_action_5 = 0x7f090028;
    public static final int accessibility_custom_action_6 = 0x7f090029;
    public static final int accessibility_custom_action_7 = 0x7f09002a;
    public static final int accessibility_custom_action_8 = 0x7f09002b;
    public static final int accessibility_custom_action_9 = 0x7f09002c;
    /**
     * The seven action_bar fields form one unbroken run, 0x7f09002d to 0x7f090033, because sorting
     * groups names that share a prefix, and a name always precedes the longer names it is a prefix
     * of.
     */
    public static final int action_bar = 0x7f09002d;
    public static final int action_bar_activity_content = 0x7f09002e;
    public static final int action_bar_container = 0x7f09002f;
    public static final int action_bar_root = 0x7f090030;
    public static final int action_bar_spinner = 0x7f090031;
    public static final int action_bar_subtitle = 0x7f090032;
    public static final int action_bar_title = 0x7f090033;
    public static final int action_container = 0x7f090034;
    public static final int action_context_bar = 0x7f090035;
    public static final int action_divider = 0x7f090036;
    /**
     * The four action_game fields are 0x7f090037 to 0x7f09003a; a range test from action_game_edit
     * to action_game_share matches exactly these today, but any name sorting between them and
     * inserted with renumbering would fall inside that range.
     */
    public static final int action_game_edit = 0x7f090037;
    public static final int action_game_email = 0x7f090038;
    public static final int action_game_preferences = 0x7f090039;
    public static final int action_game_share = 0x7f09003a;
    public static final int action_image = 0x7f09003b;
    public static final int action_menu_divider = 0x7f09003c;
    public static final int action_menu_presenter = 0x7f09003d;
    public static final int action_mode_bar = 0x7f09003e;
    public static final int action_mode_bar_stub = 0x7f09003f;
    public static final int action_mode_close_button = 0x7f090040;
    public static final int action_text = 0x7f090041;
    public static final int actions = 0x7f090042;
    public static final int activity_chooser_view_content = 0x7f090043;
    public static final int add = 0x7f090044;
    /**
     * The ten addgame fields run from 0x7f090045 to 0x7f09004e; addgame_gamelocation_away and
     * addgame_gamelocation_home directly follow addgame_gamelocation under the prefix rule, and
     * away precedes home because 'a' sorts before 'h'.
     */
    public static final int addgame_editroster = 0x7f090045;
    public static final int addgame_gamedate = 0x7f090046;
    public static final int addgame_gamelocation = 0x7f090047;
    public static final int addgame_gamelocation_away = 0x7f090048;
    public static final int addgame_gamelocation_home = 0x7f090049;
    public static final int addgame_gametime = 0x7f09004a;
    public static final int addgame_gametimezone = 0x7f09004b;
    public static final int addgame_gametype = 0x7f09004c;
    public static final int addgame_opposingteam = 0x7f09004d;
    public static final int addgame_timtbl = 0x7f09004e;
    /**
     * Order here follows characters, not screen layout: addplayer_ajersey_label precedes
     * addplayer_alternatejersey because 'j' sorts before 'l', while addplayer_djersey_label
     * follows addplayer_defaultjersey because 'e' sorts before 'j'.
     */
    public static final int addplayer_ajersey_label = 0x7f09004f;
    public static final int addplayer_alternatejersey = 0x7f090050;
    public static final int addplayer_defaultjersey = 0x7f090051;
    public static final int addplayer_djersey_label = 0x7f090052;
    public static final int addplayer_firstname = 0x7f090053;
    public static final int addplayer_lastname = 0x7f090054;
    /**
     * The five addteam fields are consecutive, 0x7f090055 to 0x7f090059.
     */
    public static final int addteam_gender = 0x7f090055;
    public static final int addteam_level = 0x7f090056;
    public static final int addteam_name = 0x7f090057;
    public static final int addteam_shortcode = 0x7f090058;
    public static final int addteam_type = 0x7f090059;
    public static final int adjust_height = 0x7f09005a;
    public static final int adjust_width = 0x7f09005b;
    public static final int alertTitle = 0x7f09005c;
    public static final int all = 0x7f09005d;
    public static final int always = 0x7f09005e;
    public static final int async = 0x7f09005f;
    public static final int auto = 0x7f090060;
    public static final int away_container = 0x7f090061;
    public static final int away_team_logo = 0x7f090062;
    public static final int beginning = 0x7f090063;
    public static final int blocking = 0x7f090064;
    public static final int bottom = 0x7f090065;
    public static final int buttonPanel = 0x7f090066;
    /**
     * cancel at 0x7f090067 is followed directly by cancel_button at 0x7f090068, again because a
     * name precedes its longer extensions.
     */
    public static final int cancel = 0x7f090067;
    public static final int cancel_button = 0x7f090068;
    public static final int center = 0x7f090069;
    public static final int center_horizontal = 0x7f09006a;
    public static final int center_vertical = 0x7f09006b;
    public static final int change_distance = 0x7f09006c;
    public static final int change_down = 0x7f09006d;
    public static final int change_time = 0x7f09006e;
    public static final int change_yl = 0x7f09006f;
    public static final int checkbox = 0x7f090070;
    public static final int checked = 0x7f090071;
    public static final int chip = 0x7f090072;
    public static final int chip_group = 0x7f090073;
    public static final int chronometer = 0x7f090074;
    public static final int circular = 0x7f090075;
    public static final int clear_text = 0x7f090076;
    public static final int clip_horizontal = 0x7f090077;
    public static final int clip_vertical = 0x7f090078;
    public static final int close = 0x7f090079;
    public static final int collapseActionView = 0x7f09007a;
    public static final int confirm_button = 0x7f09007b;
    public static final int container = 0x7f09007c;
    public static final int content = 0x7f09007d;
    public static final int contentPanel = 0x7f09007e;
    public static final int coordinator = 0x7f09007f;
    public static final int create = 0x7f090080;
    public static final int create_team = 0x7f090081;
    public static final int custom = 0x7f090082;
    public static final int customPanel = 0x7f090083;
    public static final int custom_web_view = 0x7f090084;
    public static final int cut = 0x7f090085;
    public static final int dark = 0x7f090086;
    public static final int date_picker_actions = 0x7f090087;
    /**
     * The six ddy fields run from 0x7f090088 to 0x7f09008d; ddy_distance2 equals ddy_distance1
     * plus one, and both sort before ddy_down because "di" precedes "do".
     */
    public static final int ddy_cancel = 0x7f090088;
    public static final int ddy_distance1 = 0x7f090089;
    public static final int ddy_distance2 = 0x7f09008a;
    public static final int ddy_down = 0x7f09008b;
    public static final int ddy_ok = 0x7f09008c;
    public static final int ddy_yl = 0x7f09008d;
    public static final int decor_content_parent = 0x7f09008e;
    public static final int default_activity_button = 0x7f09008f;
    public static final int design_bottom_sheet = 0x7f090090;
    public static final int design_menu_item_action_area = 0x7f090091;
    public static final int design_menu_item_action_area_stub = 0x7f090092;
    public static final int design_menu_item_text = 0x7f090093;
    public static final int design_navigation_view = 0x7f090094;
    public static final int dialog_button = 0x7f090095;
    public static final int disableHome = 0x7f090096;
    public static final int dlg_number_picker = 0x7f090097;
    public static final int dropdown_menu = 0x7f090098;
    public static final int dynamic = 0x7f090099;
    public static final int edit_query = 0x7f09009a;
    public static final int email = 0x7f09009b;
    public static final int end = 0x7f09009c;
    public static final int enterAlways = 0x7f09009d;
    public static final int enterAlwaysCollapsed = 0x7f09009e;
    public static final int exitUntilCollapsed = 0x7f09009f;
    public static final int expand_activities_button = 0x7f0900a0;
    public static final int expanded_menu = 0x7f0900a1;
    public static final int fade = 0x7f0900a2;
    /**
     * The fb fields form one block of 39 values, 0x7f0900a3 to 0x7f0900c9, from fb_event_cancel to
     * fb_yardline_selector2, with no unrelated name between them.
     */
    public static final int fb_event_cancel = 0x7f0900a3;
    public static final int fb_event_next = 0x7f0900a4;
    /**
     * fb_pass_result at 0x7f0900a5 is followed by its four suffixed forms comp, incomp, int and
     * sack, at 0x7f0900a6 to 0x7f0900a9.
     */
    public static final int fb_pass_result = 0x7f0900a5;
    public static final int fb_pass_result_comp = 0x7f0900a6;
    public static final int fb_pass_result_incomp = 0x7f0900a7;
    public static final int fb_pass_result_int = 0x7f0900a8;
    public static final int fb_pass_result_sack = 0x7f0900a9;
    /**
     * Each fb_pat base name comes right before its variants: fb_pat_result (0x7f0900aa) before
     * good and nogood, and fb_pat_type (0x7f0900ad) before kick, pass and run at 0x7f0900ae to
     * 0x7f0900b0.
     */
    public static final int fb_pat_result = 0x7f0900aa;
    public static final int fb_pat_result_good = 0x7f0900ab;
    public static final int fb_pat_result_nogood = 0x7f0900ac;
    public static final int fb_pat_type = 0x7f0900ad;
    public static final int fb_pat_type_kick = 0x7f0900ae;
    public static final int fb_pat_type_pass = 0x7f0900af;
    public static final int fb_pat_type_run = 0x7f0900b0;
    /**
     * fb_player1 and fb_player2 hold 0x7f0900b1 and 0x7f0900b2, while fb_playerlabel1 and
     * fb_playerlabel2 hold 0x7f0900b3 and 0x7f0900b4: digits sort before letters, so both player
     * fields come ahead of both playerlabel fields rather than pairing up.
     */
    public static final int fb_player1 = 0x7f0900b1;
    public static final int fb_player2 = 0x7f0900b2;
    public static final int fb_playerlabel1 = 0x7f0900b3;
    public static final int fb_playerlabel2 = 0x7f0900b4;
    /**
     * The sixteen fb_po fields run from 0x7f0900b5 to 0x7f0900c4; fb_po_blocked (0x7f0900b6) and
     * fb_po_kick_blocked (0x7f0900ba) are separate fields with different values despite the shared
     * word.
     */
    public static final int fb_po_badsnap = 0x7f0900b5;
    public static final int fb_po_blocked = 0x7f0900b6;
    public static final int fb_po_faircatch = 0x7f0900b7;
    public static final int fb_po_fumble = 0x7f0900b8;
    public static final int fb_po_good = 0x7f0900b9;
    public static final int fb_po_kick_blocked = 0x7f0900ba;
    public static final int fb_po_kneel = 0x7f0900bb;
    public static final int fb_po_lateral = 0x7f0900bc;
    public static final int fb_po_noreturn = 0x7f0900bd;
    public static final int fb_po_onside = 0x7f0900be;
    public static final int fb_po_outofbounds = 0x7f0900bf;
    public static final int fb_po_penalty = 0x7f0900c0;
    public static final int fb_po_safety = 0x7f0900c1;
    public static final int fb_po_spike = 0x7f0900c2;
    public static final int fb_po_touchback = 0x7f0900c3;
    public static final int fb_po_touchdown = 0x7f0900c4;
    public static final int fb_team = 0x7f0900c5;
    public static final int fb_teamname = 0x7f0900c6;
    /**
     * fb_yardline_selector (0x7f0900c7) comes before fb_yardline_selector1 and
     * fb_yardline_selector2, each one higher than the last.
     */
    public static final int fb_yardline_selector = 0x7f0900c7;
    public static final int fb_yardline_selector1 = 0x7f0900c8;
    public static final int fb_yardline_selector2 = 0x7f0900c9;
    public static final int fill = 0x7f0900ca;
    public static final int fill_horizontal = 0x7f0900cb;
    public static final int fill_vertical = 0x7f0900cc;
    public static final int filled = 0x7f0900cd;
    public static final int filter_chip = 0x7f0900ce;
    public static final int fitToContents = 0x7f0900cf;
    public static final int fixed = 0x7f0900d0;
    public static final int football_advance_quarter_button = 0x7f0900d1;
    public static final int forever = 0x7f0900d2;
    public static final int form = 0x7f0900d3;
    public static final int game_progress = 0x7f0900d4;
    public static final int games_list = 0x7f0900d5;
    public static final int ghost_view = 0x7f0900d6;
    public static final int ghost_view_holder = 0x7f0900d7;
    public static final int group_divider = 0x7f0900d8;
    public static final int hideable = 0x7f0900d9;
    public static final int home = 0x7f0900da;
    public static final int homeAsUp = 0x7f0900db;
    /**
     * homeAsUp (0x7f0900db) sorts before home_container (0x7f0900dc) because an upper-case 'A' has
     * a lower character code than '_'.
     */
    public static final int home_container = 0x7f0900dc;
    public static final int home_team_logo = 0x7f0900dd;
    public static final int horizontal = 0x7f0900de;
    public static final int icon = 0x7f0900df;
    public static final int icon_frame = 0x7f0900e0;
    public static final int icon_group = 0x7f0900e1;
    public static final int icon_only = 0x7f0900e2;
    public static final int iconics_tag_id = 0x7f0900e3;
    public static final int ifRoom = 0x7f0900e4;
    public static final int image = 0x7f0900e5;
    public static final int imageView1 = 0x7f0900e6;
    public static final int info = 0x7f0900e7;
    public static final int italic = 0x7f0900e8;
    public static final int item_touch_helper_previous_elevation = 0x7f0900e9;
    public static final int labeled = 0x7f0900ea;
    public static final int largeLabel = 0x7f0900eb;
    public static final int left = 0x7f0900ec;
    public static final int light = 0x7f0900ed;
    /**
     * line1 and line3 are adjacent, 0x7f0900ee and 0x7f0900ef, so a gap in name suffixes leaves no
     * gap in values.
     */
    public static final int line1 = 0x7f0900ee;
    public static final int line3 = 0x7f0900ef;
    public static final int listMode = 0x7f0900f0;
    public static final int list_item = 0x7f0900f1;
    /**
     * The five login fields are consecutive, 0x7f0900f2 to 0x7f0900f6.
     */
    public static final int login_continue = 0x7f0900f2;
    public static final int login_create = 0x7f0900f3;
    public static final int login_email = 0x7f0900f4;
    public static final int login_forgotpassword = 0x7f0900f5;
    public static final int login_pass = 0x7f0900f6;
    public static final int main = 0x7f0900f7;
    public static final int masked = 0x7f0900f8;
    public static final int message = 0x7f0900f9;
    public static final int middle = 0x7f0900fa;
    public static final int mini = 0x7f0900fb;
    public static final int minutes = 0x7f0900fc;
    /**
     * The nine mnu fields span 0x7f0900fd to 0x7f090105, with the two mnu_edit fields ahead of the
     * seven mnu_main fields.
     */
    public static final int mnu_edit_roster = 0x7f0900fd;
    public static final int mnu_edit_team = 0x7f0900fe;
    public static final int mnu_main_export_database = 0x7f0900ff;
    public static final int mnu_main_feedback = 0x7f090100;
    public static final int mnu_main_new_game = 0x7f090101;
    public static final int mnu_main_new_player = 0x7f090102;
    public static final int mnu_main_refresh = 0x7f090103;
    public static final int mnu_main_reports = 0x7f090104;
    public static final int mnu_main_settings = 0x7f090105;
    public static final int month_grid = 0x7f090106;
    public static final int month_navigation_bar = 0x7f090107;
    public static final int month_navigation_fragment_toggle = 0x7f090108;
    public static final int month_navigation_next = 0x7f090109;
    public static final int month_navigation_previous = 0x7f09010a;
    public static final int month_title = 0x7f09010b;
    /**
     * The twenty mtrl fields occupy 0x7f09010c to 0x7f09011f in one run.
     */
    public static final int mtrl_calendar_day_selector_frame = 0x7f09010c;
    public static final int mtrl_calendar_days_of_week = 0x7f09010d;
    public static final int mtrl_calendar_frame = 0x7f09010e;
    public static final int mtrl_calendar_main_pane = 0x7f09010f;
    public static final int mtrl_calendar_months = 0x7f090110;
    public static final int mtrl_calendar_selection_frame = 0x7f090111;
    public static final int mtrl_calendar_text_input_frame = 0x7f090112;
    public static final int mtrl_calendar_year_selector_frame = 0x7f090113;
    public static final int mtrl_card_checked_layer_id = 0x7f090114;
    public static final int mtrl_child_content_container = 0x7f090115;
    public static final int mtrl_internal_children_alpha_tag = 0x7f090116;
    public static final int mtrl_picker_fullscreen = 0x7f090117;
    public static final int mtrl_picker_header = 0x7f090118;
    public static final int mtrl_picker_header_selection_text = 0x7f090119;
    public static final int mtrl_picker_header_title_and_selection = 0x7f09011a;
    public static final int mtrl_picker_header_toggle = 0x7f09011b;
    public static final int mtrl_picker_text_input_date = 0x7f09011c;
    public static final int mtrl_picker_text_input_range_end = 0x7f09011d;
    public static final int mtrl_picker_text_input_range_start = 0x7f09011e;
    public static final int mtrl_picker_title_text = 0x7f09011f;
    public static final int multiply = 0x7f090120;
    /**
     * n0 through n9 are contiguous, 0x7f090121 to 0x7f09012a, and single digits sort in numeric
     * order, so n0 plus d gives the field for digit d from 0 to 9, e.g. 0x7f090121 + 7 =
     * 0x7f090128, which is n7.
     */
    public static final int n0 = 0x7f090121;
    public static final int n1 = 0x7f090122;
    public static final int n2 = 0x7f090123;
    public static final int n3 = 0x7f090124;
    public static final int n4 = 0x7f090125;
    public static final int n5 = 0x7f090126;
    public static final int n6 = 0x7f090127;
    public static final int n7 = 0x7f090128;
    public static final int n8 = 0x7f090129;
    public static final int n9 = 0x7f09012a;
    public static final int navigation_header_container = 0x7f09012b;
    public static final int never = 0x7f09012c;
    /**
     * nminus (0x7f09012d) and nplus (0x7f090135) are eight apart, because noScroll, no_network,
     * none, normal and the three notification fields sort between them.
     */
    public static final int nminus = 0x7f09012d;
    public static final int noScroll = 0x7f09012e;
    public static final int no_network = 0x7f09012f;
    public static final int none = 0x7f090130;
    public static final int normal = 0x7f090131;
    public static final int notification_background = 0x7f090132;
    public static final int notification_main_column = 0x7f090133;
    public static final int notification_main_column_container = 0x7f090134;
    public static final int nplus = 0x7f090135;
    public static final int off = 0x7f090136;
    public static final int ok = 0x7f090137;
    public static final int on = 0x7f090138;
    /**
     * The seven opponentpickerapiadapter fields are consecutive, 0x7f090139 to 0x7f09013f.
     */
    public static final int opponentpickerapiadapter_disclosure = 0x7f090139;
    public static final int opponentpickerapiadapter_identifier = 0x7f09013a;
    public static final int opponentpickerapiadapter_isteamresult = 0x7f09013b;
    public static final int opponentpickerapiadapter_reason = 0x7f09013c;
    public static final int opponentpickerapiadapter_selector = 0x7f09013d;
    public static final int opponentpickerapiadapter_title = 0x7f09013e;
    public static final int opponentpickerapiadapter_url = 0x7f09013f;
    public static final int outline = 0x7f090140;
    public static final int parallax = 0x7f090141;
    public static final int parentPanel = 0x7f090142;
    public static final int parent_matrix = 0x7f090143;
    public static final int password_toggle = 0x7f090144;
    public static final int pat_receiver_container = 0x7f090145;
    public static final int peekHeight = 0x7f090146;
    /**
     * penalty_effect (0x7f090147) precedes its four suffixed forms added, declined, offsetting and
     * override at 0x7f090148 to 0x7f09014b.
     */
    public static final int penalty_effect = 0x7f090147;
    public static final int penalty_effect_added = 0x7f090148;
    public static final int penalty_effect_declined = 0x7f090149;
    public static final int penalty_effect_offsetting = 0x7f09014a;
    public static final int penalty_effect_override = 0x7f09014b;
    /**
     * Within each penalty pair the 2 field is its 1 field plus one, e.g. penalty_spotoffoul1 at
     * 0x7f09014c and penalty_spotoffoul2 at 0x7f09014d; successive 1 fields are two apart, through
     * penalty_yards1 at 0x7f090152.
     */
    public static final int penalty_spotoffoul1 = 0x7f09014c;
    public static final int penalty_spotoffoul2 = 0x7f09014d;
    public static final int penalty_teamname1 = 0x7f09014e;
    public static final int penalty_teamname2 = 0x7f09014f;
    public static final int penalty_type1 = 0x7f090150;
    public static final int penalty_type2 = 0x7f090151;
    public static final int penalty_yards1 = 0x7f090152;
    public static final int penalty_yards2 = 0x7f090153;
    public static final int pin = 0x7f090154;
    /**
     * The four play fields are consecutive, 0x7f090155 to 0x7f090158, in the order pass, penalty,
     * run, special.
     */
    public static final int play_pass = 0x7f090155;
    public static final int play_penalty = 0x7f090156;
    public static final int play_run = 0x7f090157;
    public static final int play_special = 0x7f090158;
    public static final int player_progress = 0x7f090159;
    /**
     * playerselector_b00 to b09 hold 0x7f09015a to 0x7f090163; the zero-padded two-digit suffixes
     * sort numerically, so b00 plus k gives the field for k from 0 to 9. bcancel and bok follow at
     * 0x7f090164 and 0x7f090165 because digits sort before letters.
     */
    public static final int playerselector_b00 = 0x7f09015a;
    public static final int playerselector_b01 = 0x7f09015b;
    public static final int playerselector_b02 = 0x7f09015c;
    public static final int playerselector_b03 = 0x7f09015d;
    public static final int playerselector_b04 = 0x7f09015e;
    public static final int playerselector_b05 = 0x7f09015f;
    public static final int playerselector_b06 = 0x7f090160;
    public static final int playerselector_b07 = 0x7f090161;
    public static final int playerselector_b08 = 0x7f090162;
    public static final int playerselector_b09 = 0x7f090163;
    public static final int playerselector_bcancel = 0x7f090164;
    public static final int playerselector_bok = 0x7f090165;
    public static final int playerselector_jersey = 0x7f090166;
    public static final int playerselector_list = 0x7f090167;
    /**
     * The sixteen preferences fields span 0x7f090168 to 0x7f090177;
     * preferences_endpoint_production and preferences_endpoint_staging come before
     * preferences_endpoints_code because '_' sorts before 's', and the two camel-case show fields
     * precede preferences_showsync because upper case sorts first.
     */
    public static final int preferences_allowga = 0x7f090168;
    public static final int preferences_allownetwork = 0x7f090169;
    public static final int preferences_app_update = 0x7f09016a;
    public static final int preferences_changeusername = 0x7f09016b;
    public static final int preferences_dashboardurl_input_edit = 0x7f09016c;
    public static final int preferences_email = 0x7f09016d;
    public static final int preferences_endpoint = 0x7f09016e;
    public static final int preferences_endpoint_production = 0x7f09016f;
    public static final int preferences_endpoint_staging = 0x7f090170;
    public static final int preferences_endpoints_code = 0x7f090171;
    public static final int preferences_resetdb = 0x7f090172;
    public static final int preferences_resturl_input_edit = 0x7f090173;
    public static final int preferences_showEulaActivity = 0x7f090174;
    public static final int preferences_showFirstSyncActivity = 0x7f090175;
    public static final int preferences_showsync = 0x7f090176;
    public static final int preferences_syncstatus = 0x7f090177;
    public static final int progress_circular = 0x7f090178;
    public static final int progress_horizontal = 0x7f090179;
    /**
     * qminus and qplus are adjacent at 0x7f09017a and 0x7f09017b, unlike nminus and nplus, since
     * no name sorts between them.
     */
    public static final int qminus = 0x7f09017a;
    public static final int qplus = 0x7f09017b;
    public static final int quarter = 0x7f09017c;
    public static final int radio = 0x7f09017d;
    public static final int recycler_view = 0x7f09017e;
    public static final int right = 0x7f09017f;
    public static final int right_icon = 0x7f090180;
    public static final int right_side = 0x7f090181;
    public static final int rounded = 0x7f090182;
    public static final int save_non_transition_alpha = 0x7f090183;
    public static final int save_overlay_view = 0x7f090184;
    /**
     * The twenty sb fields run from 0x7f090185 to 0x7f090198; sb_home_poss (0x7f090188) precedes
     * sb_homescore because '_' sorts before 's', and sb_homescore is followed by sb_homescore_1
     * and sb_homescore_2, a pattern repeated for the visitor fields at 0x7f090194 to 0x7f090197.
     */
    public static final int sb_ballon_1 = 0x7f090185;
    public static final int sb_ballon_2 = 0x7f090186;
    public static final int sb_down = 0x7f090187;
    public static final int sb_home_poss = 0x7f090188;
    public static final int sb_homescore = 0x7f090189;
    public static final int sb_homescore_1 = 0x7f09018a;
    public static final int sb_homescore_2 = 0x7f09018b;
    public static final int sb_hometeamname = 0x7f09018c;
    public static final int sb_quarter = 0x7f09018d;
    /**
     * sb_time_1 to sb_time_4 are 0x7f09018e to 0x7f090191, so sb_time_1 plus (k − 1) gives
     * sb_time_k for k from 1 to 4; sb_togo_1 and sb_togo_2 follow at 0x7f090192 and 0x7f090193.
     */
    public static final int sb_time_1 = 0x7f09018e;
    public static final int sb_time_2 = 0x7f09018f;
    public static final int sb_time_3 = 0x7f090190;
    public static final int sb_time_4 = 0x7f090191;
    public static final int sb_togo_1 = 0x7f090192;
    public static final int sb_togo_2 = 0x7f090193;
    public static final int sb_visitor_poss = 0x7f090194;
    public static final int sb_visitorscore = 0x7f090195;
    public static final int sb_visitorscore_1 = 0x7f090196;
    public static final int sb_visitorscore_2 = 0x7f090197;
    public static final int sb_visitorteamname = 0x7f090198;
    public static final int scale = 0x7f090199;
    public static final int scoreboard = 0x7f09019a;
    public static final int screen = 0x7f09019b;
    public static final int scroll = 0x7f09019c;
    public static final int scrollIndicatorDown = 0x7f09019d;
    public static final int scrollIndicatorUp = 0x7f09019e;
    public static final int scrollView = 0x7f09019f;
    public static final int scrollable = 0x7f0901a0;
    public static final int search_badge = 0x7f0901a1;
    public static final int search_bar = 0x7f0901a2;
    public static final int search_button = 0x7f0901a3;
    public static final int search_close_btn = 0x7f0901a4;
    public static final int search_edit_frame = 0x7f0901a5;
    public static final int search_go_btn = 0x7f0901a6;
    public static final int search_mag_icon = 0x7f0901a7;
    public static final int search_plate = 0x7f0901a8;
    public static final int search_src_text = 0x7f0901a9;
    public static final int search_voice_btn = 0x7f0901aa;
    public static final int seconds = 0x7f0901ab;
    public static final int seekbar = 0x7f0901ac;
    public static final int seekbar_value = 0x7f0901ad;
    public static final int select_dialog_listview = 0x7f0901ae;
    public static final int selected = 0x7f0901af;
    public static final int send_logs = 0x7f0901b0;
    public static final int shortcut = 0x7f0901b1;
    public static final int showCustom = 0x7f0901b2;
    public static final int showHome = 0x7f0901b3;
    public static final int showTitle = 0x7f0901b4;
    public static final int show_password = 0x7f0901b5;
    public static final int skipCollapsed = 0x7f0901b6;
    public static final int slide = 0x7f0901b7;
    public static final int smallLabel = 0x7f0901b8;
    public static final int snackbar_action = 0x7f0901b9;
    public static final int snackbar_text = 0x7f0901ba;
    public static final int snap = 0x7f0901bb;
    public static final int snapMargins = 0x7f0901bc;
    public static final int spacer = 0x7f0901bd;
    public static final int spinner = 0x7f0901be;
    public static final int split_action_bar = 0x7f0901bf;
    public static final int src_atop = 0x7f0901c0;
    public static final int src_in = 0x7f0901c1;
    public static final int src_over = 0x7f0901c2;
    public static final int standard = 0x7f0901c3;
    public static final int start = 0x7f0901c4;
    public static final int stats_sync = 0x7f0901c5;
    public static final int stretch = 0x7f0901c6;
    public static final int submenuarrow = 0x7f0901c7;
    public static final int submit_area = 0x7f0901c8;
    public static final int switchWidget = 0x7f0901c9;
    public static final int sync = 0x7f0901ca;
    public static final int tabMode = 0x7f0901cb;
    /**
     * The eight tag fields are consecutive, 0x7f0901cc to 0x7f0901d3.
     */
    public static final int tag_accessibility_actions = 0x7f0901cc;
    public static final int tag_accessibility_clickable_spans = 0x7f0901cd;
    public static final int tag_accessibility_heading = 0x7f0901ce;
    public static final int tag_accessibility_pane_title = 0x7f0901cf;
    public static final int tag_screen_reader_focusable = 0x7f0901d0;
    public static final int tag_transition_group = 0x7f0901d1;
    public static final int tag_unhandled_key_event_manager = 0x7f0901d2;
    public static final int tag_unhandled_key_listeners = 0x7f0901d3;
    /**
     * teamplayers_list (0x7f0901d4) precedes teams_list (0x7f0901d5) because 'p' sorts before 's'.
     */
    public static final int teamplayers_list = 0x7f0901d4;
    public static final int teams_list = 0x7f0901d5;
    public static final int test_checkbox_android_button_tint = 0x7f0901d6;
    public static final int test_checkbox_app_button_tint = 0x7f0901d7;
    /**
     * The text names follow character codes: text, then text2 ('2' lowest), then the camel-case
     * textEnd to textSwitcher, then the text_ fields ('_' after upper case), then textinput and
     * textview1 (lower case last), ending at 0x7f0901ec.
     */
    public static final int text = 0x7f0901d8;
    public static final int text2 = 0x7f0901d9;
    public static final int textEnd = 0x7f0901da;
    public static final int textSpacerNoButtons = 0x7f0901db;
    public static final int textSpacerNoTitle = 0x7f0901dc;
    public static final int textStart = 0x7f0901dd;
    public static final int textSwitcher = 0x7f0901de;
    public static final int text_away_lose_win_symbol = 0x7f0901df;
    public static final int text_away_scores = 0x7f0901e0;
    public static final int text_away_team_name = 0x7f0901e1;
    public static final int text_home_lose_win_symbol = 0x7f0901e2;
    public static final int text_home_scores = 0x7f0901e3;
    public static final int text_home_team_name = 0x7f0901e4;
    public static final int text_input_end_icon = 0x7f0901e5;
    public static final int text_input_start_icon = 0x7f0901e6;
    public static final int text_team_status = 0x7f0901e7;
    public static final int text_versus_symbol = 0x7f0901e8;
    public static final int textinput_counter = 0x7f0901e9;
    public static final int textinput_error = 0x7f0901ea;
    public static final int textinput_helper_text = 0x7f0901eb;
    public static final int textview1 = 0x7f0901ec;
    public static final int time = 0x7f0901ed;
    public static final int title = 0x7f0901ee;
    public static final int titleDividerNoCustom = 0x7f0901ef;
    public static final int title_template = 0x7f0901f0;
    public static final int top = 0x7f0901f1;
    public static final int topPanel = 0x7f0901f2;
    public static final int touch_outside = 0x7f0901f3;
    public static final int transition_current_scene = 0x7f0901f4;
    public static final int transition_layout_save = 0x7f0901f5;
    public static final int transition_position = 0x7f0901f6;
    public static final int transition_scene_layoutid_cache = 0x7f0901f7;
    public static final int transition_transform = 0x7f0901f8;
    public static final int unchecked = 0x7f0901f9;
    public static final int uniform = 0x7f0901fa;
    public static final int unlabeled = 0x7f0901fb;
    public static final int up = 0x7f0901fc;
    /**
     * up (0x7f0901fc) is followed by up_down_button_down, up_down_button_up and
     * up_down_button_value at 0x7f0901fd to 0x7f0901ff, ordered 'd', 'u', 'v'.
     */
    public static final int up_down_button_down = 0x7f0901fd;
    public static final int up_down_button_up = 0x7f0901fe;
    public static final int up_down_button_value = 0x7f0901ff;
    public static final int useLogo = 0x7f090200;
    public static final int version = 0x7f090201;
    public static final int view_offset_helper = 0x7f090202;
    public static final int visible = 0x7f090203;
    public static final int webview_help = 0x7f090204;
    public static final int wide = 0x7f090205;
    public static final int withText = 0x7f090206;
    public static final int wrap_content = 0x7f090207;
    /**
     * The nine yard_selector fields span 0x7f090208 to 0x7f090210; yard_selector_labels follows
     * yard_selector_label_start because '_' sorts before 's', and yard_selector_left follows both
     * because 'a' precedes 'e'.
     */
    public static final int yard_selector_bar = 0x7f090208;
    public static final int yard_selector_buttons = 0x7f090209;
    public static final int yard_selector_label_end = 0x7f09020a;
    public static final int yard_selector_label_gain = 0x7f09020b;
    public static final int yard_selector_label_start = 0x7f09020c;
    public static final int yard_selector_labels = 0x7f09020d;
    public static final int yard_selector_left = 0x7f09020e;
    public static final int yard_selector_right = 0x7f09020f;
    /**
     * yard_selector_swap holds 0x7f090210, the top of the range. A name inserted in sorted order
     * with the run kept contiguous raises every later value by one; inserting one between ALT and
     * BOTTOM_END would move BOTTOM_END to 0x7f090002, the value BOTTOM_START holds now. Any int
     * stored from this table, rather than read through a field name, would then refer to a
     * different field.
     */
    public static final int yard_selector_swap = 0x7f090210;

    /**
     * The public no-argument constructor sets nothing; every member is static, so an instance
     * carries no state and the fields are read through the class name.
     */
    public R$id()
    {
    }
}

package de.alratia.fastfoodlocator;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int background_search_view = 0x7f020000;
		public static final int background_search_view_right = 0x7f020001;
		public static final int icon_arrow = 0x7f020002;
		public static final int icon_attention = 0x7f020003;
		public static final int icon_launcher_fastfoodlocator_lite = 0x7f020004;
		public static final int icon_list_aldinord = 0x7f020005;
		public static final int icon_list_aldisued = 0x7f020006;
		public static final int icon_list_berlinerbank = 0x7f020007;
		public static final int icon_list_bio = 0x7f020008;
		public static final int icon_list_burgerking = 0x7f020009;
		public static final int icon_list_commerzbank = 0x7f02000a;
		public static final int icon_list_croqueparis = 0x7f02000b;
		public static final int icon_list_default = 0x7f02000c;
		public static final int icon_list_deutschebank = 0x7f02000d;
		public static final int icon_list_dm = 0x7f02000e;
		public static final int icon_list_edeka = 0x7f02000f;
		public static final int icon_list_globus = 0x7f020010;
		public static final int icon_list_hit = 0x7f020011;
		public static final int icon_list_hypovereinsbank = 0x7f020012;
		public static final int icon_list_imbiss = 0x7f020013;
		public static final int icon_list_jibi = 0x7f020014;
		public static final int icon_list_kaufland = 0x7f020015;
		public static final int icon_list_kfc = 0x7f020016;
		public static final int icon_list_kochloeffel = 0x7f020017;
		public static final int icon_list_lidl = 0x7f020018;
		public static final int icon_list_marktkauf = 0x7f020019;
		public static final int icon_list_mcdonalds = 0x7f02001a;
		public static final int icon_list_mueller = 0x7f02001b;
		public static final int icon_list_neelmeyer = 0x7f02001c;
		public static final int icon_list_netto = 0x7f02001d;
		public static final int icon_list_nettodiscount = 0x7f02001e;
		public static final int icon_list_nordsee = 0x7f02001f;
		public static final int icon_list_norma = 0x7f020020;
		public static final int icon_list_olb = 0x7f020021;
		public static final int icon_list_penny = 0x7f020022;
		public static final int icon_list_pizzahut = 0x7f020023;
		public static final int icon_list_postbank = 0x7f020024;
		public static final int icon_list_real = 0x7f020025;
		public static final int icon_list_rewe = 0x7f020026;
		public static final int icon_list_rossmann = 0x7f020027;
		public static final int icon_list_shell = 0x7f020028;
		public static final int icon_list_starbucks = 0x7f020029;
		public static final int icon_list_subway = 0x7f02002a;
		public static final int icon_list_toom = 0x7f02002b;
		public static final int icon_menu_commit_search = 0x7f02002c;
		public static final int icon_menu_directions = 0x7f02002d;
		public static final int icon_menu_go = 0x7f02002e;
		public static final int icon_menu_mylocation = 0x7f02002f;
		public static final int icon_menu_search = 0x7f020030;
		public static final int icon_menu_voice_search = 0x7f020031;
		public static final int icon_pin_aldinord = 0x7f020032;
		public static final int icon_pin_aldisued = 0x7f020033;
		public static final int icon_pin_berlinerbank = 0x7f020034;
		public static final int icon_pin_bio = 0x7f020035;
		public static final int icon_pin_burgerking = 0x7f020036;
		public static final int icon_pin_commerzbank = 0x7f020037;
		public static final int icon_pin_croqueparis = 0x7f020038;
		public static final int icon_pin_default = 0x7f020039;
		public static final int icon_pin_deutschebank = 0x7f02003a;
		public static final int icon_pin_dm = 0x7f02003b;
		public static final int icon_pin_edeka = 0x7f02003c;
		public static final int icon_pin_globus = 0x7f02003d;
		public static final int icon_pin_hit = 0x7f02003e;
		public static final int icon_pin_hypovereinsbank = 0x7f02003f;
		public static final int icon_pin_imbiss = 0x7f020040;
		public static final int icon_pin_jibi = 0x7f020041;
		public static final int icon_pin_kaufland = 0x7f020042;
		public static final int icon_pin_kfc = 0x7f020043;
		public static final int icon_pin_kochloeffel = 0x7f020044;
		public static final int icon_pin_lidl = 0x7f020045;
		public static final int icon_pin_marktkauf = 0x7f020046;
		public static final int icon_pin_mcdonalds = 0x7f020047;
		public static final int icon_pin_mueller = 0x7f020048;
		public static final int icon_pin_neelmeyer = 0x7f020049;
		public static final int icon_pin_netto = 0x7f02004a;
		public static final int icon_pin_nettodiscount = 0x7f02004b;
		public static final int icon_pin_nordsee = 0x7f02004c;
		public static final int icon_pin_norma = 0x7f02004d;
		public static final int icon_pin_olb = 0x7f02004e;
		public static final int icon_pin_penny = 0x7f02004f;
		public static final int icon_pin_pizzahut = 0x7f020050;
		public static final int icon_pin_postbank = 0x7f020051;
		public static final int icon_pin_real = 0x7f020052;
		public static final int icon_pin_rewe = 0x7f020053;
		public static final int icon_pin_rossmann = 0x7f020054;
		public static final int icon_pin_shell = 0x7f020055;
		public static final int icon_pin_starbucks = 0x7f020056;
		public static final int icon_pin_subway = 0x7f020057;
		public static final int icon_pin_toom = 0x7f020058;
		public static final int xml_pin = 0x7f020059;
		public static final int xml_pin_big = 0x7f02005a;
		public static final int xml_pin_small = 0x7f02005b;
	}

	public static final class id {
		public static final int autoCompleteImageView = 0x7f0a000e;
		public static final int autoCompleteTextView = 0x7f0a000d;
		public static final int autoCompleteTextViewLinearLayout = 0x7f0a000c;
		public static final int autoCompleteView = 0x7f0a000b;
		public static final int expandableListItemText1 = 0x7f0a000f;
		public static final int expandableListItemText2 = 0x7f0a0010;
		public static final int expandableListView = 0x7f0a0002;
		public static final int goVoiceCombinedButton = 0x7f0a0017;
		public static final int listItemCompassView = 0x7f0a0014;
		public static final int listItemDistanceView = 0x7f0a0013;
		public static final int listItemImageView = 0x7f0a0011;
		public static final int listItemTextView = 0x7f0a0012;
		public static final int myfragment = 0x7f0a0003;
		public static final int navigateTo = 0x7f0a0019;
		public static final int poiDetailsListItem = 0x7f0a0000;
		public static final int poiListView = 0x7f0a0004;
		public static final int poiMapView = 0x7f0a0001;
		public static final int proinfoProButton = 0x7f0a000a;
		public static final int proinfoTextView1 = 0x7f0a0005;
		public static final int proinfoTextView2 = 0x7f0a0006;
		public static final int proinfoTextView3 = 0x7f0a0007;
		public static final int proinfoTextView4 = 0x7f0a0008;
		public static final int proinfoTextView6 = 0x7f0a0009;
		public static final int reportErroneous = 0x7f0a001a;
		public static final int reportMissing = 0x7f0a001e;
		public static final int resetMap = 0x7f0a0020;
		public static final int searchActionProvider = 0x7f0a001c;
		public static final int searchHere = 0x7f0a0021;
		public static final int searchNearLocationButton = 0x7f0a0018;
		public static final int searchTextView = 0x7f0a0016;
		public static final int searchWidget = 0x7f0a0015;
		public static final int sendAddress = 0x7f0a001b;
		public static final int settings = 0x7f0a001f;
		public static final int shareActionProvider = 0x7f0a001d;
	}

	public static final class layout {
		public static final int layout_activity_details = 0x7f030000;
		public static final int layout_activity_info_and_help = 0x7f030001;
		public static final int layout_activity_pro_info = 0x7f030002;
		public static final int layout_fragment_list_map = 0x7f030003;
		public static final int layout_fragment_pro_info = 0x7f030004;
		public static final int layout_list_item_autocomplete = 0x7f030005;
		public static final int layout_list_item_expandable = 0x7f030006;
		public static final int layout_list_item_poi = 0x7f030007;
		public static final int layout_search_action_view = 0x7f030008;
	}

	public static final class menu {
		public static final int menu_activity_details = 0x7f090000;
		public static final int menu_activity_main_view = 0x7f090001;
		public static final int menu_fragment_map = 0x7f090002;
	}

	public static final class raw {
		public static final int changelog = 0x7f050000;
	}

	public static final class string {
		public static final int about_key = 0x7f06000c;
		public static final int about_title = 0x7f06001a;
		public static final int app_name = 0x7f060001;
		public static final int buy_pro_key = 0x7f060013;
		public static final int buy_pro_summary = 0x7f060028;
		public static final int buy_pro_title = 0x7f060021;
		public static final int changelog_full_title = 0x7f060006;
		public static final int changelog_key = 0x7f060016;
		public static final int changelog_ok_button = 0x7f060008;
		public static final int changelog_partial_title = 0x7f060007;
		public static final int changelog_show_full = 0x7f060009;
		public static final int changelog_summary = 0x7f06002b;
		public static final int changelog_title = 0x7f060024;
		public static final int database_key = 0x7f06000b;
		public static final int database_title = 0x7f060019;
		public static final int db_update_interval_key = 0x7f06000e;
		public static final int db_update_interval_title = 0x7f06001c;
		public static final int db_update_key = 0x7f06000f;
		public static final int db_update_title = 0x7f06001d;
		public static final int feedback_email = 0x7f060005;
		public static final int feedback_key = 0x7f060011;
		public static final int feedback_summary = 0x7f060026;
		public static final int feedback_title = 0x7f06001f;
		public static final int general_key = 0x7f06000a;
		public static final int general_title = 0x7f060018;
		public static final int info_and_help_activity = 0x7f060004;
		public static final int info_and_help_key = 0x7f060015;
		public static final int info_and_help_summary = 0x7f06002a;
		public static final int info_and_help_title = 0x7f060023;
		public static final int link_to_more_from_dev = 0x7f060000;
		public static final int link_to_play_store = 0x7f060002;
		public static final int link_to_pro_version = 0x7f060003;
		public static final int max_count_key = 0x7f06000d;
		public static final int max_count_title = 0x7f06001b;
		public static final int more_from_dev_key = 0x7f060014;
		public static final int more_from_dev_summary = 0x7f060029;
		public static final int more_from_dev_title = 0x7f060022;
		public static final int rate_key = 0x7f060012;
		public static final int rate_summary = 0x7f060027;
		public static final int rate_title = 0x7f060020;
		public static final int settings_title = 0x7f060017;
		public static final int show_accuracy_key = 0x7f060010;
		public static final int show_accuracy_summary = 0x7f060025;
		public static final int show_accuracy_title = 0x7f06001e;
		public static final int value_10 = 0x7f06002c;
		public static final int value_20 = 0x7f06002d;
		public static final int value_30 = 0x7f06002e;
		public static final int value_40 = 0x7f06002f;
		public static final int value_daily = 0x7f060030;
		public static final int value_disabled = 0x7f060033;
		public static final int value_monthly = 0x7f060032;
		public static final int value_weekly = 0x7f060031;
	}

	public static final class style {
		public static final int POIActivityStyle = 0x7f080000;
	}

	public static final class xml {
		public static final int settings = 0x7f040000;
	}

	public static final class array {
		public static final int db_update_interval_entries = 0x7f070001;
		public static final int db_update_interval_values = 0x7f070003;
		public static final int max_count_entries = 0x7f070000;
		public static final int max_count_values = 0x7f070002;
	}

}

package de.Elrodex.JustMusic;

public final class R {
    public static final class anim {
        public static final int left_slide_in = 0x7f040000;
        public static final int left_slide_in2 = 0x7f040001;
        public static final int left_slide_out = 0x7f040002;
        public static final int left_slide_out2 = 0x7f040003;
        public static final int nothing = 0x7f040004;
        public static final int right_slide_in = 0x7f040005;
        public static final int right_slide_in2 = 0x7f040006;
        public static final int right_slide_out = 0x7f040007;
        public static final int right_slide_out2 = 0x7f040008;
    }
    public static final class animator {
        public static final int left_slide_in = 0x7f050000;
        public static final int right_slide_in = 0x7f050001;
        public static final int right_slide_out = 0x7f050002;
    }
    public static final class array {
        public static final int listArray = 0x7f070000;
        public static final int listValues = 0x7f070001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int selection_gray = 0x7f080000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
    }
    public static final class drawable {
        public static final int album_background_horz = 0x7f020000;
        public static final int album_background_horz2 = 0x7f020001;
        public static final int album_background_horz3 = 0x7f020002;
        public static final int album_background_vert = 0x7f020003;
        public static final int album_background_vert2 = 0x7f020004;
        public static final int album_cover = 0x7f020005;
        public static final int animation_settings_1 = 0x7f020006;
        public static final int animation_settings_2 = 0x7f020007;
        public static final int animation_settings_3 = 0x7f020008;
        public static final int animation_settings_4 = 0x7f020009;
        public static final int animation_settings_5 = 0x7f02000a;
        public static final int animation_settings_6 = 0x7f02000b;
        public static final int animation_settings_7 = 0x7f02000c;
        public static final int animation_settings_8 = 0x7f02000d;
        public static final int button_back_cur = 0x7f02000e;
        public static final int button_back_prev = 0x7f02000f;
        public static final int button_exit = 0x7f020010;
        public static final int button_mute = 0x7f020011;
        public static final int button_next = 0x7f020012;
        public static final int button_pause = 0x7f020013;
        public static final int button_play = 0x7f020014;
        public static final int button_prev = 0x7f020015;
        public static final int button_stop = 0x7f020016;
        public static final int caption_glossy = 0x7f020017;
        public static final int circle_progress = 0x7f020018;
        public static final int ic_back_cur = 0x7f020019;
        public static final int ic_back_cur_pressed = 0x7f02001a;
        public static final int ic_back_prev = 0x7f02001b;
        public static final int ic_back_prev_pressed = 0x7f02001c;
        public static final int ic_exit = 0x7f02001d;
        public static final int ic_exit_disabled = 0x7f02001e;
        public static final int ic_exit_pressed = 0x7f02001f;
        public static final int ic_launcher = 0x7f020020;
        public static final int ic_mute_off = 0x7f020021;
        public static final int ic_mute_off_pressed = 0x7f020022;
        public static final int ic_mute_on = 0x7f020023;
        public static final int ic_mute_on_pressed = 0x7f020024;
        public static final int ic_next = 0x7f020025;
        public static final int ic_next_disabled = 0x7f020026;
        public static final int ic_next_pressed = 0x7f020027;
        public static final int ic_pause = 0x7f020028;
        public static final int ic_pause_disabled = 0x7f020029;
        public static final int ic_pause_pressed = 0x7f02002a;
        public static final int ic_play = 0x7f02002b;
        public static final int ic_play_disabled = 0x7f02002c;
        public static final int ic_play_pressed = 0x7f02002d;
        public static final int ic_prev = 0x7f02002e;
        public static final int ic_prev_disabled = 0x7f02002f;
        public static final int ic_prev_pressed = 0x7f020030;
        public static final int ic_pull = 0x7f020031;
        public static final int ic_settings = 0x7f020032;
        public static final int ic_slide_in2 = 0x7f020033;
        public static final int ic_stop = 0x7f020034;
        public static final int ic_stop_disabled = 0x7f020035;
        public static final int ic_stop_pressed = 0x7f020036;
        public static final int ic_volume_background = 0x7f020037;
        public static final int power_normal = 0x7f020038;
        public static final int progress_0 = 0x7f020039;
        public static final int progress_1 = 0x7f02003a;
        public static final int progress_10 = 0x7f02003b;
        public static final int progress_11 = 0x7f02003c;
        public static final int progress_12 = 0x7f02003d;
        public static final int progress_13 = 0x7f02003e;
        public static final int progress_14 = 0x7f02003f;
        public static final int progress_15 = 0x7f020040;
        public static final int progress_16 = 0x7f020041;
        public static final int progress_17 = 0x7f020042;
        public static final int progress_18 = 0x7f020043;
        public static final int progress_19 = 0x7f020044;
        public static final int progress_2 = 0x7f020045;
        public static final int progress_20 = 0x7f020046;
        public static final int progress_21 = 0x7f020047;
        public static final int progress_22 = 0x7f020048;
        public static final int progress_23 = 0x7f020049;
        public static final int progress_24 = 0x7f02004a;
        public static final int progress_25 = 0x7f02004b;
        public static final int progress_26 = 0x7f02004c;
        public static final int progress_27 = 0x7f02004d;
        public static final int progress_28 = 0x7f02004e;
        public static final int progress_29 = 0x7f02004f;
        public static final int progress_3 = 0x7f020050;
        public static final int progress_30 = 0x7f020051;
        public static final int progress_31 = 0x7f020052;
        public static final int progress_4 = 0x7f020053;
        public static final int progress_5 = 0x7f020054;
        public static final int progress_6 = 0x7f020055;
        public static final int progress_7 = 0x7f020056;
        public static final int progress_8 = 0x7f020057;
        public static final int progress_9 = 0x7f020058;
        public static final int progress_animation = 0x7f020059;
        public static final int progress_x_0 = 0x7f02005a;
        public static final int progress_x_1 = 0x7f02005b;
        public static final int progress_x_10 = 0x7f02005c;
        public static final int progress_x_11 = 0x7f02005d;
        public static final int progress_x_12 = 0x7f02005e;
        public static final int progress_x_13 = 0x7f02005f;
        public static final int progress_x_14 = 0x7f020060;
        public static final int progress_x_15 = 0x7f020061;
        public static final int progress_x_16 = 0x7f020062;
        public static final int progress_x_17 = 0x7f020063;
        public static final int progress_x_18 = 0x7f020064;
        public static final int progress_x_19 = 0x7f020065;
        public static final int progress_x_2 = 0x7f020066;
        public static final int progress_x_20 = 0x7f020067;
        public static final int progress_x_21 = 0x7f020068;
        public static final int progress_x_22 = 0x7f020069;
        public static final int progress_x_23 = 0x7f02006a;
        public static final int progress_x_24 = 0x7f02006b;
        public static final int progress_x_25 = 0x7f02006c;
        public static final int progress_x_26 = 0x7f02006d;
        public static final int progress_x_27 = 0x7f02006e;
        public static final int progress_x_28 = 0x7f02006f;
        public static final int progress_x_29 = 0x7f020070;
        public static final int progress_x_3 = 0x7f020071;
        public static final int progress_x_30 = 0x7f020072;
        public static final int progress_x_31 = 0x7f020073;
        public static final int progress_x_4 = 0x7f020074;
        public static final int progress_x_5 = 0x7f020075;
        public static final int progress_x_6 = 0x7f020076;
        public static final int progress_x_7 = 0x7f020077;
        public static final int progress_x_8 = 0x7f020078;
        public static final int progress_x_9 = 0x7f020079;
        public static final int seekbar_progress = 0x7f02007a;
        public static final int seekbar_thumb = 0x7f02007b;
        public static final int settings_animation = 0x7f02007c;
        public static final int settings_normal = 0x7f02007d;
        public static final int view_frame = 0x7f02007e;
    }
    public static final class id {
        public static final int ACTIVITY_LAYOUT_WRAPPER = 0x7f0a0000;
        public static final int album_title = 0x7f0a000c;
        public static final int alphabet_slider = 0x7f0a0007;
        public static final int alphabetletter = 0x7f0a001f;
        public static final int artist = 0x7f0a002f;
        public static final int artist_name = 0x7f0a000b;
        public static final int back_current = 0x7f0a001c;
        public static final int buttonClose = 0x7f0a0036;
        public static final int buttonMute = 0x7f0a0013;
        public static final int buttonNext = 0x7f0a0019;
        public static final int buttonPause = 0x7f0a0017;
        public static final int buttonPlay = 0x7f0a0015;
        public static final int buttonPower = 0x7f0a0025;
        public static final int buttonPrev = 0x7f0a0018;
        public static final int buttonShowPanel = 0x7f0a001d;
        public static final int buttonStop = 0x7f0a0016;
        public static final int button_back = 0x7f0a001b;
        public static final int caption_white = 0x7f0a001a;
        public static final int controller_container = 0x7f0a0009;
        public static final int controller_container2 = 0x7f0a000e;
        public static final int controller_container3 = 0x7f0a0011;
        public static final int controller_container4 = 0x7f0a0014;
        public static final int folder = 0x7f0a002a;
        public static final int fragment_container = 0x7f0a0002;
        public static final int header_pull_image = 0x7f0a002b;
        public static final int header_refresh_label = 0x7f0a002d;
        public static final int imageSettings = 0x7f0a0022;
        public static final int imageview_album = 0x7f0a000a;
        public static final int itemResetMusicRoot = 0x7f0a0039;
        public static final int itemSetMusicRoot = 0x7f0a0038;
        public static final int label = 0x7f0a0029;
        public static final int logo = 0x7f0a0028;
        public static final int main_layout = 0x7f0a0001;
        public static final int osd_controlpanel = 0x7f0a0008;
        public static final int osd_settingspanel = 0x7f0a0031;
        public static final int osd_volume = 0x7f0a0005;
        public static final int osd_volumetext = 0x7f0a0006;
        public static final int overlay = 0x7f0a0003;
        public static final int overscrolllistview = 0x7f0a001e;
        public static final int overscrolllistview_settings = 0x7f0a0033;
        public static final int overscrolllistview_values = 0x7f0a0035;
        public static final int overscrolllistviewslider = 0x7f0a0020;
        public static final int panels_container = 0x7f0a0004;
        public static final int powerSearch = 0x7f0a0026;
        public static final int progressBar = 0x7f0a002c;
        public static final int seekBarPosition = 0x7f0a000f;
        public static final int seekBarVolume = 0x7f0a0012;
        public static final int selected = 0x7f0a0037;
        public static final int textView = 0x7f0a0027;
        public static final int textViewMusic = 0x7f0a0024;
        public static final int textViewSearching = 0x7f0a0021;
        public static final int textViewSettings = 0x7f0a0023;
        public static final int textview_settings = 0x7f0a0032;
        public static final int textview_values = 0x7f0a0034;
        public static final int time = 0x7f0a0030;
        public static final int track_title = 0x7f0a000d;
        public static final int tracknr = 0x7f0a002e;
        public static final int tvPlayTime = 0x7f0a0010;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int alphabet_slider = 0x7f030001;
        public static final int control_panel_view = 0x7f030002;
        public static final int control_panel_view_land = 0x7f030003;
        public static final int fragment_album = 0x7f030004;
        public static final int fragment_album_land = 0x7f030005;
        public static final int fragment_containers_or_albums = 0x7f030006;
        public static final int fragment_settings = 0x7f030007;
        public static final int fragment_start = 0x7f030008;
        public static final int listview_row_album = 0x7f030009;
        public static final int listview_row_container = 0x7f03000a;
        public static final int listview_row_header = 0x7f03000b;
        public static final int listview_row_settings_server_or_renderer = 0x7f03000c;
        public static final int listview_row_tracks = 0x7f03000d;
        public static final int settings_panel_view = 0x7f03000e;
        public static final int settings_panel_view_land = 0x7f03000f;
    }
    public static final class menu {
        public static final int folder_action = 0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f0b0000;
        public static final int app_name = 0x7f0b0001;
        public static final int hello_world = 0x7f0b0002;
        public static final int title_activity_albums = 0x7f0b0003;
        public static final int title_activity_app_preferences = 0x7f0b0004;
        public static final int title_activity_settings_fragment = 0x7f0b0005;
        public static final int title_activity_settings_fragment_MediaRenderer = 0x7f0b0006;
        public static final int title_activity_settings_fragment_MediaServer = 0x7f0b0007;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0000;
        public static final int AppTheme = 0x7f0c0001;
    }
    public static final class xml {
        public static final int preferences = 0x7f060000;
    }
}

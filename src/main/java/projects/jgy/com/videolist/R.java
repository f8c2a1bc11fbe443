package projects.jgy.com.videolist;

public final class R {
    public static final class anim {
        public static final int dialog_bottom_in = 0x7f05000d;
        public static final int dialog_bottom_out = 0x7f05000e;
    }
    public static final class attr {
        public static final int layoutManager = 0x7f0100cc;
        public static final int reverseLayout = 0x7f0100ce;
        public static final int spanCount = 0x7f0100cd;
        public static final int stackFromEnd = 0x7f0100cf;
    }
    public static final class color {
        public static final int Black40 = 0x7f0c0001;
        public static final int Gray = 0x7f0c0002;
        public static final int Gray1 = 0x7f0c0003;
        public static final int Gray2 = 0x7f0c0004;
        public static final int Gray3 = 0x7f0c0005;
        public static final int Gray4 = 0x7f0c0006;
        public static final int Gray5 = 0x7f0c0007;
        public static final int Gray6 = 0x7f0c0008;
        public static final int Gray7 = 0x7f0c0009;
        public static final int Gray8 = 0x7f0c000a;
        public static final int White = 0x7f0c000b;
        public static final int colorAccent = 0x7f0c0023;
        public static final int colorPrimary = 0x7f0c0024;
        public static final int colorPrimaryDark = 0x7f0c0025;
        public static final int dark_gray = 0x7f0c002a;
        public static final int title_bg = 0x7f0c0063;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090010;
        public static final int activity_vertical_margin = 0x7f09004f;
        public static final int avatarSize = 0x7f090051;
        public static final int def_height = 0x7f090059;
        public static final int dp_066 = 0x7f09005c;
        public static final int dp_10 = 0x7f09005d;
        public static final int dp_14 = 0x7f09005e;
        public static final int dp_22 = 0x7f09005f;
        public static final int dp_36 = 0x7f090060;
        public static final int dp_4 = 0x7f090061;
        public static final int dp_40 = 0x7f090062;
        public static final int dp_60 = 0x7f090063;
        public static final int dp_72 = 0x7f090064;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090070;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f090071;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f090072;
        public static final int smallSpace = 0x7f090082;
        public static final int sp_12 = 0x7f090083;
        public static final int sp_14 = 0x7f090084;
        public static final int sp_16 = 0x7f090085;
    }
    public static final class drawable {
        public static final int btn_swipepic_close_n = 0x7f02006f;
        public static final int img_album_arrow_down = 0x7f0200c6;
        public static final int img_album_arrow_up = 0x7f0200c7;
        public static final int sample_footer_loading = 0x7f02011e;
        public static final int sample_footer_loading_progress = 0x7f02011f;
        public static final int selector_album_arrow_down = 0x7f020129;
        public static final int selector_white_listview_item = 0x7f02012a;
    }
    public static final class id {
        public static final int BaseQuickAdapter_dragging_support = 0x7f0e0000;
        public static final int BaseQuickAdapter_swiping_support = 0x7f0e0001;
        public static final int BaseQuickAdapter_viewholder_support = 0x7f0e0002;
        public static final int actionbar = 0x7f0e007b;
        public static final int img1 = 0x7f0e0086;
        public static final int img_album_arrow = 0x7f0e007e;
        public static final int item_touch_helper_previous_elevation = 0x7f0e000b;
        public static final int line = 0x7f0e007f;
        public static final int listview = 0x7f0e00b6;
        public static final int loading_progress = 0x7f0e009a;
        public static final int loading_text = 0x7f0e009b;
        public static final int loading_view = 0x7f0e0099;
        public static final int recyclerView = 0x7f0e0080;
        public static final int select_video = 0x7f0e007d;
        public static final int simpleDraweeView = 0x7f0e0089;
        public static final int text1 = 0x7f0e0087;
        public static final int text2 = 0x7f0e0088;
        public static final int text_duration = 0x7f0e008a;
        public static final int title_back = 0x7f0e007c;
        public static final int tv_prompt = 0x7f0e0098;
    }
    public static final class layout {
        public static final int activity_select_video = 0x7f040025;
        public static final int adapter_select_photo_dialog_item = 0x7f040027;
        public static final int adapter_select_video_item = 0x7f040028;
        public static final int def_load_more_failed = 0x7f04002c;
        public static final int def_loading = 0x7f04002d;
        public static final int layout_dialog_buttom_list = 0x7f040036;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030002;
    }
    public static final class string {
        public static final int all_video = 0x7f08002e;
        public static final int app_name = 0x7f080031;
        public static final int load_failed = 0x7f08001f;
        public static final int loading = 0x7f080020;
    }
    public static final class style {
        public static final int AppTheme = 0x7f0a00a9;
        public static final int BottomDialogAnimation = 0x7f0a00d5;
        public static final int BottomDialogStyle = 0x7f0a00d6;
    }
    public static final class styleable {
        public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}

package cn.brilaTra.www;

public final class R {
    public static final class array {
        public static final int keywords = 0x7f040000;
    }
    public static final class attr {
        /**  自定义广告控件背景颜色属性 
         */
        public static final int backgroundColor = 0x7f010000;
        /**  自定义广告控件首要文本颜色属性 
         */
        public static final int primaryTextColor = 0x7f010001;
        /**  自定义广告控件关键词属性 
         */
        public static final int keywords = 0x7f010002;
        public static final int spots = 0x7f010003;
        /**  自定义广告控件轮询更新背景广告的时间属性 
         */
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class color {
        public static final int black = 0x7f050001;
        public static final int blue = 0x7f050003;
        public static final int blue2 = 0x7f05000d;
        public static final int blue3 = 0x7f05000e;
        public static final int deep_yellow = 0x7f050005;
        public static final int indigo = 0x7f050009;
        public static final int light_gray = 0x7f050008;
        public static final int light_gray2 = 0x7f05000a;
        public static final int red = 0x7f050004;
        public static final int tollbar_text_color = 0x7f050007;
        public static final int transparent = 0x7f05000b;
        public static final int weak_yellow = 0x7f050006;
        public static final int white = 0x7f050000;
        public static final int wine = 0x7f05000c;
        public static final int yellow = 0x7f050002;
    }
    public static final class dimen {
        public static final int bottom_tab_font_size = 0x7f060001;
        public static final int bottom_tab_padding_drawable = 0x7f060003;
        public static final int bottom_tab_padding_up = 0x7f060002;
        public static final int button_height = 0x7f060000;
        public static final int new_blog_size = 0x7f06000d;
        public static final int sta_height = 0x7f060006;
        public static final int switch_logo_bottom_padding = 0x7f060004;
        public static final int title_height = 0x7f06000c;
        public static final int widget_content_margin_left = 0x7f06000a;
        public static final int widget_content_margin_top = 0x7f060009;
        public static final int widget_height = 0x7f060005;
        public static final int widget_logo_size = 0x7f06000b;
        public static final int widget_write_margin_left = 0x7f060008;
        public static final int widget_write_margin_top = 0x7f060007;
    }
    public static final class drawable {
        public static final int adlogo = 0x7f020000;
        public static final int arrow = 0x7f020001;
        public static final int background = 0x7f020002;
        public static final int bar = 0x7f020003;
        public static final int bg_trans = 0x7f020004;
        public static final int btn_download = 0x7f020005;
        public static final int btn_download_n = 0x7f020006;
        public static final int btn_download_s = 0x7f020007;
        public static final int btn_fav = 0x7f020008;
        public static final int btn_fav_n = 0x7f020009;
        public static final int btn_fav_s = 0x7f02000a;
        public static final int btn_play = 0x7f02000b;
        public static final int btn_play_n = 0x7f02000c;
        public static final int btn_play_s = 0x7f02000d;
        public static final int btn_share = 0x7f02000e;
        public static final int btn_share_n = 0x7f02000f;
        public static final int btn_share_s = 0x7f020010;
        public static final int done = 0x7f020011;
        public static final int edit_delete = 0x7f020012;
        public static final int edit_pause = 0x7f020013;
        public static final int edit_start = 0x7f020014;
        public static final int food_ratingbar_full_empty = 0x7f020015;
        public static final int food_ratingbar_full_filled = 0x7f020016;
        public static final int home_btn_bg = 0x7f020017;
        public static final int home_btn_bg_d = 0x7f020018;
        public static final int home_btn_bg_s = 0x7f020019;
        public static final int icon = 0x7f02001a;
        public static final int layout_bg = 0x7f02001b;
        public static final int line = 0x7f02001c;
        public static final int logo_bg = 0x7f02001d;
        public static final int maintab_toolbar_bg = 0x7f02001e;
        public static final int more = 0x7f02001f;
        public static final int my_ratingbar_full = 0x7f020020;
        public static final int placeholderimage = 0x7f020021;
        public static final int placeholderimage2 = 0x7f020022;
        public static final int play2 = 0x7f020023;
        public static final int play2_n = 0x7f020024;
        public static final int play2_s = 0x7f020025;
        public static final int play_waiting = 0x7f020026;
        public static final int playbackbg = 0x7f020027;
        public static final int point = 0x7f020028;
        public static final int search = 0x7f020029;
        public static final int starsforeground = 0x7f02002a;
        public static final int subchannel_bar = 0x7f02002b;
        public static final int tab_channel = 0x7f02002c;
        public static final int tab_download = 0x7f02002d;
        public static final int tab_favourite = 0x7f02002e;
        public static final int tab_home = 0x7f02002f;
        public static final int tab_search = 0x7f020030;
        public static final int talk = 0x7f020031;
        public static final int thumbnail_bg = 0x7f020032;
        public static final int title = 0x7f020033;
        public static final int title_btn_back = 0x7f020034;
        public static final int title_btn_back_n = 0x7f020035;
        public static final int title_btn_back_s = 0x7f020036;
        public static final int title_btn_left = 0x7f020037;
        public static final int title_btn_left_n = 0x7f020038;
        public static final int title_btn_left_s = 0x7f020039;
        public static final int title_btn_mid1 = 0x7f02003a;
        public static final int title_btn_mid1_n = 0x7f02003b;
        public static final int title_btn_mid1_s = 0x7f02003c;
        public static final int title_btn_mid2 = 0x7f02003d;
        public static final int title_btn_mid2_n = 0x7f02003e;
        public static final int title_btn_mid2_s = 0x7f02003f;
        public static final int title_btn_refresh = 0x7f020040;
        public static final int title_btn_refresh_n = 0x7f020041;
        public static final int title_btn_refresh_s = 0x7f020042;
        public static final int weibobackground = 0x7f020043;
        public static final int wheel_bg = 0x7f020044;
        public static final int wheel_bg1 = 0x7f020045;
        public static final int wheel_val = 0x7f020046;
    }
    public static final class id {
        public static final int btnDelete = 0x7f070026;
        public static final int btnMid1 = 0x7f070056;
        public static final int btnMid2 = 0x7f070057;
        public static final int btnPause = 0x7f070025;
        public static final int btnPlay2 = 0x7f070033;
        public static final int btnSubmit = 0x7f070047;
        public static final int btnTitleLeft = 0x7f07005b;
        public static final int btnTitleRight = 0x7f07005c;
        public static final int check_tableTextView01 = 0x7f070046;
        public static final int check_table_ImageView01 = 0x7f070045;
        public static final int containerss = 0x7f070002;
        public static final int country = 0x7f07003a;
        public static final int editText = 0x7f070042;
        public static final int etContent = 0x7f07000f;
        public static final int etNickname = 0x7f07000e;
        public static final int flag = 0x7f070017;
        public static final int framelayout = 0x7f070040;
        public static final int fscreen = 0x7f07002d;
        public static final int gallery = 0x7f070041;
        public static final int gallery2 = 0x7f070044;
        public static final int gvCategory = 0x7f070005;
        public static final int gvCategoryChild = 0x7f070008;
        public static final int gvKeyword = 0x7f070049;
        public static final int imagev = 0x7f07004a;
        public static final int ivCategoryIcon = 0x7f07000a;
        public static final int ivDownload = 0x7f07003d;
        public static final int ivFav = 0x7f07003f;
        public static final int ivIcon = 0x7f070027;
        public static final int ivItemIcon = 0x7f07001a;
        public static final int ivItemText = 0x7f07001b;
        public static final int ivMore = 0x7f070000;
        public static final int ivPlay = 0x7f07003c;
        public static final int ivShare = 0x7f07003e;
        public static final int ivVideoIcon = 0x7f07005d;
        public static final int listdetail = 0x7f07002a;
        public static final int llPointContainer = 0x7f070043;
        public static final int llTwoButton = 0x7f070055;
        public static final int logo_bg = 0x7f07002e;
        public static final int lvCategoryList = 0x7f070007;
        public static final int lvCollect = 0x7f07000c;
        public static final int lvCommentList = 0x7f070016;
        public static final int lvDownload = 0x7f070019;
        public static final int lvPlayBack = 0x7f07003b;
        public static final int lvSearch = 0x7f070048;
        public static final int mail = 0x7f070030;
        public static final int mailname = 0x7f07002f;
        public static final int mailtext = 0x7f070031;
        public static final int main_radio = 0x7f07004f;
        public static final int progress = 0x7f070062;
        public static final int progressDialog = 0x7f070004;
        public static final int progress_horizontal = 0x7f070023;
        public static final int radio_button1 = 0x7f070050;
        public static final int radio_button2 = 0x7f070051;
        public static final int radio_button3 = 0x7f070052;
        public static final int radio_button4 = 0x7f070053;
        public static final int radio_button5 = 0x7f070054;
        public static final int rlContainer = 0x7f070034;
        public static final int rlMsgTitle = 0x7f070059;
        public static final int rtCommentRate = 0x7f070012;
        public static final int rtItemRate = 0x7f070021;
        public static final int rtRate = 0x7f07000d;
        public static final int setting_net = 0x7f070032;
        public static final int stmp = 0x7f070028;
        public static final int surface_view = 0x7f070060;
        public static final int tbtnTitleRight = 0x7f070058;
        public static final int textCount = 0x7f07004e;
        public static final int title = 0x7f070003;
        public static final int title2 = 0x7f070018;
        public static final int title3 = 0x7f07002b;
        public static final int tvActor = 0x7f070036;
        public static final int tvAllChildCategory = 0x7f070009;
        public static final int tvCaption = 0x7f070029;
        public static final int tvCategoryCaption = 0x7f07000b;
        public static final int tvCategorySearch = 0x7f070006;
        public static final int tvComment = 0x7f070038;
        public static final int tvCommentContent = 0x7f070013;
        public static final int tvCommentDate = 0x7f070011;
        public static final int tvCommentNickname = 0x7f070010;
        public static final int tvDesc = 0x7f070039;
        public static final int tvDirector = 0x7f070035;
        public static final int tvGotoComment = 0x7f070014;
        public static final int tvItemActor = 0x7f07001e;
        public static final int tvItemCaption = 0x7f07001c;
        public static final int tvItemCreateDate = 0x7f070022;
        public static final int tvItemDate = 0x7f07001f;
        public static final int tvItemDirector = 0x7f07001d;
        public static final int tvItemStyle = 0x7f070020;
        public static final int tvMore = 0x7f070001;
        public static final int tvNoComment = 0x7f070015;
        public static final int tvStyle = 0x7f070037;
        public static final int tvTip = 0x7f070024;
        public static final int tvTitle = 0x7f07005a;
        public static final int tvVideoCaption = 0x7f07005e;
        public static final int tvVideoDuration = 0x7f07005f;
        public static final int view1 = 0x7f07004b;
        public static final int view2 = 0x7f07004c;
        public static final int view3 = 0x7f07004d;
        public static final int waittingView = 0x7f070061;
        public static final int webView = 0x7f070064;
        public static final int webview = 0x7f07002c;
        public static final int wvWeiboOauth = 0x7f070063;
    }
    public static final class layout {
        public static final int ad_container = 0x7f030000;
        public static final int category = 0x7f030001;
        public static final int category_item = 0x7f030002;
        public static final int child_category_item = 0x7f030003;
        public static final int collect = 0x7f030004;
        public static final int comment = 0x7f030005;
        public static final int comment_item = 0x7f030006;
        public static final int comment_list = 0x7f030007;
        public static final int country_layout = 0x7f030008;
        public static final int download = 0x7f030009;
        public static final int download_item = 0x7f03000a;
        public static final int download_item2 = 0x7f03000b;
        public static final int download_video_item = 0x7f03000c;
        public static final int download_video_list = 0x7f03000d;
        public static final int help = 0x7f03000e;
        public static final int list_item = 0x7f03000f;
        public static final int list_item_with_delete = 0x7f030010;
        public static final int loading = 0x7f030011;
        public static final int message = 0x7f030012;
        public static final int net_setting = 0x7f030013;
        public static final int playback = 0x7f030014;
        public static final int playback_m = 0x7f030015;
        public static final int playback_s = 0x7f030016;
        public static final int progress_dialog = 0x7f030017;
        public static final int progress_dialog_bg = 0x7f030018;
        public static final int recommand = 0x7f030019;
        public static final int recommand_item = 0x7f03001a;
        public static final int recommand_m = 0x7f03001b;
        public static final int recommand_s = 0x7f03001c;
        public static final int search = 0x7f03001d;
        public static final int settings = 0x7f03001e;
        public static final int status = 0x7f03001f;
        public static final int tabframe = 0x7f030020;
        public static final int title1 = 0x7f030021;
        public static final int title2 = 0x7f030022;
        public static final int title3 = 0x7f030023;
        public static final int title_without_ad = 0x7f030024;
        public static final int video_item = 0x7f030025;
        public static final int videoview = 0x7f030026;
        public static final int weibo = 0x7f030027;
        public static final int weibo_oauth = 0x7f030028;
    }
    public static final class string {
        public static final int actor = 0x7f080022;
        public static final int add_comment = 0x7f08002d;
        public static final int alert_dialog_cancel = 0x7f08000a;
        public static final int alert_dialog_no_sdcard = 0x7f080039;
        public static final int alert_dialog_nomorespace = 0x7f08003a;
        public static final int alert_dialog_ok = 0x7f080009;
        public static final int alert_dialog_two_buttons_title = 0x7f080008;
        public static final int alert_dialog_two_buttons_title_nonet = 0x7f080038;
        public static final int alert_tip_go = 0x7f08003d;
        public static final int alert_tip_message = 0x7f08003c;
        public static final int alert_tip_restart = 0x7f08003e;
        public static final int alert_tip_title = 0x7f08003b;
        public static final int all = 0x7f080032;
        public static final int all_child_category = 0x7f08001d;
        public static final int app_name = 0x7f080000;
        public static final int back = 0x7f08002e;
        public static final int buttonUpdate = 0x7f080036;
        public static final int cancle = 0x7f080047;
        public static final int category = 0x7f080002;
        public static final int category_list = 0x7f080003;
        public static final int category_search = 0x7f080027;
        public static final int check_error = 0x7f080040;
        public static final int check_net = 0x7f080011;
        public static final int collect = 0x7f080006;
        public static final int content = 0x7f080031;
        public static final int date = 0x7f080023;
        public static final int deal_with_data = 0x7f080019;
        public static final int desc = 0x7f080025;
        public static final int director = 0x7f080021;
        public static final int done = 0x7f08002b;
        public static final int download = 0x7f080004;
        public static final int downloaded = 0x7f08000e;
        public static final int downloading = 0x7f08000d;
        public static final int edit = 0x7f08000f;
        public static final int enter_content = 0x7f080014;
        public static final int enter_keyword = 0x7f080010;
        public static final int enter_mail = 0x7f080015;
        public static final int enter_name = 0x7f080013;
        public static final int enter_some_keyword = 0x7f080045;
        public static final int exit = 0x7f080042;
        public static final int fav_success = 0x7f080033;
        public static final int first_page = 0x7f080001;
        public static final int get_data = 0x7f080026;
        public static final int get_data_error = 0x7f08001c;
        public static final int go_on = 0x7f080046;
        public static final int goto_comment = 0x7f08000c;
        public static final int hintText = 0x7f080035;
        public static final int list_more = 0x7f080028;
        public static final int message_update_success = 0x7f080017;
        public static final int more_content = 0x7f080044;
        public static final int net_error = 0x7f08003f;
        public static final int set_net = 0x7f080041;
        public static final int nickname = 0x7f080030;
        public static final int rate = 0x7f08002f;
        public static final int no_available_space = 0x7f08001f;
        public static final int no_comment = 0x7f080018;
        public static final int none_data = 0x7f080012;
        public static final int pause = 0x7f080020;
        public static final int playback = 0x7f080007;
        public static final int record = 0x7f08000b;
        public static final int refresh = 0x7f08002a;
        public static final int search = 0x7f080005;
        public static final int search_data_null = 0x7f08001b;
        public static final int send = 0x7f08002c;
        public static final int send_comment_success = 0x7f080016;
        public static final int set = 0x7f080029;
        public static final int style = 0x7f080024;
        public static final int success_to_download = 0x7f08001e;
        public static final int titleStatus = 0x7f080034;
        public static final int weibo = 0x7f080037;
        public static final int video_is_exist = 0x7f08001a;
        public static final int share_to_weibo = 0x7f080043;
        public static final int use_tip = 0x7f080048;
        public static final int use_tip2 = 0x7f080049;
        public static final int use_tip3 = 0x7f08004a;
        public static final int use_tip4 = 0x7f08004b;
    }
    public static final class style {
        public static final int foodRatingBar = 0x7f09000b;
        public static final int list_caption = 0x7f090001;
        public static final int list_text = 0x7f090002;
        public static final int main_tab_bottom = 0x7f090000;
        public static final int notitle = 0x7f09000a;
        public static final int playback_text = 0x7f090003;
        public static final int title_btn_edit = 0x7f090009;
        public static final int title_btn_left = 0x7f090005;
        public static final int title_btn_mid1 = 0x7f090007;
        public static final int title_btn_mid2 = 0x7f090008;
        public static final int title_btn_right = 0x7f090006;
        public static final int title_text = 0x7f090004;
    }
    public static final class styleable {
        /** 属性：android:galleryItemBackground
         */
        public static final int Gallery1_android_galleryItemBackground = 0;
        public static final int[] Gallery1 = {
            0x0101004c
        };
        /**  自定义广告控件属性数组 
         */
        public static final int[] cn_domob_android_ads_DomobAdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**  自定义广告控件背景颜色属性 
         */
        public static final int cn_domob_android_ads_DomobAdView_backgroundColor = 0;
        /**  自定义广告控件首要文本颜色属性 
         */
        public static final int cn_domob_android_ads_DomobAdView_primaryTextColor = 1;
        /**  自定义广告控件关键词属性 
         */
        public static final int cn_domob_android_ads_DomobAdView_keywords = 2;
        public static final int cn_domob_android_ads_DomobAdView_spots = 3;
        /**  自定义广告控件轮询更新背景广告的时间属性 
         */
        public static final int cn_domob_android_ads_DomobAdView_refreshInterval = 4;
    };
}

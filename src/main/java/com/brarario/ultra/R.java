package com.brarario.ultra;

public final class R {

    private R() {}

    public static final class color {

        public static final int bg = 2131034145;

        public static final int black = 2131034146;

        public static final int card = 2131034155;

        public static final int card_focus = 2131034156;

        public static final int orange = 2131034182;

        public static final int orange_dark = 2131034183;

        public static final int silver = 2131034198;

        public static final int silver_dim = 2131034199;

        public static final int white = 2131034208;

        private color() {}
    }

    public static final class drawable {

        public static final int banner = 2131165263;

        public static final int bg_app = 2131165264;

        public static final int bg_button = 2131165265;

        public static final int bg_card = 2131165266;

        public static final int bg_chip = 2131165267;

        public static final int bg_input = 2131165268;

        public static final int bg_left_item = 2131165269;

        public static final int bg_menu_item = 2131165270;

        public static final int bg_overlay = 2131165271;

        public static final int bg_panel = 2131165272;

        public static final int bg_pill_button = 2131165273;

        public static final int bg_poster = 2131165274;

        public static final int ic_fav = 2131165283;

        public static final int ic_fullscreen = 2131165284;

        public static final int ic_live = 2131165285;

        public static final int ic_logout = 2131165286;

        public static final int ic_movies = 2131165287;

        public static final int ic_orb_fav = 2131165288;

        public static final int ic_orb_live = 2131165289;

        public static final int ic_orb_movies = 2131165290;

        public static final int ic_orb_series = 2131165291;

        public static final int ic_orb_settings = 2131165292;

        public static final int ic_pause = 2131165293;

        public static final int ic_play = 2131165294;

        public static final int ic_refresh = 2131165295;

        public static final int ic_search = 2131165296;

        public static final int ic_series = 2131165297;

        public static final int ic_settings = 2131165298;

        public static final int ic_star = 2131165299;

        public static final int ic_star_border = 2131165300;

        public static final int logo = 2131165301;

        public static final int logo_icon = 2131165302;

        public static final int splash = 2131165315;

        private drawable() {}
    }

    public static final class id {

        public static final int btnBack = 2131230787;

        public static final int btnLogin = 2131230788;

        public static final int btnLogout = 2131230789;

        public static final int btnPlayPause = 2131230790;

        public static final int btnRefresh = 2131230791;

        public static final int catName = 2131230794;

        public static final int catNum = 2131230795;

        public static final int cats = 2131230796;

        public static final int chIcon = 2131230800;

        public static final int chName = 2131230801;

        public static final int chNum = 2131230802;

        public static final int clock = 2131230808;

        public static final int content = 2131230811;

        public static final int controls = 2131230813;

        public static final int curTime = 2131230814;

        public static final int durTime = 2131230821;

        public static final int emptyText = 2131230823;

        public static final int epNum = 2131230826;

        public static final int epTitle = 2131230827;

        public static final int episodes = 2131230828;

        public static final int errorText = 2131230829;

        public static final int expiryText = 2131230832;

        public static final int grid = 2131230838;

        public static final int homeProgress = 2131230842;

        public static final int infoBar = 2131230848;

        public static final int inputPass = 2131230849;

        public static final int inputUser = 2131230850;

        public static final int liveCats = 2131230859;

        public static final int liveChannels = 2131230860;

        public static final int liveOverlay = 2131230861;

        public static final int liveTouchLayer = 2131230862;

        public static final int menuFav = 2131230864;

        public static final int menuFavIcon = 2131230865;

        public static final int menuFavText = 2131230866;

        public static final int menuLive = 2131230867;

        public static final int menuLiveIcon = 2131230868;

        public static final int menuLiveText = 2131230869;

        public static final int menuLogo = 2131230870;

        public static final int menuMovies = 2131230871;

        public static final int menuMoviesIcon = 2131230872;

        public static final int menuMoviesText = 2131230873;

        public static final int menuSeries = 2131230874;

        public static final int menuSeriesIcon = 2131230875;

        public static final int menuSeriesText = 2131230876;

        public static final int menuSettings = 2131230877;

        public static final int menuSettingsIcon = 2131230878;

        public static final int menuSettingsText = 2131230879;

        public static final int name = 2131230883;

        public static final int poster = 2131230895;

        public static final int previewHint = 2131230896;

        public static final int previewLayout = 2131230897;

        public static final int previewSpinner = 2131230898;

        public static final int progress = 2131230899;

        public static final int resolution = 2131230906;

        public static final int rowMovies = 2131230910;

        public static final int rowSeries = 2131230911;

        public static final int searchInput = 2131230916;

        public static final int seasons = 2131230927;

        public static final int seek = 2131230928;

        public static final int showPass = 2131230933;

        public static final int spinner = 2131230937;

        public static final int stExpiry = 2131230942;

        public static final int stServer = 2131230943;

        public static final int stStatus = 2131230944;

        public static final int stUser = 2131230945;

        public static final int stVersion = 2131230946;

        public static final int star = 2131230947;

        public static final int tapZone = 2131230970;

        public static final int title = 2131230978;

        public static final int videoLayout = 2131230987;

        private id() {}
    }

    public static final class layout {

        public static final int activity_login = 2131427356;

        public static final int activity_main = 2131427357;

        public static final int activity_player = 2131427358;

        public static final int activity_series = 2131427359;

        public static final int item_cat = 2131427361;

        public static final int item_channel = 2131427362;

        public static final int item_chip = 2131427363;

        public static final int item_episode = 2131427364;

        public static final int item_poster = 2131427365;

        public static final int item_season = 2131427366;

        public static final int item_stream = 2131427367;

        public static final int view_home = 2131427390;

        public static final int view_list = 2131427391;

        public static final int view_live = 2131427392;

        public static final int view_settings = 2131427393;

        private layout() {}
    }

    public static final class mipmap {

        public static final int ic_launcher = 2131492864;

        public static final int ic_launcher_foreground = 2131492865;

        private mipmap() {}
    }

    public static final class string {

        public static final int app_name = 2131558428;

        private string() {}
    }

    public static final class style {

        public static final int SpiderTheme = 2131624124;

        private style() {}
    }
}

package com.example.kriptohaber;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f050021;
        public static int card_dark = 0x7f05002c;
        public static int coin_chip_bg = 0x7f050031;
        public static int coin_chip_selected_bg = 0x7f050032;
        public static int coin_chip_selected_text = 0x7f050033;
        public static int coin_chip_text = 0x7f050034;
        public static int coin_text_default = 0x7f050035;
        public static int coin_text_selected = 0x7f050036;
        public static int dark_bg = 0x7f050037;
        public static int ic_launcher1_background = 0x7f050068;
        public static int ic_launcher_background = 0x7f050069;
        public static int logo_cyan = 0x7f05006a;
        public static int nav_icon_colors = 0x7f0502f9;
        public static int nav_text_colors = 0x7f0502fa;
        public static int nav_watchlist_accent_cyan = 0x7f0502fb;
        public static int nav_watchlist_crypto_chip_tint = 0x7f0502fc;
        public static int nav_watchlist_text_meta = 0x7f0502fd;
        public static int nav_watchlist_text_muted = 0x7f0502fe;
        public static int nav_watchlist_text_primary = 0x7f0502ff;
        public static int nav_watchlist_text_secondary = 0x7f050300;
        public static int nav_watchlist_toolbar_bg = 0x7f050301;
        public static int splash_bg = 0x7f050312;
        public static int teal_200 = 0x7f050319;
        public static int teal_700 = 0x7f05031a;
        public static int white = 0x7f05031f;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int nav_watchlist_btn_margin_bottom = 0x7f06030c;
        public static int nav_watchlist_btn_margin_horizontal = 0x7f06030d;
        public static int nav_watchlist_btn_padding_vertical = 0x7f06030e;
        public static int nav_watchlist_btn_text_size = 0x7f06030f;
        public static int nav_watchlist_card_body_size = 0x7f060310;
        public static int nav_watchlist_card_label_margin_bottom = 0x7f060311;
        public static int nav_watchlist_card_label_size = 0x7f060312;
        public static int nav_watchlist_card_margin_horizontal = 0x7f060313;
        public static int nav_watchlist_card_padding_horizontal = 0x7f060314;
        public static int nav_watchlist_glow_center_height = 0x7f060315;
        public static int nav_watchlist_glow_center_width = 0x7f060316;
        public static int nav_watchlist_glow_top_right_size = 0x7f060317;
        public static int nav_watchlist_meta_icon_size = 0x7f060318;
        public static int nav_watchlist_meta_text_size = 0x7f060319;
        public static int nav_watchlist_screen_padding_horizontal = 0x7f06031a;
        public static int nav_watchlist_section_body_size = 0x7f06031b;
        public static int nav_watchlist_section_spacing = 0x7f06031c;
        public static int nav_watchlist_section_title_size = 0x7f06031d;
        public static int nav_watchlist_tag_padding_horizontal = 0x7f06031e;
        public static int nav_watchlist_tag_padding_vertical = 0x7f06031f;
        public static int nav_watchlist_tag_spacing = 0x7f060320;
        public static int nav_watchlist_tag_text_size = 0x7f060321;
        public static int nav_watchlist_title_padding_bottom = 0x7f060322;
        public static int nav_watchlist_title_padding_top = 0x7f060323;
        public static int nav_watchlist_title_text_size = 0x7f060324;
        public static int nav_watchlist_toolbar_icon_touch = 0x7f060325;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int active_sub_filter_bg = 0x7f070079;
        public static int app_scrollbar_thumb = 0x7f07007a;
        public static int bg_detail_screen = 0x7f07007d;
        public static int bg_main_gradient = 0x7f07007e;
        public static int bg_market_item = 0x7f07007f;
        public static int bg_nav_watchlist_ambient_wash = 0x7f070080;
        public static int bg_nav_watchlist_base = 0x7f070081;
        public static int bg_nav_watchlist_bottom_glow = 0x7f070082;
        public static int bg_nav_watchlist_bottom_haze = 0x7f070083;
        public static int bg_nav_watchlist_bottom_line = 0x7f070084;
        public static int bg_nav_watchlist_bottom_scrim = 0x7f070085;
        public static int bg_nav_watchlist_btn_original_source = 0x7f070086;
        public static int bg_nav_watchlist_card_bottom_shadow = 0x7f070087;
        public static int bg_nav_watchlist_card_surface_navy = 0x7f070088;
        public static int bg_nav_watchlist_card_top_glow_line = 0x7f070089;
        public static int bg_nav_watchlist_chip = 0x7f07008a;
        public static int bg_nav_watchlist_content_surface = 0x7f07008b;
        public static int bg_nav_watchlist_depth_vignette = 0x7f07008c;
        public static int bg_nav_watchlist_diagonal = 0x7f07008d;
        public static int bg_nav_watchlist_diagonal_highlight = 0x7f07008e;
        public static int bg_nav_watchlist_diagonal_streaks = 0x7f07008f;
        public static int bg_nav_watchlist_glow_center = 0x7f070090;
        public static int bg_nav_watchlist_glow_top_right = 0x7f070091;
        public static int bg_nav_watchlist_headline_scrim = 0x7f070092;
        public static int bg_nav_watchlist_source_button = 0x7f070093;
        public static int bg_nav_watchlist_surface_darken = 0x7f070094;
        public static int bg_nav_watchlist_tag_border = 0x7f070095;
        public static int bg_nav_watchlist_top_glow = 0x7f070096;
        public static int bg_nav_watchlist_top_glow_accent = 0x7f070097;
        public static int bg_nav_watchlist_vignette = 0x7f070098;
        public static int bg_splash_gradient = 0x7f070099;
        public static int bottom_menu = 0x7f07009a;
        public static int bottom_nav_bg = 0x7f07009b;
        public static int bottom_nav_item_bg = 0x7f07009c;
        public static int bottom_nav_selector = 0x7f07009d;
        public static int bottom_sheet_drag_handle_bg = 0x7f07009e;
        public static int bottom_sheet_panel_bg = 0x7f07009f;
        public static int coin_chip_background = 0x7f0700a8;
        public static int coin_chip_selected_background = 0x7f0700a9;
        public static int detail_asset_chip_bg = 0x7f0700af;
        public static int detail_back_button_bg = 0x7f0700b0;
        public static int detail_content_card_bg = 0x7f0700b1;
        public static int detail_divider_glow = 0x7f0700b2;
        public static int detail_hero_card_bg = 0x7f0700b3;
        public static int detail_meta_chip_bg = 0x7f0700b4;
        public static int header_action_bg = 0x7f0700b5;
        public static int ic_arrow_left = 0x7f0700b7;
        public static int ic_arrow_up = 0x7f0700b8;
        public static int ic_arrow_up_bg = 0x7f0700b9;
        public static int ic_arrow_up_soft = 0x7f0700ba;
        public static int ic_back_arrow = 0x7f0700bb;
        public static int ic_calendar = 0x7f0700bc;
        public static int ic_check = 0x7f0700c3;
        public static int ic_clear = 0x7f0700c4;
        public static int ic_eye_closed = 0x7f0700c7;
        public static int ic_eye_open = 0x7f0700c8;
        public static int ic_filter = 0x7f0700c9;
        public static int ic_globe = 0x7f0700ca;
        public static int ic_home = 0x7f0700cb;
        public static int ic_home_app = 0x7f0700cc;
        public static int ic_launcher1_background = 0x7f0700ce;
        public static int ic_launcher1_foreground = 0x7f0700cf;
        public static int ic_launcher_background = 0x7f0700d0;
        public static int ic_launcher_foreground = 0x7f0700d1;
        public static int ic_launcher_foreground_app = 0x7f0700d2;
        public static int ic_market_down = 0x7f0700d6;
        public static int ic_market_up = 0x7f0700d7;
        public static int ic_markets = 0x7f0700d8;
        public static int ic_open_external = 0x7f0700dd;
        public static int ic_profile = 0x7f0700de;
        public static int ic_search = 0x7f0700df;
        public static int ic_share = 0x7f0700e1;
        public static int ic_splash_empty = 0x7f0700e2;
        public static int market_card_bg = 0x7f0700ef;
        public static int market_category_chip_bg = 0x7f0700f0;
        public static int market_category_chip_selected_bg = 0x7f0700f1;
        public static int market_change_negative_bg = 0x7f0700f2;
        public static int market_change_neutral_bg = 0x7f0700f3;
        public static int market_change_positive_bg = 0x7f0700f4;
        public static int market_item_divider_glow = 0x7f0700f5;
        public static int market_item_surface_bg = 0x7f0700f6;
        public static int market_overview_stat_bg = 0x7f0700f7;
        public static int market_symbol_badge_bg = 0x7f0700f8;
        public static int market_symbol_badge_bg_contrast = 0x7f0700f9;
        public static int market_ticker_bg = 0x7f0700fa;
        public static int market_ticker_item_bg = 0x7f0700fb;
        public static int markets_overview_bg = 0x7f0700fc;
        public static int nav_item_ripple = 0x7f07012c;
        public static int nav_watchlist_bg_news = 0x7f07012d;
        public static int nav_watchlist_bottom_haze = 0x7f07012e;
        public static int nav_watchlist_depth_traces = 0x7f07012f;
        public static int nav_watchlist_diagonal_glass = 0x7f070130;
        public static int nav_watchlist_noise = 0x7f070131;
        public static int nav_watchlist_top_right_bloom = 0x7f070132;
        public static int new_news_indicator_bg = 0x7f070134;
        public static int new_news_indicator_dot = 0x7f070135;
        public static int news_area_tag_commodities_bg = 0x7f070136;
        public static int news_area_tag_crypto_bg = 0x7f070137;
        public static int news_area_tag_macro_bg = 0x7f070138;
        public static int news_area_tag_market_bg = 0x7f070139;
        public static int news_area_tag_stocks_bg = 0x7f07013a;
        public static int news_card_glow_overlay = 0x7f07013b;
        public static int news_card_shadow = 0x7f07013c;
        public static int progress_splash = 0x7f07014a;
        public static int progress_tint = 0x7f07014b;
        public static int read_status_read_bg = 0x7f07014c;
        public static int read_status_unread_bg = 0x7f07014d;
        public static int search_bar_bg = 0x7f07014e;
        public static int splash_image = 0x7f07014f;
        public static int splash_image_clean = 0x7f070150;
        public static int splash_image_icon = 0x7f070151;
        public static int sub_filter_option_badge_bg = 0x7f070152;
        public static int sub_filter_option_bg = 0x7f070153;
        public static int sub_filter_option_bg_selected = 0x7f070154;
        public static int sub_filter_row_bg = 0x7f070155;
        public static int sub_filter_search_bg = 0x7f070156;
        public static int sub_filter_trigger_bg = 0x7f070157;
        public static int sword_global_pulse_logo = 0x7f070158;
        public static int ticker_separator_dot = 0x7f07015a;
    }

    public static final class id {
        private id() {
        }

        public static int areaTagContainer = 0x7f080053;
        public static int bottomNav = 0x7f080063;
        public static int btnAI = 0x7f080068;
        public static int btnALL = 0x7f080069;
        public static int btnBTC = 0x7f08006a;
        public static int btnBack = 0x7f08006b;
        public static int btnBottomSheetClear = 0x7f08006c;
        public static int btnBottomSheetClose = 0x7f08006d;
        public static int btnClearSearch = 0x7f08006e;
        public static int btnClearSubFilter = 0x7f08006f;
        public static int btnETH = 0x7f080070;
        public static int btnOpenExternal = 0x7f080071;
        public static int btnOpenSubFilter = 0x7f080072;
        public static int btnSOL = 0x7f080073;
        public static int btnSearch = 0x7f080074;
        public static int btnShare = 0x7f080075;
        public static int btnToTop = 0x7f080076;
        public static int btnToTopMarkets = 0x7f080077;
        public static int categoryScroll = 0x7f08007d;
        public static int chipAll = 0x7f080088;
        public static int chipCommodity = 0x7f080089;
        public static int chipContainer = 0x7f08008a;
        public static int chipCrypto = 0x7f08008b;
        public static int chipIndex = 0x7f08008c;
        public static int chipSelectedSubFilter = 0x7f08008d;
        public static int chipStock = 0x7f08008e;
        public static int coinBar = 0x7f080096;
        public static int coinScroll = 0x7f080097;
        public static int contentColumn = 0x7f0800a1;
        public static int detailBackgroundImage = 0x7f0800b9;
        public static int detailBackgroundScrim = 0x7f0800ba;
        public static int detailMetaRow = 0x7f0800bb;
        public static int detailScroll = 0x7f0800bc;
        public static int detailSummaryCard = 0x7f0800bd;
        public static int detailToolbar = 0x7f0800be;
        public static int etBottomSheetSearch = 0x7f0800de;
        public static int etSearch = 0x7f0800df;
        public static int headerBar = 0x7f0800fc;
        public static int imgOptionCheck = 0x7f08010d;
        public static int imgSeen = 0x7f08010e;
        public static int imgSplashLogo = 0x7f08010f;
        public static int ivCryptoIcon = 0x7f08011a;
        public static int ivOptionIcon = 0x7f08011b;
        public static int mainTabOverlayContainer = 0x7f080129;
        public static int marketIconContainer = 0x7f08012a;
        public static int marketTicker = 0x7f08012b;
        public static int marketTickerContainer = 0x7f08012c;
        public static int marketTickerWrapper = 0x7f08012d;
        public static int marketsTopControls = 0x7f08012e;
        public static int navIconHome = 0x7f08016a;
        public static int navIconMarkets = 0x7f08016b;
        public static int navIconProfile = 0x7f08016c;
        public static int navIconWatchlist = 0x7f08016d;
        public static int navItemHome = 0x7f08016e;
        public static int navItemMarkets = 0x7f08016f;
        public static int navItemProfile = 0x7f080170;
        public static int navItemWatchlist = 0x7f080171;
        public static int navLabelHome = 0x7f080172;
        public static int navLabelMarkets = 0x7f080173;
        public static int navLabelProfile = 0x7f080174;
        public static int navLabelWatchlist = 0x7f080175;
        public static int navWatchlistBackgroundImage = 0x7f080176;
        public static int navWatchlistBackgroundScrim = 0x7f080177;
        public static int navWatchlistBtnBack = 0x7f080178;
        public static int navWatchlistBtnOpenExternal = 0x7f080179;
        public static int navWatchlistBtnShare = 0x7f08017a;
        public static int navWatchlistCardSummary = 0x7f08017b;
        public static int navWatchlistLayoutMeta = 0x7f08017c;
        public static int navWatchlistScrollContent = 0x7f08017d;
        public static int navWatchlistSectionTopGlow = 0x7f08017e;
        public static int navWatchlistToolbar = 0x7f08017f;
        public static int navWatchlistTvAppName = 0x7f080180;
        public static int navWatchlistTvCardBody = 0x7f080181;
        public static int navWatchlistTvCardLabel = 0x7f080182;
        public static int navWatchlistTvHeadline = 0x7f080183;
        public static int navWatchlistTvRelatedAssetsLabel = 0x7f080184;
        public static int navWatchlistTvSectionBody = 0x7f080185;
        public static int navWatchlistTvSectionTitle = 0x7f080186;
        public static int nav_home = 0x7f080187;
        public static int nav_markets = 0x7f080188;
        public static int nav_profile = 0x7f080189;
        public static int nav_watchlist = 0x7f08018a;
        public static int newNewsIndicator = 0x7f080195;
        public static int newsCard = 0x7f080196;
        public static int overviewCard = 0x7f0801b3;
        public static int progressBarItem = 0x7f0801c4;
        public static int progressSplash = 0x7f0801c5;
        public static int root = 0x7f0801d1;
        public static int rv = 0x7f0801d4;
        public static int rvMarkets = 0x7f0801d5;
        public static int rvSubFilterOptions = 0x7f0801d6;
        public static int searchBar = 0x7f0801e1;
        public static int subFilterRow = 0x7f080212;
        public static int swipeRefresh = 0x7f080216;
        public static int tagSection = 0x7f080218;
        public static int topBar = 0x7f08023e;
        public static int topContainer = 0x7f08023f;
        public static int topFeedControls = 0x7f080240;
        public static int trustSection = 0x7f08024e;
        public static int tv24hBadge = 0x7f08024f;
        public static int tvAppName = 0x7f080250;
        public static int tvBottomSheetCount = 0x7f080251;
        public static int tvBottomSheetTitle = 0x7f080252;
        public static int tvContent = 0x7f080253;
        public static int tvCryptoIconFallback = 0x7f080254;
        public static int tvDate = 0x7f080255;
        public static int tvDemoBadge = 0x7f080256;
        public static int tvLoadingFooterStatus = 0x7f080257;
        public static int tvMetaLine = 0x7f080258;
        public static int tvMetric1Delta = 0x7f080259;
        public static int tvMetric1Label = 0x7f08025a;
        public static int tvMetric1Value = 0x7f08025b;
        public static int tvMetric2Delta = 0x7f08025c;
        public static int tvMetric2Label = 0x7f08025d;
        public static int tvMetric2Value = 0x7f08025e;
        public static int tvMetric3Delta = 0x7f08025f;
        public static int tvMetric3Label = 0x7f080260;
        public static int tvMetric3Value = 0x7f080261;
        public static int tvName = 0x7f080262;
        public static int tvNewNewsIndicator = 0x7f080263;
        public static int tvOptionBadge = 0x7f080264;
        public static int tvOptionLabel = 0x7f080265;
        public static int tvOptionMeta = 0x7f080266;
        public static int tvPrice = 0x7f080267;
        public static int tvRelatedLabel = 0x7f080268;
        public static int tvSearchEmpty = 0x7f080269;
        public static int tvSectionCaption = 0x7f08026a;
        public static int tvSelectedSubFilter = 0x7f08026b;
        public static int tvSource = 0x7f08026c;
        public static int tvSubFilterEmptyState = 0x7f08026d;
        public static int tvSummaryLabel = 0x7f08026e;
        public static int tvSymbol = 0x7f08026f;
        public static int tvTitle = 0x7f080270;
        public static int tvTrustSignal = 0x7f080271;
        public static int txtAI = 0x7f080272;
        public static int txtALL = 0x7f080273;
        public static int txtBTC = 0x7f080274;
        public static int txtETH = 0x7f080275;
        public static int txtSOL = 0x7f080276;
        public static int viewSheetHandle = 0x7f08027e;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f0b001c;
        public static int activity_news_detail = 0x7f0b001d;
        public static int bottom_sheet_sub_filter = 0x7f0b001e;
        public static int fragment_markets = 0x7f0b002f;
        public static int fragment_nav_watchlist = 0x7f0b0030;
        public static int include_bottom_nav = 0x7f0b0033;
        public static int item_market = 0x7f0b0034;
        public static int item_sub_filter_option = 0x7f0b0035;
        public static int loading_item = 0x7f0b0036;
        public static int news_item = 0x7f0b006a;
        public static int splash_screen = 0x7f0b0074;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_menu = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher1 = 0x7f0e0001;
        public static int ic_launcher1_foreground = 0x7f0e0002;
        public static int ic_launcher1_round = 0x7f0e0003;
        public static int ic_launcher_round = 0x7f0e0004;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f10001c;
        public static int app_subtitle = 0x7f10001d;
        public static int app_title = 0x7f10001e;
        public static int label_trust_signal = 0x7f100041;
        public static int message_backend_unavailable = 0x7f1000a1;
        public static int message_feed_up_to_date = 0x7f1000a2;
        public static int message_filter_empty = 0x7f1000a3;
        public static int message_markets_loading_live = 0x7f1000a4;
        public static int message_markets_stale_cache = 0x7f1000a5;
        public static int message_markets_waiting_live = 0x7f1000a6;
        public static int message_multi_source_signal = 0x7f1000a7;
        public static int message_news_available_multiple = 0x7f1000a8;
        public static int message_news_available_single = 0x7f1000a9;
        public static int message_news_pagination_offline_footer = 0x7f1000aa;
        public static int message_no_internet_connection = 0x7f1000ab;
        public static int message_profile_soon = 0x7f1000ac;
        public static int message_refresh_failed = 0x7f1000ad;
        public static int message_search_empty = 0x7f1000ae;
        public static int message_watchlist_soon = 0x7f1000af;
        public static int nav_label_home = 0x7f1000ee;
        public static int nav_label_markets = 0x7f1000ef;
        public static int nav_label_profile = 0x7f1000f0;
        public static int nav_label_watchlist = 0x7f1000f1;
    }

    public static final class style {
        private style() {
        }

        public static int NewsDetailTitleBase = 0x7f11013a;
        public static int NewsDetailTitleMinimal = 0x7f11013b;
        public static int NewsDetailTitlePremium = 0x7f11013c;
        public static int Theme_KriptoHaber = 0x7f11022e;
        public static int Theme_KriptoHaber_SplashLaunch = 0x7f11022f;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130002;
    }
}

package com.raldenor.cakerecipes;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int adBackground = 2130903080;

    public static int categoryText = 2130903218;

    public static int categoryTextBackground = 2130903219;

    public static int colorBackground = 2130903292;

    public static int colorCardBackground = 2130903295;

    public static int colorLineSeparator = 2130903302;

    public static int colorPrimary = 2130903326;

    public static int colorPrimaryDark = 2130903328;

    public static int colorSearchBar = 2130903335;

    public static int colorSubText = 2130903341;

    public static int colorText = 2130903357;
  }

  public static final class color {
    private color() {}

    public static int adBackground1 = 2131034139;

    public static int adBackground2 = 2131034140;

    public static int categoryText1 = 2131034165;

    public static int categoryText2 = 2131034166;

    public static int categoryTextBackground1 = 2131034167;

    public static int categoryTextBackground2 = 2131034168;

    public static int color1 = 2131034169;

    public static int color2 = 2131034170;

    public static int color3 = 2131034171;

    public static int color4 = 2131034172;

    public static int color5 = 2131034173;

    public static int color6 = 2131034174;

    public static int color7 = 2131034175;

    public static int color8 = 2131034176;

    public static int colorAppSpecific = 2131034177;

    public static int colorBackground1 = 2131034178;

    public static int colorBackground2 = 2131034179;

    public static int colorCardBackground1 = 2131034180;

    public static int colorCardBackground2 = 2131034181;

    public static int colorLineSeparator1 = 2131034182;

    public static int colorLineSeparator2 = 2131034183;

    public static int colorPrimary1 = 2131034184;

    public static int colorPrimary2 = 2131034185;

    public static int colorPrimaryDark1 = 2131034186;

    public static int colorPrimaryDark2 = 2131034187;

    public static int colorSearchBar1 = 2131034188;

    public static int colorSearchBar2 = 2131034189;

    public static int colorSubText1 = 2131034190;

    public static int colorSubText2 = 2131034191;

    public static int colorText1 = 2131034192;

    public static int colorText2 = 2131034193;
  }

  public static final class dimen {
    private dimen() {}

    public static int category_height = 2131099735;

    public static int nutrition_height = 2131100439;

    public static int nutrition_width = 2131100440;

    public static int percentage = 2131100441;

    public static int recipe_card_height = 2131100442;

    public static int recipe_image_detail_height = 2131100443;

    public static int recipe_image_height = 2131100444;

    public static int recipe_lock_margin = 2131100445;

    public static int related_recipe_height = 2131100446;

    public static int related_recipe_image_height = 2131100447;

    public static int related_recipe_width = 2131100448;
  }

  public static final class drawable {
    private drawable() {}

    public static int baseline_ads_click_24 = 2131165307;

    public static int baseline_arrow_back_24 = 2131165308;

    public static int baseline_author_24 = 2131165309;

    public static int baseline_badge_24 = 2131165310;

    public static int baseline_calorie_24 = 2131165311;

    public static int baseline_close_24 = 2131165312;

    public static int baseline_create_24 = 2131165313;

    public static int baseline_delete_24 = 2131165314;

    public static int baseline_duration_24 = 2131165315;

    public static int baseline_favorite_24 = 2131165316;

    public static int baseline_favorite_border_24 = 2131165317;

    public static int baseline_favorite_red_24 = 2131165318;

    public static int baseline_flag_24 = 2131165319;

    public static int baseline_history_24 = 2131165320;

    public static int baseline_ingredient_item_24 = 2131165321;

    public static int baseline_ingredient_select_24 = 2131165322;

    public static int baseline_ingredient_unselect_24 = 2131165323;

    public static int baseline_language_24 = 2131165324;

    public static int baseline_lock_24 = 2131165325;

    public static int baseline_notifications_24 = 2131165326;

    public static int baseline_palette_24 = 2131165327;

    public static int baseline_premium_block_24 = 2131165328;

    public static int baseline_premium_favorite_24 = 2131165329;

    public static int baseline_premium_print_24 = 2131165330;

    public static int baseline_premium_restaurant_24 = 2131165331;

    public static int baseline_premium_stars = 2131165332;

    public static int baseline_print_24 = 2131165333;

    public static int baseline_privacy_24 = 2131165334;

    public static int baseline_search_24 = 2131165335;

    public static int baseline_servings_24 = 2131165336;

    public static int baseline_settings_24 = 2131165337;

    public static int baseline_share_24 = 2131165338;

    public static int baseline_shopping_cart_24 = 2131165339;

    public static int baseline_your_recipe_24 = 2131165340;

    public static int bg_img_premium_user = 2131165341;

    public static int ic_ad_badge = 2131165376;

    public static int ic_baseline_more_info_24 = 2131165378;

    public static int ic_launcher = 2131165388;
  }

  public static final class font {
    private font() {}

    public static int notosans_bold = 2131230720;

    public static int notosans_extra_bold = 2131230721;

    public static int notosans_regular = 2131230722;
  }

  public static final class id {
    private id() {}

    public static int ad = 2131296326;

    public static int adPersonalizationLinearLayout = 2131296327;

    public static int ad_frame = 2131296328;

    public static int addItemFAB = 2131296330;

    public static int addRecipeFAB = 2131296331;

    public static int appBar = 2131296343;

    public static int button1 = 2131296367;

    public static int button2 = 2131296368;

    public static int buttonSave = 2131296370;

    public static int button_restore = 2131296371;

    public static int calories = 2131296374;

    public static int caloriesTextView = 2131296375;

    public static int cancelbutton = 2131296377;

    public static int cardView = 2131296378;

    public static int categoriesRecyclerView = 2131296380;

    public static int categoryCardView = 2131296381;

    public static int categoryImageView = 2131296382;

    public static int categoryNameTextView = 2131296383;

    public static int chip = 2131296394;

    public static int close_button = 2131296401;

    public static int contentLoadingProgressIndicator = 2131296409;

    public static int contentad_call_to_action = 2131296411;

    public static int contentad_headline = 2131296412;

    public static int contentad_image = 2131296413;

    public static int create = 2131296420;

    public static int deleteButton = 2131296431;

    public static int directionTextView = 2131296442;

    public static int directions = 2131296443;

    public static int directionsRecyclerView = 2131296444;

    public static int durationTextView = 2131296459;

    public static int eauthorname = 2131296464;

    public static int echolesterol = 2131296465;

    public static int edietaryFiber = 2131296467;

    public static int edirections = 2131296468;

    public static int editButton = 2131296469;

    public static int eduration = 2131296472;

    public static int eingredients = 2131296473;

    public static int emptyDataTextview = 2131296476;

    public static int englishtags = 2131296479;

    public static int eprotein = 2131296482;

    public static int erecipename = 2131296483;

    public static int esaturatedfat = 2131296484;

    public static int eservings = 2131296485;

    public static int esodium = 2131296486;

    public static int esugars = 2131296487;

    public static int etotalCarbohydrate = 2131296488;

    public static int etotalfat = 2131296489;

    public static int eurl = 2131296490;

    public static int favoriteButton = 2131296495;

    public static int favoritesRecyclerView = 2131296496;

    public static int hostRelativelayout = 2131296529;

    public static int imageView = 2131296537;

    public static int ingredientCardView = 2131296542;

    public static int ingredientTextView = 2131296543;

    public static int ingredients = 2131296544;

    public static int ingredientsRecyclerView = 2131296545;

    public static int introImage = 2131296546;

    public static int introProgress = 2131296547;

    public static int itemEditText = 2131296551;

    public static int language1 = 2131296556;

    public static int language2 = 2131296557;

    public static int language3 = 2131296558;

    public static int language4 = 2131296559;

    public static int language5 = 2131296560;

    public static int language6 = 2131296561;

    public static int languageLinearLayout = 2131296562;

    public static int languageValueTextView = 2131296563;

    public static int lin = 2131296569;

    public static int linearLayout1 = 2131296573;

    public static int membershipLinearLayout = 2131296602;

    public static int membershipValueTextView = 2131296603;

    public static int monthlycard = 2131296613;

    public static int monthlyrate = 2131296614;

    public static int morerecipesTextView = 2131296615;

    public static int nativeadview = 2131296641;

    public static int notificationValueTextView = 2131296657;

    public static int notificationsLinearLayout = 2131296661;

    public static int nutritionAmountTextView = 2131296662;

    public static int nutritionCardView = 2131296663;

    public static int nutritionNameTextView = 2131296664;

    public static int nutritionPercentageTextView = 2131296665;

    public static int nutritionRelativeLayout = 2131296666;

    public static int nutritionalfacts = 2131296667;

    public static int nutritionalfactsRecyclerview = 2131296668;

    public static int onetimecard = 2131296672;

    public static int onetimerate = 2131296673;

    public static int premiumButton = 2131296705;

    public static int printButton = 2131296707;

    public static int privacyPolicyLinearLayout = 2131296708;

    public static int profileback = 2131296709;

    public static int progressTextview = 2131296710;

    public static int purchase_desc = 2131296713;

    public static int purchase_heading = 2131296714;

    public static int purchasebuttons = 2131296715;

    public static int purchasepolicy = 2131296716;

    public static int recipeAuthorTextView = 2131296719;

    public static int recipeCardView = 2131296720;

    public static int recipeGridDetailLinearLayout = 2131296721;

    public static int recipeImageCardView = 2131296722;

    public static int recipeImageView = 2131296723;

    public static int recipeLockImageView = 2131296724;

    public static int recipeNameTextView = 2131296725;

    public static int recipesRecyclerView = 2131296726;

    public static int relatedRecipesRecyclerView = 2131296728;

    public static int report_recipe = 2131296730;

    public static int searchResultRecyclerview = 2131296748;

    public static int searchbar = 2131296759;

    public static int searchdButton = 2131296760;

    public static int searchview = 2131296761;

    public static int separatorView1 = 2131296765;

    public static int separatorView2 = 2131296766;

    public static int separatorView3 = 2131296767;

    public static int separatorView4 = 2131296768;

    public static int separatorView5 = 2131296769;

    public static int separatorView6 = 2131296770;

    public static int separatorView7 = 2131296771;

    public static int servingsTextView = 2131296772;

    public static int settingsButton = 2131296773;

    public static int shareButton = 2131296774;

    public static int shoppingListButton = 2131296777;

    public static int shoppingListRecyclerView = 2131296778;

    public static int stepNoTextView = 2131296810;

    public static int tagsRecyclerview = 2131296830;

    public static int tcholesterol = 2131296831;

    public static int tdietaryFiber = 2131296832;

    public static int tdirections = 2131296833;

    public static int tduration = 2131296834;

    public static int termsofuse = 2131296835;

    public static int textbox1 = 2131296846;

    public static int textbox2 = 2131296847;

    public static int theme0 = 2131296854;

    public static int theme1 = 2131296855;

    public static int theme2 = 2131296856;

    public static int themeLinearLayout = 2131296857;

    public static int themeValueTextView = 2131296858;

    public static int tingredients = 2131296860;

    public static int toolbar = 2131296865;

    public static int tprotein = 2131296869;

    public static int trecipename = 2131296877;

    public static int tsaturatedfat = 2131296879;

    public static int tservings = 2131296880;

    public static int tsodium = 2131296881;

    public static int tsugars = 2131296882;

    public static int ttotalCarbohydrate = 2131296883;

    public static int ttotalfat = 2131296884;

    public static int turl = 2131296885;

    public static int yearlycard = 2131296910;

    public static int yearlyrate = 2131296911;

    public static int yourRecipesLinearLayout = 2131296912;

    public static int yourRecipesRecyclerView = 2131296913;

    public static int yourRecipesValueTextView = 2131296914;
  }

  public static final class integer {
    private integer() {}

    public static int orientation = 2131361859;
  }

  public static final class layout {
    private layout() {}

    public static int activity_add_recipe = 2131492892;

    public static int activity_detail = 2131492893;

    public static int activity_favorites = 2131492894;

    public static int activity_grid = 2131492895;

    public static int activity_home = 2131492896;

    public static int activity_language = 2131492897;

    public static int activity_purchase = 2131492898;

    public static int activity_search = 2131492899;

    public static int activity_settings = 2131492900;

    public static int activity_shopping_list = 2131492901;

    public static int activity_start_screen = 2131492902;

    public static int activity_your_recipes = 2131492903;

    public static int activity_your_recipes_detail = 2131492904;

    public static int ad_item_recipe = 2131492905;

    public static int dialogbox_add_grocery_item = 2131492925;

    public static int dialogbox_found_premium_feature = 2131492926;

    public static int dialogbox_please_wait = 2131492927;

    public static int dialogbox_progress_with_cancel = 2131492928;

    public static int dialogbox_review_request = 2131492929;

    public static int dialogbox_theme = 2131492930;

    public static int item_category = 2131492933;

    public static int item_directions = 2131492934;

    public static int item_ingredient = 2131492935;

    public static int item_nutritional_info = 2131492936;

    public static int item_recipe = 2131492937;

    public static int item_recipe_with_lock = 2131492938;

    public static int item_related_recipe = 2131492939;

    public static int item_shopping_list = 2131492940;

    public static int item_tag = 2131492941;
  }

  public static final class menu {
    private menu() {}

    public static int detail_menu = 2131623936;

    public static int home_menu = 2131623937;

    public static int your_recipe_detail_menu = 2131623938;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;
  }

  public static final class string {
    private string() {}

    public static int ad_personalization = 2131886107;

    public static int add_a_recipe = 2131886108;

    public static int add_item = 2131886109;

    public static int added_to_favorites = 2131886110;

    public static int added_to_shopping_list = 2131886111;

    public static int app_id = 2131886113;

    public static int app_name = 2131886114;

    public static int app_open_ad_unit_id = 2131886115;

    public static int appcategory = 2131886117;

    public static int appname = 2131886118;

    public static int author = 2131886119;

    public static int banner_ad_unit_id = 2131886120;

    public static int calories = 2131886134;

    public static int calories_info = 2131886135;

    public static int cancel = 2131886136;

    public static int category_image = 2131886137;

    public static int category_tags = 2131886138;

    public static int cholesterol = 2131886142;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886144;

    public static int composition = 2131886163;

    public static int composition_i = 2131886164;

    public static int congrats_premium_member = 2131886165;

    public static int connection_error = 2131886166;

    public static int currently_unavailable = 2131886168;

    public static int dark = 2131886169;

    public static int default_theme = 2131886170;

    public static int delete = 2131886171;

    public static int delete_recipe = 2131886172;

    public static int deleted = 2131886173;

    public static int dietaryFiber = 2131886174;

    public static int duration_info = 2131886175;

    public static int edit = 2131886176;

    public static int english = 2131886177;

    public static int favorite = 2131886186;

    public static int favorite_premium_message = 2131886187;

    public static int favorites = 2131886188;

    public static int favorites_empty = 2131886189;

    public static int fill_the_details = 2131886191;

    public static int firebase_database_url = 2131886192;

    public static int free = 2131886193;

    public static int french = 2131886194;

    public static int full_ad_unit_id = 2131886195;

    public static int gcm_defaultSenderId = 2131886196;

    public static int german = 2131886197;

    public static int get_more_recipes = 2131886198;

    public static int get_premium = 2131886199;

    public static int google_api_key = 2131886200;

    public static int google_app_id = 2131886201;

    public static int google_crash_reporting_api_key = 2131886202;

    public static int google_storage_bucket = 2131886203;

    public static int image_browse = 2131886206;

    public static int imageurl = 2131886207;

    public static int ingredients = 2131886208;

    public static int italian = 2131886209;

    public static int language = 2131886211;

    public static int later = 2131886212;

    public static int light = 2131886213;

    public static int loading = 2131886214;

    public static int love_using_app = 2131886215;

    public static int love_using_app_msg = 2131886216;

    public static int membership = 2131886255;

    public static int month = 2131886256;

    public static int monthly = 2131886257;

    public static int morerecipes = 2131886258;

    public static int native_ad_unit_content = 2131886321;

    public static int no_network = 2131886325;

    public static int notifications = 2131886326;

    public static int nutrifacts = 2131886330;

    public static int nutritionfacts = 2131886331;

    public static int nutritionfacts_info = 2131886332;

    public static int off = 2131886333;

    public static int okay = 2131886341;

    public static int on = 2131886342;

    public static int one_time_purchase = 2131886343;

    public static int or_type_url = 2131886344;

    public static int packagename = 2131886345;

    public static int please_connect_and_retry = 2131886351;

    public static int please_type_something = 2131886352;

    public static int please_wait = 2131886353;

    public static int please_wait_or_reload = 2131886354;

    public static int portuguese = 2131886355;

    public static int premium_desc = 2131886356;

    public static int premium_point_1 = 2131886357;

    public static int premium_point_2 = 2131886358;

    public static int premium_point_3 = 2131886359;

    public static int premium_point_4 = 2131886360;

    public static int premium_point_5 = 2131886361;

    public static int premium_policy = 2131886362;

    public static int premium_restore = 2131886363;

    public static int print = 2131886364;

    public static int print_premium_message = 2131886365;

    public static int privacy_policy = 2131886366;

    public static int project_id = 2131886367;

    public static int protein = 2131886368;

    public static int rate_now = 2131886369;

    public static int recipe_create = 2131886370;

    public static int recipe_directions = 2131886371;

    public static int recipe_duration = 2131886372;

    public static int recipe_image = 2131886373;

    public static int recipe_ingredient = 2131886374;

    public static int recipe_name = 2131886375;

    public static int recipe_premium_message = 2131886376;

    public static int recipe_servings = 2131886377;

    public static int remove = 2131886378;

    public static int remove_item = 2131886379;

    public static int removed_from_favorites = 2131886380;

    public static int removed_from_shopping_list = 2131886381;

    public static int report_recipe = 2131886382;

    public static int retry = 2131886383;

    public static int saturatedFat = 2131886391;

    public static int save = 2131886392;

    public static int saved = 2131886393;

    public static int search = 2131886394;

    public static int search_recipes = 2131886396;

    public static int servings_info = 2131886400;

    public static int settings = 2131886401;

    public static int share = 2131886402;

    public static int shoppingList = 2131886403;

    public static int shoppinglist_empty = 2131886404;

    public static int shoppinglist_premium_message = 2131886405;

    public static int sodium = 2131886408;

    public static int sorry_no_such_recipes_found = 2131886409;

    public static int spanish = 2131886410;

    public static int steps = 2131886412;

    public static int sub_no_records = 2131886413;

    public static int sub_restored = 2131886414;

    public static int sugars = 2131886415;

    public static int sure_to_delete_item = 2131886416;

    public static int sure_to_delete_recipe = 2131886417;

    public static int terms_of_use = 2131886418;

    public static int theme = 2131886419;

    public static int theme_applied = 2131886420;

    public static int totalCarbohydrate = 2131886421;

    public static int totalfat = 2131886422;

    public static int type_here = 2131886423;

    public static int upgrade_to_premium = 2131886424;

    public static int view = 2131886425;

    public static int year = 2131886427;

    public static int yearly = 2131886428;

    public static int you_found_a_premium_feature = 2131886429;

    public static int you_found_a_premium_recipe = 2131886430;

    public static int you_have_reached_the_free_limit = 2131886431;

    public static int your_recipes = 2131886432;

    public static int your_recipes_empty = 2131886433;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951627;

    public static int CustomAlertDialog = 2131951907;

    public static int CustomSearchBarStyle = 2131951908;

    public static int DarkTheme = 2131951909;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082689;

    public static int provider_paths = 2132082693;
  }
}

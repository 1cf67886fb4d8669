package com.galreto.nextlimit.feature.onboarding;

public final class R {
  private R() {
  }

  public static final class string {
    public static int onboarding_anticipation_body = 2131624289;

    public static int onboarding_anticipation_title = 2131624290;

    public static int onboarding_audio_behavior_title = 2131624291;

    public static int onboarding_audio_duck = 2131624292;

    public static int onboarding_audio_pause = 2131624293;

    public static int onboarding_continue = 2131624294;

    public static int onboarding_continue_without_location = 2131624295;

    public static int onboarding_language_body = 2131624296;

    public static int onboarding_language_choose = 2131624297;

    public static int onboarding_language_hint = 2131624298;

    public static int onboarding_language_title = 2131624299;

    public static int onboarding_language_validate = 2131624300;

    public static int onboarding_location_approximate = 2131624301;

    public static int onboarding_location_approximate_detail = 2131624302;

    public static int onboarding_location_authorize = 2131624303;

    public static int onboarding_location_body = 2131624304;

    public static int onboarding_location_denied = 2131624305;

    public static int onboarding_location_denied_detail = 2131624306;

    public static int onboarding_location_no_background = 2131624307;

    public static int onboarding_location_not_requested = 2131624308;

    public static int onboarding_location_not_requested_detail = 2131624309;

    public static int onboarding_location_permanently_denied = 2131624310;

    public static int onboarding_location_permanently_denied_detail = 2131624311;

    public static int onboarding_location_precise = 2131624312;

    public static int onboarding_location_precise_detail = 2131624313;

    public static int onboarding_location_retry = 2131624314;

    public static int onboarding_location_session_only = 2131624315;

    public static int onboarding_location_settings = 2131624316;

    public static int onboarding_location_title = 2131624317;

    public static int onboarding_map_data_action = 2131624318;

    public static int onboarding_map_data_body = 2131624319;

    public static int onboarding_map_data_hint = 2131624320;

    public static int onboarding_map_data_source = 2131624321;

    public static int onboarding_map_data_title = 2131624322;

    public static int onboarding_option_auto_open = 2131624323;

    public static int onboarding_option_keep_screen_on = 2131624324;

    public static int onboarding_option_voice_announcements = 2131624325;

    public static int onboarding_parallel_body = 2131624326;

    public static int onboarding_parallel_maps = 2131624327;

    public static int onboarding_parallel_music = 2131624328;

    public static int onboarding_parallel_navigation = 2131624329;

    public static int onboarding_parallel_title = 2131624330;

    public static int onboarding_product_name = 2131624331;

    public static int onboarding_progress = 2131624332;

    public static int onboarding_ready_body = 2131624333;

    public static int onboarding_ready_title = 2131624334;

    public static int onboarding_ready_without_location = 2131624335;

    public static int onboarding_start = 2131624336;

    public static int onboarding_tagline = 2131624337;

    public static int onboarding_voice_automatic = 2131624338;

    public static int onboarding_voice_body = 2131624339;

    public static int onboarding_voice_error = 2131624340;

    public static int onboarding_voice_idle = 2131624341;

    public static int onboarding_voice_initializing = 2131624342;

    public static int onboarding_voice_local = 2131624343;

    public static int onboarding_voice_network = 2131624344;

    public static int onboarding_voice_speaking = 2131624345;

    public static int onboarding_voice_success = 2131624346;

    public static int onboarding_voice_test = 2131624347;

    public static int onboarding_voice_title = 2131624348;

    private string() {
    }
  }
}

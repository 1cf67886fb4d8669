package com.galreto.nextlimit.service.driving;

public final class R {

  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_nextlimit_notification = 0x7f08005f;
  }

  public static final class string {
    private string() {}

    public static int driving_notification_action_mute = 0x7f0e00cf;
    public static int driving_notification_action_stop = 0x7f0e00d0;
    public static int driving_notification_channel_description = 0x7f0e00d1;
    public static int driving_notification_channel_name = 0x7f0e00d2;
    public static int driving_notification_current_and_unknown_upcoming_pattern = 0x7f0e00d3;
    public static int driving_notification_current_and_upcoming_pattern = 0x7f0e00d4;
    public static int driving_notification_current_only_pattern = 0x7f0e00d5;
    public static int driving_notification_searching = 0x7f0e00d6;
    public static int driving_notification_title = 0x7f0e00d7;
    public static int driving_notification_unavailable = 0x7f0e00d8;
    public static int driving_notification_unknown_current_and_upcoming_pattern = 0x7f0e00d9;
  }
}

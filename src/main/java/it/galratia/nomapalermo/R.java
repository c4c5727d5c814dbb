package it.galratia.nomapalermo;

@SuppressWarnings("ALL")
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int colorAccent = 0x7f050033;

    public static final int ic_launcher_background = 0x7f05008a;
  }

  public static final class drawable {
    private drawable() {}

    public static final int android12splash = 0x7f070058;

    public static final int background = 0x7f07005c;

    public static final int ic_launcher_background = 0x7f0700b3;

    public static final int ic_notification_logo = 0x7f0700bb;

    public static final int launch_background = 0x7f0700bf;
  }

  public static final class id {
    private id() {}

    public static final int btButton = 0x7f080079;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_gl_custom = 0x7f0b0023;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0c001f;

    public static final int ic_launcher_foreground = 0x7f0c0020;

    public static final int ic_launcher_round = 0x7f0c0021;
  }

  public static final class string {
    private string() {}

    public static final int default_notification_channel_id = 0x7f0f007d;
  }

  public static final class style {
    private style() {}

    public static final int LaunchTheme = 0x7f100116;

    public static final int NormalTheme = 0x7f100139;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 0x7f120002;

    public static final int provider_paths = 0x7f120003;
  }
}

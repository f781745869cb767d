package com.privilia.tradingbot;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int app_launcher_foreground = 0x7F070077;

    public static int db_trading_logo = 0x7F070082;

    public static int ic_launcher_background = 0x7F070094;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_logo_1024 = 0x7F0D0000;

    public static int ic_launcher = 0x7F0D0001;

    public static int ic_launcher_foreground = 0x7F0D0002;

    public static int ic_launcher_round = 0x7F0D0003;
  }

  public static final class style {
    private style() {}

    public static int Theme_DanielTradingBot = 0x7F100269;
  }
}

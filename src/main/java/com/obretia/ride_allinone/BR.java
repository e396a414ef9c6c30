package com.obretia.ride_allinone;

/** The data-binding variable ids; the binding classes and ItemBinding.of calls use them as literals. */
public class BR {
  public static final int _all = 0;
  public static final int coach = 2;
  public static final int coachItemViewModel = 3;
  public static final int isPro = 4;
  public static final int listener = 5;
  public static final int findRiderViewModel = 6;
  public static final int item = 8;
  public static final int viewModel = 9;
  public static final int contactEmailViewModel = 10;
  public static final int paywallInfo = 12;
  public static final int presenter = 13;
  public static final int settingItem = 14;
  public static final int account = 15;
  public static final int skuDetails = 17;
  public static final int sportItem = 18;
  public static final int sportViewModel = 19;
}

package si.valrinia.next.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "si.valrinia.next.mobile.flavorMainDEV";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "flavorMain";
  public static final int VERSION_CODE = 156;
  public static final String VERSION_NAME = "0.8.6";
}

package unnamed;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.github.rahatarmanahmed.cpv";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 208;
  public static final String VERSION_NAME = "2.4.0";
}

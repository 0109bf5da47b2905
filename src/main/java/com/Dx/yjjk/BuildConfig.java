package com.Dx.yjjk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}

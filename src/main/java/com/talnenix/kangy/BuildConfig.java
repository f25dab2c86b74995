package com.talnenix.kangy;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

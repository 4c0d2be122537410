package com.sytanor.launcher.theme.mylauncher_moonlightbutterfly_gp_free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.elnevio.hd.all.video.downloader;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}

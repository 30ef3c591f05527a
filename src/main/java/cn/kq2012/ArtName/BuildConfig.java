package cn.kq2012.ArtName;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package jp.co.melvinor.android.sf4_no_compress_googleplay;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

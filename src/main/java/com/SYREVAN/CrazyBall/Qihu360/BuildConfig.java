package com.SYREVAN.CrazyBall.Qihu360;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.talletra.category.livetv.tv58;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

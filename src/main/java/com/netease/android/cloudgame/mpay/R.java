package com.netease.android.cloudgame.mpay;

public final class R {
    private R() {
    }
}

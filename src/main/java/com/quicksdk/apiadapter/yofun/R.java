package com.quicksdk.apiadapter.yofun;

public final class R {
    private R() {
    }
}

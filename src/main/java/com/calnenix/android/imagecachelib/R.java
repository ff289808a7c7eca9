package com.calnenix.android.imagecachelib;

public final class R {
    public static final class drawable {
        public static final int keep = 0x7f020088;
    }

}

package com.tencent.teststeup;

public final class R {
    public static final class layout {
        public final static int activity_main = 0x7f010000;
        public final static int setup_sdk_share_info = 0x7f010001;
    }

    public static final class mipmap {
        public final static int ic_launcher = 0x7f020000;
    }
}

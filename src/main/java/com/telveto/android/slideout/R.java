package com.telveto.android.slideout;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837734;
    }

    public static final class id {
        public static final int slideout_placeholder = 2131427834;
        public static final int slidedout_cover = 2131427835;
    }

    public static final class layout {
        public static final int slideout = 2130903143;
    }

    public static final class string {
        public static final int app_name = 2131558420;
        public static final int hello = 2131558512;
    }
}

package com.bridanor.app;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0c0003;

        private string() {}
    }
}

package com.bralelor.hzeasypanokit;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int app_name = 2131689505;

        private string() {
        }
    }
}

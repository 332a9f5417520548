package com.mobsandgeeks.adapters;

public final class R {

    public static final class drawable {

        public static final int ic_launcher = 2130837870;
    }

    public static final class id {

        public static final int city = 2131165611;

        public static final int geo_point = 2131165612;

        public static final int title = 2131165338;
    }

    public static final class layout {

        public static final int list_item_city = 2130903152;

        public static final int list_view = 2130903160;

        public static final int section_header = 2130903227;
    }

    public static final class string {

        public static final int app_name = 2131099648;

        public static final int city = 2131099649;

        public static final int geo_point = 2131099650;
    }
}

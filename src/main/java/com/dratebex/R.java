package com.dratebex;

/** Generated resource identifiers. */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int launcher_text_foreground = 0x7f080123;
        public static int topbar_logo = 0x7f08051b;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f110000;
        public static int ic_launcher_round = 0x7f110001;
    }

    public static final class color {
        private color() {}
        public static int launcher_icon_background = 0x7f06006c;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f13001c;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f14000d;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f160000;
        public static int update_file_paths = 0x7f160002;
    }
}

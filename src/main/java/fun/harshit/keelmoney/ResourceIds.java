/*
 * Groups integer resource identifiers by resource kind in nested holder classes, so code can name
 * drawables, launcher icons, the app name string, the theme and an XML rules file by field. Every
 * holder has a private constructor and is never instantiated; its fields are non-final static
 * ints.
 */
package fun.harshit.keelmoney;

public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class drawable {

        public static int ic_launcher_background = 2131034118;
        public static int ic_launcher_foreground = 2131034119;
        public static int ic_notification = 2131034120;

        private drawable() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;

        private mipmap() {
        }
    }

    public static final class string {

        public static int app_name = 2131427329;

        private string() {
        }
    }

    public static final class style {

        public static int Theme_KeelMoney = 2131492874;

        private style() {
        }
    }

    public static final class xml {

        public static int data_extraction_rules = 2131623936;

        private xml() {
        }
    }
}

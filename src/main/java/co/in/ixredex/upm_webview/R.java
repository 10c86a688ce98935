package co.in.ixredex.upm_webview;

public final class R {

    public static final class drawable {
        public static final int button = 2131165314;
        public static final int gradient_background = 2131165320;
        public static final int ic_cross_back = 2131165330;
        public static final int ic_launcher = 2131165332;
        public static final int ic_launcher_background = 2131165333;
        public static final int ic_launcher_foreground = 2131165334;
        public static final int ic_launcher_round = 2131165335;
        public static final int loader = 2131165345;
        public static final int logo = 2131165346;
        public static final int splashlogo = 2131165419;
        public static final int textbox = 2131165421;
        public static final int ucmicon = 2131165424;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int default_notification_channel_id = 2131689519;
        public static final int error_downloading = 2131689521;
        public static final int msg_downloading = 2131689567;
        public static final int msg_file_downloaded = 2131689568;

        private string() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        public static final int network_security_config = 2131886082;
        public static final int provider_paths = 2131886083;

        private xml() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int activity_splash = 2131427357;
        public static final int activity_view_pdf = 2131427358;
        public static final int activity_web_view = 2131427359;

        private layout() {
        }
    }

    public static final class id {
        public static final int backButton = 2131230807;
        public static final int btnNext = 2131230819;
        public static final int btnPrevious = 2131230820;
        public static final int btnSubmit = 2131230821;
        public static final int heading = 2131230933;
        public static final int loadingLayout = 2131230966;
        public static final int main = 2131230968;
        public static final int navigationBar = 2131231028;
        public static final int pdfImageView = 2131231076;
        public static final int progressBar = 2131231083;
        public static final int splash_logo = 2131231137;
        public static final int swipe = 2131231159;
        public static final int topBar = 2131231196;
        public static final int txtPortalURL = 2131231210;
        public static final int ucmWebView = 2131231211;
        public static final int webViewLayout = 2131231226;

        private id() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int colorPrimary = 2131034160;
        public static final int purple_500 = 2131034873;
        public static final int purple_700 = 2131034874;
        public static final int teal_200 = 2131034887;
        public static final int teal_700 = 2131034888;
        public static final int white = 2131034891;

        private color() {
        }
    }

    public static final class style {
        public static final int Theme_UCM_WebView = 2131755636;

        private style() {
        }
    }

    private R() {
    }
}

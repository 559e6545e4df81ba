package com.SYREVAN.CrazyBall.Qihu360;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int button1=0x7f070001;
        public static final int button2=0x7f070002;
        public static final int button3=0x7f070003;
        public static final int textView1=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class string {
        public static final int access_token_invalid=0x7f050005;
        public static final int action_settings=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int app_server_notify_url=0x7f05000f;
        public static final int data_format_error=0x7f050008;
        public static final int demo_pay_app_ext1=0x7f05000c;
        public static final int demo_pay_app_ext2=0x7f05000d;
        public static final int demo_pay_app_name=0x7f050009;
        public static final int demo_pay_app_user_name=0x7f05000a;
        public static final int demo_pay_product_name=0x7f05000b;
        public static final int get_user_message=0x7f050004;
        public static final int get_user_title=0x7f050003;
        public static final int hello_world=0x7f050001;
        public static final int pay_callback_toast=0x7f050007;
        public static final int pay_rate=0x7f05000e;
        public static final int qt_invalid=0x7f050006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}

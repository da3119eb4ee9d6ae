package com.minevo.cert;

public final class R {
    public static final class attr {
        public static final int title=0x7f010000;
    }
    public static final class drawable {
        public static final int com_minevo_cert_bg_1=0x7f020000;
        public static final int com_minevo_cert_btn_next=0x7f020001;
        public static final int com_minevo_cert_btn_pre=0x7f020002;
        public static final int com_minevo_cert_btn_pre_off=0x7f020003;
        public static final int com_minevo_cert_btn_pre_on=0x7f020004;
        public static final int com_minevo_cert_icon_change_pass=0x7f020005;
        public static final int com_minevo_cert_icon_delete=0x7f020006;
        public static final int com_minevo_cert_icon_expired=0x7f020007;
        public static final int com_minevo_cert_icon_import=0x7f020008;
        public static final int com_minevo_cert_icon_valid=0x7f020009;
        public static final int com_minevo_cert_icon_verify=0x7f02000a;
        public static final int com_minevo_cert_icon_view=0x7f02000b;
        public static final int com_minevo_cert_text_box_bg=0x7f02000c;
        public static final int com_minevo_cert_topbar_bg=0x7f02000d;
    }
    public static final class id {
        public static final int Button01=0x7f050000;
        public static final int CertListView=0x7f050005;
        public static final int EditText01=0x7f050002;
        public static final int ImageView02=0x7f050009;
        public static final int Layout_cert_del=0x7f050008;
        public static final int Layout_cert_pass_modify=0x7f05000a;
        public static final int Layout_cert_verify=0x7f05000b;
        public static final int LinearLayout01=0x7f050001;
        public static final int ListView01=0x7f050003;
        public static final int TextView01=0x7f050013;
        public static final int TopBarText=0x7f05000d;
        public static final int btn_back=0x7f05000c;
        public static final int btn_cert_management=0x7f05000f;
        public static final int btn_encryption_test=0x7f050011;
        public static final int btn_sign=0x7f05000e;
        public static final int btn_simple_test=0x7f050012;
        public static final int desc=0x7f050007;
        public static final int import_cert_server=0x7f050010;
        public static final int name=0x7f050006;
        public static final int text_sign_result=0x7f050014;
        public static final int topbar=0x7f050004;
    }
    public static final class layout {
        public static final int com_minevo_cert_import=0x7f030000;
        public static final int com_minevo_cert_info=0x7f030001;
        public static final int com_minevo_cert_keypad=0x7f030002;
        public static final int com_minevo_cert_list=0x7f030003;
        public static final int com_minevo_cert_list_item=0x7f030004;
        public static final int com_minevo_cert_manage=0x7f030005;
        public static final int com_minevo_cert_preimport=0x7f030006;
        public static final int com_minevo_cert_view_topbar=0x7f030007;
        public static final int main=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class style {
        public static final int ThemeNoTitle=0x7f060000;
    }
    public static final class styleable {
        /** Attributes of TopBar.
         * @see #TopBar_title
         */
        public static final int[] TopBar = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.minevo.cert.R.attr#title}
          attribute's value can be found in the {@link #TopBar} array.
        */
        public static final int TopBar_title = 0;
    }
}

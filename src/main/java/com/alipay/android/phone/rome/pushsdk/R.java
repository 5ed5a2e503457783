package com.alipay.android.phone.rome.pushsdk;

public final class R {
	private R(){}
	
    public static final class id {
        public static final int ll_title_container = 0x7f08027c;
        public static final int iv_app_icon = 0x7f08025f;
        
	    public static final int tv_msg_title = 0x7f0804ce;
	    public static final int tv_msg_content = 0x7f0804cc;
	    public static final int tv_msg_time = 0x7f0804cd;
	    public static final int iv_msg_icon = 0x7f080261;
	    public static final int iv_msg_image = 0x7f080262;
        private id(){}
    }

    public static final class layout {
        public static final int notification_custom_big_content_view = 0x7f0b0121;
        
        private layout(){}
    }
}

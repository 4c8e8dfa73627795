package com.zendalio.sexybatterywidget2015;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int barbie2_1=0x7f020000;
        public static final int barbie2_2=0x7f020001;
        public static final int barbie2_3=0x7f020002;
        public static final int barbie2_4=0x7f020003;
        public static final int barbie2_5=0x7f020004;
        public static final int barbie2_base=0x7f020005;
        public static final int barbie3_base=0x7f020006;
        public static final int barbie3_dress=0x7f020007;
        public static final int barbie3_skirt=0x7f020008;
        public static final int barbie4_2=0x7f020009;
        public static final int barbie4_3=0x7f02000a;
        public static final int barbie4_4=0x7f02000b;
        public static final int barbie4_5=0x7f02000c;
        public static final int barbie4_6=0x7f02000d;
        public static final int barbie4_base=0x7f02000e;
        public static final int barbie_config1=0x7f02000f;
        public static final int battery_level_background_nine=0x7f020010;
        public static final int batteryicon=0x7f020011;
        public static final int icon_0=0x7f020012;
        public static final int icon_1=0x7f020013;
        public static final int icon_10=0x7f020014;
        public static final int icon_11=0x7f020015;
        public static final int icon_12=0x7f020016;
        public static final int icon_13=0x7f020017;
        public static final int icon_14=0x7f020018;
        public static final int icon_15=0x7f020019;
        public static final int icon_16=0x7f02001a;
        public static final int icon_17=0x7f02001b;
        public static final int icon_18=0x7f02001c;
        public static final int icon_19=0x7f02001d;
        public static final int icon_2=0x7f02001e;
        public static final int icon_20=0x7f02001f;
        public static final int icon_21=0x7f020020;
        public static final int icon_22=0x7f020021;
        public static final int icon_23=0x7f020022;
        public static final int icon_24=0x7f020023;
        public static final int icon_25=0x7f020024;
        public static final int icon_26=0x7f020025;
        public static final int icon_27=0x7f020026;
        public static final int icon_28=0x7f020027;
        public static final int icon_29=0x7f020028;
        public static final int icon_3=0x7f020029;
        public static final int icon_4=0x7f02002a;
        public static final int icon_5=0x7f02002b;
        public static final int icon_6=0x7f02002c;
        public static final int icon_7=0x7f02002d;
        public static final int icon_8=0x7f02002e;
        public static final int icon_9=0x7f02002f;
        public static final int pole_base=0x7f020030;
        public static final int pole_level=0x7f020031;
        public static final int preview=0x7f020032;
    }
    public static final class id {
        public static final int button_done=0x7f060006;
        public static final int checkbox_invert=0x7f060003;
        public static final int checkbox_invertCharging=0x7f060004;
        public static final int checkbox_led=0x7f060001;
        public static final int checkbox_statusbar=0x7f060002;
        public static final int level=0x7f06000a;
        public static final int main=0x7f060008;
        public static final int main_image=0x7f060009;
        public static final int spinner_clothing=0x7f060005;
        public static final int startupInstructions=0x7f060007;
        public static final int txt=0x7f060000;
    }
    public static final class layout {
        public static final int battery_configure_layout=0x7f030000;
        public static final int battery_main_layout=0x7f030001;
        public static final int battery_widget_layout=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int clothingSelection=0x7f050003;
        public static final int widget_name_large=0x7f050002;
        public static final int widget_name_small=0x7f050001;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
        public static final int widget_provider_large=0x7f040001;
    }
}

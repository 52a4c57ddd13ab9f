package org.prinoren.rosary.standard;

public final class R {
    public static final class array {
        public static final int mysteries=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_media_pause=0x7f020001;
        public static final int ic_media_play=0x7f020002;
        public static final int ic_menu_help=0x7f020003;
        public static final int ic_menu_info_details=0x7f020004;
        public static final int ic_stat_notify_running=0x7f020005;
        public static final int myst_glorious1=0x7f020006;
        public static final int myst_glorious2=0x7f020007;
        public static final int myst_glorious3=0x7f020008;
        public static final int myst_glorious4=0x7f020009;
        public static final int myst_glorious5=0x7f02000a;
        public static final int myst_joyful1=0x7f02000b;
        public static final int myst_joyful2=0x7f02000c;
        public static final int myst_joyful3=0x7f02000d;
        public static final int myst_joyful4=0x7f02000e;
        public static final int myst_joyful5=0x7f02000f;
        public static final int myst_luminous1=0x7f020010;
        public static final int myst_luminous2=0x7f020011;
        public static final int myst_luminous3=0x7f020012;
        public static final int myst_luminous4=0x7f020013;
        public static final int myst_luminous5=0x7f020014;
        public static final int myst_sorrowful1=0x7f020015;
        public static final int myst_sorrowful2=0x7f020016;
        public static final int myst_sorrowful3=0x7f020017;
        public static final int myst_sorrowful4=0x7f020018;
        public static final int myst_sorrowful5=0x7f020019;
    }
    public static final class id {
        public static final int imageButtonNext=0x7f070015;
        public static final int imageButtonPlayPause=0x7f070014;
        public static final int imageButtonPrev=0x7f070013;
        public static final int linearLayout1=0x7f070002;
        public static final int linearLayout10=0x7f070011;
        public static final int linearLayout11=0x7f07000a;
        public static final int linearLayout2=0x7f070005;
        public static final int linearLayout3=0x7f070006;
        public static final int linearLayout4=0x7f070007;
        public static final int linearLayout5=0x7f070009;
        public static final int linearLayout6=0x7f070017;
        public static final int linearLayout7=0x7f070010;
        public static final int linearLayout8=0x7f070003;
        public static final int linearLayout9=0x7f070018;
        public static final int linearLayoutMain=0x7f070001;
        public static final int seekBar1=0x7f070019;
        public static final int spinnerMysteries=0x7f070004;
        public static final int textViewAbout=0x7f070000;
        public static final int textViewM1=0x7f07000b;
        public static final int textViewM2=0x7f07000c;
        public static final int textViewM3=0x7f07000d;
        public static final int textViewM4=0x7f07000e;
        public static final int textViewM5=0x7f07000f;
        public static final int textViewMysterySelected=0x7f070008;
        public static final int textViewRemainingTime=0x7f070012;
        public static final int textViewTotalTime=0x7f070016;
    }
    public static final class layout {
        public static final int info=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int g64=0x7f040000;
        public static final int j64=0x7f040001;
        public static final int l64=0x7f040002;
        public static final int s64=0x7f040003;
    }
    public static final class string {
        public static final int abEndYesNo=0x7f050005;
        public static final int app_name=0x7f050000;
        public static final int credits=0x7f05000f;
        public static final int exitAppMessage=0x7f050003;
        public static final int gloriousMysteries=0x7f05000d;
        public static final int joyfulMysteries=0x7f05000b;
        public static final int luminousMysteries=0x7f05000e;
        public static final int play=0x7f050001;
        public static final int remainingTime=0x7f050004;
        public static final int sorrowfulMysteries=0x7f05000c;
        public static final int stop=0x7f050002;
        public static final int textAbout=0x7f050006;
        public static final int titleGlorious=0x7f050009;
        public static final int titleJoyful=0x7f050007;
        public static final int titleLuminous=0x7f05000a;
        public static final int titleSorrowful=0x7f050008;
    }
}

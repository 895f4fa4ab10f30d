package com.welvinex.strummingpartner;

public final class R {
    public static final class array {
        public static final int listBarTypes=0x7f0a0004;
        public static final int listBeatTypes=0x7f0a0002;
        public static final int listBeatValues=0x7f0a0003;
        public static final int listInst=0x7f0a0000;
        public static final int listInstValues=0x7f0a0001;
    }
    public static final class color {
        public static final int aqua=0x7f060009;
        public static final int black=0x7f06000f;
        public static final int blue=0x7f06000d;
        public static final int gray=0x7f060005;
        public static final int green=0x7f06000c;
        public static final int lime=0x7f06000a;
        public static final int marker_dis=0x7f060002;
        public static final int marker_off=0x7f060001;
        public static final int marker_on=0x7f060000;
        public static final int maroon=0x7f060008;
        public static final int navy=0x7f06000e;
        public static final int olive=0x7f060006;
        public static final int purple=0x7f060007;
        public static final int red=0x7f060003;
        public static final int silver=0x7f060004;
        public static final int teal=0x7f06000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int button_go=0x7f020000;
        public static final int button_small=0x7f020001;
        public static final int button_small_go=0x7f020002;
        public static final int button_stop=0x7f020003;
        public static final int ic_launcher_strum=0x7f020005;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0d0004;
        public static final int LinearLayout02=0x7f0d000d;
        public static final int action_about=0x7f0d0046;
        public static final int action_help=0x7f0d0047;
        public static final int action_settings=0x7f0d0048;
        public static final int buttonBeat1=0x7f0d0005;
        public static final int buttonBeat10=0x7f0d000f;
        public static final int buttonBeat11=0x7f0d0010;
        public static final int buttonBeat12=0x7f0d0011;
        public static final int buttonBeat13=0x7f0d0012;
        public static final int buttonBeat14=0x7f0d0013;
        public static final int buttonBeat15=0x7f0d0014;
        public static final int buttonBeat16=0x7f0d0015;
        public static final int buttonBeat2=0x7f0d0006;
        public static final int buttonBeat3=0x7f0d0007;
        public static final int buttonBeat4=0x7f0d0008;
        public static final int buttonBeat5=0x7f0d0009;
        public static final int buttonBeat6=0x7f0d000a;
        public static final int buttonBeat7=0x7f0d000b;
        public static final int buttonBeat8=0x7f0d000c;
        public static final int buttonBeat9=0x7f0d000e;
        public static final int buttonCancel=0x7f0d003c;
        public static final int buttonDelete=0x7f0d0019;
        public static final int buttonEdit=0x7f0d0018;
        public static final int buttonHelp=0x7f0d0027;
        public static final int buttonNew=0x7f0d0017;
        public static final int buttonPatternList=0x7f0d0025;
        public static final int buttonPlay=0x7f0d0026;
        public static final int buttonSave=0x7f0d003d;
        public static final int checkBoxAnd=0x7f0d0024;
        public static final int editDescription=0x7f0d0029;
        public static final int editFilter=0x7f0d003e;
        public static final int editName=0x7f0d0028;
        public static final int listViewPatterns=0x7f0d0042;
        public static final int patternDesc=0x7f0d0044;
        public static final int patternDetails=0x7f0d0045;
        public static final int patternName=0x7f0d0043;
        public static final int radio1Bar16ths=0x7f0d0030;
        public static final int radio1Bar8ths=0x7f0d002f;
        public static final int radio2Bars8ths=0x7f0d0031;
        public static final int radio3=0x7f0d002d;
        public static final int radio4=0x7f0d002c;
        public static final int radioCut15=0x7f0d0038;
        public static final int radioCut20=0x7f0d0039;
        public static final int radioCut25=0x7f0d003a;
        public static final int radioCut30=0x7f0d003b;
        public static final int radioFilterAll=0x7f0d003f;
        public static final int radioFilterPreset=0x7f0d0040;
        public static final int radioFilterUser=0x7f0d0041;
        public static final int radioGroup1=0x7f0d002b;
        public static final int radioGroup2=0x7f0d002e;
        public static final int radioGroup4=0x7f0d0032;
        public static final int radioGroup5=0x7f0d0037;
        public static final int radioNoSwing=0x7f0d0033;
        public static final int radioSwing16=0x7f0d0035;
        public static final int radioSwing8=0x7f0d0034;
        public static final int rowEdit=0x7f0d0016;
        public static final int seekBarBPM=0x7f0d0023;
        public static final int seekBarCount=0x7f0d001d;
        public static final int seekBarDesc=0x7f0d001f;
        public static final int seekBarMetronome=0x7f0d001b;
        public static final int seekBarStrum=0x7f0d0021;
        public static final int spinnerBars=0x7f0d002a;
        public static final int textBPM=0x7f0d0022;
        public static final int textCount=0x7f0d001c;
        public static final int textDesc=0x7f0d001e;
        public static final int textMetronome=0x7f0d001a;
        public static final int textPatternDesc=0x7f0d0003;
        public static final int textPatternName=0x7f0d0001;
        public static final int textPatternTimeSig=0x7f0d0002;
        public static final int textStrum=0x7f0d0020;
        public static final int textView1=0x7f0d0036;
        public static final int topLevelLayout=0x7f0d0000;
    }
    public static final class integer {
        public static final int build_is_pro=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_pattern_edit=0x7f030001;
        public static final int activity_pattern_picker=0x7f030002;
        public static final int pattern_list_layout=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
        public static final int pattern_edit=0x7f0c0001;
        public static final int pattern_picker=0x7f0c0002;
    }
    public static final class raw {
        public static final int f1=0x7f050000;
        public static final int f2=0x7f050001;
        public static final int f3=0x7f050002;
        public static final int f4=0x7f050003;
        public static final int fand=0x7f050004;
        public static final int fchunk=0x7f050005;
        public static final int fdown=0x7f050006;
        public static final int fmute=0x7f050007;
        public static final int fup=0x7f050008;
        public static final int gchunk=0x7f050009;
        public static final int gdown=0x7f05000a;
        public static final int gmute=0x7f05000b;
        public static final int gup=0x7f05000c;
        public static final int high=0x7f05000d;
        public static final int low=0x7f05000e;
        public static final int uchunk=0x7f05000f;
        public static final int udown=0x7f050010;
        public static final int umute=0x7f050011;
        public static final int uup=0x7f050012;
    }
    public static final class string {
        public static final int about=0x7f090007;
        public static final int action_about=0x7f090005;
        public static final int action_help=0x7f090004;
        public static final int action_settings=0x7f090003;
        public static final int app_name=0x7f090000;
        public static final int app_name_free=0x7f090001;
        public static final int app_name_pro=0x7f090002;
        public static final int limit_edit=0x7f090009;
        public static final int limit_play=0x7f090008;
        public static final int title_activity_pattern_edit=0x7f09000a;
        public static final int title_activity_pattern_picker=0x7f090006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}

package uk.calnotra.android.shareanywhere;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int viewer_button_in=0x7f040000;
        public static final int viewer_button_out=0x7f040001;
    }
    public static final class array {
        public static final int brochureOptionsDialogOptions=0x7f080000;
        public static final int mainMenu=0x7f080001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int mainMenu_buttonSpacing=0x7f060000;
    }
    public static final class drawable {
        public static final int exit_icon=0x7f020000;
        public static final int help_icon=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int magenta_list_selector=0x7f020003;
        public static final int main_menu_item_background=0x7f020004;
        public static final int main_menu_item_bg_focus=0x7f020005;
        public static final int main_menu_item_bg_idle=0x7f020006;
        public static final int menu_presentation_background=0x7f020007;
        public static final int menu_presentation_background_light=0x7f020008;
        public static final int my_brochures_icon=0x7f020009;
        public static final int next=0x7f02000a;
        public static final int next_idle=0x7f02000b;
        public static final int next_pressed=0x7f02000c;
        public static final int notification_icon=0x7f02000d;
        public static final int presentation_text_background=0x7f02000e;
        public static final int previous=0x7f02000f;
        public static final int previous_idle=0x7f020010;
        public static final int previous_pressed=0x7f020011;
        public static final int sd_card=0x7f020012;
        public static final int share_anywhere_logo=0x7f020013;
        public static final int share_icon=0x7f020014;
        public static final int soft_magenta_stroke=0x7f020015;
        public static final int t_mobile=0x7f020016;
        /**  T-Mobile logo for the menu footer 
         */
        public static final int tmobile_menu_footer_logo=0x7f020017;
        public static final int update_all_icon=0x7f020018;
    }
    public static final class id {
        public static final int brochureIdField=0x7f0a0001;
        public static final int btn_1=0x7f0a0003;
        public static final int btn_2=0x7f0a0004;
        public static final int btn_3=0x7f0a0005;
        public static final int btn_4=0x7f0a0006;
        public static final int button_holder_left=0x7f0a000c;
        public static final int button_holder_right=0x7f0a000e;
        public static final int description=0x7f0a0010;
        public static final int icon=0x7f0a0007;
        public static final int image=0x7f0a000b;
        public static final int instructionText=0x7f0a0000;
        public static final int next=0x7f0a000f;
        public static final int noExternalStorageSwitcher=0x7f0a0009;
        public static final int previous=0x7f0a000d;
        public static final int sd_card_img=0x7f0a000a;
        public static final int text=0x7f0a0008;
        public static final int webviewholder=0x7f0a0002;
    }
    public static final class layout {
        public static final int add_brochure_dialog_content=0x7f030000;
        public static final int add_new_presentation_button=0x7f030001;
        public static final int help_layout=0x7f030002;
        public static final int main_menu=0x7f030003;
        public static final int main_menu_header=0x7f030004;
        public static final int main_menu_list_item=0x7f030005;
        public static final int nout=0x7f030006;
        public static final int please_wait_dialog=0x7f030007;
        public static final int presentation_list=0x7f030008;
        public static final int presentation_viewer=0x7f030009;
        public static final int splash_screen=0x7f03000a;
        public static final int tmobile_footer=0x7f03000b;
    }
    public static final class menu {
        public static final int presentation_list=0x7f090000;
        public static final int presentation_viewer=0x7f090001;
    }
    public static final class raw {
        public static final int help=0x7f050000;
        public static final int notice=0x7f050001;
    }
    public static final class string {
        public static final int addBrochureDialogInstructions=0x7f070009;
        public static final int addBrochureDialogTextHint=0x7f07000a;
        public static final int addNewBrochureCancelButton=0x7f070008;
        public static final int addNewBrochureOkButton=0x7f070007;
        public static final int addNewBrochureTitle=0x7f070006;
        public static final int app_name=0x7f070000;
        public static final int brochureHost=0x7f070003;
        public static final int brochureOptionsDialogTitle=0x7f07000b;
        public static final int brochureOptions_Remove=0x7f07000e;
        public static final int brochureOptions_Update=0x7f07000d;
        public static final int brochureOptions_View=0x7f07000c;
        public static final int brochurePath=0x7f070004;
        public static final int brochureQuery=0x7f070005;
        public static final int confirmDeleteDialog_message=0x7f07001b;
        public static final int confirmDeleteDialog_title=0x7f07001a;
        public static final int listNoExternalStorage=0x7f070001;
        public static final int mainMenu_Help=0x7f070018;
        public static final int mainMenu_SendToFriend=0x7f070019;
        public static final int mainMenu_UpdateAll=0x7f070017;
        public static final int mainMenu_UpdateAll_AlreadyRunning=0x7f07001d;
        public static final int mainMenu_UpdateAll_StartedToast=0x7f07001c;
        public static final int mainMenu_ViewBrochures=0x7f070016;
        public static final int notifDlFailed404Body=0x7f070013;
        public static final int notifDlFailedTitle=0x7f070011;
        public static final int notifDlFinishedBody=0x7f070015;
        public static final int notifDlFinishedTitle=0x7f070014;
        public static final int notifDlProgresBody=0x7f070012;
        public static final int notifDlStartedTitle=0x7f070010;
        public static final int notificationTickerMessage=0x7f07000f;
        public static final int presentationDirectory=0x7f070002;
        public static final int presentationList_Deleted=0x7f07001f;
        public static final int presentationList_DownloadStarted=0x7f07001e;
        public static final int sendToFriendActivityPickerTitle=0x7f070023;
        public static final int sendToFriendMessage=0x7f070020;
        public static final int sendToFriendSMSMessage=0x7f070022;
        public static final int sendToFriendSubject=0x7f070021;
    }
}

package com.mcxiaoke.popupmenu;

public final class R {

    public static final class attr {

        public static final int pmDropDownListViewStyle = 2130772123;

        public static final int pmPopupWindowStyle = 2130772122;
    }

    public static final class color {

        public static final int menuitem_background_pressed = 2131296266;
    }

    public static final class dimen {

        public static final int popup_window_width = 2131361812;
    }

    public static final class drawable {

        public static final int list_divider_holo_dark = 2130838044;

        public static final int list_divider_holo_light = 2130838045;

        public static final int menu_dropdown_panel_holo_dark = 2130838083;

        public static final int menu_dropdown_panel_holo_light = 2130838084;

        public static final int menu_panel_holo_dark = 2130838085;

        public static final int menu_panel_holo_light = 2130838086;

        public static final int menu_popup_panel_holo_dark = 2130838087;

        public static final int menu_popup_panel_holo_light = 2130838088;

        public static final int menuitem_background = 2130838092;
    }

    public static final class layout {

        public static final int list_item_popup_menu = 2130903156;

        public static final int my_list_item_popup_menu = 2130903185;
    }

    public static final class style {

        public static final int PopupMenuCompatStyle = 2131492953;

        public static final int PopupMenuCompatStyle_DropDownListView = 2131492954;

        public static final int PopupMenuCompatStyle_DropDownListView_Dark = 2131492955;

        public static final int PopupMenuCompatStyle_DropDownListView_Light = 2131492956;

        public static final int PopupMenuCompatStyle_ListPopupWindow = 2131492957;

        public static final int PopupMenuCompatStyle_ListPopupWindow_Dark = 2131492958;

        public static final int PopupMenuCompatStyle_ListPopupWindow_Light = 2131492959;
    }
}

package com.jallemex.downloadprovider;

public final class R {

    public static final class anim {

        public static final int footer_appear = 2130968576;

        public static final int footer_disappear = 2130968577;
    }

    public static final class dimen {

        public static final int checkmark_area = 2131361813;
    }

    public static final class drawable {

        public static final int ic_download_misc_file_type = 2130837850;

        public static final int ic_launcher = 2130837870;

        public static final int ic_menu_desk_clock = 2130837918;
    }

    public static final class id {

        public static final int appIcon = 2131165737;

        public static final int date_ordered_list = 2131165524;

        public static final int description = 2131165739;

        public static final int deselect_all = 2131165529;

        public static final int download_checkbox = 2131165530;

        public static final int download_icon = 2131165531;

        public static final int download_menu_sort_by_date = 2131165760;

        public static final int download_menu_sort_by_size = 2131165759;

        public static final int download_progress = 2131165533;

        public static final int download_title = 2131165532;

        public static final int empty = 2131165526;

        public static final int last_modified_date = 2131165534;

        public static final int paused_text = 2131165741;

        public static final int progress_bar = 2131165740;

        public static final int progress_text = 2131165738;

        public static final int selection_delete = 2131165528;

        public static final int selection_menu = 2131165527;

        public static final int show_download_list_button = 2131165632;

        public static final int size_ordered_list = 2131165525;

        public static final int size_text = 2131165536;

        public static final int start_download_button = 2131165631;

        public static final int status_text = 2131165535;

        public static final int title = 2131165338;

        public static final int url_input_edittext = 2131165630;
    }

    public static final class layout {

        public static final int download_list = 2130903115;

        public static final int download_list_item = 2130903116;

        public static final int list_group_header = 2130903151;

        public static final int main = 2130903164;

        public static final int status_bar_ongoing_event_progress_bar = 2130903233;
    }

    public static final class menu {

        public static final int download_ui_menu = 2131689473;
    }

    public static final class string {

        public static final int app_name = 2131099648;

        public static final int button_cancel_download = 2131099698;

        public static final int button_queue_for_wifi = 2131099697;

        public static final int button_start_now = 2131099699;

        public static final int cancel_running_download = 2131099732;

        public static final int connection_timeout = 2131099701;

        public static final int delete_download = 2131099728;

        public static final int deselect_all = 2131099734;

        public static final int dialog_cannot_resume = 2131099723;

        public static final int dialog_failed_body = 2131099715;

        public static final int dialog_file_already_exists = 2131099724;

        public static final int dialog_file_missing_body = 2131099720;

        public static final int dialog_insufficient_space_on_cache = 2131099722;

        public static final int dialog_insufficient_space_on_external = 2131099721;

        public static final int dialog_media_not_found = 2131099725;

        public static final int dialog_paused_body = 2131099717;

        public static final int dialog_queued_body = 2131099719;

        public static final int dialog_running_body = 2131099716;

        public static final int dialog_title_not_available = 2131099714;

        public static final int dialog_title_queued_body = 2131099718;

        public static final int download_error = 2131099713;

        public static final int download_menu_sort_by_date = 2131099708;

        public static final int download_menu_sort_by_size = 2131099707;

        public static final int download_no_application_title = 2131099726;

        public static final int download_paused = 2131099711;

        public static final int download_queued = 2131099709;

        public static final int download_running = 2131099710;

        public static final int download_success = 2131099712;

        public static final int download_title = 2131099704;

        public static final int download_unknown_title = 2131099687;

        public static final int downloaded = 2131099702;

        public static final int keep_queued_download = 2131099731;

        public static final int missing_title = 2131099706;

        public static final int no_downloads = 2131099705;

        public static final int notification_download_complete = 2131099690;

        public static final int notification_download_failed = 2131099691;

        public static final int notification_filename_extras = 2131099689;

        public static final int notification_filename_separator = 2131099688;

        public static final int notification_need_wifi_for_size = 2131099692;

        public static final int pause_download = 2131099729;

        public static final int permdesc_accessAllDownloads = 2131099686;

        public static final int permdesc_downloadCacheNonPurgeable = 2131099684;

        public static final int permdesc_downloadCompletedIntent = 2131099682;

        public static final int permdesc_downloadManager = 2131099678;

        public static final int permdesc_downloadManagerAdvanced = 2131099680;

        public static final int permlab_accessAllDownloads = 2131099685;

        public static final int permlab_downloadCacheNonPurgeable = 2131099683;

        public static final int permlab_downloadCompletedIntent = 2131099681;

        public static final int permlab_downloadManager = 2131099677;

        public static final int permlab_downloadManagerAdvanced = 2131099679;

        public static final int remove_download = 2131099727;

        public static final int resume_download = 2131099730;

        public static final int retry_download = 2131099733;

        public static final int start_download = 2131099703;

        public static final int state_error_disk_space = 2131099700;

        public static final int wifi_recommended_body = 2131099696;

        public static final int wifi_recommended_title = 2131099695;

        public static final int wifi_required_body = 2131099694;

        public static final int wifi_required_title = 2131099693;
    }

    public static final class style {

        public static final int AppBaseTheme = 2131492961;

        public static final int AppTheme = 2131492962;

        public static final int Theme_Translucent = 2131492963;
    }
}

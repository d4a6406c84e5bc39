/*
 * Holds fixed integer resource IDs for array and string resources. Code passes these to
 * Context.getString and similar lookups instead of naming resources directly. SnsWrapperFactory
 * reads the SNS application ARN and Cognito identity pool ID entries, and GcmTaskSchedulerFactory
 * reads the sender ID entry. The values are set at build time and must match the app's compiled
 * resource table. Any ID that is absent from that table makes Context.getString throw
 * Resources.NotFoundException. That lookup happens when the factory runs, not when this class
 * loads.
 */
package common.awssnspush;

public final class AppResources {
    /**
     * IDs of array resources, looked up the same way as the string IDs but through the array
     * accessors of Resources.
     */
    public static final class ArrayIds {
        public static final int push__topic_arns = 2131492872;
        public static final int push__topic_langs = 2131492873;
    }
    /**
     * IDs of string resources. Each one resolves to localized text or a configuration value
     * through Context.getString.
     */
    public static final class StringIds {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099999;
        public static final int auth_google_play_services_client_google_display_name = 2131100000;
        public static final int common_android_wear_notification_needs_update_text = 2131099661;
        public static final int common_android_wear_update_text = 2131099662;
        public static final int common_android_wear_update_title = 2131099663;
        public static final int common_google_play_services_api_unavailable_text = 2131099664;
        public static final int common_google_play_services_enable_button = 2131099665;
        public static final int common_google_play_services_enable_text = 2131099666;
        public static final int common_google_play_services_enable_title = 2131099667;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099668;
        public static final int common_google_play_services_install_button = 2131099669;
        public static final int common_google_play_services_install_text_phone = 2131099670;
        public static final int common_google_play_services_install_text_tablet = 2131099671;
        public static final int common_google_play_services_install_title = 2131099672;
        public static final int common_google_play_services_invalid_account_text = 2131099673;
        public static final int common_google_play_services_invalid_account_title = 2131099674;
        public static final int common_google_play_services_needs_enabling_title = 2131099675;
        public static final int common_google_play_services_network_error_text = 2131099676;
        public static final int common_google_play_services_network_error_title = 2131099677;
        public static final int common_google_play_services_notification_needs_update_title = 2131099678;
        public static final int common_google_play_services_notification_ticker = 2131099679;
        public static final int common_google_play_services_sign_in_failed_text = 2131099680;
        public static final int common_google_play_services_sign_in_failed_title = 2131099681;
        public static final int common_google_play_services_unknown_issue = 2131099682;
        public static final int common_google_play_services_unsupported_text = 2131099683;
        public static final int common_google_play_services_unsupported_title = 2131099684;
        public static final int common_google_play_services_update_button = 2131099685;
        public static final int common_google_play_services_update_text = 2131099686;
        public static final int common_google_play_services_update_title = 2131099687;
        public static final int common_google_play_services_updating_text = 2131099688;
        public static final int common_google_play_services_updating_title = 2131099689;
        public static final int common_open_on_phone = 2131099690;
        public static final int common_signin_button_text = 2131100004;
        public static final int common_signin_button_text_long = 2131100005;
        /**
         * Read by SnsWrapperFactory to build the Cognito credentials provider.
         */
        public static final int push__cognito_identity_pool_id = 2131100047;
        /**
         * Entries named for the push dialog's buttons and notification text, resolved like every
         * other string ID here.
         */
        public static final int push__dialog_block = 2131099924;
        public static final int push__dialog_cancel = 2131099925;
        public static final int push__dialog_ok = 2131099926;
        public static final int push__message_received = 2131099927;
        /**
         * Read by GcmTaskSchedulerFactory as the sender ID for token requests.
         */
        public static final int push__sender_id = 2131100048;
        /**
         * Read by SnsWrapperFactory as the platform application each endpoint is created under.
         */
        public static final int push__sns_application_arn = 2131100049;
    }
}

/*
 * Gathers the fixed strings and numbers other classes share: request parameter names, preference
 * keys, intent extra tags, broadcast action names and small int codes that callers switch on.
 * Every value is final except favouritesTab and allChaptersTab, which are static mutable fields,
 * so any class can read or change them. Several names share one value, so they address the same
 * parameter or preference entry, and writing through either name affects the other.
 */
package unnamed;

/**
 * Application constants
 */
public class AppConstants {

    /**
     * Action strings that identify completed download broadcasts; sender and receiver must use the
     * same constant for the match to succeed.
     */
    public static final String ACTION_QUESTION_DOWNLOAD_COMPLETE = "question_download_complete";
    public static final String ACTION_PFG_DOWNLOAD_COMPLETE = "pfg_download_complete";

    /**
     * Mutable static tab index shared across the process; it starts at 1 and keeps whatever value
     * a caller last assigned.
     */
    public static int favouritesTab = 1;

    /*Server request params*/
    public static final String PARAM_TOKEN = "token";
    /**
     * Request parameter names; PARAM_EMAIL and PARAM_EMAIL_ADDRESS both hold email, so they name
     * one key.
     */
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    /**
     * Holds the same string as PARAM_PASSWORD, so both names set the same request key.
     */
    public static final String PARAM_NEW_PASSWORD = "password";
    public static final String PARAM_PASSWORD_CONFIRMATION = "password_confirmation";
    public static final String PARAM_DIGIT_ID = "digit_id";
    public static final String PARAM_USER_TOKEN = "user_token";
    public static final String PARAM_FRESH_LOGIN = "fresh_login";
    public static final String PARAM_TEST_ID = "test_id";
    public static final String PARAM_ANSWER = "answer";
    public static final String PARAM_TIME_TAKEN = "time_taken";
    public static final String PARAM_TIME_TAKEN_FOR_TEST = "time_taken_for_test";
    public static final String PARAM_TIME_PER_QUESTION = "time_per_question";
    public static final String PARAM_MARKS = "marks";
    public static final String PARAM_SOCIAL_ID = "social_id";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String PARAM_OTP_CODE = "otp_code";
    public static final String PARAM_FIRST_NAME = "first_name";
    public static final String PARAM_LAST_NAME = "last_name";
    public static final String PARAM_AMOUNT = "amount";
    /**
     * OPTION_ZERO doubles as the success status checked in DeviceUtils.handleResponse and as the
     * Facebook option in SocialLoginManager; OPTION_TWO selects Google there.
     */
    public static final int OPTION_ZERO = 0;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final String PARAM_EMAIL_ADDRESS = "email";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_TRANS_ID = "trans_id";
    /**
     * Same value as PARAM_FIRST_NAME, so both name the same request key.
     */
    public static final String PARAM_FIRSTNAME = "first_name";
    public static final String PARAM_PRODUCT_INFO = "product_info";
    public static final String PARAM_COURSE_ID = "course_id";
    public static final String PARAM_SUBJECT_ID = "subject_id";
    public static final String PARAM_UDF1 = "udf1";
    public static final String PARAM_UDF2 = "udf2";
    public static final String PARAM_UDF3 = "udf3";
    public static final String PARAM_UDF4 = "udf4";
    // Preferences
    public static final String PREF_USER_TOKEN = "user_token";

    //Social login types
    public static final String SOCIAL_TYPE_FACEBOOK = "FB";
    /**
     * Short codes for social login kinds; DeviceUtils.getSocialTypeCode maps type 0 to FB and 2 to
     * GL and never returns TW.
     */
    public static final String SOCIAL_TYPE_TWITTER = "TW";
    public static final String SOCIAL_TYPE_GOOGLE = "GL";

    public static final String PREF_LOGIN_TYPE = "deeksha_login_type";
    public static final String PREF_SOCIAL_LOGIN_TYPE = "social_login_type";
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final String SHARE_TITLE_KEY = "share_Title";
    public static final String SHARE_DESC_KEY = "share_Desc";
    public static final String SHARE_URL_KEY = "share_Url";
    public static final String SHARE_LINK_KEY = "share_Link";
    /**
     * Preference keys for stored social access tokens, chosen by SocialLoginManager.getTokenKey
     * for types 0, 1 and 2 in that order.
     */
    public static final String PREF_FACEBOOK_TOKEN = "facebook_accesstocken";
    public static final String PREF_TWITTER_TOKEN = "twitter_accesstocken";
    public static final String PREF_GOOGLE_TOKEN = "google_accesstocken";
    public static final String PARAM_SOCIAL_IMAGE = "social_image";
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    /**
     * CODE_FOUR is the value DeviceUtils.handleErrorCode passes to
     * AuthenticationActivity.newIntent when it ends a session.
     */
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;

    // Error codes that end the user's session
    public static final int COURSE_EXPIRED_CODE = 999;
    public static final int UNAUTHORIZED_CODE = 998;
    /**
     * Second mutable static tab index, starting at 0; like favouritesTab it is shared by every
     * reader in the process.
     */
    public static int allChaptersTab = 0;
    public static final String EXTRA_TEST_IMAGE = "TEST_IMAGE";
    /*Bundle arguments*/
    public static final String EXTRA_SHOW_SCOREBOARD = "SHOW_SCOREBOARD_EXTRA_TAG";
    public static final String EXTRA_USER_TESTS = "USER_TESTS_EXTRA_TAG";
    /*Application relevant flags*/
    public static final String EXTRA_QUESTION = "question_extra_tag";
    public static final String EXTRA_BOOKMARK = "bookmark_extra_tag";
    /**
     * 60 * 1000 = 60000 ms. computeElapsed multiplies it by 60 for one hour, 1440 for one day and
     * 2880 for two days.
     */
    public static final long ONE_MINUTE_MILLIS = 60 * 1000;
    /**
     * formatTimeAgo multiplies its seconds argument by this to get milliseconds, e.g. 1700 s
     * becomes 1700000 ms.
     */
    public static final long ONE_SECOND_MILLIS = 1000;
    /**
     * Directory name StorageManager creates either under external storage or under the app files
     * directory.
     */
    public static final String REPOSITORY_DIR_NAME = "DeekshaRepository";
    /*API Keys */
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PREF_NOTIFICATION_COUNT = "notification_count_tag";
    public static final String EXTRA_TEST_INFO = "TEST_INFO_EXTRA_TAG";
    //Question Swipe Activity
    public static final String EXTRA_SWIPE_CURRENT_FRAGMENT = "QUESTION_SWIPE_CURRENTFRAGMENT";
    public static final String EXTRA_SWIPE_RESOURCE_PAGE_NO = "QUESTION_SWIPE_RESOURCEPAGE_NO";
    public static final String EXTRA_SWIPE_MARK_ID = "QUESTION_SWIPE_MARKID";
    public static final String EXTRA_SWIPE_DIFFICULTIES = "QUESTION_SWIPE_DIFFICULTIES";
    public static final String EXTRA_SWIPE_IS_FAVOURITED = "QUESTION_SWIPE_ISFAVOURITED";
    public static final String EXTRA_SWIPE_IS_PAGINATION_REQUEST = "QUESTION_SWIPE_ISPAGINATIONREQUEST";
    public static final String PARAM_LATITUDE = "LATITUDE";
    public static final String PARAM_LONGITUDE = "LONGITUDE";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DEVICE_TOKEN = "device_token";
    public static final String PREF_DEVICE_LOCATION_UPDATED = "device_location_updated";
    public static final String PREF_BUILD_VARIANT_ONLINE = "build_variant_online";
    public static final String EXTRA_SUBSCRIPTION_STATUS = "subscription_status_extra";
    public static final String PREF_OFFLINE_LOGIN_COMPLETED = "offline_login_completed";
    public static final String PREF_OFFLINE_COURSE_LISTING_COMPLETED = "offline_course_listing_completed";
    public static final String PREF_DECRYPT_DIRECTORY = "decrypt_directory";
    public static final String PREF_OFFLINE_DIRECTORY = "offline_directory";
    public static final String PREF_PROGRAM_RESOURCE_KEY = "program_resource_key";
    public static final String PREF_REGISTERED_PROGRAMS = "registered_programs";
    public static final String PREF_SUBSCRIBED_PROGRAMS = "subscribed_programs";
    public static final String ACTION_ENC_FILE_DOWNLOAD_COMPLETE = "enc_file_download_complete";
    /**
     * Preference holding the path that DeviceUtils.deleteEncryptedFiles reads to find the
     * encrypted directory to delete.
     */
    public static final String PREF_ENCRYPT_FILE_LOCAL_PATH = "encrypt_file_local_path";
    /**
     * Path fragments carry leading and trailing slashes, so they can sit between two segments
     * without extra separators.
     */
    public static final String MOCK_TEST_PATH = "/mock-test/";
    public static final String PARAM_UDF5 = "udf5";
    public static final String PREF_USER_CREDENTIALS = "user_credentials";
    public static final String PARAM_TEST_QUESTIONS_ID = "test_questions_id";
    public static final String PARAM_GET_ENROLL_DATA = "get_enroll_data";
    public static final String PREF_EXPIRY_DATE = "expiry_date";
    public static final String EXTRA_CHAPTER_SECTION_MODEL = "CHAPTER_SECTION_EXTRA_TAG_MODEL";
    public static final String EXTRA_CHAPTER_SECTION_COURSE_ID = "CHAPTER_SECTION_EXTRA_TAG_COURSEID";
    public static final String EXTRA_CHAPTER_SECTION_SUBJECT_ID = "CHAPTER_SECTION_EXTRA_TAG_SUBJECTID";
    public static final String EXTRA_CHAPTER_SECTION_CHAPTER_ID = "CHAPTER_SECTION_EXTRA_TAG_CHAPTERID";
    public static final String EXTRA_CHAPTER_SECTION_SECTION_ID = "CHAPTER_SECTION_EXTRA_TAG_SECTIONID";
    public static final String EXTRA_CHAPTER_SECTION_SUB_SECTION_ID = "CHAPTER_SECTION_EXTRA_TAG_SUB_SECTIONID";
    public static final String EXTRA_CHAPTER_SECTION_IS_FAVOURITE = "CHAPTER_SECTION_EXTRA_TAG_IS_FAVOURITE";
    public static final String EXTRA_SWIPE_RESOURCE_LIST = "QUESTION_SWIPE_RESOURCE_LIST";
    public static final String EXTRA_SWIPE_RESOURCE_LIST_POSITION = "QUESTION_SWIPE_RESOURCE_LIST_POSTION";
    public static final String EXTRA_SWIPE_TYPE_FRAGMENT = "QUESTION_SWIPE_TYPE_FRAGMENT";
    // Program details
    public static final String PARAM_PROGRAM_NAME = "Program_Name";
    public static final String PARAM_PROGRAM_ID = "Program_ID";
    public static final String PARAM_COST = "COST";
    public static final String PARAM_IS_COURSE_ENROLLING = "IS_COURSE_ENROLLING";
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;

    public static final String PREF_COURSE_NAME = "COURSE_NAME_TAG";
    /**
     * Same string as PREF_COURSE_ID_NEW, so both read and write one preference entry;
     * DeviceUtils.getCourseId parses it as an int.
     */
    public static final String PREF_COURSE_ID = "COURSE_ID_NEW";
    public static final String PREF_COURSE_NAME_NEW = "COURSE_NAME_NEW";

    private static final int RETRY_LIMIT = 3;

    public static final String EXTRA_SWIPE_SELECTED_COURSE_ID = "QUESTION_SWIPE_SELECTED_COURSE_ID";
    public static final String EXTRA_SWIPE_SELECTED_CHAPTER_ID = "QUESTION_SWIPE_SELECTED_CHAPTER_ID";
    public static final String EXTRA_SWIPE_SELECTED_SECTION_ID = "QUESTION_SWIPE_SELECTED_SECTION_ID";
    public static final String EXTRA_SWIPE_SELECTED_SUBSECTION_ID = "QUESTION_SWIPE_SELECTED_SUBSECTION_ID";
    public static final String EXTRA_SWIPE_CURRENT_PAGE = "QUESTION_SWIPE_CURRENTPAGE";
    public static final String EXTRA_SWIPE_TOTAL_PAGE = "QUESTION_SWIPE_TOTALPAGE";
    public static final String PREF_COURSE_ID_NEW = "COURSE_ID_NEW";
    public static final String PREF_COURSE_PRICE_NEW = "COURSE_PRICE_NEW";
    public static final String PREF_COURSE_SUBSCRIPTION_NEW = "COURSE_SUBSCRIPTION_NEW";
    public static final String PREF_COURSE_EXAM_TYPE = "COURSE_EXAM_TYPE";
    public static final String DEFAULT_ZERO_VALUE = "0";

    public static final String PREF_COURSE_NAME_RESTORE = "COURSE_NAME_RESTORE";
    public static final String PREF_COURSE_ID_RESTORE = "COURSE_ID_RESTORE";
    public static final String PREF_COURSE_PRICE_RESTORE = "COURSE_PRICE_RESTORE";
    public static final String PREF_COURSE_SUBSCRIPTION_RESTORE = "COURSE_SUBSCRIPTION_RESTORE";
    public static final String PREF_COURSE_EXAM_RESTORE = "COURSE_EXAM_RESTORE";
    public static final String PREF_COURSE_NAME_LIST = "COURSE_NAME_LIST_TAG";
    public static final String PREF_COURSE_ID_LIST = "COURSE_ID_LIST_TAG";

    /**
     * Item type strings compared in DeviceUtils.getItemType; only link yields ACTION_TWO.
     */
    public static final String TYPE_ANNOUNCEMENT = "announcement";
    public static final String TYPE_LINK = "link";
    /**
     * Item type codes returned by DeviceUtils.getItemType; ACTION_TWO is also reused as the API
     * version in DeviceUtils.sendRequest.
     */
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final String MOCK_TEST_PATH_ONE = "/mock-test-1/";
    /**
     * Holds a version code as a string; DeviceUtils.needsUpgrade parses it and treats an absent,
     * empty or smaller value as needing an upgrade.
     */
    public static final String PREF_UPGRADE_VERSION_CODE = "UPGRADE_VERSIONCODE_EXTRA_TAG";
    public static final String PREF_UPGRADE_DIALOG_SHOWN = "VERSION_UPGRADEDIALOG_SHOWN_TAG";
}

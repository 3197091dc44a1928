/*
 * Builds the full URL strings for the app's API calls. endpointFor maps a UrlType to a path and
 * prefixes baseUrl(), which returns the api.base.url system property or, when that is unset,
 * API_BASE_URL. Some helpers start from endpointFor and add ids, sub-paths and an include or query
 * fragment. Others append fixed paths straight to baseUrl(). queryString turns an ordered list of
 * QueryParam into a "?name=value&..." suffix, and several helpers end with it.
 */
package unnamed;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.utility.UrlType;

import java.util.List;

public class ApiUrls {

    private static final String SECTIONS_PATH = "/sections";
    private static final String USER_PATH = "/user";
    private static final String UPDATE_PATH = "/update";
    private static final String AVATAR_PATH = "/avatar";
    private static final String BOOKMARK_PATH = "/bookmark";
    private static final String BOOKMARK_DELETE_PATH = "/bookmark-delete";
    private static final String DIFFICULTIES_PATH = "/difficulties";
    private static final String MARKS_PATH = "/marks";
    private static final String RESOURCES_PATH = "/resources";
    private static final String FILTERS_PATH = "/filters";
    private static final String REFRESH_TOKEN_PATH = "/refresh-token";
    private static final String FORGET_PASSWORD_PATH = "/forget-password";
    private static final String RESET_PASSWORD_PATH = "/reset-password";
    private static final String NOTIFICATIONS_PATH = "/notifications";
    private static final String COUNT_PATH = "/count";
    private static final String PAYMENT_INFO_PATH = "/payment-info";



    /**
     * The transaction URLs are complete fixed strings over http that do not go through baseUrl(),
     * so setting api.base.url does not change them.
     */
    public static final String TRANSACTION_SUCCESS_URL = "http://api.coursehub.example/transaction/success";

    public static final String TRANSACTION_FAILURE_URL = "http://api.coursehub.example/transaction/failure";
    public static final String TRANSACTION_CARD_URL ="http://api.coursehub.example/transaction/card";
    public static final String TRANSACTION_INFO_SUCCESS_URL ="http://api.coursehub.example/transaction-info/Transaction_Successful";
    public static final String TRANSACTION_INFO_FAILURE_URL ="http://api.coursehub.example/transaction-info/Transaction_Failure";

    /**
     * All the endpoints
     */
    private static final String API_BASE_URL = "https://api.coursehub.example/api";
    private static final String REGISTER_PATH = "/register";
    private static final String LOGIN_PATH = "/login";
    private static final String OFFLINE_LOGIN_PATH = "/offline/login";
    private static final String GOOGLE_LOGIN_PATH = "/google/login";
    private static final String FACEBOOK_LOGIN_PATH = "/facebook/login";
    private static final String VERIFY_PHONE_PATH = "/verify-phone";
    private static final String CONFIRM_PHONE_PATH = "/confirm-phone";
    private static final String COURSES_PATH = "/courses";
    private static final String COURSE_PATH = "/course";
    private static final String SUBJECTS_PATH = "/subjects";
    private static final String SUBJECT_PATH = "/subject";
    private static final String MOCK_PATH ="/mock";
    private static final String MOCKS_PATH ="/mocks";
    private static final String TEST_PATH ="/test";
    private static final String CHAPTERS_PATH = "/chapters";

    /**
     * The page sizes are public, non-final statics, so any code can change them at runtime; no
     * method in this class reads them.
     */
    public static int COURSE_PAGE_SIZE = 10;
    public static int SUBJECT_PAGE_SIZE = 10;
    public static int SECTION_PAGE_SIZE = 3;
    public static int QUESTION_PAGE_SIZE = 10;
    public static int RESOURCE_PAGE_SIZE = 3;


    /**
     * The system property api.base.url, when set, replaces API_BASE_URL.
     */
    public static String baseUrl() {
        // The property is read on every call, so changing it affects only URLs built after the
        // change; System.getProperty returns the default when the key is absent.
        return System.getProperty("api.base.url", API_BASE_URL);
    }

    public static String endpointFor(UrlType urlType) {
        String endpoint = "";
        // A UrlType with no case here leaves endpoint empty, so the result is the bare base URL; a
        // null urlType makes the switch throw NullPointerException. PAYMENT maps to the singular
        // course path, while COURSE maps to the plural one.
        switch (urlType) {
            case LOGIN:
                endpoint = LOGIN_PATH;
                break;
            case LOGIN_OFFLINE:
                endpoint = OFFLINE_LOGIN_PATH;
                break;
            case MANUAL_REGISTRATION:
                endpoint = REGISTER_PATH;
                break;
            case GOOGLE_LOGIN:
                endpoint = GOOGLE_LOGIN_PATH;
                break;
            case FACEBOOK_LOGIN:
                endpoint = FACEBOOK_LOGIN_PATH;
                break;
            case PHONE_ADD:
                endpoint = VERIFY_PHONE_PATH;
                break;
            case PHONE_VERIFICATION:
                endpoint = CONFIRM_PHONE_PATH;
                break;
            case COURSE:
                endpoint = COURSES_PATH;
                break;
            case SUBJECT_LISTING:
                endpoint = SUBJECTS_PATH;
                break;
            case CHAPTER_LISTING:
                endpoint = CHAPTERS_PATH;
                break;
            case TEST_LISTING:
                endpoint = TEST_PATH;
                break;
            case PROFILE:
                endpoint = USER_PATH;
                break;
            case DIFFICULTIES:
                endpoint = DIFFICULTIES_PATH;
                break;
            case QUESTIONABNK_FILTERS:
                endpoint = FILTERS_PATH;
                break;
            case REFRESH_TOKEN:
                endpoint = REFRESH_TOKEN_PATH;
                break;
            case FORGET_PASSWORD:
                endpoint = FORGET_PASSWORD_PATH;
                break;
            case RESET_PASSWORD:
                endpoint = RESET_PASSWORD_PATH;
                break;
            case PAYMENT:
                endpoint = COURSE_PATH;
                break;

        }
        // LOGIN, for example, gives the base URL followed by "/login".
        return baseUrl() + endpoint;
    }

    /**
     * Notifications
     */
    public static String notificationCountUrl() {
        // The profile path gives the user prefix, so the result ends in
        // "/user/notifications/count".
        return endpointFor(UrlType.PROFILE) + NOTIFICATIONS_PATH + COUNT_PATH;
    }

    public static String notificationUpdateUrl(final String notificationId) {
        // The id is inserted as given, without URL encoding; "42" gives a URL ending in
        // "/user/notifications/42/update".
        return endpointFor(UrlType.PROFILE) + NOTIFICATIONS_PATH + "/" + notificationId + UPDATE_PATH;
    }

    public static String notificationsUrl(final int page, final List<QueryParam> queryParams) {
        // The query part comes only from queryParams; a null or empty list adds no "?" at all.
        return endpointFor(UrlType.PROFILE) + NOTIFICATIONS_PATH + queryString(queryParams);
    }

    /**
     * Courses
     */
    public static String subjectsUrl(final String courseCode, final int page) {
        // courseCode is appended unencoded; "ABC" gives a URL ending in "/courses/ABC/subjects".
        return endpointFor(UrlType.COURSE) + "/" + courseCode + SUBJECTS_PATH;
    }

    public static String mocksUrl(final String courseCode, final int page) {
        // Same course prefix as the subjects URL, with "/mocks" in place of "/subjects".
        return endpointFor(UrlType.COURSE) + "/" + courseCode + MOCKS_PATH;
    }

    public static String paymentInfoUrl() {
        // PAYMENT resolves to the singular course path, so the result ends in
        // "/course/payment-info".
        return endpointFor(UrlType.PAYMENT) + PAYMENT_INFO_PATH;
    }




    /**
     * Subjects
     */
    public static String subjectsPagedUrl(final String courseCode, final int page, final int pageSize, final int chapterPageSize, final int chapterPage) {
        // Page 2, chapterPageSize 1 and chapterPage 5 give "...?page=2&include=chapter:page(1|5)".
        return endpointFor(UrlType.COURSE) + "/" + courseCode + SUBJECTS_PATH + "?page=" + page +
                "&include=chapter:page(" + chapterPageSize + "|" + chapterPage + ")";
    }

    public static String chaptersUrl(final int subjectId, final int page, final int sectionPageSize) {
        // subjectId sits under the subjects path; id 7, page 1 and size 10 give
        // ".../subjects/7/chapters?page=1&include=section:page(10|0)".
        return endpointFor(UrlType.SUBJECT_LISTING) + "/" + subjectId + CHAPTERS_PATH +
                "?page=" + page + "&include=section:page(" + sectionPageSize + "|0)";
    }

    /**
     * The mock branch puts subjectId after "/test/mock", and the other branch puts it after
     * "/test/subject" and adds a second include for tests. Both read the type value from
     * DeviceUtils using the application context on every call. For example, isMock false, id 3,
     * page 1 and size 10 give
     * ".../test/subject/3?page=1&include=section:page(10|0)&include=test,chapters.test&type=" plus
     * that value.
     */
    public static String testListUrl(boolean isMock, final int subjectId, final int page, final int sectionPageSize) {
        if (isMock) {
            return endpointFor(UrlType.TEST_LISTING) + MOCK_PATH + "/" + subjectId +
                    "?page=" + page + "&include=section:page(" + sectionPageSize + "|0)" +
                    "&type=" + DeviceUtils.getQuestionImageType(DeekshapalApplication.getAppContext());
        } else {
            return endpointFor(UrlType.TEST_LISTING) + SUBJECT_PATH + "/" + subjectId +
                    "?page=" + page + "&include=section:page(" + sectionPageSize + "|0)&include=test,chapters.test" +
                    "&type=" + DeviceUtils.getQuestionImageType(DeekshapalApplication.getAppContext());
        }
    }

    public static String userTestsUrl() {
        // Shares the "/test" prefix with testListUrl, followed by the fixed "/user_tests" segment.
        return endpointFor(UrlType.TEST_LISTING) + "/user_tests";
    }

    public static String chapterBookmarkUrl(final int subjectId) {
        // Subject id 5 gives a URL ending in "/subjects/5/chapters/bookmark".
        return endpointFor(UrlType.SUBJECT_LISTING) + "/" + subjectId + CHAPTERS_PATH + BOOKMARK_PATH;
    }


    /**
     * Chapters
     */
    public static String sectionsUrl(final int chapterId, final int sectionId, final List<QueryParam> queryParams) {
        // Chapter 4, section 9 and one param page=2 give ".../chapters/4/sections/9?page=2".
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId +
                SECTIONS_PATH + "/" + sectionId + queryString(queryParams);
    }

    public static String sectionsFilteredUrl(final int chapterId, final int sectionId, final List<QueryParam> queryParams) {
        // Produces the same string as sectionsUrl for the same arguments; any filtering comes only
        // from the supplied queryParams.
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId +
                SECTIONS_PATH + "/" + sectionId + queryString(queryParams);
    }

    /**
     * Profile
     */
    public static String profileUpdateUrl() {
        // The result ends in "/user/update".
        return endpointFor(UrlType.PROFILE) + UPDATE_PATH;
    }

    public static String avatarUpdateUrl() {
        // The avatar segment sits between the profile path and "/update", giving
        // ".../user/avatar/update".
        return endpointFor(UrlType.PROFILE) + AVATAR_PATH + UPDATE_PATH;
    }

    /**
     * Sections
     */
    public static String resourceBookmarkUrl(final int chapterId, final int sectionId, final int resourceId) {
        // Chapter 1, section 2 and resource 3 give
        // ".../chapters/1/sections/2/resources/3/bookmark".
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId + SECTIONS_PATH + "/" + sectionId +
                RESOURCES_PATH + "/" + resourceId + BOOKMARK_PATH;
    }

    public static String sectionUrl(final int chapterId, final int sectionId) {
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId + SECTIONS_PATH + "/" + sectionId;
    }

    public static String resourceBookmarkDeleteUrl(final int chapterId, final int sectionId, final int resourceId) {
        // Same path as resourceBookmarkUrl except the last segment is "/bookmark-delete" instead
        // of "/bookmark".
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId + SECTIONS_PATH + "/" + sectionId +
                RESOURCES_PATH + "/" + resourceId + BOOKMARK_DELETE_PATH;
    }

    public static String resourcesUrl(final int chapterId, final int sectionId, final int resourceId, final List<QueryParam> queryParams) {
        // The resource id is part of the path, and queryParams add an optional query after it.
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId + SECTIONS_PATH + "/" + sectionId +
                RESOURCES_PATH + "/" + resourceId + queryString(queryParams);
    }

    /**
     * Filters
     */
    public static String sectionFiltersUrl(final int chapterId, final int sectionId) {
        // The result ends in "/sections/{sectionId}/filters".
        return endpointFor(UrlType.CHAPTER_LISTING) + "/" + chapterId + SECTIONS_PATH + "/" + sectionId + FILTERS_PATH;
    }


    //Add record
    public static String scoreBoardAddUrl() {
        // From here on, helpers append their paths directly to baseUrl() and do not use
        // endpointFor.
        return baseUrl() + "/test/score-board/add";
    }
    public static String transactionDetailsUrl() {
        return baseUrl() + "/transaction-deatils";
    }

    //Test average
    public static String testAverageUrl(final int testId) {
        return baseUrl() + "/test/average/" + testId;
    }

    //Highest score
    public static String testHighestUrl(final int testId) {
        return baseUrl() + "/test/highest/" + testId;
    }

    public static String testBookmarkUrl() {
        return baseUrl() + "/test/bookmark";
    }

    //Subsection list
    public static String sectionSubsectionsUrl(final int chapterId, final int sectionId) {
        // The subsection include always asks for page size 10, page 1; there is no parameter to
        // change either.
        return baseUrl() + CHAPTERS_PATH + "/" + chapterId + SECTIONS_PATH + "/" + sectionId + "?include=subsection:page(10|1)";
    }

    //Resource list
    public static String subsectionResourcesUrl(final int chapterId, final int sectionId, final int subsectionId, final int page) {
        // subsectionId goes in the path and page goes in the include's second slot, for
        // example "resource:page(10|4)".
        return baseUrl() + CHAPTERS_PATH + "/" + chapterId + SECTIONS_PATH + "/" + sectionId + "/subsections/" + subsectionId + "?include=resource:page(10|" + page + ")";
    }

    public static String subsectionUrl(final int chapterId, final int sectionId, final int subsectionId, final List<QueryParam> queryParams) {
        // Same prefix as subsectionResourcesUrl, but the query comes from queryParams rather than
        // a fixed include.
        return baseUrl() + CHAPTERS_PATH + "/" + chapterId + SECTIONS_PATH + "/" + sectionId + "/subsections/" + subsectionId + queryString(queryParams);
    }


    //Get Solution
    public static String solutionStoreUrl() {
        return baseUrl() + "/test/solutionstore";
    }

    //Bookmarks per subject
    public static String subjectBookmarksUrl(final int subjectId) {
        // The type query value comes from DeviceUtils on each call, as in testListUrl.
        return baseUrl() + "/test/bookmark/subject/" + subjectId + "?type=" + DeviceUtils.getQuestionImageType(DeekshapalApplication.getAppContext());
    }

    //Bookmark by id
    public static String bookmarkUrl(final String bookmarkId) {
        // bookmarkId is inserted as given, without URL encoding, before the "?type=" query.
        return baseUrl() + "/test/bookmark/" + bookmarkId + "?type=" + DeviceUtils.getQuestionImageType(DeekshapalApplication.getAppContext());
    }

    //Enroll Programe
    public static String enrollUrl() {
        return baseUrl() + "/enroll";
    }

    //offline subscription
    public static String offlineSubscriptionStatusUrl() {
        return baseUrl() + "/offline-subscription-status";
    }
    //device token
    public static String deviceTokenUrl() {
        return baseUrl() + "/user/device_token";
    }
    public static String enrolledProgramsUrl() {
        return baseUrl() + "/enrolledprograms/user";
    }

    /**
     * Builds the query string from the query parameters
     *
     * @param queryParams query parameters as a list
     * @return query fragment
     */
    public static String queryString(final List<QueryParam> queryParams) {
        // An empty string is returned for null, and also for an empty list, since the "?" is added
        // only when size is above zero. Names and values are not URL-encoded, and a null name or
        // value becomes "null" through string concatenation. Two params a=1 and b=2 give
        // "?a=1&b=2". The built string is logged every time, even when it is empty.
        String query = "";
        if (queryParams != null) {
            final int size = queryParams.size();
            final StringBuilder queryBuilder = new StringBuilder();
            if (size > 0) {
                queryBuilder.append("?");
            }
            for (int index = 0; index < size; index++) {
                queryBuilder.append(queryParams.get(index).toString());
                // The "&" goes between pairs only, so the last pair has no trailing separator.
                if (index != size - 1) {
                    queryBuilder.append("&");
                }
            }
            AppUtils.log(queryBuilder.toString());
            query = queryBuilder.toString();
        }
        return query;
    }

    /**
     * name and value are package-private and not final, so code in this package can change them
     * after construction.
     */
    public static class QueryParam {
        String name;
        String value;

        public QueryParam(final String aName, final String aValue) {
            name = aName;
            value = aValue;
        }

        /**
         * queryString relies on this exact "name=value" form for each pair.
         */
        public String toString() {
            return name + "=" + value;
        }
    }
}

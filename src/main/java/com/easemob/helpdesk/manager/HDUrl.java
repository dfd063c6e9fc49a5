/*
 * Holds request paths grouped by area and resolves them against a base address. Callers fill a
 * template with String.format and then pass the result to getUrl, which prefixes the base unless
 * the text already starts with "http". In these templates %s accepts any object through its text
 * form, while %d needs an integral value such as int, long or BigInteger and throws
 * IllegalFormatConversionException for anything else. Values go in verbatim: nothing here
 * URL-encodes them.
 */
package com.easemob.helpdesk.manager;

/**
 * Paths of the helpdesk server's calls, each a template for String.format, and the server
 * address. The address is a setting: the system property helpdesk.server, else
 * http://localhost:8090.
 */
public class HDUrl {

    /**
     * Read on every call with no caching, so a property set later applies to the next call; a
     * value ending in a slash would yield a doubled slash, since every path here starts with one.
     */
    public static String getBaseUrl() {
        return System.getProperty("helpdesk.server", "http://localhost:8090");
    }

    /**
     * A path of this class as a full address; a full address is kept.
     */
    public static String getUrl(String url) {
        return url.startsWith("http") ? url : getBaseUrl() + url;
    }

    // login and the agent
    public static final String POST_LOGIN_URL = "/v1/login";
    /**
     * Templates without placeholders can be passed to getUrl unformatted.
     */
    public static final String GET_LOGOUT = "/v1/logout";
    public static final String GET_IM_USER = "/v1/agents/me/imuser";
    public static final String GET_INIT_DATA = "/v1/agents/me/init";
    public static final String PUT_AGENT_ME = "/v1/agents/%s";
    /**
     * This and the next constant hold the same path, so nothing in the string tells the two calls
     * apart.
     */
    public static final String GET_TENANTS_AGENT_ME = "/v1/agents/me/state";
    public static final String PUT_TENANTS_AGENT_ME = "/v1/agents/me/state";
    public static final String GET_AGENTS_URL = "/v1/agents";
    /**
     * The second %s is the whole query string without a leading "?": for user "u1" and
     * "page=0&size=10" the result is "/v1/users/u1/activities?page=0&size=10".
     */
    public static final String USERS_ACTIVITIES = "/v1/users/%s/activities?%s";
    public static final String POST_SEND_SMSVERIFYCODE = "/v1/register/sms";
    public static final String POST_IMG_VERIFYCODE = "/v1/register/captcha";
    public static final String POST_REGISTER = "/v1/register";
    public static final String POST_FORGOT = "/v1/password/forgot";
    public static final String POST_RECOVERY_PWD = "/v1/password/recovery";

    // sessions and messages
    public static final String GET_CURRENT_SESSION_URL = "/v1/agents/me/sessions";
    /**
     * Example: format(GET_SESSION_MESSAGES, "s1", 12L, 0L) gives
     * "/v1/sessions/s1/messages?afterSeqId=12&startTime=0"; a String for either number throws.
     */
    public static final String GET_SESSION_MESSAGES = "/v1/sessions/%s/messages?afterSeqId=%d&startTime=%d";
    public static final String GET_AGENTS_MESSAGES_NEW = "/v1/agents/%s/messages";
    /**
     * Same template as GET_AGENTS_MESSAGES_NEW.
     */
    public static final String SEND_AGENT_MESSAGE_URL = "/v1/agents/%s/messages";
    /**
     * Arguments follow the path segments: agent, visitor, then session.
     */
    public static final String SEND_MESSAGE_URL = "/v1/agents/%s/visitors/%s/sessions/%s/messages";
    public static final String POST_AGENTMSGS_MARKTAG_URL = "/v1/agents/%s/messages/read";
    /**
     * A %s then a %d, so the seqId must be integral.
     */
    public static final String POST_SESSION_MSG_MARKREADTAG_URL = "/v1/visitors/%s/messages/read?seqId=%d";
    public static final String UPLOAD_FILE_URL = "/v1/media";
    public static final String GET_CREATE_SERVICE_SESSION = "/v1/visitors/%s/sessions/new";
    public static final String GET_SESSION_END_SERVICE = "/v1/sessions/%s/state";
    public static final String POST_STOPSESSION = "/v1/agents/%s/visitors/%s/stop";
    public static final String POST_TRANSFER_SESSION = "/v1/sessions/transfer";
    /**
     * Session as %s first, then the group as %d.
     */
    public static final String PUT_TRANSFER_SKILLGROUP_URL = "/v1/sessions/%s/transfer/groups/%d";
    public static final String GET_SKILLGROUP_URL = "/v1/groups";
    public static final String USER_WAIT_QUEUES_URL = "/v1/waitqueue?%s";
    public static final String DELETE_WAIT_USER_URL = "/v1/waitqueue/%s";
    public static final String TECH_CHANNEL = "/v1/channels";
    /**
     * Here the integral tenant comes first and the user second.
     */
    public static final String POST_PRE_SCHEDULE = "/v1/tenants/%d/users/%s/schedule";

    // history
    public static final String GET_HISTORY_SESSION_LIST_URL = "/v1/visitors/%s/history?page=%d&size=%d&beginTime=%s&endTime=%s&categoryId=%d&subCategoryId=%d";
    /**
     * Six arguments in order: visitorName, page, size, beginTime, endTime, groupIds; only page and
     * size must be integral, and visitorName is inserted unencoded, so a caller encodes spaces or
     * "&" itself.
     */
    public static final String GET_HISTORY_SESSIONS_URL = "/v1/agents/me/history?visitorName=%s&page=%d&size=%d&beginTime=%s&endTime=%s&groupIds=%s";
    /**
     * Same path as the template above, with the caller building the whole query.
     */
    public static final String HISTORY_SESSION_URL = "/v1/agents/me/history?%s";
    /**
     * Six arguments: page and size as %d, beginTime and endTime as %s, then categoryId and
     * subCategoryId as %d.
     */
    public static final String GET_ALL_HISTORY = "/v1/history?page=%d&size=%d&beginTime=%s&endTime=%s&categoryId=%d&subCategoryId=%d";

    // tenant options, evaluation, comments, summaries and categories
    public static final String GET_TENANT_OPTIONS_URL = "/v1/tenants/%d/options";
    /**
     * Example: format(OPTION_OPTIONNAME, 7L, "allowAgentChangeMaxSessions") gives
     * "/v1/tenants/7/options/allowAgentChangeMaxSessions".
     */
    public static final String OPTION_OPTIONNAME = "/v1/tenants/%d/options/%s";
    /**
     * Integral tenant first, then the session as %s; the evaluation, comment and summary templates
     * below use the same order.
     */
    public static final String GET_EVAL_STATUS_URL = "/v1/tenants/%d/sessions/%s/evaluation";
    public static final String POST_EVAL_INVITE_URL = "/v1/tenants/%d/sessions/%s/evaluation/invite";
    public static final String SESSION_COMMENT_URL = "/v1/tenants/%d/sessions/%s/comment";
    public static final String SESSION_SUMMARY_URL = "/v1/tenants/%d/sessions/%s/summary";
    public static final String GET_CATEGORY_TREE_URL = "/v1/tenants/%d/categories";
    public static final String PUT_CHAT_CATEGORY_URL = "/v1/sessions/%s/category";
    public static final String GET_FENLEIONE = "/v1/categories";
    public static final String GET_FENLEITWO = "/v1/categories/%s/children";

    // visitors
    public static final String GET_USERDETAILS = "/v1/visitors/%s";
    /**
     * Identical to GET_USERDETAILS.
     */
    public static final String PUT_USERDETAILS = "/v1/visitors/%s";
    public static final String GET_USERTAG = "/v1/visitors/%s/tags";
    /**
     * Visitor as %s, then an integral tag id.
     */
    public static final String PUT_USER_TAG = "/v1/visitors/%s/tags/%d";

    // quick replies and phrases
    public static final String GET_SHORTCUT_GROUPS_URL = "/v1/shortcuts";
    public static final String GET_SHORTCUT_MESSAGE_URL = "/v1/shortcuts/%d/messages";
    /**
     * Same text as GET_SHORTCUT_MESSAGE_URL; the next two also match each other and take the
     * group, then the message, both integral.
     */
    public static final String POST_SHORTCUT_URL = "/v1/shortcuts/%d/messages";
    public static final String PUT_SHORTCUT_URL = "/v1/shortcuts/%d/messages/%d";
    public static final String DELETE_SHORTCUT_MESSAGE = "/v1/shortcuts/%d/messages/%d";
    public static final String ALL_PHRASE_URL = "/v1/tenants/%d/phrases";
    /**
     * Same text as ALL_PHRASE_URL.
     */
    public static final String COMMON_PHRASE_URL = "/v1/tenants/%d/phrases";
    public static final String COMMON_PHRASE_ITEM_URL = "/v1/tenants/%d/phrases/%d";

    // the agent's counters
    public static final String GET_CurrMonthMessageCountByDayList_URL = "/v1/agents/me/statistics/month/messages";
    public static final String GET_EveryDayNewServiceSessionCountCurrentMonthList_URL = "/v1/agents/me/statistics/month/sessions";
    public static final String GET_SESSIONING_COUNT = "/v1/agents/me/statistics/sessions/current";
    public static final String GET_TODAY_MESSAGE_COUMT = "/v1/agents/me/statistics/messages/today";
    public static final String GET_CURRENT_ONLINE_COUNT = "/v1/agents/me/statistics/online";
    public static final String GET_TODAY_NEW_SESSION_COUNT = "/v1/agents/me/statistics/sessions/today";
    public static final String GET_NEW_SESSION_COUNT = "/v1/agents/me/statistics/sessions/new";
    public static final String GET_MESSAGE_COUNT = "/v1/agents/me/statistics/messages";

    // the administrator's statistics
    public static final String MANAGE_CURRENT_SERVICE_SESSION_COUNT = "/v1/manage/statistics/sessions/current";
    public static final String MANAGE_TO_DAY_NEW_SERVICE_SESSION_COUNT = "/v1/manage/statistics/sessions/today";
    public static final String MANAGE_CURRENT_ONLINE_AGENT_COUNT = "/v1/manage/statistics/agents/online";
    public static final String MANAGE_TODAY_TOTAL_MESSAGE_COUNT = "/v1/manage/statistics/messages/today";
    public static final String MANAGE_CURRENT_DAY_SERVICE_SESSION_COUNT_GROUP_BY_AGENT = "/v1/manage/statistics/sessions/agents";
    public static final String MANAGE_AGENT_ALL = "/v1/manage/agents";
    /**
     * tenantId appears twice, so the caller passes it twice: format(MANAGE_SESSION_TREND, 7L,
     * 1000L, 2000L, "i", 7L) gives
     * "/v1/manage/tenants/7/trend/sessions?begin=1000&end=2000&interval=i&tenantId=7".
     */
    public static final String MANAGE_SESSION_TREND = "/v1/manage/tenants/%d/trend/sessions?begin=%d&end=%d&interval=%s&tenantId=%d";
    public static final String MANAGE_MESSAGE_TREND = "/v1/manage/tenants/%d/trend/messages?begin=%d&end=%d&interval=%s&tenantId=%d";
    public static final String MANAGE_CURRENT_SESSION = "/v1/manage/tenants/%d/sessions?%s";
    /**
     * Integral tenant, session as %s, then page and size as %d.
     */
    public static final String MANAGE_CURRENT_SESSION_MSGS = "/v1/manage/tenants/%d/sessions/%s/messages?page=%d&size=%d";
    public static final String MANAGE_HISTORY_SESSION = "/v1/manage/history?%s";
    public static final String MANAGE_VISITOR_LOAD = "/v1/manage/statistics/visitors/load?%s";
    /**
     * This and the workload, quality and visitor templates after it take an integral tenant, then
     * a ready-made query string.
     */
    public static final String MANAGE_SESSION_WORKLOAD = "/v1/manage/tenants/%d/workload/sessions?%s";
    public static final String MANAGE_WORKLOAD_AGENT = "/v1/manage/tenants/%d/workload/agents?%s";
    public static final String MANAGE_WORKLOAD_TREND_TOTAL = "/v1/manage/tenants/%d/workload/trend?%s";
    public static final String MANAGE_WORKLOAD_DIST_HOUR = "/v1/manage/tenants/%d/workload/hours?%s";
    public static final String MANAGE_WORKLOAD_SESSION_TAG = "/v1/manage/tenants/%d/workload/tags?%s";
    public static final String MANAGE_WORKLOAD_DIST_MESSAGECOUNT = "/v1/manage/tenants/%d/workload/messages?%s";
    public static final String MANAGE_WORKLOAD_DIST_SESSIONTIME = "/v1/manage/tenants/%d/workload/durations?%s";
    public static final String MANAGE_WORKQUANLITY_TOTAL = "/v1/manage/tenants/%d/quality?%s";
    public static final String MANAGE_WORKQUALITY_AGENT = "/v1/manage/tenants/%d/quality/agents?%s";
    public static final String MANAGE_WORKMAN_DIST_VISITORMARK = "/v1/manage/tenants/%d/quality/marks?%s";
    public static final String MANAGE_WORKMAN_DIST_EFFECTIVE = "/v1/manage/tenants/%d/quality/effective?%s";
    public static final String MANAGE_WORKMAN_DIST_FIRSTRESTIME = "/v1/manage/tenants/%d/quality/first-response?%s";
    public static final String MANAGE_WORKMAN_DIST_AVGRESTIME = "/v1/manage/tenants/%d/quality/average-response?%s";
    public static final String MANAGE_VISITOR_TOTAL = "/v1/manage/tenants/%d/visitors?%s";
    public static final String MANAGE_VISITOR_TREND = "/v1/manage/tenants/%d/visitors/trend?%s";
    public static final String MANAGE_VISITOR_COUNT = "/v1/manage/tenants/%d/visitors/count?%s";

    // tickets
    public static final String GET_PROJECT_ID_URL = "/v1/tenants/%s/projects?%s";
    /**
     * Two integral ids, then a ready-made query string.
     */
    public static final String TICKETS_URL = "/v1/tenants/%d/projects/%d/tickets?%s";
    /**
     * Three integral ids before the query; DEL_TICKET_ASSIGNEE adds a %s between the third id and
     * the query.
     */
    public static final String PUT_TICKET_TAKE = "/v1/tenants/%d/projects/%d/tickets/%d/take?%s";
    public static final String DEL_TICKET_ASSIGNEE = "/v1/tenants/%d/projects/%d/tickets/%d/assignees/%s?%s";
    public static final String PUT_TICKET_STATUS = "/v1/tenants/%d/projects/%d/tickets/%d/status?%s";
    public static final String GET_TICKET_STATUS = "/v1/tenants/%d/projects/%d/statuses?%s";
    /**
     * Same text as the next constant, with no query part.
     */
    public static final String GET_TICKET_COMMENTS = "/v1/tenants/%d/projects/%d/tickets/%d/comments";
    public static final String TICKET_COMMENT_SEND = "/v1/tenants/%d/projects/%d/tickets/%d/comments";
}

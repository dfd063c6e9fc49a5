/*
 * Checks the session list screen against the mock server: rows built from the sessions JSON,
 * filtering by name, opening a chat, and the tenant option reaching the local store. SESSIONS and
 * session() build the JSON that ChatActivityTest reuses. Rows are taken straight from the adapter
 * rather than from the laid-out list.
 */
package com.easemob.helpdesk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.agent.AgentInfoActivity;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.mvp.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends HelpdeskTestBase {
    /**
     * Four sessions with unread counts 3, 0, 120 and 1 and text, image and audio bodies. The first
     * text holds an HTML-escaped tag that the row must show unescaped.
     */
    public static final String SESSIONS = "{\"data\":["
            + session("s1", "张三", "weixin", 3, "{\"type\":\"txt\",\"msg\":\"你好 &lt;b&gt;\"}", null) + ","
            + session("s2", "Lucy", "webim", 0, "{\"type\":\"img\",\"url\":\"/v1/media/p.png\"}", null) + ","
            + session("s3", "李四", "app", 120, "{\"type\":\"audio\",\"url\":\"/v1/media/v.amr\",\"length\":3}", null) + ","
            + session("s4", "Lulu", "weibo", 1, "{\"type\":\"txt\",\"msg\":\"hi\"}", null) + "]}";

    /**
     * An unread count above zero sets hasUnReadMessage, so 0 gives false. A null ext leaves the
     * "ext" key out entirely. The visitor id is "v-" plus the session id, and the last message
     * always goes to agent "a1".
     */
    public static String session(String id, String name, String originType, int unread, String body, String ext) {
        return "{\"serviceSessionId\":\"" + id + "\",\"originType\":\"" + originType + "\",\"unReadMessageCount\":" + unread
                + ",\"hasUnReadMessage\":" + (unread > 0) + ",\"createDateTime\":1765900800000,"
                + "\"user\":{\"userId\":\"v-" + id + "\",\"nicename\":\"" + name + "\",\"tenantId\":7},"
                + "\"lastChatMessage\":{\"msgId\":\"m-" + id + "\",\"timestamp\":1765901100000,\"body\":" + body + ","
                + (ext == null ? "" : "\"ext\":" + ext + ",")
                + "\"fromUser\":{\"userId\":\"v-" + id + "\"},\"toUser\":{\"userId\":\"a1\"}}}";
    }

    /**
     * Passes a null convertView, so the check gets a freshly built row whatever the ListView has
     * laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSessionsFiltersThemAndOpensTheChat() throws Exception {
        loginAs("a1", "admin", 5);
        answer("GET /v1/agents/me/sessions", 200, SESSIONS);
        answer("GET /v1/tenants/7/options", 200,
                "{\"data\":[{\"optionId\":\"o1\",\"optionName\":\"allowAgentChangeMaxSessions\",\"optionValue\":\"false\",\"tenantId\":7}]}");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The sessions arrive from a background request, so the test waits on the adapter count
        // instead of asserting right after setup.
        waitUntil(() -> list.getAdapter().getCount() == 4);

        View first = row(list, 0);
        assertEquals("张三", text(first, R.id.name));
        assertEquals("3", text(first, R.id.unread_msg_number));
        // The escaped "&lt;b&gt;" from the JSON must show as a literal "<b>".
        assertEquals("你好 <b>", text(first, R.id.message));
        // The icon is checked through the shadow's source resource id. Origin "weixin" maps to the
        // wechat icon.
        assertEquals(R.drawable.channel_wechat_icon,
                shadowOf(((ImageView) first.findViewById(R.id.originType)).getDrawable()).getCreatedFromResId());
        // An unread count of 0 hides the badge with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.unread_msg_number).getVisibility());
        assertEquals("[图片]", text(row(list, 1), R.id.message));
        // 120 unread is capped to "99+". Image and audio bodies show bracketed placeholder text
        // instead of their URLs.
        assertEquals("99+", text(row(list, 2), R.id.unread_msg_number));
        assertEquals("[语音]", text(row(list, 2), R.id.message));
        assertEquals(R.drawable.channel_app_icon,
                shadowOf(((ImageView) row(list, 2).findViewById(R.id.originType)).getDrawable()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.query)).setText("lu");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lucy", ((SessionEntity) list.getAdapter().getItem(0)).user.nicename);
        assertEquals("Lulu", ((SessionEntity) list.getAdapter().getItem(1)).user.nicename);

        // Position 0 of the filtered list must open s2, so the click resolves against the filtered
        // items, not the original list.
        list.performItemClick(row(list, 0), 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("s2", ((SessionEntity) chat.getSerializableExtra(ChatActivity.EXTRA_SESSION)).serviceSessionId);

        // The options request runs in the background too, so the test waits for the option to
        // appear in the local store.
        waitUntil(() -> HDDBManager.getInstance().getOptionEntity("allowAgentChangeMaxSessions") != null);
        assertEquals("false", HDDBManager.getInstance().getOptionEntity("allowAgentChangeMaxSessions").getOptionValue());
    }

    @Test
    public void recycledRowShowsNoEarlierMessageOrTime() throws Exception {
        loginAs("a1", "admin", 5);
        answer("GET /v1/agents/me/sessions", 200, "{\"data\":[" + session("s1", "张三", "weixin", 0, "{\"type\":\"txt\",\"msg\":\"hi\"}", null)
                + ",{\"serviceSessionId\":\"s5\",\"user\":{\"userId\":\"v-s5\",\"nicename\":\"王五\"}},"
                + session("s6", "李四", "app", 0, "{\"type\":\"file\",\"url\":\"/v1/media/a.txt\",\"filename\":\"a.txt\"}", null) + "]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View row = row(list, 0);
        assertEquals("hi", text(row, R.id.message));
        // The asserts read from the same row object, so the adapter is expected to fill and return
        // the convertView it was given.
        list.getAdapter().getView(1, row, list);
        assertEquals("王五", text(row, R.id.name));
        assertEquals("", text(row, R.id.time));
        // Refills the row with s1's "hi" first, so the empty message after rendering the file body
        // shows the old text was cleared.
        list.getAdapter().getView(2, list.getAdapter().getView(0, row, list), list);
        assertEquals("", text(row, R.id.message));
    }

    @Test
    public void titleBarSettingsTextOpensAgentInfo() throws Exception {
        loginAs("a1", "admin", 5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View settings = activity.findViewById(R.id.righttext);
        assertEquals("设置", ((TextView) settings).getText().toString());
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AgentInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}

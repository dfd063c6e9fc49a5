/*
 * Runs the chat screen against the mock server. openedSession registers everything a visitor
 * session requests (category tree, messages, evaluation, summary and comment) and returns s1 from
 * MainActivityTest.SESSIONS. The tests check message loading with enquiries hidden and
 * sequence-based resumption, smiley rendering and copying, image download and decode failure, and
 * opening through a parceled intent. They also cover visitor tags, agent-to-agent chat and a
 * failed load.
 */
package com.easemob.helpdesk.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.MainActivity;
import com.easemob.helpdesk.activity.MainActivityTest;
import com.easemob.helpdesk.activity.chat.ShowBigImage;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.utils.JsonUtils;
import com.easemob.helpdesk.widget.viewgroup.ExtAutoLayout;
import com.squareup.okhttp.mockwebserver.MockResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends HelpdeskTestBase {
    /**
     * The leaves 112 and 21 are the ids the summary answer returns, so the tag names can only be
     * resolved once this tree is stored.
     */
    private static final String TREE = "{\"data\":[{\"id\":1,\"name\":\"售前\",\"subCategorys\":[{\"id\":11,\"name\":\"产品咨询\","
            + "\"subCategorys\":[{\"id\":112,\"name\":\"新品\"}]}]},{\"id\":2,\"name\":\"售后\",\"subCategorys\":[{\"id\":21,\"name\":\"物流\"}]}]}";

    /**
     * seq sets both sequence ids and the timestamp, which is the base plus seq minutes. Every
     * message is filed under session s1.
     */
    static String message(String id, int seq, String from, String to, String body, String ext) {
        return "{\"msgId\":\"" + id + "\",\"sessionServiceId\":\"s1\",\"sessionServiceSeqId\":" + seq + ",\"chatGroupSeqId\":" + seq
                + ",\"timestamp\":" + (1765900800000L + seq * 60000) + ",\"body\":" + body + (ext == null ? "" : ",\"ext\":" + ext)
                + ",\"fromUser\":{\"userId\":\"" + from + "\",\"nicename\":\"n-" + from + "\"},\"toUser\":{\"userId\":\"" + to + "\"}}";
    }

    /**
     * Listed out of order as m2, m1, m3, m4. m3 is an enquiry the screen hides, leaving 3 shown.
     */
    private static final String MESSAGES = "{\"data\":["
            + message("m2", 2, "v-s1", "a1", "{\"type\":\"img\",\"url\":\"/v1/media/p.png\",\"filename\":\"p.png\"}", null) + ","
            + message("m1", 1, "v-s1", "a1", "{\"type\":\"txt\",\"msg\":\"你好 [):]\"}", null) + ","
            + message("m3", 3, "a1", "v-s1", "{\"type\":\"txt\",\"msg\":\"请评价\"}", "{\"ctrlType\":\"enquiry\"}") + ","
            + message("m4", 4, "a1", "v-s1", "{\"type\":\"txt\",\"msg\":\"再见\"}", null) + "]}";

    private SessionEntity openedSession() {
        loginAs("a1", "admin", 5);
        answer("GET /v1/tenants/7/categories", 200, TREE);
        // The second answer, an empty list, repeats for every later message request, so reopening
        // gets nothing new from the server.
        answer("GET /v1/sessions/s1/messages", 200, MESSAGES, "{\"data\":[]}");
        answer("GET /v1/tenants/7/sessions/s1/evaluation", 200, "{\"data\":[\"已评价\"]}");
        answer("GET /v1/tenants/7/sessions/s1/summary", 200, "{\"data\":[112,21]}");
        answer("GET /v1/tenants/7/sessions/s1/comment", 200, "{\"comment\":\"老客户\"}");
        // Index 0 of the shared list is s1, whose visitor is "v-s1".
        return JsonUtils.getSessionsFromJson(MainActivityTest.SESSIONS).get(0);
    }

    private static ChatActivity open(SessionEntity session) {
        Intent intent = new Intent().putExtra(ChatActivity.EXTRA_SESSION, session);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static String text(ChatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes a real 8 by 8 PNG so the download in the image test decodes.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    public void visitorSessionShowsItsStoredMessagesEvaluationTagsAndComment() throws Exception {
        SessionEntity session = openedSession();
        final ChatActivity activity = open(session);
        // the summary's names need the tree stored first, so nothing on the main looper runs before it
        long end = System.currentTimeMillis() + 10000;
        // Sleeps without idling the looper, so nothing on the main thread runs until the tree is
        // stored. The loop stops after 10 s without failing, leaving waitUntil to report.
        while (HDDBManager.getInstance().loadAllCategoryTreeEntities().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Four separate requests fill these views. The comment prefix "备注：" is 3 characters and
        // the evaluation prefix "满意度评价：" is 6, so lengths above those mean each value has arrived.
        waitUntil(() -> activity.mAdapter.getCount() == 3 && text(activity, R.id.tv_comment).length() > 3
                && text(activity, R.id.tv_eval).length() > 6 && ((ViewGroup) activity.findViewById(R.id.tag_layout)).getChildCount() == 2);

        // Sorted by sequence: m1, then image m2, then m4, with enquiry m3 left out.
        assertEquals("你好 [):]", ((TextMessageBody) activity.mAdapter.getItem(0).body).getMessage());
        assertTrue(activity.mAdapter.getItem(1).body instanceof ImageMessageBody);
        assertEquals("m4", activity.mAdapter.getItem(2).msgId);
        assertEquals("满意度评价：已评价", text(activity, R.id.tv_eval));
        assertEquals("备注：老客户", text(activity, R.id.tv_comment));
        ExtAutoLayout tags = (ExtAutoLayout) activity.findViewById(R.id.tag_layout);
        assertEquals("新品", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("物流", ((TextView) tags.getChildAt(1)).getText().toString());

        // The enquiry is not stored, leaving 3 messages, yet lastSeqId is 4, the highest sequence
        // received.
        assertEquals(3, HDDBManager.getInstance().loadAllMessageEntity("s1").size());
        assertEquals(4, HDDBManager.getInstance().getAllLastSessionEntity().get("s1").lastSeqId);
        // The first load asks for everything after sequence 0.
        assertTrue(requests("GET /v1/sessions/s1/messages").get(0).getPath().contains("afterSeqId=0"));

        // On reopening the screen asks after sequence 4, and the 3 messages shown come from the
        // store, since the server now answers empty.
        final ChatActivity again = open(session);
        waitUntil(() -> requests("GET /v1/sessions/s1/messages").size() == 2 && again.mAdapter.getCount() == 3);
        assertTrue(requests("GET /v1/sessions/s1/messages").get(1).getPath().contains("afterSeqId=4"));
    }

    @Test
    public void messageRowShowsTheSmiledTextAndCopiesItOnLongPress() throws Exception {
        final ChatActivity activity = open(openedSession());
        waitUntil(() -> activity.mAdapter.getCount() == 3);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The smiley code in the stored text is drawn as an emoji, while the long-press copy below
        // keeps the raw code.
        View row = activity.mAdapter.getView(0, null, list);
        TextView content = (TextView) row.findViewById(R.id.tv_content);
        assertEquals("你好 \uD83D\uDE0A", content.getText().toString());
        // The name label shows the sender's user id, not its nicename.
        assertEquals("v-s1", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        content.performLongClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("你好 [):]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageIsDownloadedShownAndOpensTheBigImage() throws Exception {
        // Uses the MockResponse overload because the body is binary.
        answer("GET /v1/media/p.png", new MockResponse().setBody(new Buffer().write(png())));
        final ChatActivity activity = open(openedSession());
        waitUntil(() -> activity.mAdapter.getCount() == 3);
        final MessageEntity image = activity.mAdapter.getItem(1);
        final String localPath = ((ImageMessageBody) image.body).localPath;
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits on the laid-out list row so the view clicked next is the one actually shown, with
        // the file written, status SUCCESS and a drawable set.
        waitUntil(() -> new File(localPath).length() > 0 && image.status == MessageEntity.Status.SUCCESS
                && ((ImageView) list.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null);
        // Re-renders during the wait must not start a second download.
        assertEquals(1, requests("GET /v1/media/p.png").size());
        list.getChildAt(1).findViewById(R.id.iv_image).performClick();
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
        // The big-image screen gets both the local file path and the remote URL.
        assertEquals(localPath, big.getStringExtra("path"));
        assertEquals("/v1/media/p.png", big.getStringExtra("remotepath"));
    }

    @Test
    public void undecodableImageIsMarkedFailedShownWithoutAPictureAndNotRetried() throws Exception {
        // Makes Robolectric's bitmap decoding reject data that is not an image, so the text body
        // fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        answer("GET /v1/media/p.png", 200, "not an image");
        final ChatActivity activity = open(openedSession());
        final int[] refreshes = {0};
        // Counts adapter refreshes to show that the failed image does not trigger repeated
        // refreshes.
        activity.mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        waitUntil(() -> activity.mAdapter.getCount() == 3 && activity.mAdapter.getItem(1).status == MessageEntity.Status.FAIL);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // A failed image hides the picture view with GONE.
        waitUntil(() -> list.getChildAt(1) != null && list.getChildAt(1).findViewById(R.id.iv_image).getVisibility() == View.GONE);
        int shown = refreshes[0];
        // Re-renders the failed row 20 times with the looper running. A retry would show up as
        // another refresh or request.
        for (int i = 0; i < 20; i++) {
            activity.mAdapter.getView(1, null, list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(shown, refreshes[0]);
        assertEquals(1, requests("GET /v1/media/p.png").size());
    }

    @Test
    public void sessionWhoseLastMessageIsAnEnquiryOpensFromTheListThroughAParceledIntent() throws Exception {
        openedSession();
        answer("GET /v1/agents/me/sessions", 200, "{\"data\":[" + MainActivityTest.session("s1", "张三", "weixin", 1,
                "{\"type\":\"txt\",\"msg\":\"请评价\"}", "{\"ctrlType\":\"enquiry\"}") + "]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sessions = (ListView) main.findViewById(R.id.list);
        waitUntil(() -> sessions.getAdapter().getCount() == 1);
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel before reading, since writing left the position at its end.
        parcel.setDataPosition(0);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        waitUntil(() -> chat.mAdapter.getCount() == 3);
        assertEquals("m1", chat.mAdapter.getItem(0).msgId);
        // The title shows the visitor's nicename from the session list.
        assertEquals("张三", text(chat, R.id.title));
    }

    @Test
    public void tagCheckBoxPutsTheTag() throws Exception {
        // VIP is checked and 回头客 unchecked; only the unchecked tag has a PUT answer.
        answer("GET /v1/visitors/v-s1/tags", 200, "{\"data\":[{\"visitorUserId\":\"v-s1\",\"userTagId\":1,\"tenantId\":7,\"tagName\":\"VIP\",\"checked\":true},"
                + "{\"visitorUserId\":\"v-s1\",\"userTagId\":2,\"tenantId\":7,\"tagName\":\"回头客\",\"checked\":false}]}");
        answer("PUT /v1/visitors/v-s1/tags/2", 200, "{}");
        ChatActivity activity = open(openedSession());
        // The title bar's right text opens a popup whose table holds one checkbox per tag, both in
        // the first row.
        activity.findViewById(R.id.righttext).performClick();
        waitUntil(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        TableLayout table = (TableLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tablelayout);
        CheckBox vip = (CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(0);
        CheckBox again = (CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(1);
        assertTrue(vip.isChecked());
        assertEquals("回头客", again.getText().toString());
        // Checking the unchecked tag PUTs checked as true, with the tenant id sent as the string
        // "7".
        again.performClick();
        waitUntil(() -> requests("PUT /v1/visitors/v-s1/tags/2").size() == 1);
        JSONObject sent = new JSONObject(requests("PUT /v1/visitors/v-s1/tags/2").get(0).getBody().readUtf8());
        assertTrue(sent.getBoolean("checked"));
        assertEquals("7", sent.getString("tenantId"));
    }

    @Test
    public void agentChatShowsTheMessagesBetweenTheAgents() throws Exception {
        // An agent chat loads from the other agent's message endpoint, sorts g1 before g2 and
        // hides the tag button.
        loginAs("a1", "admin", 5);
        answer("GET /v1/agents/a2/messages", 200, "{\"data\":[" + message("g2", 2, "a1", "a2", "{\"type\":\"txt\",\"msg\":\"好的\"}", null)
                + "," + message("g1", 1, "a2", "a1", "{\"type\":\"txt\",\"msg\":\"开会\"}", null) + "]}");
        Intent intent = new Intent().putExtra(ChatActivity.EXTRA_AGENT_USER_ID, "a2");
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitUntil(() -> activity.mAdapter.getCount() == 2);
        assertEquals("g1", activity.mAdapter.getItem(0).msgId);
        assertEquals(View.GONE, activity.findViewById(R.id.righttext).getVisibility());
    }

    @Test
    public void failedMessageLoadShowsAMessage() throws Exception {
        loginAs("a1", "admin", 5);
        answer("GET /v1/sessions/s1/messages", 500, "{}");
        ChatActivity activity = open(JsonUtils.getSessionsFromJson(MainActivityTest.SESSIONS).get(0));
        waitUntil(() -> "加载消息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.mAdapter.getCount());
    }
}

/*
 * Exercises the local store directly on Robolectric's SQLite: messages, sessions, last sessions,
 * user info, options, phrases and category trees. Every test logs in first, because without a
 * logged-in user getInstance gives null, as the last test shows. message() is public and static so
 * the history and chat tests can build stored messages too.
 */
package com.easemob.helpdesk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.entity.CategoryTreeEntity;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.LastSessionEntity;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.OptionEntity;
import com.easemob.helpdesk.entity.PhraseEntity;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.entity.UserCustomInfoEntity;
import com.easemob.helpdesk.mvp.LoginActivity;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.token.TokenPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class HDDBManagerTest extends HelpdeskTestBase {
    private HDDBManager db;

    @Before
    public void login() {
        loginAs("a1", "admin", 5);
        db = HDDBManager.getInstance();
    }

    private static EMUser user(String id) {
        EMUser user = new EMUser();
        user.userId = id;
        return user;
    }

    /**
     * Builds a text message from visitor "v1" to agent "a1" with status SUCCESS. sServiceId is the
     * session it is filed under.
     */
    public static MessageEntity message(String id, String sServiceId, long timestamp, String text) {
        MessageEntity message = new MessageEntity();
        message.msgId = id;
        message.sessionServiceId = sServiceId;
        message.timestamp = timestamp;
        message.body = new TextMessageBody(text);
        message.fromUser = user("v1");
        message.toUser = user("a1");
        message.status = MessageEntity.Status.SUCCESS;
        return message;
    }

    @Test
    public void loadsTheNewestTwentyWithoutEnquiriesAndPagesOlderOnes() throws Exception {
        List<MessageEntity> list = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            list.add(message("m" + i, "s1", 1765900800000L + i * 1000, "text " + i));
        }
        // Index 23 is m24, marked as an enquiry.
        list.get(23).extJson = new JSONObject("{\"ctrlType\":\"enquiry\"}");
        db.saveMessageEntity(list);
        // A message in another session, which the s1 loads must not return.
        db.saveMessageEntity(message("other", "s2", 99000, "other session"));

        // The newest 20 are m25 down to m6; dropping enquiry m24 leaves 19, newest first. That is
        // why m23 directly follows m25.
        List<MessageEntity> newest = db.loadAllMessageEntity("s1");
        assertEquals(19, newest.size());
        assertEquals("m25", newest.get(0).msgId);
        assertEquals("m23", newest.get(1).msgId);
        assertEquals("m6", newest.get(18).msgId);

        // Paging from the oldest loaded message, m6, with a limit of 20 finds only the 5 older
        // ones, m5 down to m1, newest first.
        List<MessageEntity> older = db.loadMoreMsgFromDB("s1", newest.get(18), 20);
        assertEquals(5, older.size());
        assertEquals("m5", older.get(0).msgId);
        assertEquals("m1", older.get(4).msgId);
    }

    @Test
    public void keepsAStoredIdAndUpdatesTheFieldsStatusAndListenedFlag() {
        // A second save with the same id keeps the first stored body. The body only changes
        // through updateMessageEntity.
        db.saveMessageEntity(message("m1", "s1", 1000, "first"));
        db.saveMessageEntity(message("m1", "s1", 1000, "second"));
        MessageEntity stored = db.loadAllMessageEntity("s1").get(0);
        assertEquals("first", ((TextMessageBody) stored.body).getMessage());
        // For a message from v1 to the logged-in a1, the participant column holds "v1".
        // Try-with-resources closes the cursor.
        try (Cursor cursor = DBOpenHelper.getInstance(HDApplication.getInstance()).getReadableDatabase()
                .rawQuery("select participant from msg where id=?", new String[] {"m1"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("v1", cursor.getString(0));
        }

        // The body update, listened flag and status are written by separate calls, and all three
        // show up on reload.
        db.updateMessageEntity("m1", message("m1", "s1", 1000, "edited"));
        db.updateMessageIsListened(stored);
        stored.status = MessageEntity.Status.FAIL;
        db.updateMessageStatus(stored);
        MessageEntity updated = db.loadAllMessageEntity("s1").get(0);
        assertEquals("edited", ((TextMessageBody) updated.body).getMessage());
        assertTrue(updated.isListened);
        assertEquals(MessageEntity.Status.FAIL, updated.status);
    }

    @Test
    public void imageBodyRoundTripsAndSessionMessagesAreDeleted() {
        // The text is null because the body is replaced by an image body. On load the type is
        // derived as IMAGE, and the URL, local path and width survive the round trip.
        MessageEntity image = message("m1", "s1", 1000, null);
        ImageMessageBody body = new ImageMessageBody();
        body.remoteUrl = "/v1/media/p.png";
        body.localPath = "/cache/p.png";
        body.width = 64;
        image.body = body;
        db.saveMessageEntity(image);
        MessageEntity loaded = db.loadAllMessageEntity("s1").get(0);
        assertEquals(MessageEntity.Type.IMAGE, loaded.type);
        ImageMessageBody loadedBody = (ImageMessageBody) loaded.body;
        assertEquals("/v1/media/p.png", loadedBody.remoteUrl);
        assertEquals("/cache/p.png", loadedBody.localPath);
        assertEquals(64, loadedBody.width);

        // Delete returns true when rows went away and false when none were left.
        assertTrue(db.deleteMessageBySessionServiceId("s1"));
        assertTrue(db.loadAllMessageEntity("s1").isEmpty());
        assertFalse(db.deleteMessageBySessionServiceId("s1"));
    }

    /**
     * An unread session gets a count of 120, which must survive storage unchanged.
     */
    private static SessionEntity session(String id, boolean unread) {
        SessionEntity session = new SessionEntity();
        session.serviceSessionId = id;
        session.user = user("v-" + id);
        session.lastChatMessage = new MessageEntity();
        session.niceName = "name " + id;
        session.hasUnReadMessage = unread;
        session.unReadMessageCount = unread ? 120 : 0;
        return session;
    }

    @Test
    public void sessionsReplaceTheTableAndKeepTheUnreadFlag() {
        db.saveSessionEntitys(Arrays.asList(session("s1", true), session("s2", false)));
        List<SessionEntity> loaded = db.loadAllSessionEntity();
        assertEquals(2, loaded.size());
        // Load order is not asserted, so the session is picked out by its user id.
        SessionEntity first = loaded.get(0).user.userId.equals("v-s1") ? loaded.get(0) : loaded.get(1);
        SessionEntity second = first == loaded.get(0) ? loaded.get(1) : loaded.get(0);
        assertTrue(first.hasUnReadMessage);
        assertEquals(120, first.unReadMessageCount);
        assertFalse(second.hasUnReadMessage);

        // Saving a new list replaces the whole table rather than merging, leaving only s3.
        db.saveSessionEntitys(Arrays.asList(session("s3", false)));
        assertEquals(1, db.loadAllSessionEntity().size());
        assertEquals("name s3", db.loadAllSessionEntity().get(0).niceName);
    }

    @Test
    public void lastSessionsUserInfoAndOptionsAreStoredAndUpdated() {
        LastSessionEntity last = new LastSessionEntity();
        last.id = "s1";
        last.lastSeqId = 4;
        // A second save with the same id updates lastSeqId from 4 to 9 instead of adding a row.
        // The result map is keyed by session id.
        db.saveLastSessionEntity(last);
        last.lastSeqId = 9;
        db.saveLastSessionEntity(last);
        assertEquals(9, db.getAllLastSessionEntity().get("s1").lastSeqId);

        UserCustomInfoEntity info = new UserCustomInfoEntity();
        info.id = "a1";
        info.categoryIsHidden = true;
        // categoryIsUpdated was never set and loads as false. An unknown id gives null rather than
        // an empty entity.
        assertTrue(db.saveUserInfo(info));
        assertTrue(db.getUserInfo("a1").categoryIsHidden);
        assertFalse(db.getUserInfo("a1").categoryIsUpdated);
        assertNull(db.getUserInfo("nobody"));

        OptionEntity option = new OptionEntity();
        option.setOptionId("o1");
        option.setOptionName("allowAgentChangeMaxSessions");
        option.setOptionValue("false");
        option.setTenantId(7);
        db.saveOptionEntities(Arrays.asList(option));
        assertEquals(7, db.getOptionEntity("allowAgentChangeMaxSessions").getTenantId());
        // Returns true only when the named option exists, and false for "missing". clearOptions
        // removes every option.
        assertTrue(db.updateOptionItem("allowAgentChangeMaxSessions", "true"));
        assertEquals("true", db.getOptionEntity("allowAgentChangeMaxSessions").getOptionValue());
        assertFalse(db.updateOptionItem("missing", "x"));
        db.clearOptions();
        assertNull(db.getOptionEntity("allowAgentChangeMaxSessions"));
    }

    private static PhraseEntity phrase(long id, long parentId, boolean leaf, String text) {
        PhraseEntity phrase = new PhraseEntity();
        phrase.id = id;
        phrase.parentId = parentId;
        phrase.leaf = leaf;
        phrase.phrase = text;
        return phrase;
    }

    @Test
    public void phrasesAreSavedFoundUpdatedAndDeleted() {
        db.savePhraseEntity(phrase(1, 0, false, "问候"));
        // The second entry with id 1 does not overwrite the stored "问候". getAllPhrase gives only
        // the two leaf texts, in insertion order.
        db.saveAllPhraseEntity(Arrays.asList(phrase(2, 1, true, "您好"), phrase(3, 1, true, "再见"), phrase(1, 0, false, "ignored")));
        assertEquals("问候", db.getPhraseById(1).phrase);
        assertEquals(2, db.getPhrasesByParentId(1).size());
        assertEquals(Arrays.asList("您好", "再见"), db.getAllPhrase());

        // Update and delete go by phrase id, and deleteAllPhrase leaves getAllPhrase empty.
        db.updatePhrase(phrase(3, 1, true, "下次见"));
        assertEquals("下次见", db.getPhraseById(3).phrase);
        db.deletePhraseById(2);
        assertNull(db.getPhraseById(2));
        db.deleteAllPhrase();
        assertTrue(db.getAllPhrase().isEmpty());
    }

    private static CategoryTreeEntity category(long id, long parentId, boolean hasChildren, String name) {
        CategoryTreeEntity category = new CategoryTreeEntity();
        category.id = id;
        category.parentId = parentId;
        category.hasChildren = hasChildren;
        category.name = name;
        return category;
    }

    @Test
    public void categoryTreeIsFoundByIdsParentAndLeaves() {
        // Node 1 has children 11 and 12, and node 2 is a root without children.
        db.saveCategoryTree(Arrays.asList(category(1, 0, true, "售前"), category(11, 1, false, "价格"),
                category(12, 1, false, "新品"), category(2, 0, false, "投诉")));
        assertEquals("新品", db.getCategoryTreeById(12).name);
        // The string overload takes comma-separated ids and skips blank entries, so "11, ,2" finds
        // 11 and 2. An empty string gives an empty list.
        assertEquals(2, db.getCategoryTreeById("11, ,2").size());
        assertTrue(db.getCategoryTreeById("").isEmpty());
        assertEquals(2, db.getCategoryTreeByParentId(1).size());
        // Nodes without children are 11, 12 and 2, which makes 3 leaves.
        assertEquals(3, db.loadAllLeafNode().size());
        // Deleting "2" leaves 4 minus 1, so 3 rows.
        assertTrue(db.deleteCategoryTree("2"));
        assertEquals(3, db.loadAllCategoryTreeEntities().size());

        CategoryTreeEntity parent = category(3, 0, true, "售后");
        parent.subCategorys = Arrays.asList(category(31, 3, false, "物流"));
        // Afterwards the table holds only child 31. This overload replaces the earlier rows and
        // stores the subCategorys, not the parent itself.
        db.saveCategoryTree(parent);
        assertEquals(1, db.loadAllCategoryTreeEntities().size());
        assertEquals("物流", db.loadAllCategoryTreeEntities().get(0).name);
        db.clearCategoryTree();
        assertTrue(db.loadAllCategoryTreeEntities().isEmpty());
    }

    @Test
    public void withNobodyLoggedInItLogsOutAndGivesNothing() throws Exception {
        HDApplication.getInstance().setLoginUser(null);
        dropSingletons();
        assertNull(HDDBManager.getInstance());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(HDApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertNull(TokenPreference.getInstance(HDApplication.getInstance()).getAllToken());
    }
}

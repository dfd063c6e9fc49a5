/*
 * Checks that the history screen lists only the stored messages of the session named in the
 * intent, oldest first. They are saved out of order next to another session's message, so both the
 * sort and the session filter are exercised.
 */
package com.easemob.helpdesk.activity.history;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.db.HDDBManagerTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryChatActivityTest extends HelpdeskTestBase {

    @Test
    public void showsTheSessionsStoredMessagesOldestFirst() {
        loginAs("a1", "admin", 5);
        HDDBManager.getInstance().saveMessageEntity(Arrays.asList(HDDBManagerTest.message("m2", "s9", 2000, "second"),
                HDDBManagerTest.message("m1", "s9", 1000, "first"), HDDBManagerTest.message("x", "s8", 1500, "other")));
        Intent intent = new Intent().putExtra(HistoryChatActivity.EXTRA_SERVICE_SESSION_ID, "s9");
        HistoryChatActivity activity = Robolectric.buildActivity(HistoryChatActivity.class, intent).setup().get();
        // Everything comes from the local store, so no server answers are needed. The adapter is
        // read directly.
        assertEquals(2, activity.mAdapter.getCount());
        assertEquals("m1", activity.mAdapter.getItem(0).msgId);
        assertEquals("m2", activity.mAdapter.getItem(1).msgId);
    }
}

/*
 * Tests the max-session editor, which shows the count as a tens digit on the left and a ones digit
 * on the right, each with up and down buttons. Saving PUTs the new count to the agent's endpoint
 * and updates the logged-in user only on success. A stored allowAgentChangeMaxSessions option can
 * lock editing for non-admins.
 */
package com.easemob.helpdesk.activity.agent;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.OptionEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AgentInfoActivityTest extends HelpdeskTestBase {

    private static String text(AgentInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores the value as capitalised "False", so the screen has to read it without regard to case
     * for the lock to take effect.
     */
    private static void restrictMaxSessions() {
        OptionEntity option = new OptionEntity();
        option.setOptionId("o1");
        option.setOptionName("allowAgentChangeMaxSessions");
        option.setOptionValue("False");
        HDDBManager.getInstance().saveOptionEntity(option);
    }

    @Test
    public void savesTheChangedCountToTheServer() throws Exception {
        loginAs("a1", "agent", 12);
        answer("PUT /v1/agents/a1", 200, "{}");
        AgentInfoActivity activity = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
        // A count of 12 is split into "1" and "2".
        assertEquals("1", text(activity, R.id.left_text));
        assertEquals("2", text(activity, R.id.right_text));
        // Left up makes the tens 2 and right down makes the ones 1. The result, 21, is both sent
        // as maxServiceUserNumber and kept on the logged-in user.
        activity.findViewById(R.id.left_up).performClick();
        activity.findViewById(R.id.right_down).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(requests("PUT /v1/agents/a1").get(0).getBody().readUtf8());
        assertEquals(21, sent.getInt("maxServiceUserNumber"));
        assertEquals(21, HDApplication.getInstance().getLoginUser().maxServiceSessionCount);
    }

    @Test
    public void failedSaveToastsTheFailureAndKeepsTheSavedCount() throws Exception {
        loginAs("a1", "agent", 12);
        // With a 500 the display shows 22, but the user keeps 12 and a failure toast appears.
        answer("PUT /v1/agents/a1", 500, "{}");
        AgentInfoActivity activity = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
        activity.findViewById(R.id.left_up).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, HDApplication.getInstance().getLoginUser().maxServiceSessionCount);
    }

    @Test
    public void nonAdminCannotChangeTheCountWhenTheOptionForbidsIt() throws Exception {
        // Roles "agent" with the option off: save is hidden and both buttons do nothing, so 5
        // stays "0" and "5".
        loginAs("a2", "agent", 5);
        restrictMaxSessions();
        AgentInfoActivity activity = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_save).getVisibility());
        activity.findViewById(R.id.left_up).performClick();
        activity.findViewById(R.id.right_up).performClick();
        assertEquals("0", text(activity, R.id.left_text));
        assertEquals("5", text(activity, R.id.right_text));
    }

    @Test
    public void adminMayChangeTheCountWhenTheOptionForbidsIt() throws Exception {
        // "admin,agent" counts as admin, so save stays visible and right up takes 5 to 6.
        loginAs("a1", "admin,agent", 5);
        restrictMaxSessions();
        AgentInfoActivity activity = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_save).getVisibility());
        activity.findViewById(R.id.right_up).performClick();
        assertEquals("6", text(activity, R.id.right_text));
    }
}

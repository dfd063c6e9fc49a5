/*
 * Exercises three custom widgets inside activities built by Robolectric: the navbar of
 * HistoryChatActivity, the wrapping tag layout ExtAutoLayout and the tag checklist
 * PopupListWindow. loginAs runs first wherever an activity needs a logged-in agent, and the popup
 * test queues a mock answer for the PUT it expects after a checkbox click. The ExtAutoLayout tests
 * measure and then lay out explicitly, because child positions such as getTop are only set by
 * layout.
 */
package com.easemob.helpdesk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.history.HistoryChatActivity;
import com.easemob.helpdesk.entity.UserTag;
import com.easemob.helpdesk.mvp.ChatActivity;
import com.easemob.helpdesk.widget.viewgroup.ExtAutoLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WidgetsTest extends HelpdeskTestBase {

    @Test
    public void navbarTitleAndBackHandlerComeFromTheLayout() {
        // The activity is built after loginAs, since it expects a logged-in agent.
        loginAs("a1", "admin", 5);
        HistoryChatActivity activity = Robolectric.buildActivity(HistoryChatActivity.class,
                new Intent().putExtra(HistoryChatActivity.EXTRA_SERVICE_SESSION_ID, "s1")).setup().get();
        // Title text and the hidden right-hand text come from the activity's layout, not from code
        // in the test.
        assertEquals("历史会话", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.righttext).getVisibility());
        View back = activity.findViewById(R.id.left);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking the left item must finish the activity.
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    private static int measure(ExtAutoLayout layout) {
        // Exact width of 120 forces wrapping; unspecified height lets the layout report every row
        // it needs.
        layout.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Layout assigns child tops and bottoms, which the tests compare after measuring.
        layout.layout(0, 0, 120, layout.getMeasuredHeight());
        return layout.getMeasuredHeight();
    }

    @Test
    public void extAutoLayoutWrapsIntoRowsAndTogglesToOne() {
        loginAs("a1", "admin", 5);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.EXTRA_AGENT_USER_ID, "a2")).setup().get();
        ExtAutoLayout layout = (ExtAutoLayout) activity.findViewById(R.id.tag_layout);
        layout.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_tag,
                Arrays.asList("价格", "新品", "物流", "投诉", "催发货", "售前")));
        // Six tags in 120 px do not fit one row, so this height covers several rows.
        int allRows = measure(layout);
        View first = layout.getChildAt(0);
        View last = layout.getChildAt(5);
        assertTrue(layout.hasMultiLines());
        // The last tag sits in a lower row than the first, which proves the wrapping.
        assertTrue(last.getTop() > first.getTop());
        assertTrue(allRows >= last.getBottom());

        final List<View> clicked = new ArrayList<View>();
        layout.setOnItemClickListener(clicked::add);
        // A click on the layout itself collapses it to one row; a second measure shows the new
        // height.
        layout.performClick();
        int oneRow = measure(layout);
        // Collapsing hides rows visually but keeps all six children.
        assertEquals(6, layout.getChildCount());
        layout.getChildAt(2).performClick();
        // A tag click reaches the item listener with exactly that child view.
        assertEquals(Arrays.asList(layout.getChildAt(2)), clicked);
        // The collapsed height is expected to be one child's height plus 2 * 4.
        assertEquals(layout.getChildAt(0).getMeasuredHeight() + 2 * 4, oneRow);
        assertTrue(oneRow < allRows);
    }

    private static View box(ExtAutoLayout layout, int width, int height) {
        View view = new View(layout.getContext());
        // MarginLayoutParams with fixed sizes gives each box a known width and height and no
        // margins.
        layout.addView(view, new ViewGroup.MarginLayoutParams(width, height));
        return view;
    }

    @Test
    public void extAutoLayoutRowsTakeTheirOwnWidthAndHeightPastAGoneChild() {
        // Built outside an activity with no attributes, so only the boxes' own sizes drive the
        // result.
        ExtAutoLayout layout = new ExtAutoLayout(RuntimeEnvironment.getApplication(), null);
        box(layout, 60, 30);
        box(layout, 30, 10).setVisibility(View.GONE);
        View third = box(layout, 50, 10);
        box(layout, 40, 10);
        View last = box(layout, 80, 10);
        // Worked packing at most 100 wide: row one holds 60x30; the gone 30x10 is skipped; 50
        // would make 110, so it starts row two at top 30; 40 fits (50+40=90); 80 would make 170,
        // so it starts row three at top 40. Width is the widest row, 90, and height is
        // 30+10+10=50.
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(90, layout.getMeasuredWidth());
        assertEquals(50, layout.getMeasuredHeight());
        layout.layout(0, 0, 90, 50);
        assertEquals(30, third.getTop());
        assertEquals(40, last.getTop());
    }

    private static UserTag tag(int id, String name, boolean checked) {
        // Builds a tag for visitor v1; the popup test expects a change to tag 1 to be sent to
        // /v1/visitors/v1/tags/1.
        UserTag tag = new UserTag();
        tag.visitorUserId = "v1";
        tag.userTagId = id;
        tag.tenantId = 7;
        tag.tagName = name;
        tag.checked = checked;
        return tag;
    }

    @Test
    public void popupListWindowShowsATagPerCheckBoxAndPutsAChange() throws Exception {
        loginAs("a1", "admin", 5);
        // Queued before the popup opens, so the PUT sent by the click gets an answer.
        answer("PUT /v1/visitors/v1/tags/1", 200, "{}");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.EXTRA_AGENT_USER_ID, "a2")).setup().get();
        List<UserTag> tags = new ArrayList<UserTag>(Arrays.asList(tag(1, "VIP", true), tag(2, "回头客", false)));
        PopupListWindow popup = new PopupListWindow(activity, tags);
        popup.showPopupWindow(activity.findViewById(R.id.navbar));
        assertTrue(popup.isShowing());
        LinearLayout content = (LinearLayout) popup.getContentView().findViewById(R.id.content_layout);
        // One CheckBox per tag, in list order.
        assertEquals(2, content.getChildCount());
        CheckBox vip = (CheckBox) content.getChildAt(0);
        assertEquals("VIP", vip.getText().toString());
        assertTrue(vip.isChecked());
        // Clicking flips the check state at once and then sends the change in the background.
        vip.performClick();
        assertFalse(vip.isChecked());
        waitUntil(() -> requests("PUT /v1/visitors/v1/tags/1").size() == 1);
        // The PUT body carries the new state, false after unchecking.
        assertFalse(new JSONObject(requests("PUT /v1/visitors/v1/tags/1").get(0).getBody().readUtf8()).getBoolean("checked"));
    }
}

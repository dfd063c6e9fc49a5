/*
 * Drives one chat screen and acts as the IChatView for a ChatPresenter that onCreate builds.
 * onCreate picks a mode from the intent and starts the presenter's loads; the presenter then calls
 * back the update and load methods. The shown messages live in the messages list, which
 * MessageAdapter reads directly, so each load replaces that list's content and calls refresh
 * instead of making a new list. updateEvalStatus, showToast and the tag popup move their work onto
 * the main thread with runOnUiThread. updateSessionTagInfo, updateSessionComments and the list
 * updates touch views directly, which Android allows only on the main thread.
 */
package com.easemob.helpdesk.mvp;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.BaseActivity;
import com.easemob.helpdesk.adapter.MessageAdapter;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.CategoryTreeEntity;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.entity.UserTag;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.mvp.presenter.ChatPresenter;
import com.easemob.helpdesk.mvp.view.IChatView;
import com.easemob.helpdesk.utils.EMToast;
import com.easemob.helpdesk.utils.JsonUtils;
import com.easemob.helpdesk.widget.UserTagPopupWindow;
import com.easemob.helpdesk.widget.navbar.Navbar2;
import com.easemob.helpdesk.widget.viewgroup.ExtAutoLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天界面。Opened with a SessionEntity (EXTRA_SESSION) it shows a visitor session with its
 * evaluation state, tags and comment; opened with an agent's user id (EXTRA_AGENT_USER_ID) it
 * shows the messages between the two agents.
 */
public class ChatActivity extends BaseActivity implements IChatView {
    /**
     * Intent extra that carries a Serializable SessionEntity. When it is present, the screen works
     * in session mode.
     */
    public static final String EXTRA_SESSION = "session";
    /**
     * Intent extra read only when EXTRA_SESSION is absent.
     */
    public static final String EXTRA_AGENT_USER_ID = "agentUserId";
    public MessageAdapter mAdapter;
    /**
     * The adapter was handed this same instance, so this field must never be reassigned; only its
     * content may change.
     */
    private final List<MessageEntity> messages = new ArrayList<MessageEntity>();
    private SessionEntity session;
    private Navbar2 navbar;
    private TextView tvEval;
    private TextView tvComment;
    private ExtAutoLayout tagLayout;
    /**
     * Kept in a field so that onDestroy can dismiss the popup that is showing.
     */
    private UserTagPopupWindow userTagPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        navbar = (Navbar2) findViewById(R.id.navbar);
        tvEval = (TextView) findViewById(R.id.tv_eval);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tagLayout = (ExtAutoLayout) findViewById(R.id.tag_layout);
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagLayout.toggle();
            }
        });
        // The adapter holds the messages list itself, so later clear and addAll calls show up
        // after refresh.
        mAdapter = new MessageAdapter(this, messages);
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
        ChatPresenter presenter = new ChatPresenter(this);
        // Null when the extra is missing, and that alone selects agent mode. session then stays
        // null for the activity's lifetime.
        session = (SessionEntity) getIntent().getSerializableExtra(EXTRA_SESSION);
        if (session != null) {
            navbar.setTitle(session.user.nicename);
            // The category tree is where updateSessionTagInfo looks up the names for the summary's
            // category ids.
            presenter.checkCategoryAndDownload();
            presenter.asyncLoadRemoteMsg(session.serviceSessionId);
            presenter.getEvalStatus(session.user, session.serviceSessionId);
            presenter.getSessionInfo(session.serviceSessionId);
            presenter.getCommentsFromRemote(session.serviceSessionId);
        } else {
            // In agent mode none of the session loads run, so only the loadAgentMsgs callbacks are
            // expected.
            String agentUserId = getIntent().getStringExtra(EXTRA_AGENT_USER_ID);
            navbar.setTitle(agentUserId);
            findViewById(R.id.righttext).setVisibility(View.GONE);
            presenter.asyncLoadAgentRemoteMsg(agentUserId);
        }
    }

    /**
     * The tags button of the title bar, named in the layout: the visitor's tags, each check box
     * stores its change on the server.
     */
    public void showUserTags(View view) {
        // Reads session.user, so this method only works in session mode; with a null session it
        // throws.
        HelpDeskManager.getInstance().getUserTags(session.user.userId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // The JSON is parsed on the callback's thread, so only the popup work moves to the
                // main thread.
                final List<UserTag> tags = JsonUtils.getUserTagsFromJson(value);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new popup is made on each tap and replaces the field. Only the most
                        // recent one is dismissed in onDestroy.
                        userTagPopupWindow = new UserTagPopupWindow(ChatActivity.this, tags);
                        userTagPopupWindow.showAsDropDown(navbar);
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
                // showToast posts to the main thread itself, so it can be called from this
                // callback.
                showToast(R.string.load_tags_fail);
            }

            // An authentication failure shows nothing here.
            @Override
            public void onAuthenticationException() {
            }
        });
    }

    /**
     * ChatPresenter calls this off the main thread.
     */
    @Override
    public void updateEvalStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status string fills the format argument of the eval_status resource.
                tvEval.setText(getString(R.string.eval_status, status));
            }
        });
    }

    /**
     * The summary's category ids, named from the downloaded category tree.
     */
    @Override
    public void updateSessionTagInfo(String tagInfo) {
        List<String> names = new ArrayList<String>();
        // The names come out in the order of the entities that HDDBManager returns for the parsed
        // ids. Ids with no stored category add no name.
        for (CategoryTreeEntity category : HDDBManager.getInstance().getCategoryTreeById(JsonUtils.getSummaryIds(tagInfo))) {
            names.add(category.name);
        }
        tagLayout.removeAllViews();
        tagLayout.setAdapter(new ArrayAdapter<String>(this, R.layout.row_tag, names));
    }

    @Override
    public void updateSessionComments(String comments) {
        // JsonUtils.getComment pulls the comment text out of the raw answer, and that text fills
        // the comment resource's argument.
        tvComment.setText(getString(R.string.comment, JsonUtils.getComment(comments)));
    }

    @Override
    public void loadAgentMsgsFromRemote(long requestTime, List<MessageEntity> messageList) {
        // Replaces the whole list rather than appending, so a repeated load does not duplicate
        // messages.
        messages.clear();
        messages.addAll(messageList);
        mAdapter.refresh();
    }

    @Override
    public void loadAgentMsgsFromError() {
        showToast(R.string.load_msg_fail);
    }

    /**
     * The messages are in the local store now; shown oldest first.
     */
    @Override
    public void loadMsgsFromRemoteSuccess() {
        // The list is reversed in place, which implies the store returns the newest message first.
        // Its content is then copied into messages, so the adapter keeps its own list.
        List<MessageEntity> list = HDDBManager.getInstance().loadAllMessageEntity(session.serviceSessionId);
        Collections.reverse(list);
        messages.clear();
        messages.addAll(list);
        mAdapter.refresh();
    }

    @Override
    public void loadMsgsFromRemoteError() {
        showToast(R.string.load_msg_fail);
    }

    /**
     * resId is resolved inside the Runnable, so this method can be called from any thread.
     */
    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EMToast.makeToast(ChatActivity.this, getString(resId)).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that the popup's window does not outlive the activity.
        if (userTagPopupWindow != null) {
            userTagPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}

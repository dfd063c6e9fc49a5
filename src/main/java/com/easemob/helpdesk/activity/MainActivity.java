/*
 * Lists the agent's current sessions and keeps tenant options stored for later screens. onCreate
 * wires the list and the search box, then starts two independent requests whose answers can arrive
 * in either order. The sessions answer is parsed and saved on the callback thread, and only the
 * swap of list contents runs on the main thread, since the callbacks arrive off it. Typing in the
 * query box sends the whole current text to the adapter's filter; a tap opens ChatActivity with a
 * trimmed copy of the session.
 */
package com.easemob.helpdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.agent.AgentInfoActivity;
import com.easemob.helpdesk.adapter.ChatHistoryAdapter;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.mvp.ChatActivity;
import com.easemob.helpdesk.utils.EMToast;
import com.easemob.helpdesk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前会话列表：搜索框按名字过滤，点击进入聊天；同时下载租户配置项
 */
public class MainActivity extends BaseActivity {
    /**
     * Final: loads change its contents with clear and addAll and never reassign it, so this same
     * object stays the one passed to the adapter.
     */
    private final List<SessionEntity> sessions = new ArrayList<SessionEntity>();
    private ChatHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new ChatHistoryAdapter(this, sessions);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A device parcels the intent, and the last message's ext (a JSONObject) isn't
                // Serializable: only what ChatActivity reads goes, the session's id and its user.
                SessionEntity item = adapter.getItem(position);
                SessionEntity session = new SessionEntity();
                session.serviceSessionId = item.serviceSessionId;
                session.user = item.user;
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra(ChatActivity.EXTRA_SESSION, session);
                startActivity(intent);
            }
        });
        ((EditText) findViewById(R.id.query)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change hands over the full text in the box, not just the edited part.
                adapter.getChatFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadSessions();
        loadTenantOptions();
    }

    /**
     * The right text of the title bar, named in the layout.
     */
    public void toAgentInfo(View view) {
        startActivity(new Intent(this, AgentInfoActivity.class));
    }

    private void loadSessions() {
        HelpDeskManager.getInstance().getConversations(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // Parsing and the database write stay on the request's thread so they don't block
                // the UI.
                final List<SessionEntity> list = JsonUtils.getSessionsFromJson(value);
                HDDBManager.getInstance().saveSessionEntitys(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The previous contents are dropped only once a new list has parsed; on an
                        // error or a 401 the list keeps what it showed.
                        sessions.clear();
                        sessions.addAll(list);
                        adapter.refresh();
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMToast.makeToast(MainActivity.this, getString(R.string.load_sessions_fail)).show();
                    }
                });
            }

            @Override
            public void onAuthenticationException() {
            }
        });
    }

    /**
     * Stored for AgentInfoActivity, which reads allowAgentChangeMaxSessions.
     */
    private void loadTenantOptions() {
        // Precondition: setLoginUser must have run before this screen opens, since the result of
        // getLoginUser is dereferenced directly.
        long tenantId = HDApplication.getInstance().getLoginUser().tenantId;
        HelpDeskManager.getInstance().getTenantOptions(tenantId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // Errors and 401 answers are ignored, so AgentInfoActivity then reads whatever
                // options an earlier run saved, if any.
                HDDBManager.getInstance().saveOptionEntities(JsonUtils.getOptionEntitiesFromJson(value));
            }

            @Override
            public void onError(int error, String errorMsg) {
            }

            @Override
            public void onAuthenticationException() {
            }
        });
    }
}

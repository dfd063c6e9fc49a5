/*
 * Loads one session's messages from the local store by the id in the intent extra, reverses them
 * in place and shows them through MessageAdapter.
 */
package com.easemob.helpdesk.activity.history;

import android.os.Bundle;
import android.widget.ListView;

import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.BaseActivity;
import com.easemob.helpdesk.adapter.MessageAdapter;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.MessageEntity;

import java.util.Collections;
import java.util.List;

/**
 * A finished session's messages as the local store holds them, oldest first.
 */
public class HistoryChatActivity extends BaseActivity {
    /**
     * Callers put the session id under this key; if it is absent, getStringExtra yields null and
     * that null is passed to the store.
     */
    public static final String EXTRA_SERVICE_SESSION_ID = "serviceSessionId";
    public MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_chat);
        List<MessageEntity> messages = HDDBManager.getInstance()
                .loadAllMessageEntity(getIntent().getStringExtra(EXTRA_SERVICE_SESSION_ID));
        // Reverses in place, so the store must return a modifiable list.
        Collections.reverse(messages);
        mAdapter = new MessageAdapter(this, messages);
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
    }
}

/*
 * Connects a chat screen to ChatBiz: each public method starts one asynchronous request and turns
 * its callback into an IChatView update, a local database write, or both. Most results that reach
 * the view are posted through mHandler, so those view calls run on the thread whose Looper was
 * current when the presenter was constructed. Many error and authentication callbacks do nothing,
 * so the view gets no signal in those cases. Remote messages and the category tree are parsed with
 * JsonUtils and CategoryTreeUtils and stored through HDDBManager.
 */
package com.easemob.helpdesk.mvp.presenter;

import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.CategoryTreeEntity;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.mvp.biz.ChatBiz;
import com.easemob.helpdesk.mvp.biz.IChatBiz;
import com.easemob.helpdesk.mvp.view.IChatView;
import com.easemob.helpdesk.utils.CategoryTreeUtils;
import com.easemob.helpdesk.utils.EMLog;
import com.easemob.helpdesk.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter {
    private static final String TAG = ChatPresenter.class.getSimpleName();
    private IChatView chatView;
    private IChatBiz chatBiz;
    /**
     * Created with the constructing thread's Looper; every mHandler.post below runs its Runnable
     * on that thread.
     */
    private Handler mHandler = new Handler();
    public ChatPresenter(IChatView chatView){
        this.chatView = chatView;
        // The business layer is always a new ChatBiz; it cannot be supplied through the
        // constructor.
        chatBiz = new ChatBiz();
    }

    /**
     * Reads the first element of the response's data array as the evaluation state string; for
     * {"data":["x"]} the view receives "x".
     */
    public void getEvalStatus(final EMUser toUser, String sServiceId){
            chatBiz.getEvalStatus(toUser, sServiceId,new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    EMLog.d(TAG,"getEvalStatus:"+value);
                    try {
                        JSONArray jsonArr = new JSONObject(value).getJSONArray("data");
                        // An empty array leaves the view unchanged; a missing data key throws
                        // JSONException, which is only logged.
                        if(jsonArr != null && jsonArr.length() >0 ){
                            String isSendEvalState = jsonArr.getString(0);
                            // Called directly on the callback's thread, not through mHandler as
                            // the other view updates are.
                            chatView.updateEvalStatus(isSendEvalState);
                        }
                    } catch (JSONException e) {
                        EMLog.e(TAG,"getEvalStatus:"+e.getMessage());
                        e.printStackTrace();
                    }


                }

                // Errors are dropped, so the view keeps its current evaluation state.
                @Override
                public void onError(int error, String errorMsg) {
                }

                @Override
                public void onAuthenticationException() {
                }
            });
    }

    public void getSessionInfo(final String sServiceId) {
        chatBiz.getSessionInfo(sServiceId,new HDDataCallBack<String>() {
            @Override
            public void onSuccess(final String value) {
                // The raw response string is passed to the view without parsing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.updateSessionTagInfo(value);
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
            }

            @Override
            public void onAuthenticationException() {
            }
        });
    }

    public void getCommentsFromRemote(final String sServiceId) {
        chatBiz.getCommentsFromRemote(sServiceId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(final String value) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.updateSessionComments(value);
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
            }

            @Override
            public void onAuthenticationException() {
            }
        });
    }

    public void asyncLoadRemoteMsg(final String sServiceId){
        chatBiz.asyncLoadRemoteMsg(sServiceId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                EMLog.d(TAG, "asyncLoadRemoteMsg - serviceId:" + sServiceId + ";value:" + value);
                // Saving happens on the callback's thread before the post, so the database already
                // holds the messages when loadMsgsFromRemoteSuccess runs; an empty response or an
                // empty parsed list skips saving, but success is still reported.
                if (!TextUtils.isEmpty(value)) {
                    List<MessageEntity> msgs = JsonUtils.getMsgAndSessionFromJson(sServiceId, value, true);
                    if (msgs != null && msgs.size() > 0) {
                        HDDBManager.getInstance().saveMessageEntity(msgs);
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.loadMsgsFromRemoteSuccess();
                    }
                });


            }

            @Override
            public void onError(int error, String errorMsg) {
                EMLog.e(TAG, "asyncLoadRemoteMsg-" + errorMsg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.loadMsgsFromRemoteError();
                    }
                });
            }

            // Authentication failure is reported to the view the same way as any other error.
            @Override
            public void onAuthenticationException() {
                EMLog.e(TAG, "asyncLoadRemoteMsg-onAuthenticationException");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.loadMsgsFromRemoteError();
                    }
                });
            }
        });
    }

    public void asyncLoadAgentRemoteMsg(final String userId){
        chatBiz.asyncLoadAgentRemoteMsg(userId, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // The pair's first value is handed to the view as the last sequence id and its
                // second as the message list.
                Pair<Long, List<MessageEntity>> pair_result = JsonUtils.getAgentMsgsFromJson(value, true);
                if (pair_result != null) {
                    final List<MessageEntity> resultList = pair_result.second;
                    // A null pair or an empty list returns without any view call, so the view
                    // cannot tell that nothing arrived.
                    if (resultList == null || resultList.size() == 0) {
                        return;
                    }
                    final long lastSeqId = pair_result.first;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatView.loadAgentMsgsFromRemote(lastSeqId, resultList);
                        }
                    });
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatView.loadAgentMsgsFromError();
                    }
                });
            }

            // Authentication failure is ignored here, unlike asyncLoadRemoteMsg, which reports it
            // as an error.
            @Override
            public void onAuthenticationException() {
            }
        });
    }

    /**
     * Fetches the category tree, flattens it into entities and stores them; no view is notified on
     * success or failure.
     */
    public void checkCategoryAndDownload(){
        chatBiz.checkCategoryAndDownload(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                EMLog.d(TAG, "getCategoryTree-value:" + value);
                //解析JSON，获得所有节点数据
                List<CategoryTreeEntity> list = CategoryTreeUtils.getInstance().getAllEntities(value);
                //将信息存入数据库
                HDDBManager.getInstance().saveCategoryTree(list);
            }

            @Override
            public void onError(int error, String errorMsg) {

                EMLog.e(TAG, "checkCategoryAndDownload error:" + errorMsg);
            }

            @Override
            public void onAuthenticationException() {

            }
        });
    }
}

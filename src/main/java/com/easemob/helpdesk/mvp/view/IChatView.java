package com.easemob.helpdesk.mvp.view;

import com.easemob.helpdesk.entity.MessageEntity;

import java.util.List;

/**
 * 聊天会话管理
 */
public interface IChatView {
    /**
     * 更新满意度状态
     * @param status 转态
     */
    void updateEvalStatus(String status);

    /**
     * 更新会话标签
     * @param tagInfo 标签信息
     */
    void updateSessionTagInfo(String tagInfo);

    /**
     * 更新会话备注
     * @param comments 备注
     */
    void updateSessionComments(String comments);

    /**
     * 从服务器上加载坐席之间的数据成功
     * @param requestTime
     * @param messageList
     */
    void loadAgentMsgsFromRemote(long requestTime,List<MessageEntity> messageList);

    /**
     * 从服务器上加载坐席之间的数据失败
     */
    void loadAgentMsgsFromError();

    /**
     * 从服务器队列中加载数据成功
     */
    void loadMsgsFromRemoteSuccess();

    /**
     * 从服务器队列中加载数据失败
     */
    void loadMsgsFromRemoteError();

}

package com.valdavio.littleant.ws.listener;

import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * Websocket状态，错误以及消息的监听器
 */
public interface OnWSListener {
    /**
     * 连接状态监听
     *
     * @param success 是否连接成功
     */
    void onConnect(boolean success);

    /**
     * 关闭
     */
    void onClose();

    /**
     * 服务端的消息回调
     *
     * @param data 回调的消息内容
     */
    void onMessage(JsonProtocol data);

    /**
     * 错误,服务端或者客户端状态出错
     *
     * @param error 错误信息
     */
    void onError(String error);

    /**
     * Warning text, kept apart from onError; WsResult likewise has its own warning status and
     * result field.
     */
    void onWarn(String warn);
}

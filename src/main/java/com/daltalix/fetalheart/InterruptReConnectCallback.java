package com.daltalix.fetalheart;

/**
 * 当蓝牙连接断开或者重新连接的时候回调
 */

public interface InterruptReConnectCallback {
    /**
     * 正在重连中
     */
    void onRetryConnecting();

    /**
     * 重新连接成功
     */
    void onRetryConnectedSuccess();
}

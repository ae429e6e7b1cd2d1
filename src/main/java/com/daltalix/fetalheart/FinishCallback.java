/*
 * Receives the absolute path of a finished recording file.
 */
package com.daltalix.fetalheart;

public interface FinishCallback {
    void onFinish(String filePath);
}

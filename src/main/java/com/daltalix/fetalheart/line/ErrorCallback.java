/*
 * Notified when starting the recorder fails, or a read returns an error or no data.
 */
package com.daltalix.fetalheart.line;

public interface ErrorCallback {

    public void onError();

}

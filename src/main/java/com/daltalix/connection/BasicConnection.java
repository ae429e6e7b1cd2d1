/*
 * Classic Bluetooth RFCOMM link to the device given to setDevice(). connect() and connectSecure()
 * close any old socket, create an insecure RFCOMM socket and run the blocking connect on a
 * ConnectThread. On success that thread posts MSG_CONNECT_FINISHED and starts a ReadThread, which
 * marks the link connected and pushes each chunk it reads into listener.feedData(). Status goes to
 * the Handler as empty messages. The socket, outputStream and connected flag are shared between
 * the caller's thread and both worker threads.
 */
package com.daltalix.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.help.Logger;
import com.daltalix.player.FhrController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BasicConnection extends AbstractConnection {

    /**
     * Runs the blocking connect off the caller's thread. The secure flag does not change the
     * socket type; it only adds pauses.
     */
    private class ConnectThread extends Thread {
        private Handler handler;
        private boolean secure;

        /**
         * After release() has cleared the handler, a superseded attempt posts nothing.
         */
        private void sendMessage(int msg) {
            if (handler != null)
                handler.sendEmptyMessage(msg);
        }

        /**
         * Only silences messages; the thread and its blocking connect keep running.
         */
        public void release() {
            handler = null;
        }

        /**
         * Does nothing until run() has assigned outputStream. An IOException is only printed, so
         * the caller is not told that the write failed.
         */
        public void write(byte buffer[]) {
            if (outputStream != null)
                try {
                    outputStream.write(buffer);
                    outputStream.flush();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
        }

        public void run() {
            try {
                if (socket != null) {
                    Logger.logDebug("ConnectThread--mSocket--" + socket);
                    // With secure set, waits 2000 ms before and after connect(); an interrupted
                    // sleep is ignored.
                    if (secure)
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception exception3) {
                        }
                    // Blocks until the link is up. Any exception, including one from a socket
                    // closed by disconnect(), lands in the outer catch and reports
                    // BLUETOOTH_CONNECTED_FAIL.
                    socket.connect();
                    if (secure)
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception exception2) {
                        }
                    sendMessage(BaseBluetoothService.MSG_CONNECT_FINISHED);
                    startReadThread();
                    // outputStream is assigned only after the read thread starts, so write() stays
                    // a no-op until this line runs.
                    outputStream = socket.getOutputStream();
                } else {
                    sendMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL);
                }
            } catch (Exception exception) {
                sendMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL);
            }
        }

        public ConnectThread(Handler handler, boolean secure) {
            this.handler = handler;
            this.secure = secure;
        }
    }

    /**
     * Owns the input stream. Its loop runs while the connection's connected flag is true and feeds
     * every chunk it reads to the listener.
     */
    private class ReadThread extends Thread {

        Handler handler;
        private InputStream inputStream;

        private void sendMessage(int msg) {
            Log.w("Sam:BluetoothConnect", "message: " + msg);
            if (handler != null) {
                handler.sendEmptyMessage(msg);
                Log.w("Sam:BluetoothConnect", "message send");
            }
        }

        /**
         * removeCallbacksAndMessages(null) clears every pending message and callback on this
         * Handler, not only those from this thread. It does not end the loop; the loop ends only
         * when connected turns false or a read fails.
         */
        public void release() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }

        public void run() {
            try {
                Logger.logDebug("ReadThread--mSocket--" + socket);
                // Setting connected before the loop is what lets the loop run. If getInputStream()
                // throws, connected becomes false and the loop is skipped.
                inputStream = socket.getInputStream();
                setConnected(true);
                sendMessage(BaseBluetoothService.BLUETOOTH_DATA_OK);
                timeout.reset();
            } catch (Exception exception) {
                sendMessage(BaseBluetoothService.BLUETOOTH_DATA_FAIL);
                setConnected(false);
            }
            // The same array is reused on every read, so feedData() must consume or copy bytes
            // 0..len before it returns.
            byte[] buffer = new byte[2048];
            for (; isConnected() && inputStream != null; ) {
                try {
                    if (!timeout.isStarted())
                        Logger.logWarn("this is the first time "
                                + inputStream);
                    // Restarted before every blocking read, so the timer measures time since the
                    // latest read began.
                    timeout.start();
                    int len = inputStream.read(buffer);
                    // read() returns -1 at end of stream; that value and 0 are not forwarded.
                    if (len > 0 && listener != null)
                        listener.feedData(buffer, 0, len);
                    try {
                        // 30 ms pause between reads.
                        Thread.sleep(30L);
                    } catch (InterruptedException interruptedexception2) {
                        interruptedexception2.printStackTrace();
                    }
                } catch (IOException ioexception) {
                    // disconnect() clears connected before closing the socket, so the IOException
                    // caused by its close is not logged. Because disconnect() also released the
                    // handler first, no BLUETOOTH_DATA_FAIL is posted in that case either.
                    if (isConnected()) {
                        Log.e("Sam", "BluetoothConnect:IOException",
                                ioexception);
                    }
                    sendMessage(BaseBluetoothService.BLUETOOTH_DATA_FAIL);
                    setConnected(false);
                }
            }
            if (inputStream != null)
                try {
                    Logger.logWarn("InputStream.close()");
                    inputStream.close();
                    inputStream = null;
                } catch (IOException ioexception1) {
                    ioexception1.printStackTrace();
                }
        }

        public ReadThread(Handler handler) {
            inputStream = null;
            this.handler = null;
            this.handler = handler;
        }
    }

    /**
     * Service record UUID passed to createInsecureRfcommSocketToServiceRecord().
     */
    public static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothAdapter adapter;
    BluetoothDevice device;
    private ConnectThread connectThread;
    OutputStream outputStream;
    private ReadThread readThread;
    /**
     * Holds the newly created socket before it becomes socket.
     */
    BluetoothSocket pendingSocket;
    BluetoothSocket socket;
    /**
     * Written by ReadThread and disconnect(); it is the read loop's exit condition.
     */
    private boolean connected;

    public BasicConnection(FhrController listener, Handler handler) {
        super(listener, handler);
        adapter = BluetoothAdapter.getDefaultAdapter();
        connectThread = null;
        outputStream = null;
        pendingSocket = null;
        socket = null;
        readThread = null;
        connected = false;
    }

    private void cancelReadThread() {
        if (readThread != null)
            readThread.release();
    }

    private void cancelConnectThread() {
        if (connectThread != null)
            connectThread.release();
    }

    /**
     * Steps run in this order: old threads are silenced, the old socket is closed (which makes an
     * old read fail), and then a new socket is created. setDevice() must have been called first. A
     * null socket or an IOException reports BLUETOOTH_CONNECTED_FAIL directly on the handler.
     */
    public void connectSocket(boolean secure) {
        cancelConnectThread();
        cancelReadThread();
        if (socket != null) {
            try {
                Logger.logWarnWithTag("Sam", "mSocket close : " + socket);
                socket.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            socket = null;
        }
        try {
            pendingSocket = device
                    .createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            if (pendingSocket != null) {
                socket = pendingSocket;
                // Discovery is cancelled before connecting, because an ongoing discovery slows an
                // RFCOMM connection.
                adapter.cancelDiscovery();
                connectThread = null;
                // The previous ConnectThread is dropped without being joined; release() has
                // already stopped it from posting messages.
                connectThread = new ConnectThread(handler, secure);
                connectThread.start();
                Logger.logWarnWithTag("Sam", "mSocket connect : " + socket);
            } else {
                handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL);
            }
        } catch (IOException ioexception) {
            handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL);

        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Writes go through the current ConnectThread, so before any connect attempt the data is
     * discarded.
     */
    public void write(byte data[]) {
        if (connectThread != null)
            connectThread.write(data);
    }

    /**
     * Resets the timer, releases the previous ReadThread's handler and interrupts that thread
     * before replacing it. The ConnectThread calls this right after its connect succeeds.
     */
    public void startReadThread() {
        timeout.reset();
        cancelReadThread();
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        readThread = new ReadThread(handler);
        readThread.start();
    }

    public void connect() {
        connectSocket(false);
    }

    public void connectSecure() {
        connectSocket(true);
    }

    /**
     * Handlers are released before connected is cleared and the socket closed, so neither worker
     * thread reports the failure this close causes.
     */
    public void disconnect() {
        Logger.logDebug(" close method ...");
        cancelConnectThread();
        cancelReadThread();
        setConnected(false);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            socket = null;
        }
        connectThread = null;
        readThread = null;
    }

    public int getTimeout() {
        return 13000;
    }

}

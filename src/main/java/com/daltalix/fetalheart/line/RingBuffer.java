/*
 * Fixed-size circular buffer of shorts.
 */
package com.daltalix.fetalheart.line;

import android.util.Log;

/**
 * 环形缓冲区。
 */
public class RingBuffer {
    /**
     * One slot always stays empty, so at most capacity - 1 values are stored.
     */
    private int      capacity;  //缓冲区容量

    private int      readPos;  //当前读索引
    /**
     * Equal indices always mean empty, never full.
     */
    private int      writePos; //当前写索引
    private short[] buffer;

    /**
     * 构造函数，指定容量初始化缓冲区
     * @param capacity
     */
    public RingBuffer(int capacity) {
        this.capacity = capacity;
        buffer = new short[capacity];
        readPos = 0;
        writePos = 0;
    }

    /**
     * 计算缓冲区有多少数据可读，或多少空间可写。
     * 若是业务需要指定每次读写多少数据，该方法会对没法指定的区域做出处理，如:还需要读100个数据，但是现在只有50，那么返回可读50个
     * @return 可读数量或可写数量
     */
    private int countAvailable(boolean isForWrite) {
        int availableCount = 0;
        if (isForWrite) {
            //计算可写容量
            if (writePos > readPos) {
                // Example: capacity 10, readPos 2, writePos 7 gives 5 readable and 10 - 5 - 1 = 4
                // writable.
                availableCount = capacity - (writePos - readPos) - 1;
            } else if (writePos < readPos) {
                // Example: writePos 3, readPos 8 gives 8 - 3 - 1 = 4 writable.
                availableCount = readPos - writePos - 1;
            } else {
                // 正好相等的时候，要考虑到这是没有写过入和写满的两种情况。
                // 这里说明capacity，只能建议使用的大小。不能真的填满。
                availableCount = capacity - 1;
            }
        } else {
            //计算可读容量
            if (writePos > readPos) {
                availableCount = writePos - readPos;
            } else if (writePos < readPos) {
                // Example: writePos 3, readPos 8 gives 10 - 5 = 5 readable, wrapping past the end.
                availableCount = capacity - (readPos - writePos);
            } else {
                availableCount = 0;
            }
        }

        return availableCount;
    }

    /**
     * 读数据
     * @param readBuffer 要读取的数据的容器
     * @param readcount 本次读取量
     */
    public int read(short[] readBuffer,int readcount) {
        // Read does not take the lock that write holds on buffer.
        int available = countAvailable(false);
        if (available == 0) {
            return 0;
        } else if (readcount > available) {
            // Short reads are allowed; the return value tells how many of readBuffer's first slots
            // were filled.
            readcount = available;
        }

        for (int i = 0; i < readcount; i++) {
            readBuffer[i] = buffer[readPos++];
            if (readPos == capacity)
                readPos = 0;
        }

        return readcount;
    }

    /**
     * 写数据
     * @param writeBuffer 要写入的数据
     * @param writecount 本次写入量
     */
    public int write(short[] writeBuffer,int writecount) {
        // The lock covers the space check and the copy together, so writePos and the count stay
        // consistent.
        synchronized (buffer) {
            int available = countAvailable(true);
            if (available == 0) {
                Log.e(RingBuffer.class.getSimpleName(),"Buffer overrun. Data will not be written");
                return 0;
            } else if (writecount > available) {
                // Values beyond the free space are dropped, not queued.
                writecount = available;
            }
            for (int i = 0; i < writecount; i++) {
                buffer[writePos++] = writeBuffer[i];
                if (writePos == capacity)
                    writePos = 0;
            }

            return writecount;
        }
    }
}

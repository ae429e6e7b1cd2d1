/*
 * A 4096-byte ring buffer that write fills from the stream and readFrame scans for frames that
 * start with 0x55 0xAA. The third byte picks a 107-byte frame (8 or 9) or a 10-byte frame (1 or
 * 3). Every method is synchronized, so one thread can write while another reads, and count tracks
 * the unread bytes between readIndex and writeIndex.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.frame;

public class FrameBuffer {
    private byte[] buffer = new byte[1024 * 4];
    private int writeIndex = 0;
    private int readIndex = 0;
    private int count = 0;

    /**
     * Wraps an index past the end back to the start, so header bytes can be peeked across the
     * wrap.
     */
    private byte byteAt(int index) {
        index = index % (1024 * 4);
        return buffer[index];
    }



    public synchronized FrameData readFrame() {
        FrameData data = null;
        // Nothing is read until more than 107 bytes are buffered, even for a 10-byte frame, so a
        // matched frame is always complete. Each call takes at most one frame, or skips bytes and
        // returns null.
        if (count > 107) {
            // The byte is sign-extended to int, so 0xFFFFFFAA matches a raw 0xAA byte.
            if (0x55 == byteAt(readIndex) && 0xFFFFFFAA == byteAt(readIndex + 1)) { //找到头
                data = new FrameData();

                // Bytes left before the array end. For example, readIndex 4090 gives right 6, so a
                // long frame is copied as 6 bytes at the end and then 101 bytes from index 0.
                final int right = 1024*4 - readIndex;
                if (0x09 == byteAt(readIndex+2) || 8 == byteAt(readIndex+2)) { //107字节的帧
                    data.type =1;
                    if ( right >= 107) { //第一段 全部够
                        System.arraycopy(buffer, readIndex, data.data, 0, 107);
                        readIndex += 107;
                        readIndex = readIndex % (1024* 4);
                    } else {
                        System.arraycopy(buffer, readIndex, data.data, 0, right); //第一段
                        readIndex += right; //移动头到0位置
                        readIndex = readIndex % (1024* 4);

                        System.arraycopy(buffer, readIndex, data.data, right, 107 - right); //第二段
                        readIndex += 107 - right;
                        readIndex = readIndex % (1024* 4);
                    }

                    count -= 107;
                } else if (3 == byteAt(readIndex + 2) || 1 == byteAt(readIndex + 2)) { //10字节的帧
                    data.type = 2;
                    if (right >= 10) { //第一段 全部够
                        System.arraycopy(buffer, readIndex, data.data, 0, 10);
                        readIndex += 10;
                        readIndex = readIndex % (1024* 4);
                    } else {
                        System.arraycopy(buffer, readIndex, data.data, 0,right); //第一段
                        readIndex += right; //移动头
                        readIndex = readIndex % (1024* 4);

                        System.arraycopy(buffer, readIndex, data.data, right, 10 - right); //第二段
                        readIndex += 10 - right;
                        readIndex = readIndex % (1024* 4);
                    }

                    count -= 10;
                } else { //未知类型，跳过帧头

                    // Skips both header bytes and the type byte, so scanning resumes after them.
                    readIndex += 3;
                    readIndex = readIndex % (1024* 4);

                    count -= 3;
                }
            } else { //不是帧头，跳过一个字节
                // Resyncs by dropping one byte, so a null return can mean bytes were skipped, not
                // that nothing is left.
                count--;
                readIndex++;
                if (readIndex >= 1024 * 4) {
                    readIndex = readIndex % (1024 * 4);
                }
            }

        }

        return data;
    }

    /**
     * Copies d[st] through d[end-1]. Once count passes 4096, each new byte also moves readIndex
     * on, dropping the oldest unread byte.
     */
    public synchronized void write(byte[] d, int st, int end) {
        int len = end - st;
        for (int i = 0; i < len; i++) {
            buffer[writeIndex] = d[st + i];
            writeIndex++;

            if (writeIndex >= 1024 * 4) {
                writeIndex = 0;
            }

            if (count <= 1024 * 4) {
                count++;
            } else {
                //当写入的时候 count > 4kb 表示 丢失了丢了数据头开始的数据
                readIndex++;
                if (readIndex >= 1024 * 4) {
                    readIndex = 0;
                }
            }

        }
    }

    public synchronized boolean hasFrame() {
        return count > 107;
    }
}

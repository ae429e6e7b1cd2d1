/*
 * Fixed-size circular byte queue that producers fill with write and a consumer drains as framed
 * packets through readPacket. Writes hold lock; readPacket and clear do not take it. One slot
 * stays unused so equal read and write positions mean empty. readPacket consumes a packet only
 * when the header of the following packet is already buffered; otherwise it skips forward to
 * resync.
 */
package com.daltalix.util;

import android.util.Log;

import com.daltalix.data.DataPacket;
import com.daltalix.device.DeviceConfig;

public class RingBuffer {
    private final Object lock = new Object();

    private int capacity; // in bytes
    private byte[] buffer;
    private int writePos; // in bytes, relative to start
    private int readPos;  // in bytes, relative to start


    public RingBuffer() {
        // 4096 bytes, of which at most 4095 can hold data.
        this(4096);
    }

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        buffer = new byte[capacity];
        readPos = 0;
        writePos = 0;
    }

    public int write(byte[] data, int offset, int count) {
        synchronized (lock) {
            // Input beyond the free space is dropped; the return value counts the bytes actually
            // stored.
            int writable = availableSpace(true);
            if (writable == 0) {
                Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
                return 0;
            }

            if (count > writable) {
                count = writable;
            }

            // Copies one byte at a time, wrapping writePos to 0 at capacity.
            for(int i = offset; i < offset + count; i++) {
                buffer[writePos++] = data[i];
                if(writePos == capacity) {
                    writePos = 0; // roll over
                }
            }
            return count;
        }
    }

    /**
     * Same as the offset overload, reading from index 0 of data.
     */
    public int write(byte[] data, int count) {
        synchronized (lock) {
            int writable = availableSpace(true);
            if (writable == 0) {
                Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
                return 0;
            }

            if (count > writable) {
                count = writable;
            }

            for(int i = 0; i < count; i++) {
                buffer[writePos++] = data[i];
                if(writePos == capacity) {
                    writePos = 0; // roll over
                }
            }
            return count;
        }
    }

    private int availableSpace(boolean free) {
        int occupied;

        // Example with capacity 4096: readPos 4000 and writePos 10 give 10 + 4096 - 4000 = 106
        // occupied and 4096 - 106 - 1 = 3989 free.
        if(writePos > readPos) {
            occupied = writePos - readPos;
        } else if(writePos < readPos){
            occupied = writePos + capacity - readPos;
        } else {
            occupied = 0; // buffer empty
        }

        return free ? capacity - occupied - 1 : occupied;
    }

    private DataPacket currentPacket;

    /**
     * Scratch arrays reused on every readPacket call.
     */
    byte[] headerBytes = new byte[3];
    byte[] nextHeaderBytes = new byte[2];

    public DataPacket readPacket(DeviceConfig config) {
        if(config == null) {
            return null;
        }

        int i,k;

        // offset is a snapshot for peeking; readPos itself moves only when bytes are skipped or
        // consumed.
        int offset=readPos;

        // peek at the two header bytes and the type byte
        for(i=0;i<3;i++){
            // Wraps the peek index: offset 4095 and i 2 give 4097 - 4096 = 1.
            k=offset + i>= capacity?offset + i- capacity:offset+i;
            headerBytes[i] = buffer[k];
        }
        // No header here: skip one byte and return, so the next call resyncs one byte further on.
        if(config.isHeader(headerBytes[0], headerBytes[1])) {
            if(config.isData(headerBytes[2]) || config.isVoice(headerBytes[2])) {
                // a result or voice packet starts here
            } else {
                readPos++;
                if(readPos == capacity) {
                    readPos = 0;
                }
                return null;
            }
        } else {

            readPos++;
            if(readPos == capacity) {
                readPos = 0;
            }
            return null;
        }

        // One packet object is reused, so each returned packet is overwritten by the next
        // successful read and must be handled before calling again.
        if(currentPacket == null){
            currentPacket = new DataPacket();
        }

        // result data
        if(config.isData(headerBytes[2])){
            // a result packet is 10 bytes long and is followed by the next header
            for(i=0;i<2;i++){
                // Peeks at the two bytes DATA_LEN past the start; a header there confirms the
                // packet ends exactly where expected.
                k=offset + i + DeviceConfig.DATA_LEN >= capacity?offset + i + DeviceConfig.DATA_LEN - capacity:offset + i+DeviceConfig.DATA_LEN;
                nextHeaderBytes[i] = buffer[k];
            }

            if(config.isHeader(nextHeaderBytes[0], nextHeaderBytes[1])) {
                // Type 2 marks result data; the DATA_LEN bytes copied include the header.
                currentPacket.type=2;
                for(i=0;i<DeviceConfig.DATA_LEN;i++){
                    currentPacket.data[i] = buffer[readPos++];
                    if(readPos == capacity) {
                        readPos = 0;
                    }
                }
                return currentPacket;
            }
            else {
                // A header without a following one is skipped past its three peeked bytes.
                for(i=0;i<3;i++){
                    readPos++;
                    if(readPos == capacity) {
                        readPos = 0;
                    }
                }
                return null;
            }
        }
        else {
            // voice data: a packet is 107 bytes long and is followed by the next header

            for(i=0;i<2;i++){
                // Same check as for results, but VOICE_LEN bytes ahead.
                k=offset + i + DeviceConfig.VOICE_LEN >= capacity?offset + i + DeviceConfig.VOICE_LEN - capacity:offset + i+DeviceConfig.VOICE_LEN;
                nextHeaderBytes[i] = buffer[k];
            }

            if(config.isHeader(nextHeaderBytes[0], nextHeaderBytes[1])) {
                // Type 1 marks voice data, copied as VOICE_LEN bytes including the header.
                currentPacket.type=1;
                for(i=0;i<DeviceConfig.VOICE_LEN;i++){
                    currentPacket.data[i] = buffer[readPos++];
                    if(readPos == capacity) {
                        readPos = 0;
                    }
                }
                return currentPacket;
            }
            else {

                Log.w("Dorian", "warning , maybe lost package");
                for(i=0;i<3;i++){
                    readPos++;
                    if(readPos == capacity) {
                        readPos = 0;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Resets both positions, treating any unread bytes as gone; the array contents are left as
     * they are.
     */
    public void clear() {
        readPos = 0;
        writePos = 0;
    }

    public boolean hasEnoughData() {
        // Reads are attempted only when more than 120 bytes are buffered.
        return availableSpace(false) > 120;
    }


}

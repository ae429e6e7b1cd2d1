/*
 * Builds one outgoing packet from a PushInfo at construction: a frame made of a length byte, the
 * fixed byte 2, the command id and the option bytes, wrapped by two header bytes and a trailing
 * checksum. packetCount records how many 20-byte chunks that packet spans.
 */
package com.daltalix.packet;

import com.daltalix.util.ByteUtils;

import java.nio.ByteBuffer;

// PacketBuilder用于构建蓝牙数据包

public class PacketBuilder {
    private byte[] packet; /* 数据帧*/
    private PushInfo pushInfo; /* 推送消息*/
    private int index = 0; /* 传输的数据包的索引*/
    private int packetCount; /* 当前推送消息拆分的数据条数*/

    /**
     * 构造PacketBuilder对象
     *
     * @param pushInfo - 构建数据包的消息内容
     */
    public PacketBuilder(PushInfo pushInfo) {
        if (pushInfo == null) {
            throw new IllegalArgumentException("pushInfo 不能为空");
        }

        this.pushInfo = pushInfo;
        encodePacket();
    }

    /**
     * 计算按20字节拆分后的条数
     *
     * @param length - 数据的长度
     * @return 拆分后的条数
     */
    private static int packetLength(int length) {
        // Ceiling division by 20: 45 bytes gives 2 + 1 = 3 chunks, and 40 bytes gives 2.
        return length / 20 + (length % 20 > 0 ? 1 : 0);
    }

    /**
     * 构建数据包：由数据帧头 + 数据 + 数据校验和构成
     * 编码数据包
     */
    protected final void encodePacket() {
        // 获取数据帧
        byte[] frame = buildFrame();

        // 填充数据帧头：{-2, -96}
        byte[] header = {-2, -96};

        // 获取数据校验和
        byte checksum = ByteUtils.checksum(frame, frame.length);

        // 拼接数据
        int length = frame.length + header.length + 1;
        // The total is frame length + 3; a 9-byte frame gives a 12-byte packet and one chunk.
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.put(header);
        buffer.put(frame);
        buffer.put(checksum);

        // 数据拼接结果：数据帧头 + 数据帧 + 校验和
        this.packet = buffer.array();

        // 计算条数
        this.packetCount = packetLength(length);
    }

    /**
     * 构建数据帧frame：由长度 + 固定字节2 + 命令ID + 数据构成
     */
    public final byte[] buildFrame() {

        // 获取PushInfo对象中的option数据和commandId数据
        byte[] commandId = pushInfo.getCommandId();
        byte[] option = pushInfo.getOption();

        // 新建大小为option长度+4的字节缓冲区
        ByteBuffer buffer = ByteBuffer.allocate(option.length + 4);

        // 设置数据包的长度大小
        buffer.put((byte) (buffer.capacity() + 3 & 255));

        // 设置固定字节2
        buffer.put((byte) 2);

        // 设置数据包的命令ID
        buffer.put(commandId);

        // 设置数据包的数据
        buffer.put(option);
        return buffer.array();
    }

    // 返回数据包
    public final byte[] getPacket() {
        return this.packet;
    }

}

/*
 * Reads and writes length-prefixed frames on a TCP socket. A frame is the header bytes, a
 * little-endian 4-byte body length, a 4-byte type length, the type text and optional content. recv
 * checks each field and returns null for a malformed frame, while end of stream raises
 * IOException. send builds the same layout, and buildData turns a received type into AuthData,
 * HeartbeatData or a generic CommunicationData.
 */
package com.quarero.app.dr.rm_xj.device;

import com.quarero.app.dr.rm_xj.device.beans.AuthData;
import com.quarero.app.dr.rm_xj.device.beans.CommunicationData;
import com.quarero.app.dr.rm_xj.device.beans.HeartbeatData;
import com.quarero.app.dr.rm_xj.device.beans.SocketCommunicationConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketIO {
    private Socket socket;
    public InputStream inputStream = null;

    /**
     * If getInputStream fails, the error is printed and inputStream stays null.
     */
    public SocketIO(Socket socket) {
        this.socket = socket;
        try {
            inputStream = this.socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * May return fewer than len bytes; end of stream (-1) becomes an IOException, so callers never
     * see -1.
     */
    private int readBytes(byte[] buffer, int begin, int len) throws IOException {
        int ret = this.inputStream.read(buffer, begin, len);
        if (ret == -1){
            throw new IOException();
        }
        return ret;
    }

    /**
     * Loops until exactly len bytes are read, in chunks of at most 8192 bytes; for example, len
     * 10000 reads up to 8192 and then the rest.
     */
    private byte[] readBlock(int len) throws IOException {
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = readBytes(chunk, 0, Math.min(chunk.length, remaining));
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Auth content is decoded with the platform default charset, Heartbeat content is discarded,
     * and any other type keeps its raw bytes.
     */
    public static CommunicationData buildData(byte[] communicationType, byte[] content) {
        CommunicationData data;
        String type = new String(communicationType);
        if (type.equals("Auth")) {
            data = new AuthData();
            if (content != null) {
                data.setContent(new String(content));
            }
        } else if (type.equals("Heartbeat")) {
            data = new HeartbeatData();
        } else {
            data = new CommunicationData(type, content);
        }

        return data;
    }

    /**
     * The byte at offset is the least significant, so bytes 0x10,0,0,0 give 16; a high bit in
     * offset+3 gives a negative result.
     */
    public static int byteArrayToInt(byte[] byteRt, int offset) { //小端字节序
        int intRt = 0;
        for (int i = 0; i < 4; i++) {
            intRt += (byteRt[offset + 3 - i] & 0xff) << ((3 - i) * 8);
        }
        return intRt;
    }

    public CommunicationData recv() throws IOException {
        this.socket.getInputStream();
        byte[] buf = new byte[4];

        // The header is matched one byte at a time, and a mismatch returns null after the bytes
        // read so far are consumed.
        for (int i = 0; i < SocketCommunicationConfig.COMMUNICATION_HEAD.length; i++) {
            readBytes(buf, i, 1);
            if (buf[i] != SocketCommunicationConfig.COMMUNICATION_HEAD[i]) {
                return null;
            }
        }

        readBytes(buf, 0, 4);
        int totalLen = byteArrayToInt(buf, 0);
        // At least 5 is required: the 4-byte type-length field plus one byte of type.
        if (totalLen < 5) {
            return null;
        }

        // 总长度包含类型长度字段的4个字节
        int bodyLen = totalLen - 4;

        readBytes(buf, 0, 4);
        int typeLen = byteArrayToInt(buf, 0);
        // For example, totalLen 13 gives bodyLen 9, and typeLen 4 leaves 5 bytes of content.
        if (typeLen < 1 || typeLen > bodyLen)
            return null;

        byte[] commnicationType = readBlock(typeLen);

        byte[] content = null;
        // Content stays null when the type fills the whole body.
        if (bodyLen - typeLen > 0) {
            content = readBlock(bodyLen - typeLen);
        }

        return buildData(commnicationType, content);
    }

    public boolean send(CommunicationData data) throws IOException {
        if (data.type == null) {
            return false;
        }

        byte[] content = data.getSendContent();

        // bodyLen counts the type-length field, the type and the content, matching what recv reads
        // as the total length.
        int bodyLen = 4;
        bodyLen += data.type.length();
        if (content != null) {
            bodyLen += content.length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(8 + bodyLen);
        buffer.order(ByteOrder.LITTLE_ENDIAN); //设置字节序
        /*造数据*/
        buffer.put(SocketCommunicationConfig.COMMUNICATION_HEAD);

        int offset = SocketCommunicationConfig.COMMUNICATION_HEAD.length;

        // Absolute putInt does not move the position, which is why the position is set explicitly
        // before the type bytes.
        buffer.putInt(offset, bodyLen); //long对应8个字节,int对应4个字节
        offset += 4;

        buffer.putInt(offset, data.type.length()); //long对应8个字节,int对应4个字节
        offset += 4;

        buffer.position(offset);
        buffer.put(data.type.getBytes());

        if (content != null) {
            // Content is written right after the type bytes.
            buffer.position(offset + data.type.length());
            buffer.put(content);
        }

        // The frame is written only when the socket exists and is connected; otherwise nothing is
        // sent.
        if (socket != null && socket.isConnected()) {
            OutputStream out = this.socket.getOutputStream();
            out.write(buffer.array());
            out.flush();
        }

        return false;
    }
}

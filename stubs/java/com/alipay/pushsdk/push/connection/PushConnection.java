// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.push.connection): the connection to the push
// gateway. A packet goes out as message type, message id, data length and UTF-8 data.
package com.alipay.pushsdk.push.connection;

import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.log.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PushConnection {

    private final DataOutputStream out;

    public PushConnection(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public synchronized void sendPacket(Packet packet) {
        try {
            byte[] data = packet.getData() == null ? new byte[0] : packet.getData().getBytes(StandardCharsets.UTF_8);
            out.writeInt(packet.getMsgType());
            out.writeInt(packet.getMsgId());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            LogUtil.e("send packet failed", e);
        }
    }
}

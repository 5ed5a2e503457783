// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.push.packet): the registration packet.
package com.alipay.pushsdk.push.packet;

public class RegisterPacket extends Packet {

    public RegisterPacket() {
    }
}

// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.data): the vendor push channels, with the
// channel number used in "push_thirdchannel" intents and in the channel-token report.
package com.alipay.pushsdk.data;

public enum PushOsType {
    HUAWEI(1), XIAOMI(2), OPPO(3), VIVO(4);

    private final int value;

    PushOsType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns null for a number that names no channel.
     */
    public static PushOsType create(int channel) {
        for (PushOsType type : values()) {
            if (type.value == channel) {
                return type;
            }
        }
        return null;
    }
}

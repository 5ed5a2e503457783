/*
 * Receives Xiaomi push callbacks. Pass-through messages go to XiaoMiMsgAdapter. Tapped
 * notifications are turned into NotifierInfo and passed to UtilForProxy, and arrived notifications
 * are only logged. Both registration-result callbacks record the returned id, but only
 * onCommandResult reports a successful token to UtilForProxy, tagged with the Xiaomi proxy's type.
 */
package com.alipay.pushsdk.thirdparty.xiaomi;

import android.content.Context;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.UtilForProxy;
import com.mpaas.push.external.mi.MiPushProxy;
import com.mpaas.push.external.mi.XiaoMiMsgAdapter;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Product = ":com-mpaas-push-mi", Level = "product")
public class XiaoMiMsgReceiver extends PushMessageReceiver {
	/**
	 * Holds the last registration id from a successful register result; both result callbacks
	 * write it.
	 */
	private String registrationId;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		logMessage("onReceivePassThroughMessage is called. " + message.toString());

		XiaoMiMsgAdapter.handleMessage(context, message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		logMessage("onNotificationMessageClicked is called. " + message.toString());

        // The adapter converts the Xiaomi message into the SDK's notifier form, which is then
        // handed to the proxy with the flag set to true.
        NotifierInfo ni = XiaoMiMsgAdapter.fromMessage(message);
        UtilForProxy.notifyProxyMessage(context, ni, true);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		logMessage("onNotificationMessageArrived is called. " + message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = "onCommandResult:";

		// A null context or null message is logged and ends the call before getCommand is reached.
		if (context == null) {
			logMessage(command + "context is null");
			return;
		}

		if (message == null) {
			logMessage(command + "message is null");
			return;
		}

		logMessage("onCommandResult is called. " + message.toString());

		String cmd = message.getCommand();
		List<String> arguments = message.getCommandArguments();

		// Takes the first command argument, stored as the registration id on success. A null or
		// empty argument list gives null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(cmd)) {
			if (message.getResultCode() == 0L) {
				registrationId = cmdArg1;
                // Only this callback forwards the token. A success seen only by
                // onReceiveRegisterResult is kept in the field but never reported.
                UtilForProxy.notifyTokenSuccess(context, cmdArg1, MiPushProxy.getInstance(context).getType());
				command = "register_success" ;
			}else{
				// For example, result code 70000002 logs "register_fail, reason:
				// ERROR_AUTHERICATION_ERROR".
				command = "register_fail, " + describeErrorCode((int)message.getResultCode());
			}
		} else {
			command = " other command:" + cmd;
		}

		logMessage(command) ;
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		logMessage("onReceiveRegisterResult is called. " + message.toString());

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				registrationId = cmdArg1;
				command = "register_success" ;
			} else {
				command = "register_fail, " + describeErrorCode((int)message.getResultCode());
			}
		} else {
			// For commands other than register, the logged text is the message's reason instead of
			// the command name.
			command = message.getReason();
		}

		logMessage(command);
	}

	private static void logMessage(String message) {
		LogUtil.d("mMi:MsgReceiver", message);
	}

	/**
	 * Maps the four listed result codes to names and every other code to UNKNOWN, always prefixed
	 * with "reason: ".
	 */
	private static String describeErrorCode(int errorCode) {
		String reason = "UNKNOWN";

		switch (errorCode) {
			case 70000001:
				reason = "ERROR_SERVICE_UNAVAILABLE";
				break;

			case 70000002:
				reason = "ERROR_AUTHERICATION_ERROR";
				break;

			case 70000003:
				reason = "ERROR_INVALID_PAYLOAD";
				break;

			case 70000004:
				reason = "ERROR_INTERNAL_ERROR";
				break;

			default:
				break;
		}

		return "reason: " + reason;
	}
}

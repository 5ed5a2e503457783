/*
 * Handles callbacks from the vivo push client. The registration id is only logged. A tapped
 * notification is forwarded to MPaaSNcActivity with its custom payload, but only when the
 * notification targets that activity.
 */
package com.alipay.pushsdk.thirdparty.vivo;

import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.thirdparty.MPaaSNcActivity;
import com.alipay.pushsdk.util.log.LogUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Product = ":com-mpaas-push-vivo", Level = "product")
public class PushMessageReceiver extends OpenClientPushMessageReceiver {

	@Override
	public void onReceiveRegId(Context context, String regId) {
		LogUtil.d("mVIVO:MessageReceiver", "received registration id = " + regId);
	}

	@Override
	public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
		LogUtil.d("mVIVO:MessageReceiver", upsNotificationMessage.getTitle());
		LogUtil.d("mVIVO:MessageReceiver", upsNotificationMessage.getSkipContent());

		// Continues only when the skip type is 3 and the skip content names MPaaSNcActivity,
		// compared without regard to case. Any other tapped message is dropped after logging.
		if (!(upsNotificationMessage.getSkipType() == 3 &&
                MPaaSNcActivity.class.getName().equalsIgnoreCase(upsNotificationMessage.getSkipContent()))) {
			LogUtil.d("mVIVO:MessageReceiver", "Not a valid message, skip here.");
			return;
		}

		Map<String, String> params = upsNotificationMessage.getParams();

		// Without a "customize" parameter there is no payload to hand over, so no activity is
		// started.
		if (!params.containsKey("customize")) {
			LogUtil.d("mVIVO:MessageReceiver", "The message does not contain extra parameters. Just stop here.");
			return;
		}

		Intent intent = new Intent(context, MPaaSNcActivity.class);
		// The receiver's context is not an activity, and Android requires the new-task flag to
		// start an activity from such a context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("vivo_push_msg_key", params.get("customize"));
		context.startActivity(intent);
	}
}

/*
 * Shows and cancels notifications for push messages. For push style 2, showNotification first
 * downloads the message image and icon into app files and blocks until each download reports back;
 * buildBigContentView then fills a custom expanded layout from those files. Click and dismiss go
 * out as one-shot broadcasts built by PushIntents. Notification ids are kept in PushStore and grow
 * by one per shown notification, starting at 10000. The image flags and infos are instance fields
 * that prepareImages writes and buildBigContentView reads.
 */
package com.alipay.pushsdk.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallbackAdapter;
import com.alipay.mobile.common.transport.download.DownloadManager;
import com.alipay.mobile.common.transport.download.DownloadRequest;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.util.PushStore;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.android.phone.rome.pushsdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * mPaas Push消息通知处理中心
 *
 */
public class NotificationHandler {

    /**
     * Gives the 24-hour time shown in the expanded layout, in the default locale and time zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Set by prepareImages on each style-2 call and read by buildBigContentView. imageInfo and
     * iconInfo mean something only when the matching flag is true.
     */
    private boolean hasImage;
    private boolean hasIcon;
    private ImageInfo imageInfo;
    private ImageInfo iconInfo;

    /**
     * 显示消息通知，并返回通知消息的唯一ID
     *
     * @param context 上下文
     * @param pushMsg 消息内容
     * @return 通知消息的唯一ID
     */
    public int showNotification(Context context, MPPushMsg pushMsg) {
        String title = pushMsg.getTitle();
        String subTitle = pushMsg.getContent();
        String iconUrl = pushMsg.getIconUrl();
        String imageUrl = pushMsg.getImageUrl();
        int pushStyle = pushMsg.getPushStyle();

        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails, and then neither the notification nor the layout
        // gets an app icon.
        int appIconResId = 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            appIconResId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Only style 2 downloads images. This call blocks until the downloads finish, so the
        // layout built next can read the files.
        if(pushStyle == 2){
            prepareImages(context, imageUrl, iconUrl);
        }

        RemoteViews bigContentView = buildBigContentView(context,pushStyle,title,subTitle,appIconResId);

        // A stored value of 0 starts the sequence at 10000; a stored 10004 gives 10005.
        int notifyId = 0;
        PushStore pushStore = PushStore.getInstance(context);
        int lastNotifyId = pushStore.getInt2("notifyId");
        if (lastNotifyId == 0) {
            notifyId = 10000;
        } else {
            notifyId = lastNotifyId + 1;
        }

        Intent clickIntent = PushIntents.buildClickIntent(context, pushMsg);
        // notifyId as request code keeps each notification's pending intents apart. Click and
        // delete share the code but differ in action, so Android treats them as separate
        // PendingIntents. Android 12 requires an explicit mutability flag.
        PendingIntent notifyIntent = PendingIntent.getBroadcast(context, notifyId, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Intent ignoredIntent = PushIntents.buildIgnoredIntent(context, pushMsg);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notifyId, ignoredIntent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Notification notification = buildNotification(context, title, subTitle, appIconResId, bigContentView,
                notifyIntent, deleteIntent);
            manager.notify(notifyId, notification);
        } else {
            // With no NotificationManager nothing is shown, 0 is returned and the stored id is
            // left unchanged.
            return 0;
        }

        // The id is saved only after notify, so the next call continues from the last id actually
        // shown.
        pushStore.putInt2("notifyId", notifyId);
        return notifyId;
    }

    /**
     * 取消指定ID的通知消息
     *
     * @param context 上下文
     * @param notifyId 指定的通知ID
     */
    public void cancelNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
            LogUtil.d("NotificationHandler", "cancel notifyId: " + notifyId);
        }
    }

    private static Notification buildNotification(Context context, String title, String subTitle,
        int smallIcon, RemoteViews bigContentView, PendingIntent notifyIntent,
        PendingIntent deleteIntent) {
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            notificationBuilder.setContentTitle(title);
        }

        if (!TextUtils.isEmpty(subTitle)) {
            notificationBuilder.setContentText(subTitle);
        }

        // A non-positive icon id is skipped, such as the 0 left when the app info lookup failed.
        if (smallIcon > 0) {
            notificationBuilder.setSmallIcon(smallIcon);
        }

        // Notification channels exist only from Android 8.0, so the channel id is set only there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("mpaas_default");
        }

        // setCustomBigContentView needs Android 7.0. A style of 0 or below gives null and keeps
        // the standard layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && null != bigContentView) {
            notificationBuilder.setCustomBigContentView(bigContentView);
        }
        // Auto-cancel removes the notification when it is tapped, and the delete intent fires when
        // the user dismisses it.
        notificationBuilder.setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(notifyIntent)
            .setDeleteIntent(deleteIntent);

        return notificationBuilder.build();
    }

    private RemoteViews buildBigContentView(Context context, int pushStyle, String title, String subTitle,int appIconResId) {
        // Style 0 or below returns null. Style 1 fills the title, time, app icon and optional
        // content text. Style 2 also adds the downloaded image and icon.
        if (pushStyle > 0) {
            RemoteViews customBigView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_big_content_view);
            customBigView.setTextViewText(R.id.tv_msg_title, title);
            customBigView.setTextViewText(R.id.tv_msg_time, currentTimeText());
            if (appIconResId > 0) {
               customBigView.setImageViewResource(R.id.iv_app_icon, appIconResId);
            }

            boolean hasContent = !TextUtils.isEmpty(subTitle);
            if (hasContent) {
                customBigView.setTextViewText(R.id.tv_msg_content, subTitle);
            }

            customBigView.setViewVisibility(R.id.tv_msg_content, hasContent ? View.VISIBLE : View.GONE);


            if (pushStyle == 2) {
                // The image is shown only if a URL was given, the download succeeded and the file
                // decodes; any failure hides the image view. The icon below follows the same rule.
                boolean hasImage = this.hasImage && imageInfo.downloaded;
                if (hasImage) {
                    // 225 and 38 are the target widths in dp for the image and the icon, used to
                    // choose a sample factor.
                    Bitmap selectedBitmap = loadScaledBitmap(context, imageInfo.path, 225);
                    if (null == selectedBitmap) {
                        hasImage = false;
                    } else {
                        customBigView.setImageViewBitmap(R.id.iv_msg_image, selectedBitmap);
                    }
                }
                customBigView.setViewVisibility(R.id.iv_msg_image, hasImage ? View.VISIBLE : View.GONE);


                boolean hasIcon = this.hasIcon && iconInfo.downloaded;
                if (hasIcon) {
                    Bitmap selectedBitmap = loadScaledBitmap(context, iconInfo.path, 38);
                    if (null == selectedBitmap) {
                        hasIcon = false;
                    } else {
                        customBigView.setImageViewBitmap(R.id.iv_msg_icon, selectedBitmap);
                    }
                }
                customBigView.setViewVisibility(R.id.iv_msg_icon, hasIcon ? View.VISIBLE : View.GONE);

            }
            return customBigView;
        } else {
            return null;
        }
    }

    /**
     * Decodes only the bounds first to read the width, then sets a whole-number sample factor. For
     * example, a 1000 px wide file with destWidth 225 at density 2.0 expects 450 px, giving sample
     * 1000 / 450 = 2. A file narrower than the target gives 0, so inSampleSize keeps its default
     * of 1. Returns null for an empty path, a missing file or an undecodable image.
     */
    private static Bitmap loadScaledBitmap(Context context, String filePath, int destWidth) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            return null;
        }
        int width;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            width = options.outWidth;
            int expectedSize = dipToPx(context, destWidth);
            int sample = width / expectedSize;
            if (sample > 0) {
                options.inSampleSize = sample;
            }

            is = new FileInputStream(imageFile);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds one ImageInfo per non-empty URL, starts every download, then waits on a latch sized
     * to the number of requests. Each callback (success, failure or cancel) counts down once, and
     * await has no timeout. Only success sets downloaded. An interrupt ends the wait early.
     */
    private void prepareImages(final Context context, String imageUrl, String iconUrl){
        final List<ImageInfo> imageInfos = new ArrayList<>();

        hasImage = !TextUtils.isEmpty(imageUrl);
        if (hasImage) {
            String localPath = localImagePath(context, imageUrl);
            imageInfo = new ImageInfo(imageUrl, localPath);
            imageInfos.add(imageInfo);
        }

        hasIcon = !TextUtils.isEmpty(iconUrl);
        if (hasIcon) {
            String localPath = localImagePath(context, iconUrl);
            iconInfo = new ImageInfo(iconUrl, localPath);
            imageInfos.add(iconInfo);
        }

        final CountDownLatch countDownLatch = new CountDownLatch(imageInfos.size());
        if (imageInfos.size() > 0) {
            for (ImageInfo info : imageInfos) {
                downloadImage(context, info, countDownLatch);
            }

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static String localImagePath(Context context, String imgUrl) {
        // The name keeps its leading slash: a URL ending in "/b.png" gives "/b.png", placed under
        // files/mps/image.
        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/"));
        File file = new File(context.getFilesDir(), "mps/image/" + fileName);
        // Deletes an earlier file of the same name before the new download. Different URLs with
        // the same last segment share this path.
        if (file.exists()) {
            boolean deleted = file.delete();
            LogUtil.d("NotificationHandler", "file [" +file + "] already exists, delete = " +deleted);
        }
        return file.getAbsolutePath();
    }

    /**
     * 下载图片
     *
     * @param info 下载的图片信息
     */
    private void downloadImage(Context context, final ImageInfo info, final CountDownLatch latch) {
        // Each call creates its own DownloadManager. The callback marks the info downloaded on
        // success and counts the latch down in every outcome.
        DownloadManager downloadManager = new DownloadManager(context);
        DownloadRequest downloadRequest = new DownloadRequest(info.url);
        downloadRequest.setPath(info.path);
        downloadRequest.setTransportCallback(new TransportCallbackAdapter() {
            @Override
            public final void onPostExecute(Request request, Response response) {
                info.downloaded = true;
                latch.countDown();
            }

            @Override
            public final void onFailed(Request request, int errorCode, String errorMsg) {
                latch.countDown();
            }

            @Override
            public final void onCancelled(Request request) {
                latch.countDown();
            }
        });
        downloadManager.addDownload(downloadRequest);
    }

    private static final class ImageInfo {

        String url;
        String path;
        boolean downloaded;

        public ImageInfo(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    private static String currentTimeText() {
        return TIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    private static int dipToPx(Context mContext, int dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel: 38 dp at density 2.75 is 104.5, plus 0.5 gives
        // 105 px.
        return (int) (dp * scale + 0.5f);
    }

}

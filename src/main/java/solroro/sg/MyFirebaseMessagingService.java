/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into a system
 * notification that opens MainActivity with the payload's action_url. onMessageReceived drops the
 * message unless PrefManager holds a non-null, nonzero user id. It then picks a big-picture
 * notification when the payload has image_url and type "challenge", and a plain one otherwise.
 * Both builders read title, body, action_url and id from the data map, fetch any image through
 * getBitmapfromUrl, and post the result under the numeric id. The channelId field is set in
 * onMessageReceived before either builder runs, so the builders rely on being reached through it.
 */
package solroro.sg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solroro.sg.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import solroro.sg.activities.MainActivity;
import solroro.sg.utils.PrefManager;
import solroro.sg.utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = ">>>>>>>>>";

    /**
     * Empty until onMessageReceived fills it from resources; both builders read it.
     */
    String channelId = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is read; the notification block passed to the builders is not used for
        // content.
        JSONObject notiData = new JSONObject(remoteMessage.getData());

        Utils.Companion.log("notification-data", notiData.toString());

        // Without a stored, nonzero user id the message is dropped and nothing is shown.
        if (PrefManager.getUid() == null || PrefManager.getUid() == 0) {
            return;
        }
        channelId = getString(R.string.default_notification_channel_id);
        // getString throws JSONException when action_url, title, body or id is missing, so such a
        // payload is only logged and no notification appears.
        try {
            // A picture-style notification needs both image_url and type "challenge". A missing
            // type reads as empty, so such a payload gets a normal notification.
            if (notiData.has("image_url") && notiData.optString("type").equals("challenge")) {
                try {
                    Log.e(TAG, "image Notification Body: " + notiData);
                    showImageNotification(remoteMessage.getNotification(), notiData);
                } catch (JSONException e) {
                    Utils.Companion.log("exception", e.toString());
                }
            } else {
                Log.e(TAG, "normal Notification Body: " + notiData);
                sendNotification(remoteMessage.getNotification(), notiData);
            }
        } catch (JSONException e) {
            Utils.Companion.log("exception notufucation", e.toString());
        }
    }

    /**
     * Only defers to the superclass; the new token is neither stored nor sent anywhere.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    // To create normal notification
    private void sendNotification(RemoteMessage.Notification messageBody, JSONObject notiData) throws JSONException {

        // A missing image_url reads as empty, getBitmapfromUrl returns null for it, and the
        // notification has no picture.
        Bitmap bitmap = getBitmapfromUrl(notiData.optString("image_url"));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action_url", notiData.getString("action_url"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based request code gives each notification its own PendingIntent. A shared code
        // would let FLAG_UPDATE_CURRENT overwrite the earlier notification's action_url extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setLargeIcon(bitmap)
                        .setContentTitle(notiData.getString("title"))
                        .setContentText(notiData.getString("body"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Arcade Portal",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // A payload reusing an id replaces the notification already shown under it. A non-numeric
        // id throws NumberFormatException, which the JSONException handlers do not catch.
        notificationManager.notify(Integer.parseInt(notiData.getString("id")), notificationBuilder.build());
    }

    // To create Image notification
    private void showImageNotification(RemoteMessage.Notification messageBody, JSONObject notiData) throws JSONException {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action_url", notiData.getString("action_url"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // image_url is known to exist here because the caller checked has("image_url"); a failed
        // download yields null.
        Bitmap bitmap = getBitmapfromUrl(notiData.getString("image_url"));
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(notiData.getString("title"));
        style.setSummaryText(notiData.getString("body"));
        style.bigPicture(bitmap);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notif)
                .setAutoCancel(true)
                .setContentTitle(notiData.getString("title"))
                .setContentIntent(pendingIntent)
                .setStyle(style)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentText(notiData.getString("body"))
                .setChannelId(getResources().getString(R.string.default_notification_channel_id));


        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Integer.parseInt(notiData.getString("id")), notification);
    }

    // To get a Bitmap image from the URL received
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream first, then finally disconnects, on both
            // success and error.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        }
    }
}

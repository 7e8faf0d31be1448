/*
 * Feeds hand-built data messages to the app's messaging service and checks the notifications it
 * posts. While signed out it posts none. Otherwise it posts one per message id, titled from the
 * payload, on the default channel and opening MainActivity at the action_url, and it uses
 * BigPictureStyle only when both type and image_url are present. The service class is found
 * through the manifest's MESSAGING_EVENT registration, so the test follows whichever service the
 * manifest names.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.solroro.sg.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solroro.sg.activities.MainActivity;
import solroro.sg.utils.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Message 2 with this image URL must still end up with the big-picture template.
     */
    private static final String NO_IMAGE_HERE = "http://127.0.0.1:1/challenge.png";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dataMessageBecomesANotificationThatOpensItsUrl() {
        // A stored uid counts as signed in; without one the service posts nothing.
        PrefManager.setUid(5L);
        deliver("7", null, null);

        // The notification id is the payload's id parsed as a number, 7 here, which is also how
        // template looks notifications up.
        Notification notification = shadowOf(notificationManager()).getNotification(7);
        assertEquals("New challenge", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Beat 900 points", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The intent saved in the content PendingIntent is replayed into MainActivity to show that
        // tapping opens the action_url.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        WebView page = Robolectric.buildActivity(MainActivity.class, open).setup().get().findViewById(R.id.webView);
        assertEquals("https://arcadeportal.example/challenge/7", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void signedOutNothingChallengePictureAndPayloadsMissingImageOrType() {
        // Robolectric gives each test fresh preferences, so no uid is set yet and this message is
        // dropped.
        deliver("1", "challenge", NO_IMAGE_HERE);
        assertTrue(notifications().isEmpty());

        PrefManager.setUid(5L);
        deliver("2", "challenge", NO_IMAGE_HERE);
        deliver("3", null, NO_IMAGE_HERE);
        deliver("4", "challenge", null);
        // Messages 2, 3 and 4 have different ids, so each gets its own notification.
        assertEquals(3, notifications().size());
        assertEquals(Notification.BigPictureStyle.class.getName(), template("2"));
        // A missing type or a missing image_url each leaves no style set, so EXTRA_TEMPLATE reads
        // null.
        assertEquals(null, template("3"));
        assertEquals(null, template("4"));
    }

    /** Delivers a data message to the service that the manifest registers for it. */
    private void deliver(String id, String type, String imageUrl) {
        // Limiting the intent to this package makes resolveService find the app's own registered
        // service.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        message.putExtra("id", id).putExtra("title", "New challenge").putExtra("body", "Beat 900 points")
                .putExtra("action_url", "https://arcadeportal.example/challenge/" + id);
        if (type != null) message.putExtra("type", type);
        if (imageUrl != null) message.putExtra("image_url", imageUrl);
        try {
            Class<? extends Service> serviceClass = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
            // create and then startCommand run the service with the message as its start intent.
            Robolectric.buildService(serviceClass, message).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the style class name the notification recorded, or null when no style was set.
     */
    private String template(String id) {
        return shadowOf(notificationManager()).getNotification(Integer.parseInt(id)).extras.getString(Notification.EXTRA_TEMPLATE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private NotificationManager notificationManager() {
        return app.getSystemService(NotificationManager.class);
    }
}

/*
 * Runs the alert flow end to end on Robolectric against TrackingServer, which records every
 * request. Polling by XLocatesService and AlarmService stores alerts grouped by type, raises one
 * status-bar notification with sound and vibration, and updates the drawer badge. Other tests open
 * the grouped alert list and its detail screen, check row recycling in NotifOrderAdapter, and
 * drive the bound service's Messenger protocol. setUp resets the server and the static running
 * flag. tearDown runs the HTTPS check and destroys whatever service a test stored in the shared
 * field.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.xlocates.adapter.NotifOrderAdapter;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.model.MenuUtamaModel;
import com.braranex.xlocates.model.Notificats;
import com.braranex.xlocates.stub.TrackingServer;
import com.braranex.xlocates.util.LocalBinder;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by tests that run XLocatesService so tearDown can destroy it; it stays null otherwise.
     */
    private ServiceController<XLocatesService> service;

    @Before
    public void setUp() {
        Screens.freshServer();
        XLocatesService.isRunning = false; // static, so it outlives a test that leaves the service up
        // what a device would simply play
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.hits1v),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        Screens.assertHttpsOnly();
        // Destroying here also covers tests that fail before they reach their own cleanup.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void timerStoresTheAlertsByTypeAndNotifies() {
        // A copy-on-write list lets the create listener add players while the test thread reads
        // them.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Screens.signIn("budi", "rahasia123");
        startPolling();

        // Two "Notifications sent." log lines are awaited; by then both alert types, two alerts
        // each, must be stored, yet only one notification is expected to remain.
        Screens.await(() -> sent() == 2);
        DatabaseHandler db = new DatabaseHandler(app);
        // Headers are expected in arrival order, speed before door, which is also the group order
        // on the list screen.
        assertEquals(List.of("ALERT SPEED", "ALERT DOOR"), db.getAllHeader());
        assertEquals(2, db.getNotifByCat("ALERT SPEED").size());
        assertEquals(2, db.getNotifByCat("ALERT DOOR").size());
        assertEquals(2, badge());
        // The first player created must use the hits1v resource, which setUp registered with a
        // 1000 ms duration, and must already be started.
        assertEquals(R.raw.hits1v, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(1, notifications().size());
        MenuUtamaActivity home = Robolectric.buildActivity(MenuUtamaActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer item 3 is the Notification entry; its menu2 text carries the badge count of 2.
        assertEquals("2", ((MenuUtamaModel) drawer.getAdapter().getItem(3)).menu2);

        // Replays the notification's content intent to open the list screen the way a tap would.
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        ListPopUpNotificationActivity list = Robolectric.buildActivity(ListPopUpNotificationActivity.class, opens).setup().get();
        // Group 1 is the door type, the second header stored.
        assertEquals("ALERT DOOR", text(group(list, 1), R.id.ComDivisionName));
    }

    @Test
    public void aPollWithNothingNewAddsNothingAndLogoutStopsTheService() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        startPolling();
        service.startCommand(0, 2); // started again while it runs
        Screens.await(() -> sent() == 2);

        // Runs the timer task once more by hand. The request count rises to 2, while the stored
        // alerts stay at 4 and the log count and badge stay at 2.
        service.get().getNotif().run();
        assertEquals(2, getNotifsRequests()); // one timer poll, however often started
        assertEquals(2, sent());
        assertEquals(4, new DatabaseHandler(app).getAllNotifs().size());
        assertEquals(2, badge());

        // Item 6 is expected to open the logout dialog; answering Yes must stop XLocatesService.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
        assertEquals(XLocatesService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void alertListShowsOneGroupPerTypeAndUnfoldsIt() {
        SQLiteDatabase old = app.openOrCreateDatabase("XlocateCPN.db", 0, null); // as an older version left it
        // The list must still show both groups when this header-only schema at version 2 is
        // already on disk.
        old.execSQL("CREATE TABLE header_notification (ALERT_TYPE TEXT PRIMARY KEY)");
        old.setVersion(2);
        old.close();
        ListPopUpNotificationActivity list = openAlertList();
        View speed = group(list, 0);
        assertEquals("ALERT SPEED", text(speed, R.id.ComDivisionName));
        // count_notif shows the total of 2 and count_notif_unread the unread 2 in brackets;
        // opening one alert drops the latter to (1).
        assertEquals("2", text(speed, R.id.count_notif));
        assertEquals("(2)", text(speed, R.id.count_notif_unread));
        assertEquals("ALERT DOOR", text(group(list, 1), R.id.ComDivisionName));
        ViewGroup alerts = speed.findViewById(R.id.LayoutNotifChild);
        // Groups start folded; a tap on the header row unfolds them, with one child per alert.
        assertEquals(View.GONE, alerts.getVisibility());
        speed.findViewById(R.id.LayoutComDivisionName).performClick();
        assertEquals(View.VISIBLE, alerts.getVisibility());
        assertEquals(2, alerts.getChildCount());
        // Each child row shows the plate and alert time joined by " - "; its location line joins
        // two place fields with a space.
        assertEquals("B 1234 XY - 2024-05-20 07:30:00", text(alerts.getChildAt(0), R.id.SubDivisionNameItem));
        assertEquals("Coblong Kota Bandung", text(alerts.getChildAt(1), R.id.SubDivisionNameItemLocation));

        // The headerRight2LL button is expected to trigger exactly one more getNotifs request.
        int polls = getNotifsRequests();
        list.findViewById(R.id.headerRight2LL).performClick();
        Screens.await(() -> getNotifsRequests() == polls + 1);
        Screens.await(() -> Thread.getAllStackTraces().keySet().stream() // the fetch threads end
                .noneMatch(t -> t.getClass().getName().startsWith(ListPopUpNotificationActivity.class.getName())));
    }

    @Test
    public void signedOutTheAlertListSendsToSignIn() {
        // it finishes in onCreate, after which a device skips start and resume
        ListPopUpNotificationActivity list = Robolectric.buildActivity(ListPopUpNotificationActivity.class).create().get();
        // Signed out, the list screen must forward to SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertDetailShowsItsFieldsAndAsksForTheMap() {
        ListPopUpNotificationActivity list = openAlertList();
        ViewGroup alerts = group(list, 0).findViewById(R.id.LayoutNotifChild);
        // Tapping the first child of group 0 is expected to start DetailNotifActivity.
        alerts.getChildAt(0).performClick();
        Intent opens = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailNotifActivity.class.getName(), opens.getComponent().getClassName());
        ActivityController<DetailNotifActivity> opened = Robolectric.buildActivity(DetailNotifActivity.class, opens).setup();
        DetailNotifActivity detail = opened.get();
        ListView fields = detail.findViewById(R.id.list);
        View row = fields.getAdapter().getView(0, null, fields);
        // ids and shown are parallel arrays: field i of the first detail row must read shown[i].
        int[] ids = {R.id.alertSid, R.id.vechileSid, R.id.alertType, R.id.alertTime, R.id.kab, R.id.kec, R.id.lokasi,
                R.id.speed, R.id.alertCell, R.id.alertValue, R.id.alertStatus};
        String[] shown = {"5001", "B 1234 XY", "ALERT SPEED", "2024-05-20 07:30:00", "Jakarta Pusat", "Menteng",
                "Jl. M.H. Thamrin", "92", "51011", "92 km/h", "1"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(row, ids[i]));
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_speed).getVisibility());
        Util.putPreference(app, "Type", "1"); // an asset account has no speed row
        // A fresh getView picks up the new Type, so account type 1 hides the speed row.
        assertEquals(View.GONE, fields.getAdapter().getView(0, null, fields).findViewById(R.id.layout_speed).getVisibility());
        // Opening the alert marked it read, so the speed group's unread count fell from (2) to
        // (1).
        assertEquals("(1)", text(group(list, 0), R.id.count_notif_unread));

        row.findViewById(R.id.map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map button sends a VIEW intent whose query is the alert's stored latitude and
        // longitude.
        assertEquals("http://maps.google.com/maps/?q=-6.1951,106.8230", map.getDataString());
        opened.destroy();
        // Once the detail screen is destroyed, no location listener may remain registered.
        assertEquals(0, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    @Test
    public void aRecycledAlertRowShowsAndOpensItsNewAlert() {
        // The two alerts differ only in id, plate and street, so a recycled row shows which one it
        // is bound to.
        ArrayList<Notificats> alerts = new ArrayList<>();
        for (int id : new int[] {1, 2}) {
            alerts.add(new Notificats(app, id, "SATU", "500" + id, "B 100" + id + " XY", "ALERT SPEED", "2024-05-20 07:30:00",
                    "Jakarta Pusat", "Menteng", "Jl. " + id, "92", "-6.1951", "106.8230", "51011", "92 km/h", "1"));
        }
        NotifOrderAdapter adapter = new NotifOrderAdapter(app, alerts);
        ListView parent = new ListView(app);
        // Row 0's view is passed back as convertView for position 1, so the row must rebind both
        // its plate and its click target to the second alert.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("B 1002 XY", text(row, R.id.SubDivisionNameItem));
        row.findViewById(R.id.LayoutNotifList).performClick();
        // The started activity must carry id 2, the recycled row's new alert, not id 1.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void alarmServicePollsOnceAndNotifies() {
        Screens.signIn("budi", "rahasia123");
        ServiceController<AlarmService> alarm =
                Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);

        Screens.await(() -> sent() == 2);
        // One poll gives the same result as the timer: 4 alerts, badge 2, one notification and a
        // 1000 ms vibration.
        assertEquals(4, new DatabaseHandler(app).getAllNotifs().size());
        assertEquals(2, badge());
        assertEquals(1, notifications().size());
        assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        Screens.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> // the poll's thread ends
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(AlarmService.class.getName() + "$"))));
        alarm.destroy();
    }

    @Test
    public void boundServicePostsAMessageAndAnswersWithItsId() throws RemoteException {
        service = Robolectric.buildService(XLocatesService.class).create();
        @SuppressWarnings("unchecked")
        XLocatesService bound = ((LocalBinder<XLocatesService>) service.get().onBind(new Intent())).getService();
        List<Message> replies = new ArrayList<>();
        // Replies arrive on the main looper; Message.obtain(msg) copies each one, because the
        // original is recycled after handling.
        Messenger room = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        // ATTACH_ROOM registers room as the reply target before any message is sent.
        Message attach = Message.obtain(null, XLocatesService.ATTACH_ROOM);
        attach.replyTo = room;
        bound.messenger.send(attach);
        Bundle data = new Bundle();
        data.putString("message", "Halo pusat");
        data.putString("user", "budi");
        data.putInt("tempID", 7);
        Message sending = Message.obtain(null, XLocatesService.MESSAGE_SENDING);
        sending.setData(data);
        bound.messenger.send(sending);

        // Each send yields two replies: MESSAGE_SENDING echoing tempID, then MESSAGE_SENT or
        // MESSAGE_NOT_SENT.
        Screens.await(() -> replies.size() == 2);
        assertEquals(XLocatesService.MESSAGE_SENDING, replies.get(0).what);
        assertEquals(7, replies.get(0).getData().getInt("tempID"));
        assertEquals(XLocatesService.MESSAGE_SENT, replies.get(1).what);
        assertEquals(7, replies.get(1).getData().getInt("tempID"));
        // The ID in the SENT reply must equal the MessageID the server recorded for the first
        // message.
        assertEquals(TrackingServer.messages.get(0).get("MessageID"), String.valueOf(replies.get(1).getData().getInt("ID")));
        assertEquals("budi", TrackingServer.messages.get(0).get("MessageUser"));

        data.putString("message", ""); // refused by the server
        data.putInt("tempID", 8);
        Message refused = Message.obtain(null, XLocatesService.MESSAGE_SENDING);
        refused.setData(data);
        bound.messenger.send(refused);
        // Replies 2 and 3 belong to tempID 8; index 3 is its outcome.
        Screens.await(() -> replies.size() == 4);
        assertEquals(XLocatesService.MESSAGE_NOT_SENT, replies.get(3).what);
        assertEquals(8, replies.get(3).getData().getInt("tempID"));
        TrackingServer.stop(); // no network: setUp starts it again
        data.putString("message", "Halo lagi");
        data.putInt("tempID", 9);
        Message unsent = Message.obtain(null, XLocatesService.MESSAGE_SENDING);
        unsent.setData(data);
        bound.messenger.send(unsent);
        // With the server stopped, the outcome is again MESSAGE_NOT_SENT, tagged with tempID 9.
        Screens.await(() -> replies.size() == 6);
        assertEquals(XLocatesService.MESSAGE_NOT_SENT, replies.get(5).what);
        assertEquals(9, replies.get(5).getData().getInt("tempID"));
    }

    @Test
    public void aNullPollReplyIsNothingNewAndAsksNoMore() throws InterruptedException {
        // Only the stored flag and user name are set, without going through the sign-in screen.
        Util.putPreference(app, "IsLogin", true);
        Util.putPreference(app, "USERNAME", "dihapus"); // an account the server no longer has: it answers null
        service = Robolectric.buildService(XLocatesService.class).create().startCommand(0, 1);
        ServiceController<AlarmService> alarm =
                Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);

        // Both services poll once, giving 2 requests; the half-second wait then checks that no
        // further request follows the null reply.
        Screens.await(() -> getNotifsRequests() >= 2);
        Thread.sleep(500);
        assertEquals(2, getNotifsRequests());
        // Nothing was stored, so no header groups exist.
        assertEquals(0, new DatabaseHandler(app).getAllHeader().size());
        alarm.destroy();
    }

    /** Follows the home screen's startService intent and runs the service. */
    private void startPolling() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XLocatesService.class.getName(), started.getComponent().getClassName());
        // Uses the intent the home screen passed to startService, so the service runs with the
        // extras it was given.
        service = Robolectric.buildService(XLocatesService.class, started).create().startCommand(0, 1);
    }

    /** Signs in and opens the alert list from the drawer's Notification entry, once it has both groups. */
    private ListPopUpNotificationActivity openAlertList() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(3);
        ListPopUpNotificationActivity list = Screens.next(home, ListPopUpNotificationActivity.class);
        ListView groups = list.findViewById(R.id.notifOrderLV);
        // The groups load asynchronously, so the list is returned only once both types are
        // present.
        Screens.await(() -> groups.getAdapter().getCount() == 2);
        return list;
    }

    private static View group(ListPopUpNotificationActivity list, int position) {
        ListView groups = list.findViewById(R.id.notifOrderLV);
        // Builds a fresh row for the group at position, with no convertView.
        return groups.getAdapter().getView(position, null, groups);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int getNotifsRequests() {
        // Counts the recorded requests whose text contains the getNotifs path.
        return (int) TrackingServer.requests.stream().filter(r -> r.contains("/getNotifs/")).count();
    }

    /** How many status-bar notifications the services have posted. */
    private static long sent() {
        // Counts log entries under the BANANEALARM tag that have exactly this message.
        return ShadowLog.getLogsForTag("BANANEALARM").stream().filter(l -> l.msg.equals("Notifications sent.")).count();
    }

    /** The count the drawer's Notification entry shows. */
    private int badge() {
        // The badge lives in a preferences file whose name is itself stored under MyPrefsFile; a
        // missing count reads as 0.
        return app.getSharedPreferences(Util.getStringPreference(app, "MyPrefsFile"), 0).getInt("idName", 0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}

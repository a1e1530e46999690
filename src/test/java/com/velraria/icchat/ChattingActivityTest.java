package com.velraria.icchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.ChatServer;

import com.velraria.icchat.utils.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
	static ChatServer chat;
	static String base;
	static int nextRoom = 1000; // each test in rooms of its own
	static final String DOWN = "http://localhost:1/", RETRY = "Maaf, Kesalahan koneksi, silakan coba lagi.";

	Application app = RuntimeEnvironment.getApplication();
	List<ActivityController<ChattingActivity>> opened = new ArrayList<>();
	int played;

	@BeforeClass
	public static void startServer() throws Exception {
		chat = ChatServer.start(0);
		base = "http://localhost:" + chat.http.getAddress().getPort() + "/";
	}

	@Before
	public void setUp() {
		Common.server = base;
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	@After
	public void leaveRooms() throws Exception {
		for (ActivityController<ChattingActivity> c : opened) c.pause().stop().destroy();
		// destroy stops LoopingChat, which the next test's tasks would wait behind
		for (ActivityController<ChattingActivity> c : opened) waitFor(() -> c.get().lc == null || c.get().lc.getStatus() == AsyncTask.Status.FINISHED);
	}

	static JSONObject call(String path) {
		return new JSON_Handler().getData(base + path, null);
	}

	static int newUser(int room) throws Exception {
		return call("update_online/?user_id=-1&room_id=" + room).getInt("user_id");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	ChattingActivity open(Intent intent) {
		ActivityController<ChattingActivity> c = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
		opened.add(c);
		return c.get();
	}

	// as LobbyActivity leaves it: the user id stored, the room open, its online list loaded
	ChattingActivity enter(int me, int room) throws Exception {
		app.getSharedPreferences("data", 0).edit().putInt("user_id", me).commit();
		ChattingActivity a = open(new Intent(app, ChattingActivity.class).putExtra("room_id", room).putExtra("room_name", "Room " + room));
		waitFor(() -> a.lc != null);
		return a;
	}

	// as GCM delivers a push: a broadcast to IccGcmBroadcastReceiver, then the service it starts
	void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.velraria.icchat");
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(IccGcmMessageHandler.class, started).create().get().onHandleIntent(started);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void lobbyEntersThePublicRoom() throws Exception {
		LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
		waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
		assertTrue(lobby.isFinishing());
		assertTrue(app.getSharedPreferences("data", 0).getInt("user_id", -1) > 0);
		ChattingActivity room = open(shadowOf(lobby).getNextStartedActivity());
		assertEquals("Room Publik", ((TextView) room.findViewById(R.id.room_name)).getText().toString());
		assertEquals(1, room.room_id);
		assertFalse(room.is_private);
		waitFor(() -> room.lc != null);
	}

	@Test
	public void serverDownShowsTheToastAndOpensNoChat() throws Exception {
		Common.server = DOWN;
		LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
		waitFor(() -> "Maaf, Kesalahan koneksi".equals(toast()));
		assertNull(shadowOf(lobby).peekNextStartedActivity());

		ShadowToast.reset();
		ChattingActivity chatting = open(new Intent(app, ChattingActivity.class).putExtra("room_id", 1));
		waitFor(() -> "Maaf, Kesalahan koneksi".equals(toast()));
		assertEquals(View.GONE, chatting.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void onlineListShowsTheOthersInTheRoom() throws Exception {
		int room = nextRoom++;
		int me = newUser(room), a = newUser(room), b = newUser(room);
		newUser(nextRoom++);
		ChattingActivity chatting = enter(me, room);
		assertEquals(View.GONE, chatting.findViewById(R.id.progressBar1).getVisibility());
		ListView list = chatting.findViewById(R.id.listView2);
		assertEquals(2, list.getCount());
		assertEquals("" + a, text(list, 0, R.id.user_id));
		assertEquals("Tamu " + b, text(list, 1, R.id.user_name));
	}

	@Test
	public void sentMessageReachesTheRoomAndShowsAsOwn() throws Exception {
		int room = nextRoom++, me = newUser(room);
		ChattingActivity chatting = enter(me, room);
		chatting.ed_chat.setText("");
		chatting.btn_send.performClick();
		chatting.ed_chat.setText("a".repeat(141));
		chatting.btn_send.performClick();
		assertNull(chatting.sc);

		chatting.ed_chat.setText("halo semua");
		chatting.btn_send.performClick();
		waitFor(() -> chatting.adapterChat.getCount() == 1);
		assertEquals(List.of("Tamu " + me + ": halo semua"), chat.messages.get(room));
		assertEquals("Saya", text(chatting.lv, 0, R.id.user_name));
		assertEquals("halo semua", text(chatting.lv, 0, R.id.message));
		assertEquals("", chatting.ed_chat.getText().toString());
		assertTrue(chatting.ed_chat.isEnabled());

		chatting.ed_chat.setText("kopi & teh #1 + café");
		chatting.btn_send.performClick();
		waitFor(() -> chatting.adapterChat.getCount() == 2);
		assertEquals("Tamu " + me + ": kopi & teh #1 + café", chat.messages.get(room).get(1));
	}

	@Test
	public void refusedOrUnsentMessageStaysInTheField() throws Exception {
		ChattingActivity chatting = enter(99999, nextRoom++); // a user the server doesn't know
		chatting.ed_chat.setText("halo");
		chatting.ed_chat.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> RETRY.equals(toast()));

		ShadowToast.reset();
		Common.server = DOWN;
		chatting.btn_send.performClick();
		waitFor(() -> RETRY.equals(toast()));
		assertEquals("halo", chatting.ed_chat.getText().toString());
		assertTrue(chatting.btn_send.isEnabled());
		assertEquals(0, chatting.adapterChat.getCount());
	}

	@Test
	public void loopingChatReportsPresenceInTheRoom() throws Exception {
		int room = nextRoom++, other = newUser(room), me = newUser(nextRoom++);
		ChattingActivity chatting = enter(me, room);
		Thread.sleep(1000);
		assertEquals(1, chatting.iamhere); // one round, then a 5 s sleep
		chatting.iamhere = 36;
		waitFor(() -> call("get_user_online?user_id=" + other + "&room_id=" + room).toString().contains("\"user_id\":" + me + ","));
	}

	@Test
	public void onlinePanelOpensAndCloses() throws Exception {
		ChattingActivity chatting = enter(newUser(nextRoom), nextRoom++);
		View panel = chatting.user_layout;
		assertEquals(View.GONE, panel.getVisibility());
		chatting.btn_online_user.performClick();
		waitFor(() -> chatting.btn_online_user.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, chatting.btn_online_user_close.getVisibility());

		chatting.btn_online_user_close.performClick();
		waitFor(() -> panel.getVisibility() == View.GONE && chatting.btn_online_user_close.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, chatting.btn_online_user.getVisibility());
	}

	@Test
	public void inviteFromTheOnlineListIsSentOrRefused() throws Exception {
		int room = nextRoom++, me = newUser(room), other = newUser(room);
		ChattingActivity chatting = enter(me, room);
		chatting.btn_online_user.performClick();
		ListView list = chatting.findViewById(R.id.listView2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Undang Private Chat", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast() != null && chatting.user_layout.getVisibility() == View.GONE);
		assertTrue(toast().startsWith("Undangan terkirim"));
		assertTrue(chat.invites.values().stream().anyMatch(i -> i[0] == me && i[1] == other));

		chatting.showInviteConfirm("Hantu", 99999);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Mengundang gagal, silakan coba lagi.".equals(toast()));
	}

	@Test
	public void receivedChatsShowOnceInTheirRoomWithASound() throws Exception {
		int room = nextRoom++;
		ChattingActivity chatting = enter(newUser(room), room);
		push("user_id", "7", "user_name", "Budi", "room_id", "" + room, "message", "halo");
		push("user_id", "7", "user_name", "Budi", "room_id", "" + room, "message", "apa kabar");
		push("user_id", "7", "user_name", "Budi", "room_id", "" + nextRoom, "message", "di room lain");
		waitFor(() -> chatting.adapterChat.getCount() == 2);
		assertEquals("Budi", text(chatting.lv, 0, R.id.user_name));
		assertEquals("apa kabar", text(chatting.lv, 1, R.id.message));
		assertTrue(played > 0);

		DbOperation db = new DbOperation(app);
		db.open();
		assertEquals(0, db.get_new_chat(room).size());
		assertEquals(1, db.get_new_chat(nextRoom).size());
		db.close();
	}

	@Test
	public void acceptedInviteFromOtherOpensThePrivateRoom() throws Exception {
		int room = nextRoom++, me = newUser(room), other = newUser(room);
		ChattingActivity chatting = enter(me, room);
		chatting.showInviteFromOther("Hantu", other, 99999);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Menerima undangan gagal, silakan coba lagi.".equals(toast()));
		assertFalse(chatting.isFinishing());
		int privateRoom = call("invite?me=" + other + "&user_id=" + me).getInt("room_id");
		push("typeupdate", "1", "user_id", "" + other, "user_name", "Tamu " + other, "room_id", "" + privateRoom);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Undangan Private Chat", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(chatting).peekNextStartedActivity() != null);
		assertEquals(privateRoom, (int) chat.online.get(me));
		assertTrue(chatting.isFinishing());

		ChattingActivity privateChat = open(shadowOf(chatting).getNextStartedActivity());
		assertEquals("Private Chat : Tamu " + other, privateChat.tv_room_name.getText().toString());
		assertEquals(privateRoom, privateChat.room_id);
		assertEquals(View.GONE, privateChat.btn_online_user.getVisibility()); // no online panel
	}

	@Test
	public void ownInviteAcceptedOpensThePrivateRoom() throws Exception {
		ChattingActivity chatting = enter(newUser(nextRoom), nextRoom++);
		push("typeupdate", "2", "user_id", "5", "user_name", "Sari", "room_id", "42");
		Intent intent = shadowOf(chatting).getNextStartedActivity();
		assertEquals(42, intent.getIntExtra("room_id", -1));
		assertEquals("Private Chat : Sari", intent.getStringExtra("room_name"));
		assertTrue(intent.getBooleanExtra("is_private", false));
	}

	@Test
	public void userJoiningShowsTheToastAndReloadsTheList() throws Exception {
		int room = nextRoom++;
		ChattingActivity chatting = enter(newUser(room), room);
		assertEquals(0, chatting.lvOnline.getCount());
		int joined = newUser(room);
		push("typeupdate", "3", "user_id", "" + joined, "user_name", "Tamu " + joined, "room_id", "" + room);
		assertEquals("Tamu " + joined + " Telah join ke dalam room.", toast());
		waitFor(() -> chatting.lvOnline.getCount() == 1);
	}

	@Test
	public void backStopsLoopingChat() throws Exception {
		ChattingActivity chatting = enter(newUser(nextRoom), nextRoom++);
		chatting.onBackPressed();
		waitFor(() -> chatting.lc.getStatus() == AsyncTask.Status.FINISHED);
	}
}

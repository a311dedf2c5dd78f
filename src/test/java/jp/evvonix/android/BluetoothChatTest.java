/*
 * Robolectric tests for the Bluetooth picker and service, driven from a running game. The renderer
 * opens the picker, a shadowed adapter holds one bonded peer, and the main looper is idled so that
 * messages from the service thread get delivered. The tests cover connecting to a paired device
 * with packet framing in both directions and a remote close, listening while discoverable for an
 * incoming peer, and leaving with Back. Private state of the renderer and the service is read
 * through reflection.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.co.melvinor.android.sf4_no_compress_googleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatTest {
	private static final byte[] MARK = { 0x0c, 0x22, 0x38, 0x4e };

	private GlTest2Renderer renderer;
	private BluetoothDevice peer;

	/**
	 * Starts the game and its renderer, enables the shadow adapter with peer as its only bonded
	 * device, and asks the renderer to open the picker. It then checks that the launched intent
	 * names BluetoothChat and builds that activity through its lifecycle.
	 */
	private BluetoothChat startPicker() {
		GlTest2Activity game = GlThread.startActivity();
		renderer = GlThread.startRenderer(game);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		peer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
		GlTest2Renderer.startPicker(1);
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(BluetoothChat.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(BluetoothChat.class, it).setup().get();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each time
		// so posted messages run; the assertion fails if the condition is still false at the end.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static int receiveFlag() {
		// Reflection errors are turned into AssertionError so that this helper can be used inside
		// lambdas without a throws clause.
		try { return (Integer)GlThread.engineField("s_receive_flag"); }
		catch (ReflectiveOperationException ex) { throw new AssertionError(ex); }
	}

	/**
	 * Reads the first len bytes by absolute index, leaving the buffer's position untouched.
	 */
	private static String received(int len) throws Exception {
		byte[] bytes = new byte[len];
		((ByteBuffer)GlThread.engineField("s_receive_buf")).get(0, bytes);
		return new String(bytes, "US-ASCII");
	}

	private static Object field(Object object, String name) throws Exception {
		// Looks only at fields declared on the object's own class, not at inherited ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void clientConnectsToAPairedDeviceAndExchangesPackets() throws Exception {
		BluetoothChat chat = startPicker();
		ListView paired = (ListView)chat.findViewById(R.id.paired_devices);
		assertEquals(1, paired.getCount());
		// Tapping the only entry connects, and the connected state finishes the picker and sets
		// the flag.
		paired.performItemClick(null, 0, 0);
		waitFor(() -> chat.isFinishing());
		assertTrue(BluetoothChat.s_bluetooth_ok_flag);
		// The test expects startBluetooth(0) to report 1 once a connection is up.
		assertEquals(1, GlTest2Renderer.startBluetooth(0));

		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		ByteBuffer send = (ByteBuffer)GlThread.engineField("s_send_buf");
		send.position(0);
		send.put("HELLO".getBytes("US-ASCII"));
		// Sends 3 of the 5 bytes in the send buffer; the wire should carry those bytes followed by
		// the 4-byte mark, 7 bytes in all.
		GlTest2Renderer.sendNetworkPacket(3);
		byte[] sent = new byte[7];
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// read may return fewer bytes than asked for, so this loops until all 7 have arrived.
		for (int n = 0; n < 7; ) n += sink.read(sent, n, 7 - n);
		assertArrayEquals(new byte[] { 'H', 'E', 'L', 0x0c, 0x22, 0x38, 0x4e }, sent);

		// two packets cut across reads reach the renderer one by one
		OutputStream peerOut = shadowOf(socket).getInputStreamFeeder();
		peerOut.write(new byte[] { 'A', 'B', 0x0c, 0x22 });
		// The mark completes in this second write, and the trailing 'C' starts the next packet, so
		// the packets are "AB" and then "CD".
		peerOut.write(new byte[] { 0x38, 0x4e, 'C' });
		waitFor(() -> receiveFlag() == 1);
		assertEquals("AB", received(2));
		// One frame runs between the packets before the next one is awaited.
		GlThread.frame(renderer);
		peerOut.write(new byte[] { 'D', 0x0c, 0x22, 0x38 });
		peerOut.write(0x4e);
		waitFor(() -> receiveFlag() == 1);
		assertEquals("CD", received(2));
		GlThread.frame(renderer);

		// the peer closing ends the connection
		peerOut.close();
		// Closing the feeder ends the read loop; the test expects the service to be cleared and
		// the receive flag to be 2.
		waitFor(() -> BluetoothChat.s_ChatService == null);
		assertEquals(2, receiveFlag());
	}

	@Test
	public void serverListensWhenDiscoverableAndAPeerConnects() throws Exception {
		BluetoothChat chat = startPicker();
		chat.findViewById(R.id.button_discover).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(chat).getNextStartedActivity().getAction());
		// The listening thread's server socket is reached through reflection on mThread and then
		// mmServerSocket.
		BluetoothServerSocket server = (BluetoothServerSocket)field(field(BluetoothChat.s_ChatService, "mThread"), "mmServerSocket");
		// Simulates an incoming peer, so accept returns and the thread goes on to connect.
		shadowOf(server).deviceConnected(peer);
		waitFor(() -> chat.isFinishing());
		assertTrue(BluetoothChat.s_bluetooth_ok_flag);
		// Stops the connection made in this test.
		GlTest2Renderer.stopBluetooth(0);
	}

	@Test
	public void backStopsTheVersus() {
		BluetoothChat chat = startPicker();
		GlTest2Activity.s_bluetooth_stop_flag = false;
		chat.onBackPressed();
		// Back is expected to set the stop flag, close the picker and leave no service behind.
		assertTrue(GlTest2Activity.s_bluetooth_stop_flag);
		assertTrue(chat.isFinishing());
		assertNull(BluetoothChat.s_ChatService);
	}
}

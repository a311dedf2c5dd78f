/*
 * Runs one Bluetooth RFCOMM connection at a time on a background ConnectionThread, either
 * listening for a peer (start) or dialling one (connect); both first stop the previous thread.
 * State changes and received packets are posted as messages to the static s_Handler, which must be
 * set before either is called. Incoming bytes are split into packets at END_MARK, and write sends
 * raw bytes once a connection is up. mThread and mOutStream are guarded by this object's lock, and
 * a thread whose connection completes after it was replaced is discarded.
 */
package jp.evvonix.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class BluetoothChatService {
	// 接続状態
	static final int STATE_NONE = 0;
	static final int STATE_LISTEN = 1;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	// s_Handler へのメッセージ
	static final int MESSAGE_STATE_CHANGE = 1;
	static final int MESSAGE_READ = 2;
	static final int MESSAGE_END = 5;

	private static final String NAME = "GlTest2";
	private static final UUID MY_UUID = UUID.fromString("6d3c1f2a-8b4e-4f0a-9c57-2e1b7a9d4c30");
	// パケットの終端マーク (GlTest2Renderer.sendNetworkPacket)
	private static final byte[] END_MARK = { 0x0c, 0x22, 0x38, 0x4e };

	public static Handler s_Handler;

	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private ConnectionThread mThread;
	private OutputStream mOutStream;

	// 相手からの接続を待つ
	public synchronized void start() {
		stop();
		try {
			mThread = new ConnectionThread(mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID), null);
		}
		catch (IOException ex) { return; }
		// Reached only when the server socket opened; if opening fails, start returns with no
		// thread running and sends no state.
		mThread.start();
		sendState(STATE_LISTEN);
	}

	// 相手に接続する
	public synchronized void connect(BluetoothDevice device) {
		stop();
		mThread = new ConnectionThread(null, device);
		mThread.start();
		sendState(STATE_CONNECTING);
	}

	public synchronized void stop() {
		if (mThread != null) {
			mThread.cancel();
			mThread = null;
		}
		// Cleared so that write does nothing until a new connection publishes a stream.
		mOutStream = null;
	}

	public void write(byte[] buffer) {
		OutputStream os;
		// The stream is taken under the lock but written outside it, so a blocking write does not
		// hold up stop or connect; before a connection exists write does nothing, and write errors
		// are dropped.
		synchronized (this) { os = mOutStream; }
		if (os == null) return;
		try { os.write(buffer); }
		catch (IOException ex) {}
	}

	private synchronized boolean connected(ConnectionThread thread, OutputStream os) {
		// A thread that stop() has already replaced is rejected, so its late connection is never
		// published; run then closes that thread's sockets.
		if (mThread != thread) return false;
		mOutStream = os;
		sendState(STATE_CONNECTED);
		return true;
	}

	private static void sendState(int state) {
		// arg1 holds the state and arg2 is unused.
		s_Handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	// 接続待ちまたは接続を行い、つながった後は受信を続ける
	private class ConnectionThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;
		private final BluetoothDevice mmDevice;
		private volatile BluetoothSocket mmSocket;
		/**
		 * Set before any socket is closed, so run's error path can tell that the failure was
		 * requested and reports nothing.
		 */
		private volatile boolean mmCanceled = false;

		ConnectionThread(BluetoothServerSocket serverSocket, BluetoothDevice device) {
			mmServerSocket = serverSocket;
			mmDevice = device;
		}

		public void run() {
			InputStream is;
			try {
				if (mmDevice == null) {
					// The server socket is closed after the first accept, so only one peer is
					// taken.
					mmSocket = mmServerSocket.accept();
					mmServerSocket.close();
				} else {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
					mmSocket.connect();
				}
				is = mmSocket.getInputStream();
				if (!connected(this, mmSocket.getOutputStream())) throw new IOException("canceled");
			}
			catch (IOException ex) {
				// A cancelled thread stays silent; any other failure is reported as STATE_NONE.
				if (!mmCanceled) sendState(STATE_NONE);
				cancel();
				return;
			}

			// 終端マークで区切ってパケットごとに渡す
			byte[] buffer = new byte[4800];
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			// Counts how many leading bytes of END_MARK the latest bytes match. Both this count
			// and packet persist across reads, so a mark split between two reads is still found.
			int matched = 0;
			try {
				while (true) {
					int size = is.read(buffer);
					// End of stream means the peer closed, and it takes the same path as a read
					// error.
					if (size < 0) throw new IOException("closed");
					for (int i = 0; i < size; i++) {
						packet.write(buffer[i]);
						// On a mismatch the count restarts at 1 if this byte equals the mark's
						// first byte, and at 0 otherwise.
						matched = (buffer[i] == END_MARK[matched]) ? matched + 1 : (buffer[i] == END_MARK[0] ? 1 : 0);
						if (matched == END_MARK.length) {
							byte[] data = packet.toByteArray();
							// arg1 is the payload length without the mark, and obj holds the whole
							// packet with the mark included; for example "A","B" plus the four
							// mark bytes gives a 6-byte array and arg1 = 2.
							s_Handler.obtainMessage(MESSAGE_READ, data.length - END_MARK.length, -1, data).sendToTarget();
							packet.reset();
							matched = 0;
						}
					}
				}
			}
			catch (IOException ex) {
				// MESSAGE_END is posted only when the connection ended without a cancel.
				if (!mmCanceled) s_Handler.obtainMessage(MESSAGE_END).sendToTarget();
				cancel();
			}
		}

		void cancel() {
			// Closing the sockets unblocks accept, connect or read in run, which then takes its
			// IOException path.
			mmCanceled = true;
			try {
				if (mmServerSocket != null) mmServerSocket.close();
				if (mmSocket != null) mmSocket.close();
			}
			catch (IOException ex) {}
		}
	}
}

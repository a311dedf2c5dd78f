/*
 * Lets the player pick a peer for a Bluetooth versus match. It lists bonded devices and devices
 * found by a scan, and connects to the one tapped, or it makes this device discoverable and
 * listens for a peer. Each onCreate makes a new BluetoothChatService, stores it in the static
 * s_ChatService, and points that service's static handler at mHandler, so state changes arrive
 * here on the main thread. When the state reaches connected it sets s_bluetooth_ok_flag and closes
 * itself; Back instead stops Bluetooth and raises GlTest2Activity.s_bluetooth_stop_flag.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melvinor.android.sf4_no_compress_googleplay.R;

public class BluetoothChat extends Activity {
	/**
	 * Set to a new service in each onCreate; other classes and the tests read it after this screen
	 * has closed.
	 */
	public static BluetoothChatService s_ChatService;
	/**
	 * Reset to false in onCreate and set true only when the service reports STATE_CONNECTED.
	 */
	public static boolean s_bluetooth_ok_flag;

	// BluetoothChatService の状態ごとの表示
	private static final int[] STATUS_TEXT = { R.string.status_none, R.string.status_listen, R.string.status_connecting, R.string.status_connected };

	private BluetoothAdapter mAdapter;
	private TextView mStatusText;
	private ArrayAdapter<String> mPairedDevices;
	private ArrayAdapter<String> mNewDevices;

	// GlTest2Renderer が受け取るまでの接続状態
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BluetoothChatService.MESSAGE_STATE_CHANGE) {
				// arg1 carries the state value (0 to 3) and is used directly as an index, so
				// STATUS_TEXT must follow the order of the state constants.
				mStatusText.setText(STATUS_TEXT[msg.arg1]);
				if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
					s_bluetooth_ok_flag = true;
					// finish() closes the picker and leaves the service connected.
					finish();
				}
			}
		}
	};

	// 見つかった端末を一覧に加える
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			mNewDevices.add(device.getName() + "\n" + device.getAddress());
		}
	};

	// 選んだ端末に接続する
	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Discovery is stopped first, because a scan still running slows down a connection
			// attempt.
			mAdapter.cancelDiscovery();
			String info = (String)parent.getItemAtPosition(position);
			// Each entry is the name, a newline and the address, and an address is 17 characters
			// long, so the last 17 characters are the address; for example
			// "name\n00:11:22:33:44:55" yields "00:11:22:33:44:55".
			s_ChatService.connect(mAdapter.getRemoteDevice(info.substring(info.length() - 17)));
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mStatusText = findViewById(R.id.status_text);
		mPairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedList = findViewById(R.id.paired_devices);
		pairedList.setAdapter(mPairedDevices);
		pairedList.setOnItemClickListener(mDeviceClickListener);
		ListView newList = findViewById(R.id.new_devices);
		newList.setAdapter(mNewDevices);
		newList.setOnItemClickListener(mDeviceClickListener);

		findViewById(R.id.button_discover).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 見つけてもらえるようにして接続を待つ
				Intent it = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				// Asks to stay discoverable for 300 seconds, and starts listening at once without
				// waiting for the user's answer.
				it.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				startActivity(it);
				s_ChatService.start();
			}
		});
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
				// Old results are cleared before a new scan starts; new results arrive through
				// mReceiver.
				mNewDevices.clear();
				mAdapter.startDiscovery();
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Registered only for ACTION_FOUND and unregistered again in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		// Any earlier connection is stopped before a new service is made and the flag is reset.
		GlTest2Renderer.stopBluetooth(0);
		s_bluetooth_ok_flag = false;
		s_ChatService = new BluetoothChatService();
		// Must be set before any start or connect, because the service sends every state change
		// through this handler.
		BluetoothChatService.s_Handler = mHandler;
		if (!mAdapter.isEnabled()) {
			// This only asks the user to turn Bluetooth on; the screen carries on either way.
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume so that pairings made in the meantime show up; the
		// heading is hidden when the list is empty.
		mPairedDevices.clear();
		for (BluetoothDevice device : mAdapter.getBondedDevices()) {
			mPairedDevices.add(device.getName() + "\n" + device.getAddress());
		}
		findViewById(R.id.title_paired_devices).setVisibility(mPairedDevices.getCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		mAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 対戦をやめる
		GlTest2Renderer.stopBluetooth(0);
		GlTest2Activity.s_bluetooth_stop_flag = true;
		super.onBackPressed();
	}
}

/*
 * Connects a native game library to Android. The GL renderer callbacks drive native init,
 * viewport, update and draw, and static methods give native code file loading, text textures,
 * Bluetooth packets, timers, activity launches and locale data. Three direct buffers are allocated
 * once and shared with native code: a 6 MiB data buffer that every loader fills from position 0, a
 * send buffer read by sendNetworkPacket, and a receive buffer filled by the Bluetooth handler. The
 * handler and onDrawFrame hand off through s_receive_flag, where 0 is idle, 1 is a packet waiting
 * and 2 is link ended; the frame loop turns 1 and 2 into NativeCommon calls and resets the flag to
 * 0.
 */
package jp.evvonix.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlTest2Renderer implements GLSurfaceView.Renderer, config {
	//受信関連
	private static int s_receive_flag;
	/**
	 * 4800-byte receive area. A packet is copied in only while s_receive_flag is 0, so a packet
	 * that arrives before the frame loop consumes the previous one is dropped.
	 */
	private static ByteBuffer s_receive_buf;
	/**
	 * startBluetooth installs this handler in BluetoothChatService, and it turns read and end
	 * messages into s_receive_flag values.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothChatService.MESSAGE_READ:
				// 受信データ
				if(s_receive_flag == 0)
				{
					byte[] receive_buf = (byte[])msg.obj;
					int len = msg.arg1;
					// Null payloads and lengths outside the array or the 4800-byte buffer are
					// discarded, and the flag stays 0.
					if(receive_buf == null || len < 0 || len > receive_buf.length || len > s_receive_buf.capacity())
					{
						break;
					}
					// Each packet is written from byte 0, overwriting the previous one.
					s_receive_buf.position(0);
					s_receive_buf.put(receive_buf, 0, len);
					s_receive_flag = 1;
				}
				break;
			case BluetoothChatService.MESSAGE_END:
				// 通信終了
				if(s_receive_flag != 2)
				{
					if( BluetoothChat.s_ChatService != null )
					{
						BluetoothChat.s_ChatService.stop();
						BluetoothChat.s_ChatService = null;
					}
					s_receive_flag = 2;
				}
				break;
			}
		}
	};

	//画面関連
	private static boolean s_Animation_flag;

	//通信関連
	private static ByteBuffer s_send_buf;
	private static ByteBuffer s_data_buf;
	private static short[] s_touch_tbl;
	/**
	 * Set after each frame and cleared by a touch-down, so move events are ignored until the down
	 * position has been in the table for at least one frame.
	 */
	private boolean m_touch_move_ok_flag;
	
	//タイマー関連
	private static long s_frame_interval;
	private static boolean s_TimeOutTimer_flag;
	private static int s_TimeOutTimer_counter;
	/**
	 * Counts ticks since the last periodic send; the first counter counts ticks since
	 * restartTimeOutTimer.
	 */
	private static int s_TimeOutTimer_counter2;

	private long m_prev_time;
	private boolean m_term_flag;
	private static Context s_Context;
	/**
	 * Static, so a recreated surface skips allocation and NativeInit. The constructor resets it,
	 * so a new renderer instance initialises again.
	 */
	private static boolean s_init_done_flag;
	private static GL10 s_gl;
	private static Bitmap s_image0;
	private static Canvas s_canvas0;
	private static Bitmap s_image1;
	private static Canvas s_canvas1;
	private static Paint s_paint;
	private static boolean s_battleSendTimer_flag;
	private static int s_UniqueID;

	/**
	 * Native code receives the three direct buffers so both sides share the same memory.
	 */
	private static native void NativeInit(ByteBuffer data_buf, ByteBuffer send_buf, ByteBuffer receive_buf );
	private static native void NativeTerm();
	private static native void NativePause();
	private static native void NativeResume();
	private static native void NativeViewPort(int width, int height, int mask_width, int mask_height);
	private static native void NativeUpdate(short[] touch_tbl);
	private static native void NativeDraw();
	private static native void NativeCommon(int cmd);

	static {
		// Loaded when the class loads, before any native method can be called.
		System.loadLibrary("Gltest2jni");
	}

	public GlTest2Renderer(Context context) {
		s_Context = context;
		s_init_done_flag = false;
	}
	private boolean	flag = false;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(!s_init_done_flag)
		{
			// Every loader writes its data here.
			s_data_buf = ByteBuffer.allocateDirect(1024*1024*6);
			s_send_buf = ByteBuffer.allocateDirect(4800);
			s_receive_buf = ByteBuffer.allocateDirect(4800);
			// Five slots of eight shorts: 0-1 start point, 2-3 latest point, 4-5 previous point, 6
			// status, 7 active mark. TouchSet writes only slots 0-3.
			s_touch_tbl = new short[8 * 5];
			int loop = 0;
			for(loop = 0; loop < (8 * 5) ; loop++)
			{
				s_touch_tbl[loop] = 0;
			}
			m_touch_move_ok_flag = false;
			s_frame_interval = 50;
			m_term_flag = false;
			s_gl = gl;
			// Two text bitmaps, 512 and 128 pixels wide, give 640 columns; text past column 512
			// goes into the second.
			s_image0 = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
			s_canvas0 = new Canvas(s_image0);
			s_image1 = Bitmap.createBitmap(128, 512, Bitmap.Config.ARGB_8888);
			s_canvas1 = new Canvas(s_image1);
			s_paint = new Paint();
			s_paint.setAntiAlias(true);
			// Clearing and uploading here makes both text textures exist before native init uses
			// them.
			TextBegin(0);
			TextEnd(0);
			NativeInit(s_data_buf, s_send_buf, s_receive_buf);
			s_init_done_flag = true;
			// Touch input is let through only after the table exists.
			TouchSurfaceView.s_touch_set_ok_flag = true;
	
			restartAnimation(0);
			stopTimeOutTimer(0);
			stopbattleSendTimer(0);
			s_receive_flag = 0;
			// 固有IDの取得
			String android_id = Settings.Secure.getString(s_Context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			s_UniqueID = android_id.hashCode();
		}
		// This runs on every surface creation. It restarts the animation, stops both timers, drops
		// any pending receive event and times frames from now.
		restartAnimation(0);
		stopTimeOutTimer(0);
		stopbattleSendTimer(0);
		s_receive_flag = 0;
		m_prev_time = SystemClock.uptimeMillis();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The activity's stored screen and mask sizes are used, not the width and height
		// arguments.
		NativeViewPort(GlTest2Activity.kddiScreenWidth, GlTest2Activity.kddiScreenHeight, GlTest2Activity.kddiScreenMaskWidth, GlTest2Activity.kddiScreenMaskHeight);
		DebugLog.v("BUILD_TYPE","S_WIDTH=" + String.valueOf(GlTest2Activity.kddiScreenWidth));
		DebugLog.v("TEST_KDDI","S_WIDTH=" + String.valueOf(GlTest2Activity.kddiScreenWidth));
		DebugLog.v("TEST_KDDI","S_HEIGHT=" + String.valueOf(GlTest2Activity.kddiScreenHeight));
		DebugLog.v("TEST_KDDI","S_MASK_WIDTH=" + String.valueOf(GlTest2Activity.kddiScreenMaskWidth));
		DebugLog.v("TEST_KDDI","S_MASK_HEIGHT=" + String.valueOf(GlTest2Activity.kddiScreenMaskHeight));


	}

	/**
	 * Spins until frame_interval has passed, runs the timers and at most one native update and
	 * draw, then returns. While the animation is stopped, the interval drops to 1 ms and the loop
	 * keeps ticking without returning.
	 */
	public void onDrawFrame(GL10 gl) {
		if(m_term_flag == false && s_init_done_flag == true)
		{
			if(GlTest2Activity.appStartFlag)
			{
				long frame_interval = s_frame_interval;
				while(true)
				{
					// Receive events are forwarded on every pass, even between ticks.
					if(s_receive_flag > 0)
					{
						if(s_receive_flag == 1)
						{
							NativeCommon(2);
						}
						else if(s_receive_flag == 2)
						{
							NativeCommon(3);
						}
						s_receive_flag = 0;
					}
					long cur_time = SystemClock.uptimeMillis();
					if(cur_time - m_prev_time >= frame_interval)
					{
						m_prev_time = cur_time;
						// Periodic send: both timers must be on, at least 250 ms must have passed
						// since restart, and 50 ms since the last send. At 50 ms that means
						// counter ≥ 5 and counter2 ≥ 1, so a send happens on every tick from the
						// fifth on.
						if(s_battleSendTimer_flag == true && s_TimeOutTimer_flag == true && s_TimeOutTimer_counter >= (250 / frame_interval) && s_TimeOutTimer_counter2 >= (50 / frame_interval))
						{
							NativeCommon(0);
							s_TimeOutTimer_counter2 = 0;
						}
						if(s_TimeOutTimer_flag == true)
						{
							s_TimeOutTimer_counter++;
							s_TimeOutTimer_counter2++;
							// Timeout after 8000 ms, which is 160 ticks at 50 ms. It fires on
							// every tick from then until the timer is stopped or restarted.
							if(s_TimeOutTimer_counter >= (8000 / frame_interval))
							{
								NativeCommon(1);
							}
						}
						// An activity-requested Bluetooth stop is reported exactly like the end of
						// a link.
						if(GlTest2Activity.s_bluetooth_stop_flag == true)
						{
							NativeCommon(3);
							GlTest2Activity.s_bluetooth_stop_flag = false;
						}
						if(s_Animation_flag) {
							// The draw is skipped unless allowFlg is 100, but the tick still
							// counts as a frame for the touch gating.
							if(GlTest2Activity.allowFlg == 100){
								NativeUpdate(s_touch_tbl);
								NativeDraw();
							}
							m_touch_move_ok_flag = true;
							return;
						}
						frame_interval = 1;
					}
				}
			}
		}
	}

	public void Pause() {
		NativePause();
	}

	public void Resume() {
		NativeResume();
	}

	public void Term() {
		// Set before native teardown so that onDrawFrame stops calling native code.
		m_term_flag = true;
		stopBluetooth(0);
		NativeTerm();
	}

	public void TouchSet(int id, float x, float y, int status) {
		
		// Only ids 0-3 are kept.
		if (id < 4) {
			// 1280x720 の座標系に変換
			x = (x - GlTest2Activity.kddiScreenMaskWidth / 2) * 1280.0f / GlTest2Activity.kddiScreenWidth;
			y = (y - GlTest2Activity.kddiScreenMaskHeight / 2) * 720.0f / GlTest2Activity.kddiScreenHeight;
			int touch_x = (int)(x * 10);
			int touch_y = (int)(y * 10);
			switch (status) {
			// On touch-down, start, latest and previous points all get the same position and the
			// slot is marked active.
			case 1:
				s_touch_tbl[id * 8 + 0] = (short)touch_x;
				s_touch_tbl[id * 8 + 1] = (short)touch_y;
				s_touch_tbl[id * 8 + 2] = (short)touch_x;
				s_touch_tbl[id * 8 + 3] = (short)touch_y;
				s_touch_tbl[id * 8 + 4] = (short)touch_x;
				s_touch_tbl[id * 8 + 5] = (short)touch_y;
				s_touch_tbl[id * 8 + 6] = (short)status;
				s_touch_tbl[id * 8 + 7] = 1;
				m_touch_move_ok_flag = false;
				break;
			case 2:
				// A move is recorded only after a frame has passed since the down, only while the
				// slot is active, and only if the position changed; the old latest point becomes
				// the previous point.
				if(m_touch_move_ok_flag == true)
				{
					if(s_touch_tbl[id * 8 + 7] != 0)
					{
						if(s_touch_tbl[id * 8 + 2] != touch_x || s_touch_tbl[id * 8 + 3] != touch_y)
						{
							s_touch_tbl[id * 8 + 4] = s_touch_tbl[id * 8 + 2];
							s_touch_tbl[id * 8 + 5] = s_touch_tbl[id * 8 + 3];
							s_touch_tbl[id * 8 + 2] = (short)touch_x;
							s_touch_tbl[id * 8 + 3] = (short)touch_y;
							s_touch_tbl[id * 8 + 6] = (short)status;
							s_touch_tbl[id * 8 + 7] = 1;
						}
					}
				}
				break;
			case 3:
				// On touch-up, the final point is recorded and the slot is marked inactive.
				s_touch_tbl[id * 8 + 4] = s_touch_tbl[id * 8 + 2];
				s_touch_tbl[id * 8 + 5] = s_touch_tbl[id * 8 + 3];
				s_touch_tbl[id * 8 + 2] = (short)touch_x;
				s_touch_tbl[id * 8 + 3] = (short)touch_y;
				s_touch_tbl[id * 8 + 6] = (short)status;
				s_touch_tbl[id * 8 + 7] = 0;
				break;
			}
		}
	}

	/**
	 * A single read of at most 512 KiB into the data buffer. It returns the bytes read, or 0 on
	 * failure. One read may return fewer bytes than the file holds.
	 */
	public static int LocalFileLoad(String file_name) {
		byte[] data_buf = new byte[524288];
		s_data_buf.position(0);
		int size = 0;
		try {
			InputStream is = s_Context.openFileInput(file_name);
			// Math.max turns the -1 that read returns for an empty file into 0.
			int read_size = Math.max(is.read(data_buf, 0, 524288), 0);
			s_data_buf.put(data_buf, 0, read_size);
			is.close();
			size = read_size;
		}
		catch (IOException ex) {}
		return size;
	}

	/**
	 * Copies the first size bytes of the data buffer to a private file. It returns size, or 0 on
	 * an I/O error.
	 */
	public static int LocalFileSave(String file_name, int size) {
		byte[] data_buf = new byte[size];
		s_data_buf.position(0);
		s_data_buf.get(data_buf, 0, size);
		try {
			OutputStream os = s_Context.openFileOutput(file_name, Context.MODE_PRIVATE);
			try { os.write(data_buf, 0, size); }
			finally { os.close(); }
		}
		catch (IOException ex) { size = 0; }
		return size;
	}

	/**
	 * Reads the whole file into the data buffer in 4 KiB chunks. It returns the total, or 0 if the
	 * file cannot be opened or a read fails.
	 */
	public static int FileLoad(String file_name) {
		byte[] data_buf = new byte[4096];
		s_data_buf.position(0);
		int sum_size = 0;
		InputStream is;
		int size = 0;
		
		// SDカードを優先し、無ければアセットから読む
		try {
			// The external file under setSdCardPath, or under the external storage directory when
			// that is null, comes first; if it fails to open, the app's assets are tried.
			if(GlTest2Activity.setSdCardPath == null){
				is = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/SF_IV_DATA/" + file_name);
			} else {
				is = new FileInputStream( GlTest2Activity.setSdCardPath + "/SF_IV_DATA/" + file_name);
			}

		}
		catch (IOException ex2) 
		{ 
			try {
				is = s_Context.getAssets().open(file_name);
			}
			catch (IOException ex1) { return 0; }
		}
		
		while (true) {
			try { size = is.read(data_buf, 0, 4096); }
			catch (IOException ex) { sum_size = 0; break; }
			if (size == -1) break;
			s_data_buf.put(data_buf, 0, size);
			sum_size += size;
		}
		try { is.close(); }
		catch (IOException ex) {}
		return sum_size;
	}

	public static int PngFileLoad(String file_name) {
		InputStream is = null;
		
		// SDカードを優先し、無ければアセットから読む
		try {
			if(GlTest2Activity.setSdCardPath == null){
				is = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/SF_IV_DATA/" + file_name);
			} else {
				is = new FileInputStream(GlTest2Activity.setSdCardPath + "/SF_IV_DATA/" + file_name);
			}

		}
		catch (IOException ex2) 
		{ 
			try {
				is = s_Context.getAssets().open(file_name);
			}
			catch (IOException ex1) { return 0; }
		}
		
		// Uploads to whatever texture is bound, so the caller binds one first. It returns
		// width<<16 | height; 256x128 gives 16777344.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try { is.close(); }
		catch (IOException ex) {}
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int ret = (w << 16) | h;
		bitmap.recycle();
		return ret;
	}

	public static void DPrint(String mes) {
	}

	public static void FrameIntervalSet(int interval) {
		s_frame_interval = interval;
	}

	public static int TimeGet(int type) {
		// Type 0 returns uptime and any other type returns wall-clock time, both cut to int.
		if (type == 0) return (int)SystemClock.uptimeMillis();
		return (int)System.currentTimeMillis();
	}


	/**
	 * These wrappers give native code static entry points into the activity. Their int arguments
	 * named unuse or type are ignored.
	 */
	public static void setOrient(int orientation) {
		GlTest2Activity.s_gltest2.setOrient(orientation);
	}

	public static int OpenHttpData_intoSD(String strExtServer) {
		return GlTest2Activity.s_gltest2.OpenHttpData_intoSD(strExtServer);
	}

	public static int OpenHttpData_intoSD2(String strExtServer, String mBasePath) {
		return GlTest2Activity.s_gltest2.OpenHttpData_intoSD(strExtServer, mBasePath);
	}


	public static int SaveHttpData_intoSD(int unuse) {
		return GlTest2Activity.SaveHttpData_intoSD();
	}


	public static void CloseHttpData_intoSD(int type) {
		GlTest2Activity.s_gltest2.CloseHttpData_intoSD();
	}

	public static int getFileCnt(int unuse) {
		return GlTest2Activity.s_gltest2.getFileCnt();
	}

	public static int getStreamSize(int unuse) {
		return GlTest2Activity.s_gltest2.getStreamSize();
	}
	public static int getLoadedSize(int unuse) {
		return GlTest2Activity.s_gltest2.getLoadedSize();
	}


	public static int isMountedSD(int unuse) {
		return GlTest2Activity.s_gltest2.isMountedSD();
	}

	public static int getSdCardFreeBlocks(int unuse) {
		return GlTest2Activity.s_gltest2.getSdCardFreeBlocks();
	}
	
	public static int getSdCardFileCount(String path) {
		return GlTest2Activity.s_gltest2.getSdCardFileCount(path);
	}

	public static void selfFinish(int unuse) {
		GlTest2Activity.s_gltest2.selfFinish();
	}

	public static void deleteFolder(String folder)
	{
		GlTest2Activity.s_gltest2.deleteFolder(folder);
	}
	
	public static int getFolderSize(String folder)
	{
		return GlTest2Activity.s_gltest2.getFolderSize(folder);
	}
	
	public static int writeResVer(String folder, int ver)
	{
		return GlTest2Activity.s_gltest2.writeResVer(folder, ver);
	}

	public static int getResVer(String folder)
	{
		return GlTest2Activity.s_gltest2.getResVer(folder);
	}

	// 現在日時を YYYYMMDDhhmmss 形式の数値で返す
	public static double CalenderGet(int data) {
		// A double holds the 14-digit value exactly, which an int could not.
		Calendar cl = Calendar.getInstance();
		int nen = cl.get(Calendar.YEAR);
		int gatu = cl.get(Calendar.MONTH) + 1;
		int hi = cl.get(Calendar.DAY_OF_MONTH);
		int zi = cl.get(Calendar.HOUR_OF_DAY);
		int fun = cl.get(Calendar.MINUTE);
		int byou = cl.get(Calendar.SECOND);
		return nen * 10000000000.0 + gatu * 100000000.0 + hi * 1000000.0 + zi * 10000.0 + fun * 100.0 + byou;
	}

	/**
	 * Accepts names ending with the suffix, case-sensitive.
	 */
	public static FilenameFilter getFileExtensionFilter(final String strExt){
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				final String _extension = strExt;
				return (filename.endsWith(_extension));
			}
		};
	}
	
    public static void MoviePlay(int id) {
        // The ID extra tells the started activity which item was requested.
        Intent it = new Intent(s_Context, MovieActivity.class);
        it.putExtra("ID", id);
        s_Context.startActivity(it);
    }

    /**
     * Scans activities that answer ACTION_MAIN. The first one whose package is in the fixed list
     * wins, in the order the package manager returns them. If none matches, a fixed web page is
     * opened instead. The id is ignored.
     */
    public static void DownLoad(int id) {
    	
    	final String[] pkgnames = {"com.lge.lgworld","com.lg.apps.cubeapp","com.lge.apps.jp.phone"};
    	int flag = 0;
    	boolean isInstall = false;
    	
    	//対象アプリ(パッケージ)リストを取得
    	final List<ResolveInfo> _mApps = 
    			s_Context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN), 0);

    	for (int i = 0; i < _mApps.size(); i++) {
    		ResolveInfo info =  _mApps.get(i);
    		String _pkgname = info.activityInfo.packageName; //アプリのパッケージ名をセット
    		for( int j = 0; j < pkgnames.length ; j++ ){
    			if( _pkgname.equals(pkgnames[j]) ){
    				flag = j;
    				isInstall = true;
    				break;
    			}
    		}
    		
    		if( isInstall )
    		{
    			break;
    		}
    	}
    	
    	if( isInstall )
    	{
    		final Intent intent = s_Context.getPackageManager().getLaunchIntentForPackage(pkgnames[flag]);
    		s_Context.startActivity(intent);
    	}
    	else 
    	{
	    	s_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lgworld.com")));
    	}
    	
    }

    public static void KeyBord(String str, int id) {
    	//キー文字設定
		GlTest2Activity.CharInit();
		// The activity's character buffer is reset and seeded before the keyboard screen opens;
		// CharGet and the related methods read the result later.
		GlTest2Activity.CharStrSet(str);
        Intent it = new Intent(s_Context, KeyBordActivity.class);
        it.putExtra("ID", id);
        s_Context.startActivity(it);
	}
	//文字取得
    public static int CharGet(int no) {
		return GlTest2Activity.CharGet(no);
	}

	//文字数取得
    public static int CharNumGet(int type) {
		return GlTest2Activity.CharNumGet();
	}

	//文字終了
    public static int CharFinishGet(int type) {
		return GlTest2Activity.CharFinishGet();
	}

    //言語取得
	public static int LanguageGet(int type) {
		// Locales must match exactly, country included: ja_JP gives 0, en_US 1, fr_FR 2, ko_KR 3.
		// Anything else, such as en_GB or plain ja, gives 1.
		Locale locale = Locale.getDefault();
		if(locale.equals(Locale.JAPAN))
		{
			return 0;
		}
		else if(locale.equals(Locale.US))
		{
			return 1;
		}
		else if(locale.equals(Locale.FRANCE))
		{
			return 2;
		}
		else if(locale.equals(Locale.KOREA))
		{
			return 3;
		}
		return 1;
	}

	public static int TextSizeGet(String str, int size) {
		s_paint.setTextSize(size);
		Paint.FontMetrics fm = s_paint.getFontMetrics();
		// Width and height are in tenths of a pixel, packed as width<<16 | height; 12.5 by 15.0
		// gives 125<<16 | 150.
		int width = (int)(s_paint.measureText(str) * 10);
		int height = (int)((-fm.ascent + fm.descent) * 10);
		int ret = (width << 16) | height;
		return ret;
	}

	public static void TextBegin(int type) {
		// Both bitmaps are cleared to transparent so text from the previous batch disappears.
		s_canvas0.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		s_canvas1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	public static void TextDraw(String str, int x, int y, int r, int g, int b, int a, int size) {
		// Colour parts run from 0 to 255. Subtracting the negative ascent makes y the top of the
		// text, not the baseline.
		s_paint.setARGB(a, r, g, b);
		s_paint.setTextSize(size);
		Paint.FontMetrics fm = s_paint.getFontMetrics();
		float as = fm.ascent;
		s_canvas0.drawText(str, x, y - as, s_paint);
		// 512 を超えた部分は2枚目の画像に描く
		if(x + s_paint.measureText(str) > 512.0f)
		{
			// Shifting by 512 lets the second bitmap continue the line. Text at x = 480 that is 60
			// wide is drawn at -32, so columns 0-28 show.
			float x1 = x - 512.0f;
			s_canvas1.drawText(str, x1, y - as, s_paint);
		}
	}
	
	public static void TextEnd(int type) {
		// Uploads both bitmaps to fixed texture names 2234 and 2235 with linear filtering and edge
		// clamping. It uses s_gl, so it must run on the GL thread.
		s_gl.glBindTexture(GL10.GL_TEXTURE_2D, 2234);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		s_gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, s_image0, 0);
		s_gl.glBindTexture(GL10.GL_TEXTURE_2D, 2235);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		s_gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, s_image1, 0);
	}


    //Bluetooth接続画面を開く
    public static void startPicker(int id) {
        Intent it = new Intent(s_Context, BluetoothChat.class);
        it.putExtra("ID", id);
        s_Context.startActivity(it);
    }

    public static int startBluetooth(int init) {
    	// Messages from the service are routed to this renderer only when the chat screen has
    	// reported success; the method returns 1 in that case and 0 otherwise.
    	if(BluetoothChat.s_bluetooth_ok_flag == true)
    	{
    		BluetoothChatService.s_Handler = mHandler;
    		return 1;
    	}
    	return 0;
	}

    public static void stopBluetooth(int type) {
    	if( BluetoothChat.s_ChatService != null )
		{
			BluetoothChat.s_ChatService.stop();
			BluetoothChat.s_ChatService = null;
		}
	}

	public static void sendNetworkPacket(int len) {
		if( BluetoothChat.s_ChatService != null ) 
		{
			// Copies len bytes from the send buffer and appends four fixed terminator bytes.
			// Nothing is sent while no service exists.
			byte[] send_buf = new byte[len + 4];
			s_send_buf.position(0);
			s_send_buf.get(send_buf, 0, len);
			// 終端マーク
			send_buf[len] = 0xc;
			send_buf[len+1] = 0x22;
			send_buf[len+2] = 0x38;
			send_buf[len+3] = 0x4e;
			
			BluetoothChat.s_ChatService.write(send_buf);
		}
	}

	public static void restartAnimation(int type) {
		s_Animation_flag = true;
	}

	public static void stopAnimation(int type) {
		s_Animation_flag = false;
	}

	public static void restartTimeOutTimer(int type)
	{
		s_TimeOutTimer_flag = true;
		// Both counters restart, so the 250 ms delay, the 50 ms spacing and the 8000 ms timeout
		// all count from this call.
		s_TimeOutTimer_counter = 0;
		s_TimeOutTimer_counter2 = 0;
	}
	public static void stopTimeOutTimer(int type)
	{
		s_TimeOutTimer_flag = false;
	}
	
	public static void startbattleSendTimer(int type)
	{
		s_battleSendTimer_flag = true;
	}
	public static void stopbattleSendTimer(int type)
	{
		s_battleSendTimer_flag = false;
	}
	
	public static int getUniqueID(int type)
	{
		// The hash code of ANDROID_ID, taken once at first surface creation.
		return s_UniqueID;
	}
}

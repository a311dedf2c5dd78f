/*
 * Hosts the game. It goes full screen with a fixed landscape orientation, shows a
 * TouchSurfaceView, works out a 16:9 play area and its mask from the display, and starts a licence
 * check. Pause, resume and destroy are passed on to the view's renderer. The remaining methods are
 * helpers: downloads through a ZipDownloadUncompresser2 kept in s_zip, file queries under the SD
 * card root, a resource version file, and a text buffer that KeyBordActivity fills. Most shared
 * state is held in public static fields.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.melvinor.android.sf4_no_compress_googleplay.R;

public class GlTest2Activity extends Activity {
	// ライセンス確認の公開鍵 (Google Play の開発者コンソールで得るもの)
	private static final String BASE64_PUBLIC_KEY = "";
	// リソースのバージョンを保存するファイル
	private static final String RES_VER_FILE = "resver.dat";

	/**
	 * Points at the most recently created instance, for code that has no reference of its own.
	 */
	public static GlTest2Activity s_gltest2;
	/**
	 * Width and height of the 16:9 area, with the leftover mask below, all in pixels and computed
	 * in onCreate.
	 */
	public static int kddiScreenWidth;
	public static int kddiScreenHeight;
	public static int kddiScreenMaskWidth;
	public static int kddiScreenMaskHeight;
	public static boolean appStartFlag = false;
	/**
	 * Set to 100 when the licence check allows the app, and left unchanged otherwise.
	 */
	public static int allowFlg = 0;
	/**
	 * 0 means landscape and any other value means reverse landscape; see setOrient.
	 */
	public static int s_orientation = 0;
	/**
	 * When set, this is used as the SD root in place of the external storage directory.
	 */
	public static String setSdCardPath = null;
	public static boolean s_bluetooth_stop_flag = false;

	// 文字入力 (KeyBordActivity)
	static String s_char_str = "";
	/**
	 * Set to 1 by KeyBordActivity when input ends, and reset to 0 by CharInit.
	 */
	static int s_char_finish_flag = 0;

	/**
	 * Replaced by each OpenHttpData_intoSD call. The other download methods act on the latest
	 * downloader, so they work only after an open has been done.
	 */
	private static ZipDownloadUncompresser2 s_zip;
	private TouchSurfaceView m_view;
	private LicenseChecker m_checker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		s_gltest2 = this;
		// Applies the orientation kept from earlier, since s_orientation is static.
		setOrient(s_orientation);

		// 横長の画面に収まる 16:9 の領域を求め、残りをマスクにする
		Display disp = getWindowManager().getDefaultDisplay();
		// Taking the maximum and minimum treats the display as landscape, whatever its current
		// rotation.
		int width = Math.max(disp.getWidth(), disp.getHeight());
		int height = Math.min(disp.getWidth(), disp.getHeight());
		// Worked examples: 2400x1080 is wider than 16:9 (21600 > 17280), so the height stays 1080,
		// the width becomes 1920 and the mask is 480x0. 470x320 is narrower (4230 < 5120), so the
		// width stays 470, the height becomes 470*9/16 = 264 and the mask is 0x56.
		if (width * 9 > height * 16) {
			kddiScreenHeight = height;
			kddiScreenWidth = height * 16 / 9;
		} else {
			kddiScreenWidth = width;
			kddiScreenHeight = width * 9 / 16;
		}
		kddiScreenMaskWidth = width - kddiScreenWidth;
		kddiScreenMaskHeight = height - kddiScreenHeight;

		m_view = new TouchSurfaceView(this);
		setContentView(m_view);
		appStartFlag = true;

		// ライセンス確認
		m_checker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
		// The result arrives later through MyLicenseCheckerCallback.
		m_checker.checkAccess(new MyLicenseCheckerCallback());
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_view.onPause();
		m_view.mRenderer.Pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_view.onResume();
		m_view.mRenderer.Resume();
	}

	@Override
	protected void onDestroy() {
		m_view.mRenderer.Term();
		m_checker.onDestroy();
		super.onDestroy();
	}

	/**
	 * allow only sets allowFlg. dontAllow offers both buy and quit, and applicationError offers
	 * quit only, with the error code shown in the message.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int reason) {
			allowFlg = 100;
		}

		public void dontAllow(int reason) {
			showLicenseDialog(R.string.unlicensed_dialog_title, getString(R.string.unlicensed_dialog_body), true);
		}

		public void applicationError(int errorCode) {
			showLicenseDialog(R.string.app_name, getString(R.string.application_error, errorCode), false);
		}
	}

	private void showLicenseDialog(final int title, final String message, final boolean buy) {
		// Posted to the UI thread so that the dialog is built there, whichever thread calls the
		// callback.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(GlTest2Activity.this)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				// The dialog cannot be cancelled, so it can only be closed with a button, and
				// every button finishes the activity.
				if (buy) {
					builder.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the store page for this package, then closes the game.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
							finish();
						}
					});
				}
				builder.show();
			}
		});
	}

	public void selfFinish() {
		finish();
	}

	public void setOrient(int orientation) {
		s_orientation = orientation;
		// 0 selects landscape and every other value selects reverse landscape.
		if (orientation == 0) {
			// 画面の向きを横に固定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// 画面の向きを逆向きの横に固定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	// ダウンロードと解凍 (ZipDownloadUncompresser2)
	public int OpenHttpData_intoSD(String url) {
		// Each open makes a new downloader and drops the previous one.
		s_zip = new ZipDownloadUncompresser2(0, url, null);
		return s_zip.OpenHttpData_intoSD(url);
	}

	public int OpenHttpData_intoSD(String url, String path) {
		s_zip = new ZipDownloadUncompresser2(0, url, path);
		return s_zip.OpenHttpData_intoSD(url, path);
	}

	public static int SaveHttpData_intoSD() {
		return s_zip.SaveHttpData_intoSD();
	}

	public void CloseHttpData_intoSD() {
		s_zip.CloseHttpData_intoSD();
	}

	public int getFileCnt() {
		return s_zip.getStreamCnt();
	}

	public int getStreamSize() {
		return s_zip.getStreamSize();
	}

	public int getLoadedSize() {
		return s_zip.getLoadedSize();
	}

	// SDカード
	private static File getSdFile(String path) {
		// A null setSdCardPath means the external storage directory is the root.
		if (setSdCardPath == null) {
			return new File(Environment.getExternalStorageDirectory().getPath(), path);
		}
		return new File(setSdCardPath, path);
	}

	public int isMountedSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
	}

	public int getSdCardFreeBlocks() {
		// The result is a count of blocks, not of bytes.
		return new StatFs(getSdFile("").getPath()).getAvailableBlocks();
	}

	public int getSdCardFileCount(String path) {
		String[] files = getSdFile(path).list();
		// list() returns null when the path is missing or is not a directory, and that case counts
		// as 0.
		return files == null ? 0 : files.length;
	}

	public void deleteFolder(String folder) {
		ZipDownloadUncompresser2.deleteFile(getSdFile(folder));
	}

	public int getFolderSize(String folder) {
		return getFileSize(getSdFile(folder));
	}

	private static int getFileSize(File file) {
		File[] children = file.listFiles();
		// For anything that is not a listable directory this returns its own length, which is 0
		// for a missing file. Directories add up their children recursively, and a total above
		// Integer.MAX_VALUE wraps around because of the int cast and the int sum.
		if (children == null) return (int)file.length();
		int size = 0;
		for (File child : children) size += getFileSize(child);
		return size;
	}

	public int writeResVer(String folder, int ver) {
		try {
			DataOutputStream os = new DataOutputStream(new FileOutputStream(new File(getSdFile(folder), RES_VER_FILE)));
			os.writeInt(ver);
			os.close();
			// writeInt writes 4 bytes, so success returns 4; any I/O failure returns 0.
			return os.size();
		}
		catch (IOException ex) { return 0; }
	}

	public int getResVer(String folder) {
		try {
			DataInputStream is = new DataInputStream(new FileInputStream(new File(getSdFile(folder), RES_VER_FILE)));
			// A missing file, or one shorter than 4 bytes, raises IOException and returns 0, which
			// cannot be told apart from a stored 0.
			int ver = is.readInt();
			is.close();
			return ver;
		}
		catch (IOException ex) { return 0; }
	}

	// 文字入力
	public static void CharInit() {
		s_char_str = "";
		s_char_finish_flag = 0;
	}

	public static void CharStrSet(String str) {
		s_char_str = str;
	}

	public static int CharGet(int no) {
		// Returns the UTF-16 code unit as an int; no must lie between 0 and CharNumGet() - 1, or
		// charAt throws.
		return s_char_str.charAt(no);
	}

	public static int CharNumGet() {
		return s_char_str.length();
	}

	public static int CharFinishGet() {
		return s_char_finish_flag;
	}
}

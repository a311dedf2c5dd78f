/*
 * Plays a bundled opening movie full screen with the screen locked to landscape, and closes when
 * the movie ends or the screen is touched. onCreate reads the "ID" extra and hooks up the
 * completion listener. onResume sets the source and seeks to the position that onPause saved
 * before stopping. m_sleep_flag links onResume and onConfigurationChanged: a portrait change while
 * nothing is playing defers playback until a landscape change arrives.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import jp.co.melvinor.android.sf4_no_compress_googleplay.R;

public class MovieActivity extends Activity  {

	private VideoView m_video;
	private int m_id = 0;
	private int m_current_time = 0;
	private boolean m_sleep_flag = false;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    setContentView(R.layout.movie);
	    
	    // A GlTest2Activity.s_orientation of 0 selects normal landscape, and any other value
	    // selects the reverse.
	    if(GlTest2Activity.s_orientation == 0)
	    {
		    // 画面の向きを横に固定
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    else
	    {
		    // 画面の向きを逆向きの横に固定
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	    }
	    
	    
	    // Only ID 0 gets a video source, both here and in onConfigurationChanged. A missing extra
	    // falls back to 0.
	    m_id = getIntent().getIntExtra("ID", 0);
	    
	    m_video = findViewById(R.id.video);
	    m_current_time = 0;
	    m_sleep_flag = false;
	    
	    m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	    {
	        @Override
	        public void onCompletion(MediaPlayer mp) 
	        {
	            finish();
	        }
	    });

	}
	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    
	    // While the flag is set, playback is not restarted here; the next landscape change in
	    // onConfigurationChanged restarts it and clears the flag.
	    if(m_sleep_flag == false)
	    {
		    if(m_id == 0)
		    {
			    // The source is set on every resume because onPause calls stopPlayback, which
			    // releases the loaded media.
			    m_video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sf4op));
		    }
		    // Resumes from the position saved in onPause, which is 0 on the first start.
		    m_video.seekTo(m_current_time);
		    m_video.start();
	    }
	}
	
	@Override
	protected void onPause() 
	{
	    // The position must be read before stopPlayback releases the player.
	    m_current_time = m_video.getCurrentPosition();
	    m_video.stopPlayback();
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
	    m_video.stopPlayback();
	    super.onDestroy();
	}
	

	@Override
	public void onConfigurationChanged(Configuration config)
	{
	    // コンフィギュレーションが変更された場合

	    // ディスプレイ情報を取得
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    int width = disp.getWidth();
	    int height = disp.getHeight();
	    
	    //もし縦サイズの方が大きかったらひっくり返す
	    if(width < height)
	    {
	    	int temp = width;
	    	width = height;
	    	height = temp;
	    }
	    //画面回転した時にやっぱり横サイズが大きくなるように強制する処理
	    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, height);
    	VideoView view = findViewById(R.id.video);
    	view.setLayoutParams(layout);

	    // スーパークラスを呼び出し
	    super.onConfigurationChanged(config);
	 
	    // 縦・横の判定
	    // 横
	    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	// Playback restarts here only if an earlier portrait change marked it as asleep.
	    	if(m_sleep_flag == true)
	    	{
			    if(m_id == 0)
			    {
				    m_video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sf4op));
			    }
			    m_video.seekTo(m_current_time);
			    m_video.start();
			    m_sleep_flag = false;
	    	}
	    }
	    // 縦
	    else if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	// Portrait with nothing playing, for example after onPause stopped it, sets the flag
	    	// so that onResume will not start the video in portrait.
	    	if(m_video.isPlaying() == false)
	    	{
	    		m_sleep_flag = true;
	    	}
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    //- 画面がタッチされたら再生を終了する
	    boolean ret = false;
	    // Only ACTION_DOWN consumes the event and closes the activity. Move, cancel and up return
	    // false.
	    switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        	finish();
        	ret = true;
        	break;
        case MotionEvent.ACTION_MOVE:
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	break;
        }

	    return ret;
	}

}

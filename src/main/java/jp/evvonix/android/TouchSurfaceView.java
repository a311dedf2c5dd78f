/*
 * A GL surface view that creates a GlTest2Renderer, installs it as the renderer, and forwards each
 * pointer's id, coordinates and phase to it through TouchSet. Forwarding happens only while the
 * static s_touch_set_ok_flag is true. The constructor resets that flag to false, so other code
 * must set it before touches reach the renderer. Every event is reported as consumed.
 */
package jp.evvonix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class TouchSurfaceView extends GLSurfaceView {
    public GlTest2Renderer    mRenderer;
    /**
     * Static, so one value covers all instances, and each new view clears it.
     */
    public static boolean  s_touch_set_ok_flag;
	
    public TouchSurfaceView(Context context) {
        super(context);
        mRenderer = new GlTest2Renderer(context);
        setRenderer(mRenderer);
        s_touch_set_ok_flag = false;
    }

    @Override 
    public boolean onTouchEvent(MotionEvent e) {
    	if( s_touch_set_ok_flag ){
	    	final int action;
	    	int Actiontype;
	    	int index;
	    	int id;
	    	float x;
	    	float y;
	    	           
	    	action = e.getAction();     //押下種類の取得
	    	Actiontype = action & MotionEvent.ACTION_MASK;
	    	
	    	// TouchSet の種類: 1 押下, 2 移動, 3 離す
	    	switch (Actiontype) {
	    	  case MotionEvent.ACTION_DOWN:
	    	  case MotionEvent.ACTION_POINTER_DOWN:
		          // The pointer index sits in the upper action bits. A second finger's
		          // ACTION_POINTER_DOWN masks and shifts to index 1, and a plain ACTION_DOWN gives
		          // 0.
		          index =  (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		          id =  e.getPointerId(index);           //押下位置のポイントID
		          x = e.getX(index);            //押下位置の座標X
		          y = e.getY(index);            //押下位置の座標Y
	    		  mRenderer.TouchSet( id, x, y, 1 );
		          DebugLog.d(  "TOUCH", " DOWN " + id + " x " + x + " y " + y );
	              break;
	    	  case MotionEvent.ACTION_MOVE:
	              //タッチしている位置を取得
	              int pointerCount = e.getPointerCount();
	              // One MOVE event carries every active pointer, so each one is reported rather
	              // than only the action index.
	              for (int i = 0; i < pointerCount; ++i) {
	                  int pointer =  e.getPointerId(i);
	                  x = e.getX(i);
	                  y = e.getY(i);
	                  mRenderer.TouchSet( pointer, x, y, 2 );
			          DebugLog.d(  "TOUCH", " MOVE " + pointer + " x " + x + " y " + y );
	              }
	    	    break;
	    	  case MotionEvent.ACTION_UP:
	    	  case MotionEvent.ACTION_POINTER_UP:
		          // For a lift, the same mask and shift give the index of the pointer being
		          // released.
		          index =  (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		          id =  e.getPointerId(index);
		          x = e.getX(index);            //離した位置の座標X
		          y = e.getY(index);            //離した位置の座標Y
	    		  mRenderer.TouchSet( id, x, y, 3 );
		          DebugLog.d(  "TOUCH", " UP " + id + " x " + x + " y " + y );
	    	    break;
	    	}    
	    return  true;
    	}
    	// Returns true even while forwarding is off, so the view still receives the rest of each
    	// gesture.
    	return  true;       
    }
}

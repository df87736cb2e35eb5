/*
 * Tracks the latest box state and alerts the user when error states keep arriving after streaming
 * has begun. Only one instance is kept, and every getInstance call replaces the static context
 * used for alerts. userClose and clearData reset the streaming flag and the error count.
 */
package com.ralrorix.livestream.client.common;

import android.content.Context;
import android.util.Log;

import com.ralrorix.common.State;

public class StatusMonitor {

    private static StatusMonitor mStatusMonitor;

    private static Context mContext;

    private int boxState = State.UNKNOWN;

    private boolean isStreaming;

    private int errorCount;
    
    private String TAG= StatusMonitor.class.getSimpleName();

    public StatusMonitor(Context context) {

    }

    public static StatusMonitor getInstance(Context context) {
        if (mStatusMonitor == null) {
            mStatusMonitor = new StatusMonitor(mContext);
        }
        mContext = context;
        return mStatusMonitor;
    }

    // Once streaming (state 3) has started, every other state reported counts as an error;
    // from the fifth error on the user is alerted by vibration and sound.
    public void setState(int state) {
        // The class lock serialises updates from any thread. Returning to the streaming state does
        // not reset the count; only userClose or clearData do. Once the count reaches 5, every
        // later call alerts: for the sequence 3,1,1,1,1,1 the sixth call alerts, and a following 3
        // alerts again.
        synchronized (StatusMonitor.class) {
            this.boxState = state;
            if (!isStreaming && boxState == State.STREAMING) {
                isStreaming = true;
            }else if(!isStreaming){
                errorCount=0;
            }else{
                if(isStreaming && boxState != State.STREAMING){
                    errorCount++;
                }
                if(errorCount>=5){
                    CommonAPI.getInstance().clickVibrate(mContext, 5);
                    CommonAPI.getInstance().PlaySound(mContext);
                }
                Log.e(TAG, "错误预警:"+errorCount);
            }
        }
    }
    
    public void userClose(){
        errorCount=0;
        isStreaming = false;
    }
    
    public void clearData(){
        boxState = State.UNKNOWN;
        isStreaming = false;
        errorCount = 0;
    }

}

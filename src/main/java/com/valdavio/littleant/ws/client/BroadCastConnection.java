/*
 * Keeps one in-process broadcaster per application context that relays JsonProtocol objects to
 * registered BaseFragment listeners. Delivery and removal are posted to a Handler bound to the
 * thread that created the instance, so callbacks run there in post order, while registration
 * happens at once on the calling thread.
 */
package com.valdavio.littleant.ws.client;

import android.content.Context;
import android.os.Handler;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadCastConnection {
    private Context mContext;
    private static Map<Context,BroadCastConnection> sMap=new HashMap<>();
    private Handler mHandler=new Handler();

    /**
     * A null context, or one without an application context, gives a fresh unregistered instance
     * on each call; otherwise the application context is the map key, so every caller in the app
     * shares one instance.
     */
    public static BroadCastConnection getInstance(Context context){
        BroadCastConnection connection=null;
        if(context==null||context.getApplicationContext()==null){
            connection=new BroadCastConnection(null);
        }else{
            context=context.getApplicationContext();
            if(!sMap.containsKey(context)){
                sMap.put(context,new BroadCastConnection(context));
            }
            connection=sMap.get(context);
        }
        return connection;

    }

    private BroadCastConnection(Context context){
        this.mContext=context;
    }

    private List<BaseFragment.OnBroadcastRecieverListener> mListeners=new ArrayList<>();


    public void addOnBroadCastReceiver(BaseFragment.OnBroadcastRecieverListener listener){
        mListeners.add(listener);
    }

    public void sendBroadCast(final JsonProtocol jsonProtocol){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loops over a copy so a listener that adds or removes listeners inside onReceive
                // does not disturb the iteration.
                for(BaseFragment.OnBroadcastRecieverListener listener:new ArrayList<BaseFragment.OnBroadcastRecieverListener>(mListeners)){
                    listener.onReceive(jsonProtocol);
                }
            }
        });
    }

    /**
     * Removal is posted, so broadcasts queued before this call still reach the listener.
     */
    public void removeBroadCaseReceiver(final BaseFragment.OnBroadcastRecieverListener listener){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mListeners.contains(listener)){
                    mListeners.remove(listener);
                }
            }
        });
    }
}

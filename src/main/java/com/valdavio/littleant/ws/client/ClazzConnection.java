/*
 * Manages one WebSocket session for a class, sends a login protocol whenever the socket connects
 * and fans server replies out to OnWSListener callbacks. connect builds the client with a handler
 * that parses each incoming text as a WsResult and routes it by status code to error, warning or
 * info broadcasts. Login replies replace the stored login protocol, so the next connection sends
 * the server's version marked as a reconnect. Listener changes and broadcasts are all posted to
 * one Handler, so they take effect in the order they were queued.
 */
package com.valdavio.littleant.ws.client;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.ErrorProtocol;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.WarnProtocol;
import com.valdavio.littleant.ws.protocol.WsResult;
import com.valdavio.littleant.ws.protocol.clazz.LoginProtocol;
import com.valdavio.littleant.ws.protocol.clazz.StudentLoginProtocol;
import com.valdavio.littleant.ws.protocol.clazz.TeachLoginProtocol;
import com.valdavio.littleant.ws.protocol.clazz.VideoTeachLoginProtocol;

import de.tavendo.autobahn.client.ReconnectingWebSocketClient;
import de.tavendo.autobahn.client.WebSocketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级连接类
 */
public class ClazzConnection {
    private Context mContext;
    private static Map<Context,ClazzConnection> sMap=new HashMap<>();
    private ReconnectingWebSocketClient mSocketConnection;
    private String mWSUrl;
    private Handler mHandler=new Handler();
    private List<OnWSListener> mListeners=new ArrayList<>();
    /**
     * Sent on every onConnected; it starts as the caller's protocol and is replaced by login
     * replies from the server.
     */
    private LoginProtocol mLoginProtocol;

    /**
     * A null context gives a new unregistered instance on each call; otherwise the application
     * context is the key, so all callers share one connection.
     */
    public static ClazzConnection getInstance(Context context){
        ClazzConnection connection=null;
        if(context==null||context.getApplicationContext()==null){
            connection=new ClazzConnection(null);
        }else{
            context=context.getApplicationContext();
            if(!sMap.containsKey(context)){
                sMap.put(context,new ClazzConnection(context));
            }
            connection=sMap.get(context);
        }
        return connection;

    }

    private ClazzConnection(Context context){
        this.mContext=context;
    }

    /**
     * Nulling the field makes send drop messages until connect is called again.
     */
    public void disconnect(){
        if(mSocketConnection!=null){
            mSocketConnection.disconnect();
            mSocketConnection=null;
        }
    }

    public void send(JsonProtocol protocol){
        // Reads the field once, so a disconnect that nulls it between the check and the send
        // cannot cause a null dereference; when not connected, nothing is sent.
        ReconnectingWebSocketClient connection=mSocketConnection;
        if(connection!=null&&connection.isConnected()){
            connection.sendText(JSON.toJSONString(protocol, SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    public void connect(String wsUrl,LoginProtocol loginProtocol){
        // Closes any previous client before the new one replaces it, then stores the URL and login
        // used by the handler below.
        disconnect();
        this.mWSUrl=wsUrl;
        this.mLoginProtocol=loginProtocol;
        mSocketConnection=new ReconnectingWebSocketClient(mWSUrl, new WebSocketHandler() {
            @Override
            public void onMessage(String message) {
                WsResult result= JSON.parseObject(message, WsResult.class);

                // -1: 错误, 0: 警告, 1: 信息
                if(result.getStatusCode()== -1){
                    ErrorProtocol erroProtocol=result.getErrorResult();
                    broadCastErrorProrocol(erroProtocol);
                    disconnect();
                }else if(result.getStatusCode()==0){
                    WarnProtocol warnProtocol=result.getWarnResult();
                    broadCastWarnProtocol(warnProtocol);
                }else if(result.getStatusCode()==1){
                    JsonProtocol infoProtocol=result.getInfoResult();
                    // Example: a reply with command studentLogin is re-parsed into a
                    // StudentLoginProtocol through a JSON round trip, gets reconnect=true and
                    // becomes mLoginProtocol; that same object is what listeners receive, so they
                    // see the reconnect flag too.
                    if("teacherLogin".equals(infoProtocol.getCommand())){
                        mLoginProtocol=JSON.parseObject(JSON.toJSONString(infoProtocol), TeachLoginProtocol.class);
                        infoProtocol=mLoginProtocol;
                        mLoginProtocol.put("reconnect",true);
                    }else if("studentLogin".equals(infoProtocol.getCommand())){
                        mLoginProtocol=JSON.parseObject(JSON.toJSONString(infoProtocol), StudentLoginProtocol.class);

                        infoProtocol=mLoginProtocol;
                        mLoginProtocol.put("reconnect",true);
                    }else if("teacherLiveClass".equals(infoProtocol.getCommand())){
                        mLoginProtocol=JSON.parseObject(JSON.toJSONString(infoProtocol), VideoTeachLoginProtocol.class);
                        infoProtocol=mLoginProtocol;
                        mLoginProtocol.put("reconnect",true);
                    }

                    // Replies with any other command reach listeners unchanged.
                    broadCastInfoProrocol(infoProtocol);
                }

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onConnected(boolean isReconnect) {
                // Runs on every connection, so after a login reply this sends the stored server
                // copy that carries reconnect=true.
                send(mLoginProtocol);
            }

            @Override
            public void onClose() {
                broadCastClose();
            }
        });
    }


    /**
     * Each broadcast helper posts to mHandler, so listener callbacks run on its thread after any
     * listener changes queued before them.
     */
    private void broadCastClose() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(OnWSListener listener:mListeners){
                    listener.onClose();
                }
            }
        });
    }


    private void broadCastErrorProrocol(final ErrorProtocol erroProtocol) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(OnWSListener listener:mListeners){
                    listener.onError(erroProtocol.getMessage());
                }
            }
        });
    }

    private void broadCastInfoProrocol(final JsonProtocol infoProtocol) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(OnWSListener listener:mListeners){
                    listener.onMessage(infoProtocol);
                }
            }
        });
    }

    private void broadCastWarnProtocol(final WarnProtocol warnProtocol) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(OnWSListener listener:mListeners){
                    listener.onWarn(warnProtocol.getMessage());
                }
            }
        });
    }


    /**
     * Posted rather than applied directly, so a listener added here only sees broadcasts queued
     * after this call.
     */
    public void addWSListener(final OnWSListener listener){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListeners.add(listener);
            }
        });
    }

    /**
     * Queued like adds, so a remove posted right after an add is applied after it.
     */
    public void removeWSListener(final OnWSListener listener){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListeners.remove(listener);
            }
        });

    }

    /**
     * Clears on the handler thread, after any broadcasts already queued have run.
     */
    public void clearWSListener(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListeners.clear();
            }
        });
    }



}

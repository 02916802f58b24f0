/*
 * Owns the personal messaging WebSocket: it stores outgoing chat messages locally, uploads image
 * and audio attachments over HTTP before sending them, and gives each saved text message a
 * two-minute timeout that ends when the server echoes it back. Incoming texts are parsed as
 * WsResult and routed to error, warning or info broadcasts. Each event, including local ones such
 * as messageSend and messageSendFailed, reaches OnWSListener callbacks through one Handler.
 * Instances are kept per application context under sLock, and disconnect keeps the listeners and
 * the registry entry while the screen is off.
 */
package com.valdavio.littleant.ws.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.ErrorProtocol;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.WarnProtocol;
import com.valdavio.littleant.ws.protocol.WsResult;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ConnectedProtocol;
import com.valdavio.littleant.ws.protocol.message.FileMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.valdavio.littleant.ws.protocol.message.VideoMessageProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.tavendo.autobahn.client.ReconnectingWebSocketClient;
import de.tavendo.autobahn.client.WebSocketHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人连接类
 */
public class MsgConnection {
    private Context mContext;
    /**
     * 1000*60*2 = 120000 ms, two minutes before an unacknowledged message is marked failed.
     */
    private static final int sMessageSendTimeout=1000*60*2;
    private ReconnectingWebSocketClient mSocketConnection;
    private ConnectedProtocol mProtocol;
    private String mWsUrl;
    private static Map<Context,MsgConnection> sConnections=new HashMap<>();
    private List<OnWSListener> mListeners=new ArrayList<>();
    private Handler mHandler=new Handler();
    /**
     * Pending timeout runnables keyed by message UUID, so an echo or a resend can cancel the
     * matching one.
     */
    private Map<String,Runnable> mSendFailedRunnables=new HashMap<>();
    /**
     * Guards sConnections in getInstance and disconnect.
     */
    private static Object sLock=new Object();


    /**
     * Lookup and insert run under sLock, so two threads asking with the same application context
     * get the same instance; a null context gives a new unregistered instance on each call.
     */
    public static MsgConnection getInstance(Context context){
        MsgConnection connect=null;
        if(context==null||context.getApplicationContext()==null){
            connect=new MsgConnection(null);
        }else{
            synchronized (sLock){
                context=context.getApplicationContext();
                if(!sConnections.containsKey(context)){
                    sConnections.put(context,new MsgConnection(context));
                }
                connect=sConnections.get(context);
            }
        }
        return connect;
    }


    private MsgConnection(Context context){
        this.mContext=context;
    }


    public void disconnect(){

        // Posted, so it runs on the handler thread after any broadcasts already queued.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // 屏幕熄灭时，不移除监听器
                if(!App.getInstance(App.getContext()).isScreenOff()){
                    mListeners.clear();
                }

                // The socket is closed whether or not the screen is off; the field is not cleared,
                // so isConnected then depends on the client's own state.
                if(mSocketConnection!=null){
                    mSocketConnection.disconnect();
                }

                synchronized (sLock){

                    // 屏幕熄灭时，保留连接实例
                    if(!App.getInstance(App.getContext()).isScreenOff()) {
                        sConnections.remove(mContext);
                        // Removes by key and also by value, so the entry goes even if it was
                        // stored under another key.
                        sConnections.values().remove(this);
                    }
                }
            }
        });




    }

    /**
     * Only a message command with isSave true is stored, announced and given a fresh timeout. The
     * text is written only while connected; otherwise that timeout later marks the message failed.
     */
    public void send(MessageProtocol protocol,boolean isSave){
        Message message=protocol.getObject("message",Message.class);
        // Taken before the message is stored, as storing binds local row ids into it.
        String text=JSON.toJSONString(protocol, SerializerFeature.DisableCircularReferenceDetect);
        if(message!=null&&protocol.getCommand().equals("message")&&isSave){
            saveMessage(protocol);
            // Cancels any earlier timeout for the same UUID before scheduling a new one, so a
            // resend restarts the two-minute window.
            removeSendFailedRunnable(message);
            postMessageSendFaildRunnable(message);
        }
        if(mSocketConnection!=null&&mSocketConnection.isConnected()){
            mSocketConnection.sendText(text);
        }
    }

    public boolean isConnected(){
        return  mSocketConnection!=null&&mSocketConnection.isConnected();
    }

    /**
     * Stores the message through BusinessService and tells listeners with command messageSend;
     * other commands are ignored.
     */
    private void saveMessage(MessageProtocol protocol) {
        if(protocol.getCommand().equals("message")){
            Message message=protocol.getObject("message",Message.class);
            BusinessService.getInstance(mContext).saveMessage(message);
            broadCastMessage(message, "messageSend");
        }
    }

    public void send(MessageProtocol protocol){
        send(protocol,true);
    }

    /**
     * Video and file messages are only stored and announced here; these overloads write nothing to
     * the socket.
     */
    public void send(VideoMessageProtocol protocol) {
        saveMessage(protocol);
    }

    public void send(FileMessageProtocol protocol) {
        saveMessage(protocol);
    }

    /**
     * The message is stored first so listeners can show it while the attachment uploads; this path
     * schedules no send timeout.
     */
    public void send(ImageMessageProtocol protocol) {
        saveMessage(protocol);
        uploadAndSend(protocol);
    }

    public void send(JsonProtocol protocol){
        if(mSocketConnection!=null&&mSocketConnection.isConnected()){
            mSocketConnection.sendText(JSON.toJSONString(protocol, SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    /**
     * Builds the upload form in doInBackground, posts it to App.UPLOAD_URL_NEW in onPostExecute,
     * and on success swaps the local path for the response body before sending the protocol.
     */
    private void uploadAndSend(final MessageProtocol protocol) {
        final Message message=protocol.getObject("message",Message.class);
        final MessageAttachMent attachment=message.getAttachment();
        final File file=new File(attachment.getAddress());
        new ExAsyncTask<RequestParams>(){
            @Override
            public RequestParams doInBackground() {
                RequestParams params=new RequestParams();
                try{
                    // 1: 图片, 2: 语音
                    if(attachment.getType()==1){
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                            Bitmap bitmap=ImageUtils.parseBitmap(file.getAbsolutePath(),1800*1,1800*1);
                            InputStream in=ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                            params.addBodyParameter("file",in,in.available(),"123.webp");
                            params.addBodyParameter("fileFileName", "123.webp");
                        }else{
                            Bitmap bitmap=ImageUtils.parseBitmap(file.getAbsolutePath(),300*1,300*1);
                            InputStream in=ImageUtils.bitmap2InputStream(bitmap);
                            params.addBodyParameter("file",in,in.available(),"123.jpg");
                            params.addBodyParameter("fileFileName","123.jpg");
                        }

                    }else if(attachment.getType()==2){
                        params.addBodyParameter("file",file);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                if(params==null){
                    markUploadFailed(message);
                    return;
                }
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException erro, String smg) {
                        markUploadFailed(message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        // Listeners get the upload result with the original message object, before
                        // the copy below is made.
                        if(attachment.getType()==1){
                            broadCastMessage(message, "messageImageUploadSuccess");
                        }else if(attachment.getType()==2){
                            broadCastMessage(message, "messageAudioUploadSuccess");
                        }

                        // A JSON round trip copies the message, so changing the address does not
                        // alter the object already handed to listeners.
                        Message msg=JSON.parseObject(JSON.toJSONString(message),Message.class);
                        msg.getAttachment().setAddress(res.result);
                        BusinessService.getInstance(mContext).updateMessageAttachMentPathByUUID(res.result,msg.getUuid());
                        protocol.put("message",msg);
                        // isSave is false because the message is already stored, so it is not
                        // saved again and no timeout is scheduled.
                        send(protocol,false);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Sent under this one command for both attachment types, without the byte
                        // counts.
                        broadCastMessage(message, "messageImageUploadProgress");
                    }
                });

            }
        }.execute();


    }

    public void send(AudioMessageProtocol protocol) {
        saveMessage(protocol);
        uploadAndSend(protocol);
    }


    /**
     * Stores the URL and the ConnectedProtocol; MsgWsHandler sends that protocol on each
     * connection.
     */
    public void connect(String wsUrl,ConnectedProtocol protocol){
        mWsUrl=wsUrl;
        mProtocol=protocol;
        mSocketConnection=new ReconnectingWebSocketClient(mWsUrl, new MsgWsHandler());
    }

    /**
     * Used when the upload form cannot be built or the HTTP upload fails: marks the stored row
     * failed by UUID and tells listeners.
     */
    private void markUploadFailed(Message message) {
        BusinessService.getInstance(mContext).updateMessageState(message.getUuid(),Message.STATE_SEND_FAILED);
        broadCastMessage(message,"messageSendFailed");
    }

    private void postMessageSendFaildRunnable(final Message message) {


        // When it fires, it drops itself from the map, marks the stored message failed and
        // broadcasts messageSendFailed.
        Runnable run=new Runnable() {
            @Override
            public void run() {
                mSendFailedRunnables.values().remove(this);
                BusinessService.getInstance(mContext).updateMessageState(message.getUuid(),Message.STATE_SEND_FAILED);
                broadCastMessage(message,"messageSendFailed");
            }
        };
        // A later message with the same UUID replaces this entry, so only the newest runnable can
        // be cancelled by UUID.
        mSendFailedRunnables.put(message.getUuid(),run);
        mHandler.postDelayed(run, sMessageSendTimeout);

    }

    /**
     * Cancels the pending timeout for this UUID, if any; a null message or an unknown UUID does
     * nothing.
     */
    private void removeSendFailedRunnable(Message message) {
        if(message!=null){
            Runnable run=mSendFailedRunnables.get(message.getUuid());
            if(run!=null){
                mHandler.removeCallbacks(run);
            }
        }
    }




    /**
     * Unlike the ws broadcasts, listener changes here are not posted; they apply at once on the
     * calling thread.
     */
    public void addWSListener(OnWSListener listener){
        mListeners.add(listener);
    }

    public void removeWSListener(OnWSListener listener){
        mListeners.remove(listener);
    }



    /**
     * A new MessageProtocol with the given command and message is built for each listener, so
     * listeners never share one protocol object.
     */
    private void broadCastMessage(final Message message, final String command){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(OnWSListener lis:mListeners){
                    MessageProtocol pro=new MessageProtocol(command);
                    pro.put("message", message);
                    lis.onMessage(pro);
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


    private void broadCastClose(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                for(OnWSListener listener:mListeners){

                    listener.onClose();
                }
            }
        });
    }


    private void broadCastConnected(final boolean isReconnect) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                for(OnWSListener listener:mListeners){
                    listener.onConnect(isReconnect);
                }
            }
        });


    }



    /**
     * Lets other code push a protocol to all current listeners on the handler thread.
     */
    public void broadCastMessageProtocol(final MessageProtocol protocol) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(OnWSListener listener:mListeners){
                    listener.onMessage(protocol);
                }
            }
        });
    }

    private class MsgWsHandler implements WebSocketHandler{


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
                // The server echoing a message back counts as delivery and cancels that message's
                // two-minute timeout.
                if(infoProtocol.getCommand().equals("message")){
                    Message msg=infoProtocol.getObject("message",Message.class);
                    removeSendFailedRunnable(msg);

                }
                broadCastInfoProrocol(infoProtocol);
            }

        }

        @Override
        public void onError(Throwable error) {

        }

        @Override
        public void onConnected(boolean reconnect) {
            // Once added, the reconnect flag stays on mProtocol, so each later connection sends it
            // too.
            if(reconnect){
                mProtocol.put("reconnect",true);
            }
            // The login protocol is sent before listeners hear about the connection.
            send(mProtocol);
            broadCastConnected(reconnect);
        }

        @Override
        public void onClose() {
            Log.d("msgconn", "onClose MsgConnection");
            // While the screen is off, the close is only logged and not broadcast.
            if(!App.getInstance(App.getContext()).isScreenOff()) {
                Log.d("msgconn", "remove broad");
                broadCastClose();
            }
        }
    }
}

package com.example.shuangke.emotiondetection.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 学生做题时的表情识别服务。FaceSendUtils 启动、停止它，并按类名判断它是否在运行。
 * 从摄像头画面识别表情需要 affdex 的摄像头检测器，本工程里没有（只有抽象的 Detector），
 * 所以这个服务只在运行期间存在，不产生表情数据；FaceSendUtils 这时每秒发送的是全 0 的记录。
 */
public class DetectorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system: FaceSendUtils starts it again when a new homework opens.
        return START_NOT_STICKY;
    }
}

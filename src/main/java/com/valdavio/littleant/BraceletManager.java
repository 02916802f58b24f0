/*
 * Keeps one shared BraceletManager and a list of OnBraceletMessageListener objects. Adding ignores
 * null and listeners already present, and removing ignores null and listeners not present.
 */
package com.valdavio.littleant;

import com.valdavio.littleant.modle.Bracelet;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环服务
 */
public class BraceletManager {
    private static BraceletManager braceletManager;
    private List<OnBraceletMessageListener> braceletListeners = new ArrayList<>();

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static BraceletManager getInstance() {
        if (braceletManager == null) {
            braceletManager = new BraceletManager();
        }
        return braceletManager;
    }


    public void sendMessageToBracelet(String mac, String data) {
    }

    public void addOnBraceletMessageListener(OnBraceletMessageListener onBraceletMessageListener) {
        // The contains check keeps each listener in the list at most once, judged by equals.
        if (onBraceletMessageListener != null && !braceletListeners.contains(onBraceletMessageListener)) {
            braceletListeners.add(onBraceletMessageListener);
        }
    }

    public void removeOnBraceletMessageListener(OnBraceletMessageListener onBraceletMessageListener) {
        if (onBraceletMessageListener != null && braceletListeners.contains(onBraceletMessageListener)) {
            braceletListeners.remove(onBraceletMessageListener);
        }
    }

    /**
     * Has two callbacks: one takes a raw text message and the other a parsed Bracelet.
     */
    public interface OnBraceletMessageListener {
        void onBraceletMessage(String message);

        void onBraceletMessage(Bracelet bracelet);
    }

}

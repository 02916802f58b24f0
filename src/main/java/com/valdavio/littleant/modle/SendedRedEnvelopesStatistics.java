/*
 * Carries two counters for envelopes that were sent, a count and an ant-coin total, as plain int
 * getter and setter pairs that start at 0.
 */
package com.valdavio.littleant.modle;

public class SendedRedEnvelopesStatistics {
    private int sendedCount;
    private int sendedAntCoin;

    public int getSendedCount() {
        return sendedCount;
    }

    public void setSendedCount(int sendedCount) {
        this.sendedCount = sendedCount;
    }

    public int getSendedAntCoin() {
        return sendedAntCoin;
    }

    public void setSendedAntCoin(int sendedAntCoin) {
        this.sendedAntCoin = sendedAntCoin;
    }
}

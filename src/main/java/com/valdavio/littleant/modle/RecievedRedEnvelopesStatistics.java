/*
 * Carries two received-envelope counters, a count and an ant-coin total, as plain int getter and
 * setter pairs. Both start at 0 until they are set.
 */
package com.valdavio.littleant.modle;

public class RecievedRedEnvelopesStatistics {

    private int recieveCount;
    private int recieveAntCoint;
    public int getRecieveCount() {
        return recieveCount;
    }

    public void setRecieveCount(int recieveCount) {
        this.recieveCount = recieveCount;
    }

    public int getRecieveAntCoint() {
        return recieveAntCoint;
    }

    public void setRecieveAntCoint(int recieveAntCoint) {
        this.recieveAntCoint = recieveAntCoint;
    }
}

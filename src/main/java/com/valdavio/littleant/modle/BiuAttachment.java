/*
 * Serializable record of one attachment, linked to its owner by biuId and storing an address
 * string; it has only getters and setters, and unset ids read 0.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

public class BiuAttachment implements Serializable {
    private long id;
    private long biuId;
    private String address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBiuId() {
        return biuId;
    }

    public void setBiuId(long biuId) {
        this.biuId = biuId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

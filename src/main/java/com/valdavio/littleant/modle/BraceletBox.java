/*
 * Record of a bracelet box bound to a class (PBClazz) rather than to a user, with the operator who
 * added it, its MAC address, bind time and a validity flag; unlike Bracelet, it does not implement
 * Serializable.
 */
package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class BraceletBox {
    /**
     * Boxed Long, null until assigned; isValid below defaults to false.
     */
    private Long id;
    private Users operator;
    private PBClazz bindingClazz;
    private String macAddress;
    private Timestamp bindTime;
    private boolean isValid;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Users getOperator() {
        return operator;
    }

    public void setOperator(Users operator) {
        this.operator = operator;
    }

    public PBClazz getBindingClazz() {
        return bindingClazz;
    }

    public void setBindingClazz(PBClazz bindingClazz) {
        this.bindingClazz = bindingClazz;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Timestamp getBindTime() {
        return bindTime;
    }

    public void setBindTime(Timestamp bindTime) {
        this.bindTime = bindTime;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }
}

/*
 * Serializable record of a bracelet with its MAC address and name, the user it is bound to, the
 * user who added it, the bind time and a validity flag.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

public class Bracelet implements Serializable {
    /**
     * Boxed Long, so it is null until assigned rather than 0.
     */
    private Long id;
    private Users bindingUser; // 绑定用户
    private Users operator; // 添加人
    private String macAddress;
    private String name;
    private Timestamp bindTime; // 绑定时间
    /**
     * isValid follows the JavaBean boolean pattern, with isValid() reading it and setValid()
     * writing it, so bean introspection sees a property named valid rather than isValid.
     */
    private boolean isValid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Users getBindingUser() {
        return bindingUser;
    }

    public void setBindingUser(Users bindingUser) {
        this.bindingUser = bindingUser;
    }

    public Users getOperator() {
        return operator;
    }

    public void setOperator(Users operator) {
        this.operator = operator;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

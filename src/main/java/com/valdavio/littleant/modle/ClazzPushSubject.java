/*
 * Pairs a PushSubject and its sid with a correct rate and the list of users tied to that subject.
 */
package com.valdavio.littleant.modle;

import java.util.List;

public class ClazzPushSubject {

    private long sid;

    private PushSubject pushSubject;

    /**
     * Boxed Double, so null means no rate has been set, which is distinct from a rate of 0.
     */
    private Double correctRate;

    /**
     * The setter stores the given list reference directly, so later changes to that list show
     * through this object.
     */
    private List<Users> subjectUsers;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public PushSubject getPushSubject() {
        return pushSubject;
    }

    public void setPushSubject(PushSubject pushSubject) {
        this.pushSubject = pushSubject;
    }

    public Double getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(Double correctRate) {
        this.correctRate = correctRate;
    }

    public List<Users> getSubjectUsers() {
        return subjectUsers;
    }

    public void setSubjectUsers(List<Users> subjectUsers) {
        this.subjectUsers = subjectUsers;
    }
}

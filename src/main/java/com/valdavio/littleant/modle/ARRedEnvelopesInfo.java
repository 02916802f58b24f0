/*
 * Plain mutable record tying a red envelope to a user, a location and address, a subject, a
 * receive range and an optional clue. Each link is held twice, as a numeric id and as a loaded
 * object: redEnvelopesId with redEnvelopes, userId with user, and subjectId with subject. The
 * setters never keep these pairs in step, so code that fills one side must set the other itself.
 */
package com.valdavio.littleant.modle;

public class ARRedEnvelopesInfo {

    /**
     * Numeric fields default to 0 when never set, so a zero id cannot be told apart from a missing
     * one.
     */
    private long id;

    private long redEnvelopesId;

    private long userId;

    private Users user;

    private RedEnvelopes redEnvelopes;

    private String location;

    private String address;

    private long subjectId;

    /**
     * Meant to hold RANGE_ALL or RANGE_FRIEDNS below, but the setter checks nothing; an unset
     * field reads 0, which equals RANGE_ALL.
     */
    private int receiveRange;
    /**
     * 范围：所有人
     */
    public static final int RANGE_ALL = 0;

    /**
     * 范围：好友
     */
    public static final int RANGE_FRIEDNS = 1;

    private String clue;

    private PushSubject subject;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRedEnvelopesId() {
        return redEnvelopesId;
    }

    public void setRedEnvelopesId(long redEnvelopesId) {
        this.redEnvelopesId = redEnvelopesId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public RedEnvelopes getRedEnvelopes() {
        return redEnvelopes;
    }

    public void setRedEnvelopes(RedEnvelopes redEnvelopes) {
        this.redEnvelopes = redEnvelopes;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public int getReceiveRange() {
        return receiveRange;
    }

    public void setReceiveRange(int receiveRange) {
        this.receiveRange = receiveRange;
    }

    public String getClue() {
        return clue;
    }

    public void setClue(String clue) {
        this.clue = clue;
    }

    public PushSubject getSubject() {
        return subject;
    }

    public void setSubject(PushSubject subject) {
        this.subject = subject;
    }
}

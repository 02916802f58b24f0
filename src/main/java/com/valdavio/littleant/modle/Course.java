/*
 * Serializable record of a course, holding its id, name, leader user id, validity flag, an hcount,
 * a use date stored as a Long, and the class and school it belongs to. serialVersionUID is pinned
 * to 1L, so serialized copies keep matching this class while it is unchanged.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Course implements Serializable {

    private static final long serialVersionUID = 1L;
    private Integer colCid;
    private String colCourse;
    private Long colLeaderUid;
    private Short colValid;
    private int hcount;
    private String clazzName;
    /**
     * Stored as a Long rather than a date type, and null until set.
     */
    private Long useDate;
    private Integer colClazzId;
    private Long schoolId;

    public Integer getColCid() {
        return colCid;
    }

    public void setColCid(Integer colCid) {
        this.colCid = colCid;
    }

    public String getColCourse() {
        return colCourse;
    }

    public void setColCourse(String colCourse) {
        this.colCourse = colCourse;
    }

    public Long getColLeaderUid() {
        return colLeaderUid;
    }

    public void setColLeaderUid(Long colLeaderUid) {
        this.colLeaderUid = colLeaderUid;
    }

    public Short getColValid() {
        return colValid;
    }

    public void setColValid(Short colValid) {
        this.colValid = colValid;
    }

    public int getHcount() {
        return hcount;
    }

    public void setHcount(int hcount) {
        this.hcount = hcount;
    }

    public Long getUseDate() {
        return useDate;
    }

    public void setUseDate(Long useDate) {
        this.useDate = useDate;
    }

    /**
     * Includes clazzName but leaves out colClazzId and schoolId, so those two never appear in this
     * text.
     */
    @Override
    public String toString() {
        return "Course [colCid=" + colCid + ", colCourse=" + colCourse + ", colLeaderUid=" + colLeaderUid
                + ", colValid=" + colValid + ", hcount=" + hcount + ", useDate=" + useDate + " , clazzName= "
                + clazzName + "]";
    }

    public String getClazzName() {
        return clazzName;
    }

    /**
     * The parameter is named colClazzName, but it fills clazzName, the field that getClazzName
     * returns.
     */
    public void setClazzName(String colClazzName) {
        this.clazzName = colClazzName;
    }

    public Integer getColClazzId() {
        return colClazzId;
    }

    public void setColClazzId(Integer colClazzId) {
        this.colClazzId = colClazzId;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

}

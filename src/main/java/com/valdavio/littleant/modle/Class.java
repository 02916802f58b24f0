/*
 * Serializable record of a class, holding its code, name, header user id, class id, a grade name
 * and id, a validity flag, a teacher count and a school id. The serialVersionUID is fixed at 1L,
 * so stored or transmitted instances stay readable as long as that value is left unchanged.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Class implements Serializable {
    private static final long serialVersionUID = 1L;
    private String colCode;
    private Long colHeaderUid;
    private String colName;
    /**
     * The boxed fields here are null until set, whereas teacherCount is a primitive and reads 0.
     */
    private Integer colCid;
    private String gName;
    private Integer gid;
    private Short colValid;
    private int teacherCount;
    private Long schoolId;

    public Integer getColCid() {
        return colCid;
    }

    public void setColCid(Integer colCid) {
        this.colCid = colCid;
    }

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public String getColCode() {
        return colCode;
    }

    public void setColCode(String colCode) {
        this.colCode = colCode;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public Long getColHeaderUid() {
        return colHeaderUid;
    }

    public void setColHeaderUid(Long colHeaderUid) {
        this.colHeaderUid = colHeaderUid;
    }

    public Short getColValid() {
        return colValid;
    }

    public void setColValid(Short colValid) {
        this.colValid = colValid;
    }

    /**
     * Lists only the col and g fields and leaves out teacherCount and schoolId, so logs built from
     * this string do not show those two.
     */
    @Override
    public String toString() {
        return "Class [colCid=" + colCid + ", colCode=" + colCode + ", colHeaderUid=" + colHeaderUid + ", colName="
                + colName + ", colValid=" + colValid + ", gName=" + gName + ", gid=" + gid + "]";
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public int getTeacherCount() {
        return teacherCount;
    }

    public void setTeacherCount(int teacherCount) {
        this.teacherCount = teacherCount;
    }
}

/*
 * Serializable model of one virtual class session. It holds the session, course, teacher and
 * `colMid` ids, the start and finish dates, the course and `clazzName` names, and two
 * pretty-format description strings. The `TYPE_` constants sit beside these fields but are not
 * read by any member here. The two pretty-format getters do not return their stored fields: each
 * builds text from the matching Date on every call. `toString` prints the stored fields instead.
 */
package com.valdavio.littleant.modle;

import com.valdavio.littleant.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class VirtualClass implements Serializable {
    /**
     * 虚拟课堂
     */
    public static final int TYPE_VIDEOCLASS = -1;
    /**
     * 讲义
     */
    public static final int TYPE_HANDSOUT = 0;
    /**
     * 题目
     */
    public static final int TYPE_SUBJECT = 1;
    /**
     * 笔记
     */
    public static final int TYPE_NOTES = 2;
    /**
     * Kept fixed so instances serialized earlier still deserialize; changing it makes Java reject
     * them with `InvalidClassException`.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 虚拟课堂id
     */
    private Long colVid;
    /**
     * 课程id
     */
    private Integer colCid;
    /**
     * 教师id
     */
    private Long colTeacherUid;
    /**
     * 开始时间
     */
    private Date colStartTime;
    /**
     * 结束时间
     */
    private Date colFinishTime;
    /**
     * 课程名称
     */
    private String cname;
    
    /**
     * 开课时间描述
     */
    private String colStartTimePrettyFormat;
    
    /**
     * 结课时间描述
     */
    private String colFinishTimePrettyFormat;

    private Long colMid;

    public Long getColVid() {
        return colVid;
    }

    public void setColVid(Long colVid) {
        this.colVid = colVid;
    }

    public Integer getColCid() {
        return colCid;
    }

    public void setColCid(Integer colCid) {
        this.colCid = colCid;
    }

    public Long getColTeacherUid() {
        return colTeacherUid;
    }

    public void setColTeacherUid(Long colTeacherUid) {
        this.colTeacherUid = colTeacherUid;
    }

    public Date getColStartTime() {
        return colStartTime;
    }

    public void setColStartTime(Date colStartTime) {
        this.colStartTime = colStartTime;
    }

    public Date getColFinishTime() {
        return colFinishTime;
    }

    public void setColFinishTime(Date colFinishTime) {
        this.colFinishTime = colFinishTime;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public Long getColMid() {
        return colMid;
    }

    public void setColMid(Long colMid) {
        this.colMid = colMid;
    }

    public String getColStartTimePrettyFormat() {
        // Built from `colStartTime` on each call through `DateUtil.formatPretty` with `true`, so
        // the text always follows the current start date. Whatever was passed to
        // `setColStartTimePrettyFormat` is not consulted.
        return DateUtil.formatPretty(colStartTime, true);
    }

    /**
     * The stored string is read only by `toString`; the getter above derives its own value from
     * `colStartTime`.
     */
    public void setColStartTimePrettyFormat(String colStartTimePrettyFormat) {
        this.colStartTimePrettyFormat = colStartTimePrettyFormat;
    }

    public String getColFinishTimePrettyFormat() {
        // Same scheme as the start getter: derived from `colFinishTime` on each call, ignoring the
        // stored field.
        return DateUtil.formatPretty(colFinishTime, true);
    }

    public void setColFinishTimePrettyFormat(String colFinishTimePrettyFormat) {
        this.colFinishTimePrettyFormat = colFinishTimePrettyFormat;
    }

    private String clazzName;

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    @Override
    public String toString() {
        // Prints the stored pretty-format fields, not the getter results, so these show null
        // unless their setters were called.
        return "VirtualClass{" +
                "colVid=" + colVid +
                ", colCid=" + colCid +
                ", colTeacherUid=" + colTeacherUid +
                ", colStartTime=" + colStartTime +
                ", colFinishTime=" + colFinishTime +
                ", cname='" + cname + '\'' +
                ", colStartTimePrettyFormat='" + colStartTimePrettyFormat + '\'' +
                ", colFinishTimePrettyFormat='" + colFinishTimePrettyFormat + '\'' +
                ", colMid=" + colMid +
                ", clazzName='" + clazzName + '\'' +
                '}';
    }
}

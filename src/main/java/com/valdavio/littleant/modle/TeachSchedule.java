/*
 * Holds one teaching schedule entry with an id, title, description, use date, owner uid and
 * validity value, through plain getters and setters. SubjectsLib refers to these entries through
 * its teachSchedules list.
 */
package com.valdavio.littleant.modle;

import java.sql.Date;

public class TeachSchedule {
    /**
     * These id and flag fields are wrappers, so they read as null until set, not as 0.
     */
    private Long colTsId;
    private String colTitle;
    private String colDescription;
    /**
     * This field is java.sql.Date, whereas TeachPlans.colUseDate is java.util.Date.
     */
    private Date colUseDate;
    private Long colUid;
    private Integer colValid;

    public Long getColUid() {
        return colUid;
    }

    public void setColUid(Long colUid) {
        this.colUid = colUid;
    }

    public Integer getColValid() {
        return colValid;
    }

    public void setColValid(Integer colValid) {
        this.colValid = colValid;
    }

    public Long getColTsId() {
        return colTsId;
    }

    public void setColTsId(Long colTsId) {
        this.colTsId = colTsId;
    }

    public String getColTitle() {
        return colTitle;
    }

    public void setColTitle(String colTitle) {
        this.colTitle = colTitle;
    }

    public String getColDescription() {
        return colDescription;
    }

    public void setColDescription(String colDescription) {
        this.colDescription = colDescription;
    }

    public Date getColUseDate() {
        return colUseDate;
    }

    public void setColUseDate(Date colUseDate) {
        this.colUseDate = colUseDate;
    }
}

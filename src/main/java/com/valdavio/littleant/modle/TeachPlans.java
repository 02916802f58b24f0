/*
 * A Serializable bean for a teaching plan file that holds an owner, name, use date, file type and
 * stored file name, a display value and a schedule id. getPdfPath derives its path: a pdf-type
 * plan gets "/upload/" plus colFilePname, and any other type gets whatever setPdfPath stored.
 * result has a getter but no setter in this class.
 */
package com.valdavio.littleant.modle;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.Date;

public class TeachPlans implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long colPid;
    private Long colUid;
    private String colName;
    private Date colUseDate;
    private String colFileType;
    private String colFilePname;
    private Integer colDisplay;
    private Long colTeachscheduleId;

    public Long getColPid() {
        return colPid;
    }

    public void setColPid(Long colPid) {
        this.colPid = colPid;
    }

    public Long getColUid() {
        return colUid;
    }

    public void setColUid(Long colUid) {
        this.colUid = colUid;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public Date getColUseDate() {
        return colUseDate;
    }

    public void setColUseDate(Date colUseDate) {
        this.colUseDate = colUseDate;
    }

    public String getColFileType() {
        return colFileType;
    }

    public void setColFileType(String colFileType) {
        this.colFileType = colFileType;
    }

    public String getColFilePname() {
        return colFilePname;
    }

    public void setColFilePname(String colFilePname) {
        this.colFilePname = colFilePname;
    }

    public Integer getColDisplay() {
        return colDisplay;
    }

    public void setColDisplay(Integer colDisplay) {
        this.colDisplay = colDisplay;
    }

    /**
     * For example, colFileType "PDF" with colFilePname "a.pdf" gives "/upload/a.pdf", because
     * toLowerCase makes the comparison ignore case. colFileType "doc" gives pdfPath, which is null
     * if it was never set. A null colFileType throws NullPointerException. The lint suppression
     * covers calling toLowerCase without a Locale.
     */
    @SuppressLint("DefaultLocale")
    public String getPdfPath() {
        return colFileType.toLowerCase().equals("pdf") ? "/upload/"+colFilePname : pdfPath;
    }

    /**
     * The stored value is returned only when colFileType is not pdf.
     */
    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public Long getColTeachscheduleId() {
        return colTeachscheduleId;
    }

    public void setColTeachscheduleId(Long colTeachscheduleId) {
        this.colTeachscheduleId = colTeachscheduleId;
    }

    private String pdfPath;

    /**
     * Nothing in this class assigns result, so it stays null unless it is filled by field-level
     * access.
     */
    public String getResult() {
        return result;
    }

    private String result;
}

/*
 * Holds one question record with its content, answer, score, difficulty, submitter and linked
 * schedules. It exposes only getters, and no setter or constructor assigns the fields, so each
 * getter returns null until the fields are filled by field-level access such as reflection.
 */
package com.valdavio.littleant.modle;

import java.sql.Timestamp;
import java.util.List;

public class SubjectsLib {

    private Long colSid; //题目唯一id colSid 0
    private Integer colCid;  //课程id colCid 1
    private String colStype;  //题目类型colStype 2
    private Integer colGid; //知识点id colGid 3
    private Short colValid; //是否有效 colValid 4
    private String colContent; //题干 colContent 5
    private String colShortContent;//短题干 colShortContent 6
    private String colAlt; //题目附件 colAlt 7
    private String colAnswer; //参考答案 colAnswer 8
    /**
     * Unlike its neighbours, this field has no col prefix, and its value is a Double.
     */
    private Double score;//分值 9
    private Short colDifficulty; //难度 colDifficulty 10
    private Long colUid; //题目的提交者id colUid 11
    private Timestamp colSubmitTime; //题目提交时间 colSubmitTime 12
    /**
     * This field has no position number in the comments, unlike the numbered fields 0 to 12.
     */
    private List<TeachSchedule> teachSchedules;

    public Long getColSid() {
        return colSid;
    }

    public Integer getColCid() {
        return colCid;
    }

    public String getColStype() {
        return colStype;
    }

    public Integer getColGid() {
        return colGid;
    }

    public Short getColValid() {
        return colValid;
    }

    public String getColContent() {
        return colContent;
    }

    public String getColShortContent() {
        return colShortContent;
    }

    public String getColAlt() {
        return colAlt;
    }

    public String getColAnswer() {
        return colAnswer;
    }

    public Short getColDifficulty() {
        return colDifficulty;
    }

    public Long getColUid() {
        return colUid;
    }

    public Timestamp getColSubmitTime() {
        return colSubmitTime;
    }

    /**
     * The list itself is returned, not a copy.
     */
    public List<TeachSchedule> getTeachSchedules() {
        return teachSchedules;
    }

    public Double getScore() {
        return score;
    }
}

/*
 * Describes the answer key of one question. Per its field comments, TIMU_TYPE 0 means single
 * choice or true/false and 1 means multiple choice. The multiple-choice answers sit in a boolean
 * array over options A to E.
 */
package com.valdavio.littleant.modle;

public class Subject {
    private int TIMU_TYPE = 0;//题目类型，0--单选或判断，1--多选题
    private boolean DANXUAN_DAAN;//记录0--判断题，1--单选题
    /**
     * The getter returns this same array, so a caller that edits it changes the stored answers.
     */
    private boolean[] DUOXUAN;//多选题答案 A,B,C,D,E

    public void setDUOXUAN(boolean[] DUOXUAN){
        this.DUOXUAN = DUOXUAN;
    }

    public void setDANXUAN_DAAN(boolean DANXUAN_DAAN){
        this.DANXUAN_DAAN = DANXUAN_DAAN;
    }

    public void setTIMU_TYPE(int TIMU_TYPE){
        this.TIMU_TYPE = TIMU_TYPE;
    }

    public int getTIMU_TYPE(){
        return TIMU_TYPE;
    }

    public boolean isDANXUAN_DAAN() {
        return DANXUAN_DAAN;
    }

    public boolean[] getDUOXUAN(){
        return DUOXUAN;
    }
}

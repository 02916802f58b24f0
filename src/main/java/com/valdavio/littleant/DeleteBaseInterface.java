/*
 * Declares integer codes for delete modes and states, plus two callbacks that report a delete
 * count and a delete status.
 */
package com.valdavio.littleant;

/**
 * 删除的接口
 */
public interface DeleteBaseInterface {

    public static final  int DELETE_TYPE_ALL=1;
    public static final  int DELETE_TYPE_ONE=2;
    public static final  int DELETE_ALL=3;
    public static  final int DELETE_NOT_ALL=4;
    public static  final int DELETE_NOTALL=5;
    public static  final int DELETE_DELETE=6;
    public static  final int DELETE_NORMAL_STATUS=7;
    public static  final int DELETE_DELETE_STATUS=8;

    void deleteNum(int num);


    void deleteStatus(int deleteStatus);
}

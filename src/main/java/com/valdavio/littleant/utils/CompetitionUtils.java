package com.valdavio.littleant.utils;

import com.valdavio.littleant.modle.Competition;

/**
 * 课堂竞赛状态。竞赛只在课堂中开启，家长版不加入课堂，所以一直不是竞赛模式。
 */
public class CompetitionUtils {

    private static CompetitionUtils sInstance = new CompetitionUtils();

    /**
     * The running competition, null outside competition mode.
     */
    private Competition competition;

    public static CompetitionUtils getInstance() {
        return sInstance;
    }

    public boolean isCompetitionMode() {
        return competition != null;
    }

    public Competition getCompetition() {
        return competition;
    }
}

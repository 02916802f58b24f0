/*
 * Variant of PublishTopicFragment that returns true from both isHomeWork and isAudioHomeWork, with
 * each constructor handing its argument straight to the base class.
 */
package com.valdavio.littleant;

import com.valdavio.littleant.modle.Topic;

/**
 * 语音作业发布界面.
 */
public class PublishAudioTopicFragment extends PublishTopicFragment {


    public PublishAudioTopicFragment(int type) {
        super(type);
    }

    public PublishAudioTopicFragment(final Topic huati) {
        super(huati);
    }

    @Override
    public boolean isHomeWork() {
        return true;
    }

    @Override
    protected boolean isAudioHomeWork() {
        return true;
    }
}

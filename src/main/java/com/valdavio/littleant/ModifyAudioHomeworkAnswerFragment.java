/*
 * Shows the reference answer for an audio homework topic as text, an image or a playable audio
 * entry, chosen by the result type of the topic's voice data. The topic comes from the constructor
 * or, when that field is null, from the arguments bundle. onActivityPrepared shows the one
 * matching view and hides the others, or shows the empty view. Tapping the audio entry opens
 * AudioBroseFragment with the answer's URL.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Topic;
import com.utils.ExUploadImageUtils;

import uk.co.senab.photoview.PhotoView;

public class ModifyAudioHomeworkAnswerFragment extends BaseFragment implements View.OnClickListener {

    private PhotoView image;

    private TextView textAudioAnswer;

    private TextView mp3Name;

    private LinearLayout audioLayout;

    private Topic topic;

    /**
     * Leaves topic null, so onActivityPrepared looks for it in the arguments.
     */
    public ModifyAudioHomeworkAnswerFragment() {
        super();
    }

    /**
     * The topic is stored in both the field and the arguments under "topic", so it can be read
     * back when the field is empty.
     */
    public ModifyAudioHomeworkAnswerFragment(Topic topic) {
        super();
        this.topic = topic;
        Bundle args = new Bundle();
        args.putSerializable("topic", topic);
        setArguments(args);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.modify_audio_answer_layout, container, false);

        image = (PhotoView) rootView.findViewById(R.id.image);

        textAudioAnswer = (TextView) rootView.findViewById(R.id.textAudioAnswer);
        mp3Name = (TextView) rootView.findViewById(R.id.mp3Name);
        audioLayout = (LinearLayout) rootView.findViewById(R.id.audioLayout);
        // This fragment handles the audio row's clicks in onClick.
        audioLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The field wins, and the arguments are read only when it is null.
        if (topic == null && getArguments() != null) {
            topic = (Topic) getArguments().getSerializable("topic");
        }
        // A missing topic or missing voice data shows the empty view.
        if (topic == null) {
            showEmptyView();
        } else if (topic.getTopicVoice() == null) {
            showEmptyView();
        } else {
            // Type 0 shows the empty view, 1 shows text, 2 an image and 3 the audio row. Any other
            // type, or types 1 to 3 with an empty value, leaves the views as inflated and does not
            // show the empty view.
            if (topic.getTopicVoice().getVoiceTopicResultType() == 0) {
                showEmptyView();
            } else if (topic.getTopicVoice().getVoiceTopicResultType() == 1) {
                if (topic.getTopicVoice().getVoiceTopicResult() != null && !("").equals(topic.getTopicVoice().getVoiceTopicResult())) {
                    image.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.GONE);
                    textAudioAnswer.setVisibility(View.VISIBLE);
                    textAudioAnswer.setText(topic.getTopicVoice().getVoiceTopicResult());
                }
            } else if (topic.getTopicVoice().getVoiceTopicResultType() == 2) {
                if (topic.getTopicVoice().getVoiceTopicResultUrl() != null && !("").equals(topic.getTopicVoice().getVoiceTopicResultUrl())) {
                    textAudioAnswer.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    // The image URL is loaded into the zoomable PhotoView through
                    // ExUploadImageUtils.
                    ExUploadImageUtils.getInstance(getActivity())
                            .display(topic.getTopicVoice().getVoiceTopicResultUrl(), image);
                }
            } else if (topic.getTopicVoice().getVoiceTopicResultType() == 3) {
                if (topic.getTopicVoice().getVoiceTopicResultUrl() != null && !("").equals(topic.getTopicVoice().getVoiceTopicResultUrl())) {
                    textAudioAnswer.setVisibility(View.GONE);
                    // The file name label is set only when mp3Name is non-empty, otherwise it
                    // keeps its layout text.
                    if (topic.getTopicVoice().getMp3Name() != null && !("").equals(topic.getTopicVoice().getMp3Name())) {
                        mp3Name.setText(topic.getTopicVoice().getMp3Name());
                    }
                    audioLayout.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);

                }
            }
        }

    }

    @Override
    protected int onCreateEmptyIcon() {
        return R.drawable.icon_audio_modify_answer_empty;
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "暂无比对内容";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "比对内容";
    }

    @Override
    public void onClick(View v) {
        if (v == audioLayout) {
            if (topic != null) {
                // Reads getTopicVoice without a null check. A null or empty URL makes the click do
                // nothing.
                if (topic.getTopicVoice().getVoiceTopicResultUrl() == null || ("").equals(topic.getTopicVoice().getVoiceTopicResultUrl())) {
                    return;
                } else {
                    // A null mp3Name falls back to fixed label text, while an empty one is passed
                    // as is.
                    startFragment(new AudioBroseFragment(topic.getTopicVoice().getVoiceTopicResultUrl(), topic.getTopicVoice().getMp3Name()==null?"播放音频":topic.getTopicVoice().getMp3Name()));
                }
            }

        }
    }
}

/*
 * Shows the message thread for one quiz in a pull-to-refresh list and reacts to taps on message
 * attachments. Paging comes from RequestFragment, which calls requestData, and the first page is
 * requested only once the adapter is attached. Tapping an attachment does one of three things: it
 * plays or stops audio through the shared AudioPlayer singleton, opens links in a web view, or
 * shows images. Images appear either in a full-screen in-app view during class or in a slide
 * activity listing every loaded image. Playing state is kept on each audio attachment and cleared
 * for all of them whenever playback stops.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdavio.littleant.adapter.ChatAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ValidFragment")
public class QuizMessagesFragment extends RequestFragment<Message> implements ChatAdapter.OnMessageClickListener {

    /**
     * Assigned in onCreateContentView and handed to the base class through
     * onCreatePullToRefreshView and onCreateAbsListView, so inflation must happen before those
     * hooks are used.
     */
    private ExSwipeRefreshLayout mRefresh;
    private ListView mList;
    private ChatAdapter mAdapter;

    /**
     * Sent as a decimal string to the web service on every page request.
     */
    private long mQuizId;

    public QuizMessagesFragment(long quizId) {
        this.mQuizId = quizId;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mRefresh;
    }

    @Override
    protected View onCreateAbsListView() {
        return mList;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container) {
        ViewGroup apView = (ViewGroup) inflater.inflate(
                R.layout.quiz_message_layout, container, false);
        mRefresh = (ExSwipeRefreshLayout) apView
                .findViewById(R.id.pull_to_refresh);
        mList = (ListView) apView.findViewById(R.id.list_view);
        // The transparent selector and zero divider height remove the tap highlight and the
        // separators between rows.
        mList.setSelector(new ColorDrawable(inflater.getContext().getResources().getColor(android.R.color.transparent)));
        mList.setDividerHeight(0);
        return apView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;

    }

    @Override
    public String getTitle(Context context) {
        return "解答过程";
    }

    @Override
    protected void requestData(
            ObjectRequest<Message, QXResponse<List<Message>>> request,
            Pagination pagination) {
        // Paging state comes from the base class; this only adds the quiz id as a string, so 42 is
        // sent as "42".
        WebService.getInsance(getActivity()).getQuizAnswerMessages(request, mQuizId + "",
                pagination);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // The adapter is given the same ListView it is set on below, with its action menu turned
        // off.
        mAdapter = new ChatAdapter(mList, true) {

            @Override
            protected boolean hasActionMenu() {
                return false;
            }
        };
        mAdapter.setOnMessageClickListener(this);


        mList.setAdapter(mAdapter);


        // The first page is requested only after the adapter is set, so the results have a list to
        // land in.
        requestFirstData();
    }

    @Override
    public void onMessageClick(Message message, int position) {
        final MessageAttachMent attachMent = message.getAttachment();
        // Messages without an attachment ignore the tap, and type codes other than 1, 2 and 4 do
        // nothing.
        if (attachMent == null)
            return;
        // attachment types: 2 audio, 4 link, 1 image
        if (attachMent.getType() == 2) {
            startOrStopAudioPlaying(attachMent);
        } else if (attachMent.getType() == 4) {
            startFragment(new WebViewFragment(attachMent.getAddress()));
        } else if (attachMent.getType() == 1) {
            // During class the image opens inside the current content as a full-screen PhotoView
            // fragment that closes on a single tap.
            if (App.getInstance(getActivity()).isInclass()) {
                addContentFragment(new BaseFragment() {
                    private PhotoView photoView;

                    @Override
                    public View onCreateContentView(LayoutInflater inflater,
                                                    ViewGroup container) {
                        ViewGroup root = (ViewGroup) inflater.inflate(
                                R.layout.image_show_layout, container, false);
                        photoView = (PhotoView) root
                                .findViewById(R.id.photo_view);

                        return root;
                    }

                    @Override
                    protected void onActivityPrepared(Bundle savedInstanceState) {
                        photoView
                                .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                                    @Override
                                    public void onViewTap(View view, float x,
                                                          float y) {
                                        finish();
                                    }
                                });
                        App.getInstance(getActivity()).getBitmapUtils()
                                .display(photoView, attachMent.getAddress());
                    }

                    @Override
                    protected boolean hasActionBar() {
                        return false;
                    }
                });

            } else {
                // Outside class, every image attachment in the adapter is collected in list order,
                // and the tapped address is passed separately so the slide activity can start at
                // it. For example, images A, B and C with B tapped sends [A, B, C] and B.
                ArrayList<String> datas = new ArrayList<>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    Message msg = mAdapter.getItem(i);
                    MessageAttachMent atc = msg.getAttachment();
                    if (atc != null && atc.getType() == 1) {
                        datas.add(atc.getAddress());
                    }
                }
                Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
                intent.putExtra("datas", datas);
                intent.putExtra("currentData", attachMent.getAddress());
                startActivity(intent);
            }


        }
    }


    /**
     * Stops the shared player, marks every audio attachment the adapter reports as not playing,
     * then refreshes the rows so the play indicators reset.
     */
    private void stopAllAudioPlaying() {
        AudioPlayer.getInstance().stopPlay();

        List<MessageAttachMent> ats = mAdapter.getAudioAttachMents();
        for (MessageAttachMent ment : ats) {
            ment.setPlaying(false);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        // Stops the shared player only if it is playing, so playback does not continue after this
        // fragment is destroyed.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stopPlay();
        }
        super.onDestroy();
    }

    private void startOrStopAudioPlaying(final MessageAttachMent attachMent) {
        if (attachMent.getType() == 2) {
            // A saved local address is preferred over the remote one; if both are null, the tap
            // does nothing.
            String audio = attachMent.getSavedAddress();
            if (audio == null) {
                audio = attachMent.getAddress();
            }

            if (audio != null) {
                // A tap while anything plays always stops it first. New playback starts only when
                // the tapped audio differs from the current URL, so tapping the playing item acts
                // as stop. For example, tapping X while X plays stops it; tapping Y stops X and
                // starts Y.
                if (AudioPlayer.getInstance().isPlaying()) {
                    stopAllAudioPlaying();
                    if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
                        AudioPlayer.getInstance().startPlay(audio,
                                new AudioPlayer.AudioPlayListener() {
                                    @Override
                                    public void onStart() {
                                        // Only the started attachment is flagged as playing. Error
                                        // and completion clear every flag through
                                        // stopAllAudioPlaying.
                                        attachMent.setPlaying(true);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError() {
                                        stopAllAudioPlaying();
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onComplete() {
                                        stopAllAudioPlaying();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                    }

                } else {
                    // Nothing is playing, so playback starts at once with the same three callbacks
                    // as the switching case above.
                    AudioPlayer.getInstance().startPlay(audio,
                            new AudioPlayer.AudioPlayListener() {
                                @Override
                                public void onStart() {
                                    attachMent.setPlaying(true);
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError() {
                                    stopAllAudioPlaying();
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onComplete() {
                                    stopAllAudioPlaying();
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        }

    }


}

// Stand-in for the PLDroid player fragments (com.pili.pldroid.playerdemo), a plug-in around Qiniu's
// native PLDroid video player that can't be had here: a plain stand-in; see PLClassReviewPlayerFragment.
package com.pili.pldroid.playerdemo;

public class NewPLClassReviewPlayerFragment extends PLClassReviewPlayerFragment {
}

/*
 * Opens the user's own posts or own comments screen through generated intent builders, one click
 * handler each.
 */
package com.talrivia.upapp.ui.fragments;

import android.support.v4.app.Fragment;

import com.talrivia.upapp.R;
import com.talrivia.upapp.ui.MyCommentActivity_;
import com.talrivia.upapp.ui.MyPostActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_me)
public class MeFragment extends Fragment {
    @Click(R.id.my_post)
    void myPostClick() {
        MyPostActivity_.intent(getActivity()).start();
    }

    @Click(R.id.my_comment)
    void myCommentClick() {
        MyCommentActivity_.intent(getActivity()).start();
    }

}

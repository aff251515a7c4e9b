/*
 * Shows one post with its comments and lets the user vote, reply, delete, report and share. The
 * post arrives as JSON and is parsed in init. If comment JSON is also given, the screen switches
 * to comment mode: once the list loads, the matching comment is highlighted and scrolled into
 * view. Each action calls UPRestClient with a callback that answers on success or failure.
 * Successful actions add to a locally stored score in mPrefs or reload the comment list. The
 * fields mNeedRefresh, mMode and mMyComment are gathered by back() into the result Intent returned
 * to the caller.
 */
package com.talrivia.upapp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.adapter.CommentListAdapter;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EActivity(R.layout.activity_post_detail)
public class PostDetailActivity extends BaseActivity {

    /**
     * JSON of the post to show, parsed once by init into mPost; every later action reads mPost, so
     * this extra must be present.
     */
    @Extra
    String jsonPost;
    /**
     * Optional extra; when it is non-null, init switches to MODE_COMMENT and queryComments
     * searches the loaded list for this comment.
     */
    @Extra
    String jsonComment;

    @ViewById(R.id.createtime)
    TextView mTimeView;
    @ViewById(R.id.complaint_post_btn)
    ImageButton mComplaintBtn;
    @ViewById(R.id.delete_btn)
    ImageButton mDeleteBtn;
    @ViewById(R.id.post_content)
    ExpandableTextView mPostText;
    @ViewById(R.id.scroll_layout)
    ScrollView mScrollView;
    @Pref
    UPPrefs_ mPrefs;
    @ViewById(R.id.up_btn)
    ImageView mPostUpBtn;
    @ViewById(R.id.score)
    TextView mPostScoreView;
    @ViewById(R.id.down_btn)
    ImageView mPostDownBtn;
    @ViewById(R.id.post_panel)
    LinearLayout mPostPanel;
    // comment stuff
    @ViewById(R.id.prompt_no_reply)
    TextView mNoReplyView;
    @ViewById(R.id.reply_number)
    TextView mReplyNumView;
    @ViewById(R.id.reply_list)
    ListView mReplyListView;
    @ViewById(R.id.reply_edit)
    EditText mReplyEdit;
    @ViewById(R.id.reply_btn)
    ImageButton mReplyBtn;

    /**
     * Parsed post. markPost changes its score and mark in place, and back returns it as JSON in
     * post mode.
     */
    private Post mPost;
    /**
     * Backing list handed to mAdapter; queryComments clears and refills this same list, so the
     * adapter keeps the reference it was built with.
     */
    private List<Comment> mComments = new ArrayList<>();
    CommentListAdapter mAdapter;
    /**
     * Current user's id, read from preferences in init and compared without regard to case against
     * post and comment authors.
     */
    private String mUserid;

    public static final int MODE_POST = 1;
    public static final int MODE_COMMENT = 2;
    /**
     * Starts as MODE_POST and becomes MODE_COMMENT only in init, when jsonComment is non-null; it
     * decides what back returns and when replies or deletes set mNeedRefresh.
     */
    private int mMode = MODE_POST;

    /**
     * The loaded comment that matches jsonComment. Once set, queryComments stops searching;
     * deleteReply clears it when that comment is deleted.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Comment mMyComment;

    /**
     * Set by a successful post delete, or in comment mode by a sent or deleted reply; back passes
     * it to the caller as the "refresh" extra.
     */
    private boolean mNeedRefresh = false;

    /**
     * Kept so replyListItemClicked can skip building a second item dialog while one is still
     * showing.
     */
    AlertDialog mDialog;

    /**
     * Runs after the views are bound. It parses the extras before any view work, because the
     * button and text setup below read mPost and mUserid. The adapter must exist before
     * queryComments, whose callback notifies it.
     */
    @AfterViews
    void init() {
        mPost = Post.postFromJson(jsonPost);
        mUserid = mPrefs.userid().get();
        if (jsonComment != null) {
            mMode = MODE_COMMENT;
        }

        // The author of the post gets the delete button and no complaint button; everyone else
        // gets the reverse.
        if (mPost.getUserid().equalsIgnoreCase(mUserid)) {
            mDeleteBtn.setVisibility(View.VISIBLE);
            mComplaintBtn.setVisibility(View.GONE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
            mComplaintBtn.setVisibility(View.VISIBLE);
        }

        mPostText.setText(mPost.getContent());
        mTimeView.setText(Utils.strTimeDist(mPost.getCreatetime(), getString(R.string.just)));
        // Stays disabled until replyEditAfterTextChanged sees non-blank text.
        mReplyBtn.setEnabled(false);

        mAdapter = new CommentListAdapter(this, mComments);
        // Votes on list rows come back here with the row's Comment and are sent through
        // markComment.
        mAdapter.setOnUpDownClickListener(new OnUpDownClickListener() {
            @Override
            public void onUpOrDownClicked(View view, int mark, Object obj) {
                Comment comment = (Comment) obj;
                markComment(comment, mark);
            }
        });
        mReplyListView.setAdapter(mAdapter);

        updatePostUpDownView();

        queryComments();

        // IMAGE is static and is set only here; initImagePath and share read it, so sharing
        // depends on init having run.
        IMAGE = cn.sharesdk.framework.utils.R.getCachePath(this, null) + "shareImage";
    }

    /**
     * Redraws the post's vote state. Both arrows are reset to gray first, then a mark of 1 lights
     * the up arrow and -1 darkens the down arrow. Any nonzero mark disables both buttons, so a
     * post is voted once; a mark of 0 returns early and leaves the enabled state as it is.
     * Example: score 7, mark -1 gives "7", a black down arrow and both buttons disabled.
     */
    private void updatePostUpDownView() {
        mPostScoreView.setText("" + mPost.getScore());
        mPostUpBtn.setImageResource(R.mipmap.up_gray);
        mPostDownBtn.setImageResource(R.mipmap.down_gray);

        if (mPost.getMark() == 0)// 未标记
            return;

        switch (mPost.getMark()) {
            case 1:
                mPostUpBtn.setImageResource(R.mipmap.up_yellow);
                break;
            case -1:
                mPostDownBtn.setImageResource(R.mipmap.down_black);
                break;
        }
        mPostUpBtn.setEnabled(false);
        mPostDownBtn.setEnabled(false);
    }

    /**
     * Loads the comments for mPost. When the response has no data, the previous list is kept, but
     * the views below are still refreshed. Both failure callbacks do nothing, so the screen keeps
     * its last state.
     */
    private void queryComments() {
        UPRestClient.queryComments(mUserid, mPost.getId(), new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                if (response.getData() != null) {
                    mComments.clear();
                    // noinspection unchecked
                    mComments.addAll((Collection) response.getData());
                }

                mAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(mReplyListView);

                // Example: 3 loaded comments hide the no-reply prompt and show "3 " followed by
                // the item_reply string.
                mNoReplyView.setVisibility(mComments.size() > 0 ? View.GONE : View.VISIBLE);
                mReplyNumView.setText(mComments.size() + " " + getString(R.string.item_reply));

                // find my mark comment
                if (mMode == MODE_COMMENT && mMyComment == null) {
                    // The comment from the extra is a separate parsed object, so indexOf finds it
                    // only if Comment.equals matches it to a loaded one. On -1 nothing is
                    // highlighted, and the search runs again on the next load because mMyComment
                    // is still null.
                    Comment msgComment = Comment.commentFromJson(jsonComment);
                    int index = mComments.indexOf(msgComment);
                    if (index > -1) {
                        mMyComment = mComments.get(index);
                        mAdapter.setHighlightItem(mMyComment);
                        scrollToMyComment();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Works out a scroll offset for mMyComment. It starts at the post panel's height and adds each
     * row's measured height up to and including the target row, so y ends at that row's bottom
     * edge. Half the scroll view's height is then subtracted to bring that edge near the middle.
     * Example: panel 400, rows 100, 120 and 80 with the target third gives 700; with a scroll view
     * of 600 that becomes 400.
     */
    private void scrollToMyComment() {
        int y = mPostPanel.getMeasuredHeight();

        for (int i = 0; i < mAdapter.getCount(); ++i) {
            // Rows are built fresh from the adapter and measured with unspecified size, since the
            // list's own children are not used for this sum.
            View listItem = mAdapter.getView(i, null, mReplyListView);
            listItem.measure(0, 0);
            y += listItem.getMeasuredHeight();

            Comment comment = (Comment) mAdapter.getItem(i);
            if (comment.equals(mMyComment))
                break;
        }

        y -= mScrollView.getMeasuredHeight() / 2;

        final int finalY = y;
        // The scroll is posted with a 100 ms delay instead of being run at once.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, finalY);
            }
        }, 100);

    }

    /**
     * Opens an item dialog unless one is already showing. For the user's own comment the choices
     * are delete, share and cancel; for others they are report, share and cancel. Index 2 (cancel)
     * matches no case and does nothing.
     */
    @ItemClick(R.id.reply_list)
    void replyListItemClicked(final Comment comment) {
        if (mDialog == null || !mDialog.isShowing()) {
            final String commentContent = comment.getContent();
            // The comparison ignores case, as init does for the post author.
            if (mUserid.equalsIgnoreCase(comment.getUserid())) {
                String[] options = new String[] {getString(R.string.dialog_item_delete),
                        getString(R.string.dialog_item_share), getString(R.string.cancel)};
                mDialog = new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleteReply(comment);
                                break;
                            case 1:
                                share(commentContent);
                                break;
                        }
                    }
                }).create();
                mDialog.show();
            } else {
                String[] options = new String[] {getString(R.string.dialog_item_report),
                        getString(R.string.dialog_item_share), getString(R.string.cancel)};
                mDialog = new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                checkComplaintComments(comment);
                                break;
                            case 1:
                                share(commentContent);
                                break;
                        }
                    }
                }).create();
                mDialog.show();
            }

        }

    }

    /**
     * Asks before deleting the post: item 0 runs deletePost, and item 1 (cancel) matches no case.
     */
    @Click(R.id.delete_btn)
    void checkDeletePost() {
        String[] options = new String[] {getString(R.string.progress_check_deleting_post), getString(R.string.cancel)};
        new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deletePost();
                        break;
                }
            }
        }).create().show();
    }

    private void deletePost() {
        // The progress dialog cannot be cancelled, so it blocks the screen until a callback
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_deleting_post), false, false);
        UPRestClient.deletePost(mUserid, mPost.getId(), new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_delete_post_succ, Toast.LENGTH_SHORT).show();
                // This is set before back so the result Intent carries refresh=true and the post
                // is gone from the screen.
                mNeedRefresh = true;
                back();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_delete_post_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_delete_post_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Click(R.id.complaint_post_btn)
    void complaintPostButtonClicked() {
        new AlertDialog.Builder(this).setTitle(R.string.complaint_check_title).setMessage(R.string.complaint_check_content)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    complainPost();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
    }

    /**
     * Sends a complaint about the post behind a dialog that cannot be cancelled.
     */
    void complainPost() {
        final ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.progress_complaint_post), false, false);
        UPRestClient.complaintPost(mUserid, mPost.getId(), new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                progress.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.complaint_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                progress.dismiss();
                // An error response with status 1 shows the complaint_failed_second message; any
                // other status shows complaint_failed.
                if (errorResponse.getStatus() == 1) {
                    Toast.makeText(PostDetailActivity.this, R.string.complaint_failed_second, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PostDetailActivity.this, R.string.complaint_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.complaint_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Enables the reply button only when the text has something besides whitespace; for example, "
     * " keeps it disabled.
     */
    @AfterTextChange(R.id.reply_edit)
    void replyEditAfterTextChanged(TextView tv, Editable editable) {
        if (editable.toString().trim().length() > 0)
            mReplyBtn.setEnabled(true);
        else
            mReplyBtn.setEnabled(false);
    }

    /**
     * Sends the trimmed reply text. On success it adds 2 to the stored myScore (missing counts as
     * 0) and clears the edit box. Clearing the box fires replyEditAfterTextChanged, which disables
     * the button again. It then hides the keyboard and reloads the comments so the new reply
     * shows. On failure the typed text stays.
     */
    @Click(R.id.reply_btn)
    void sendReply() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_sending_reply), false, false);

        String content = mReplyEdit.getText().toString().trim();
        UPRestClient.createComment(mUserid, mPost.getId(), content, new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_reply_succ, Toast.LENGTH_SHORT).show();

                // + 2 score
                int score = mPrefs.myScore().getOr(0);
                mPrefs.myScore().put(score + 2);

                // Only comment mode asks the caller to refresh after a reply; post mode returns
                // the post itself.
                if (mMode == MODE_COMMENT) {
                    mNeedRefresh = true;
                }
                mReplyEdit.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                queryComments();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_reply_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_reply_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes one of the user's own comments and then reloads the list.
     */
    private void deleteReply(final Comment comment) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_deleting_reply), false, false);
        UPRestClient.deleteComment(mUserid, comment.getId(), new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_delete_reply_succ, Toast.LENGTH_SHORT).show();
                // - reset my comment info
                if (mMode == MODE_COMMENT) {
                    mNeedRefresh = true;
                    // Compared by id, as a reload after a reply holds new objects, so deleting
                    // the highlighted comment clears the highlight. The next reload searches
                    // again and, with the comment gone, highlights nothing.
                    if (comment.equals(mMyComment)) {
                        mMyComment = null;
                        mAdapter.setHighlightItem(null);
                    }
                }
                queryComments();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_delete_reply_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(PostDetailActivity.this, R.string.toast_delete_reply_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirms before reporting a comment. Cancel does nothing and confirm calls
     * complaintComments.
     */
    void checkComplaintComments(final Comment comment) {
        new AlertDialog.Builder(this).setTitle(R.string.complaint_check_title).setMessage(R.string.complaint_check_content)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    complaintComments(comment);
                }
            }).create().show();
    }

    /**
     * Reports a comment without a progress dialog; the result is shown only as a toast, with the
     * same status 1 split as complainPost.
     */
    private void complaintComments(final Comment comment) {
        UPRestClient.complaintComment(mUserid, comment.getId(), new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                Toast.makeText(PostDetailActivity.this, R.string.complaint_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
                if (errorResponse.getStatus() == 1) {
                    Toast.makeText(PostDetailActivity.this, R.string.complaint_failed_second, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PostDetailActivity.this, R.string.complaint_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(PostDetailActivity.this, R.string.complaint_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ignores taps once the post has a mark. Otherwise a tap on up_btn votes 1 and a tap on
     * down_btn votes -1.
     */
    @Click({R.id.up_btn, R.id.down_btn})
    void postUpDownButtonClicked(View view) {
        if (mPost.getMark() != 0)
            return;

        int mark = view.getId() == R.id.up_btn ? 1 : -1;

        markPost(mark);
    }

    /**
     * Changes the local score and mark before the request is sent, and redraws at once, which
     * disables both buttons. Example: score 10 voted -1 shows 9. The local change stays whatever
     * the server answers; only success adds 1 to the stored myScore.
     */
    public void markPost(final int mark) {
        mPost.setScore(mPost.getScore() + mark);
        mPost.setMark(mark);
        updatePostUpDownView();
        // submit post mark
        UPRestClient.markPost(mUserid, mPost.getId(), mark, new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                // + 1 score
                int score = mPrefs.myScore().getOr(0);
                mPrefs.myScore().put(score + 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Changes the comment's score and mark in place and redraws the list before the request is
     * sent. Success adds 1 to myScore and failures are ignored. This method does not itself check
     * for an existing mark.
     */
    public void markComment(final Comment comment, final int mark) {
        comment.setScore(comment.getScore() + mark);
        comment.setMark(mark);
        mAdapter.notifyDataSetChanged();

        // submit comment mark
        UPRestClient.markComment(mUserid, comment.getId(), mark, new AsyncRestCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                // + 1 score
                int score = mPrefs.myScore().getOr(0);
                mPrefs.myScore().put(score + 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Builds the result for the caller: refresh is always included. Post mode adds the post JSON
     * with any local votes. Comment mode adds the matched comment JSON, but only if one was found.
     * It then leaves through onBackPressed.
     */
    @Click(R.id.back_btn)
    void back() {
        Intent data = new Intent();
        data.putExtra("refresh", mNeedRefresh);
        if (mMode == MODE_POST) {
            data.putExtra("post", mPost.toJson());
        } else if (mMode == MODE_COMMENT) {
            if (mMyComment != null)
                data.putExtra("comment", mMyComment.toJson());
        }
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    // Share stuff
    public static String IMAGE;

    @Click(R.id.share_btn)
    void sharePost() {
        // Shares the post's text; comment sharing goes through the same share method with the
        // comment's text.
        share(mPost.getContent());
    }

    /**
     * Makes sure the image file exists, then sets up ShareSDK and configures a OnekeyShare with
     * the title, text, image path, links and site name. It shows the share picker in dialog mode,
     * with OneKeyShareCallback receiving the outcome.
     */
    private void share(String text) {
        // Runs before the picker opens so that IMAGE points at an existing file when setImagePath
        // is used.
        initImagePath();
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://share-site.example");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(IMAGE);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://share-site.example");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://share-site.example");

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();


        oks.setCallback(new OneKeyShareCallback());
		oks.setDialogMode();
        oks.show(this);
    }


    /**
     * Writes the bundled share image to IMAGE once; an existing file is reused as is. On an error
     * the file is deleted, so the next share writes it again.
     */
    private void initImagePath() {
        try {
            File file = new File(IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.mipmap.share_image);
                FileOutputStream fos = new FileOutputStream(file);
                // The bundled bitmap is written as JPEG at quality 100.
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new File(IMAGE).delete();
        }
    }

    /**
     * Reports a completed share to the server with the user id read again from preferences; a
     * successful report adds 5 to the stored myScore. Share errors and cancels do nothing.
     */
    class OneKeyShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
			String userid = mPrefs.userid().get();
			UPRestClient.submitShareResult(userid, new AsyncRestCallback() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
					// + 5 score
					int score = mPrefs.myScore().getOr(0);
					// The same read-then-put on myScore as for replies and votes, here adding 5,
					// with a missing value read as 0.
					mPrefs.myScore().put(score + 5);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}
			});
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
		}

		@Override
		public void onCancel(Platform platform, int i) {
		}
	}
}

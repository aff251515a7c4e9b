/*
 * Offers actions for hot post lists, rules, a user guide, sharing, and following on Sina Weibo.
 * init sets the static IMAGE path in ShareSDK's cache directory. share first makes sure a JPEG
 * copy of a bundled image exists at that path, then opens the one-key share dialog pointing at it.
 * Follow results from the Weibo listener are posted as message codes to handler, which shows a
 * toast. A completed share is reported to the server, and if the report succeeds 5 is added to the
 * score kept in preferences.
 */
package com.talrivia.upapp.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.talrivia.upapp.R;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.HotPostActivity_;
import com.talrivia.upapp.ui.RulesInfoActivity_;
import com.talrivia.upapp.ui.UserGuideActivity_;
import com.talrivia.upapp.utils.UPPrefs_;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EFragment(R.layout.fragment_more)
public class MoreFragment extends Fragment {

    /**
     * Message codes passed from the follow listener to handler; they only need to be distinct.
     */
    static final int MSG_SHOW_COMPLETE = 1;
    static final int MSG_SHOW_ERROR = 2;
    static final int MSG_SHOW_CANCEL = 3;

    /**
     * Written in init, so any read before init has run sees null; share depends on it being set.
     */
    public static String IMAGE;

    @Pref UPPrefs_ mPrefs;

    @AfterViews void init() {
        // Only the path is fixed here; the file itself is created lazily by initImagePath on the
        // first share.
        IMAGE = cn.sharesdk.framework.utils.R.getCachePath(getActivity(), null) + "shareImage";
    }

    @Click(R.id.tv_3km_hot)
    void hotNearby() {
        // globalHot false is sent by the nearby button, true by the all-hot button below.
        HotPostActivity_.intent(getActivity()).globalHot(false).start();
    }

    @Click(R.id.tv_all_hot)
    void hotAll() {
        HotPostActivity_.intent(getActivity()).globalHot(true).start();
    }

    @Click(R.id.tv_share_3km)
    void share3km() {
        share(getResources().getString(R.string.share_3km_text));
    }

    @Click(R.id.tv_follow_wb)
    void followWeibo() {
        // The SDK is initialised before fetching the platform, and the listener is attached before
        // followFriend so that call's outcome reaches it.
        ShareSDK.initSDK(getActivity());
        Platform sinaWB = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWB.SSOSetting(false);

        sinaWB.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // The listener only posts a code; the toast itself is shown in handleMessage, on
                // the looper the handler was created with.
                Message msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                handler.sendMessage(msg);

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Message msg = new Message();
                msg.what = MSG_SHOW_COMPLETE;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Message msg = new Message();
                msg.what = MSG_SHOW_CANCEL;
                handler.sendMessage(msg);
            }

        });

        sinaWB.followFriend("YOUR_WEIBO_UID");

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other code is ignored.
            switch (msg.what) {
                case MSG_SHOW_COMPLETE: {
                    Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
                }break;

                case MSG_SHOW_ERROR: {
                    Toast.makeText(getActivity(), "登陆失败", Toast.LENGTH_SHORT).show();
                }break;

                case MSG_SHOW_CANCEL: {
                    Toast.makeText(getActivity(), "取消关注", Toast.LENGTH_SHORT).show();
                }break;
            }
        }
    };

    @Click(R.id.tv_rules)
    void rules() {
        RulesInfoActivity_.intent(this).start();
    }

    @Click(R.id.tv_guide)
    void guide() {
        // typeImg(0) is passed unchanged to the guide activity.
        UserGuideActivity_.intent(this).typeImg(0).start();
    }

    private void share(String text) {
        // The image file must exist before its path is handed to the share dialog, so it is
        // prepared first.
        initImagePath();
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl("http://shareapp.example");
        oks.setText(text);
        oks.setImagePath(IMAGE);
        oks.setUrl("http://shareapp.example");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://shareapp.example");

        oks.disableSSOWhenAuthorize();
        // Only completed shares trigger the server report; see OneKeyShareCallback.
        oks.setCallback(new OneKeyShareCallback());
        oks.setDialogMode();

        oks.show(getActivity());
    }

    private void initImagePath() {
        try {
            File file = new File(IMAGE);
            // Created only when missing, so later shares reuse the cached JPEG written at quality
            // 100.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.mipmap.share_image);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // On any failure the possibly empty or truncated file is removed, so the next share
            // tries to write it again instead of reusing it.
            new File(IMAGE).delete();
        }
    }

    class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // The stored user id identifies the sharer in the report to the server.
            String userid = mPrefs.userid().get();
            UPRestClient.submitShareResult(userid, new AsyncRestCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
                    // a successful share earns 5 points
                    int score = mPrefs.myScore().getOr(0);
                    // getOr(0) counts a missing score as 0, so the first reward stores 5 and a
                    // score of 12 becomes 17; both failure callbacks leave the score unchanged.
                    mPrefs.myScore().put(score + 5);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {

                }
            });
        }

        /**
         * A failed or cancelled share neither reports to the server nor changes the score.
         */
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

}

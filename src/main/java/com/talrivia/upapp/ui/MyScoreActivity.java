/*
 * Shows the user's stored score in a custom font and plays two entrance animations once the views
 * are bound. The score text counts up from 0 to the value read from preferences. Three rule labels
 * swing along a half circle to positions fanned out to the right of a point near the left edge.
 * Both animations change view state only from their per-frame callbacks.
 */
package com.talrivia.upapp.ui;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_my_score)
public class MyScoreActivity extends BaseActivity {

	@ViewById(R.id.app_logo)
	TextView mLogoView; // Logo app name
	
    @Pref UPPrefs_ mPrefs;
	
	@ViewById(R.id.my_score)
	TextView mMyScoreView;

	@ViewsById({R.id.score_rule1, R.id.score_rule2, R.id.score_rule3})
	List<TextView> mRuleViews;
	
	@AfterViews
	void init() {
		// config font for logo views
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/AIRMILLHOUSEITALIC.TTF");
        mMyScoreView.setTypeface(tf);
        mLogoView.setTypeface(tf);
        
        // The score defaults to 0 when none is stored; the text set here is then overwritten by
        // the animation frames.
        int score = mPrefs.myScore().getOr(0);
        mMyScoreView.setText(String.valueOf(score));
        
        rollingMyScore(score);
        
        animateScoreRuleViews();
	}
	
    // rolling ability of my score
    private static final long ANIM_SCORE_DURATION = 800l;
    /**
     * The rule labels move for 1200 ms, longer than the 800 ms score count.
     */
    private static final long ANIM_SCORE_RULE_DURATION = 1200l;
    private static final Interpolator ACCEL_DECEL_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    void rollingMyScore(final int score) {
        Animation anim = new Animation() {
            @Override public void applyTransformation(float interpolatedTime, Transformation t) {
            	// Each frame shows the score scaled by the interpolated time and truncated; e.g. a
            	// score of 150 at 0.5 shows 75, and the last frame shows 150.
            	mMyScoreView.setText(String.valueOf((int)(score * interpolatedTime)));
            }
        };
        anim.setInterpolator(ACCEL_DECEL_INTERPOLATOR);
        anim.setDuration(ANIM_SCORE_DURATION);
        mMyScoreView.startAnimation(anim);
    }

    void animateScoreRuleViews() {
    	DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
    	// 25 dp is taken as the status bar height and removed from the screen height.
    	int statusBarHeight = Utils.dip2px(this, 25);
    	final int realHeight = metrics.heightPixels - statusBarHeight;
    	
    	// calculate center and radius
    	final float cx = Utils.dip2px(this, 10);
    	// The circle's centre sits 10 dp from the left edge and at half the remaining height, with
    	// a radius of 250 dp.
    	final float cy = realHeight / 2;
    	final float radius = Utils.dip2px(this, 250);
    	Animation anim = new Animation() {
        	@Override
        	public void applyTransformation(float interpolatedTime, Transformation t) {
        		float ang = (float)(interpolatedTime * Math.PI);
        		for (int i = 0; i < 3; i++) {
        			// Label i starts at -(i+3)π/4, i.e. -135°, -180° and -225° for labels 0 to 2,
        			// and gains up to π, ending at 45°, 0° and -45°; because y subtracts the sine,
        			// they end upper-right, level with and lower-right of the centre.
        			float startAngle = (float)(-(i + 3) * Math.PI / 4.0);
        			float newAngle = startAngle + ang;
        			float x = (float)(cx + radius * Math.cos(newAngle));
        			float y = (float)(cy - radius * Math.sin(newAngle));
        			
        			View v = mRuleViews.get(i);
        			
        			// Subtracting half the label's size makes the computed point the label's
        			// centre.
        			x -= v.getWidth() / 2;
        			y -= v.getHeight() / 2;
        			
        			// Each label's parent must be a RelativeLayout, since its margins are what
        			// position it.
        			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        			params.leftMargin = (int)x;
        			params.topMargin = (int)y;
        			v.setLayoutParams(params);
        		}
        	}
    	};
    	anim.setInterpolator(ACCEL_DECEL_INTERPOLATOR);
        anim.setDuration(ANIM_SCORE_RULE_DURATION);
		// The animation runs on the first label only, but its per-frame callback repositions all
		// three.
		mRuleViews.get(0).startAnimation(anim);
    }
}

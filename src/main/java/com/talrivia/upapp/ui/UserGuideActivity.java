/*
 * Pages through full-screen guide images in a ViewPager, with typeImg choosing the set. Value 0
 * shows the three IMAGE_RES images with no button. Value 1 shows the four GUIDE_RES images, and
 * the last of them has a button that opens MainActivity and closes this screen. Any other value
 * gives IMAGE_RES.length pages but sets no image.
 */
package com.talrivia.upapp.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talrivia.upapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_guide)
public class UserGuideActivity extends BaseActivity{
    static int[] IMAGE_RES = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};
    static int[] GUIDE_RES = {R.mipmap.guide_4, R.mipmap.guide_5, R.mipmap.guide_6, R.mipmap.guide_7};

    @ViewById(R.id.pager)
    ViewPager mPager;
    @Extra
    int typeImg;

    @AfterViews
    void init(){
        mPager.setAdapter(new ImagePagerAdapter());
    }

    class ImagePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // For example, typeImg 1 gives 4 pages and typeImg 0 gives 3; any other value also
            // gives 3.
            return typeImg == 0 ? IMAGE_RES.length : typeImg == 1 ? GUIDE_RES.length : IMAGE_RES.length ;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own inflated view, so an identity check is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated fresh, so its button starts in the layout's default
            // visibility; every branch below sets it explicitly except the fallback type.
            View layout = LayoutInflater.from(UserGuideActivity.this).inflate(R.layout.guide_item, null);
            ImageView imageView = (ImageView)layout.findViewById(R.id.start_img);
            Button btn = (Button)layout.findViewById(R.id.start_btn);

            if(typeImg == 0) {
                imageView.setImageResource(IMAGE_RES[position]);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                btn.setVisibility(View.GONE);
            }else if(typeImg == 1){
                imageView.setImageResource(GUIDE_RES[position]);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only the last page qualifies: with four images, position 3 gives 3 + 1 == 4.
                if(position + 1 == GUIDE_RES.length){
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            MainActivity_.intent(UserGuideActivity.this).start();
                            // Finishing here keeps Back in MainActivity from returning to the
                            // guide.
                            UserGuideActivity.this.finish();
                        }
                    });
                }else{
                    btn.setVisibility(View.GONE);
                }
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}

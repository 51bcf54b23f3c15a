/*
 * Shows a five-page swipeable intro guide with a page indicator and a start button. If the guide
 * was already shown and the AppState flag is false, initData opens LoginActivity and finishes
 * without building pages. Otherwise each page layout is inflated, its image chosen by the current
 * language, and an inner PagerAdapter serves the views from the pages list. The start button
 * either just closes the guide when the AppState flag is true, or marks the guide shown and opens
 * login.
 */
package com.taltalia.eye.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.golite.eye.R;
import com.qing.mvpart.base.Presenter;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.publico.widget.ButtonStart;
import com.taltalia.eye.publico.widget.ViewPagerIndicatorView;

import java.util.ArrayList;

public class HelloActivity extends BaseActivity {

    private ViewPagerIndicatorView indicator;
    private ButtonStart startButton;
    private ViewPager viewPager;
    /**
     * Holds the five pages in display order; the adapter indexes it directly, so it must be filled
     * before setAdapter.
     */
    ArrayList<View> pages = new ArrayList<View>();
    private View firstPage;
    private View secondPage;
    private View thirdPage;
    private View fourthPage;
    private View fifthPage;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fifthImage;
    LayoutInflater inflater;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_hello;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.viewPagerIndicatorView1);
        startButton = findViewById(R.id.ButtonStart);
    }

    @Override
    public void setListeners() {
        // With the AppState flag true the activity only finishes and leaves the guide-shown flag
        // alone; otherwise it marks the guide shown, so the next initData skips straight to login,
        // then opens login and finishes.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.reviewGuide) {
                    finish();
                } else {
                    UserManager.getInstance(HelloActivity.this).setGuideShown(true);
                    Intent intent = new Intent(HelloActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Keeps the indicator in step with swipes; invalidate makes it redraw with the new index.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.setSelectedIndex(position);
                indicator.invalidate();
            }
        });
    }

    @Override
    public void initData() {
        // On this path pages stay empty and no adapter is set, since the activity is finishing.
        if(UserManager.getInstance().isGuideShown() && !AppState.reviewGuide){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }else{
            inflater = getInflater();
            // Pages are inflated with a null parent because the pager adapter adds each one to the
            // pager itself.
            firstPage = inflater.inflate(R.layout.fragment_guide1, null);
            secondPage= inflater.inflate(R.layout.fragment_guide2, null);
            thirdPage = inflater.inflate(R.layout.fragment_guide3, null);
            fourthPage = inflater.inflate(R.layout.fragment_guide_4, null);
            fifthPage = inflater.inflate(R.layout.fragment_guide_5, null);

            // All five layouts use the same image id, so each lookup must go through its own page
            // view.
            firstImage = firstPage.findViewById(R.id.imageView1);
            secondImage = secondPage.findViewById(R.id.imageView1);
            thirdImage = thirdPage.findViewById(R.id.imageView1);
            fourthImage = fourthPage.findViewById(R.id.imageView1);
            fifthImage = fifthPage.findViewById(R.id.imageView1);
            //适配多语言
            String currentLanguage = LanguageUtil.getCurrentLanguage();
            switch (currentLanguage) {
                case "ru":
                    if ("com.golite.eye".equals("com.falcon.eye")){
                        setGuideImages(R.drawable.guide1_ru, R.drawable.guide2_ru, R.drawable.guide3_ru, R.drawable.guide4_ru, R.drawable.guide5_ru);
                    } else {
                        setDefaultGuideImages();
                    }
                    break;
                default:
                    setDefaultGuideImages();
                    break;
            }
            // The order added here is the page order, and its indices are the ones the indicator
            // receives on swipe.
            pages.add(firstPage);
            pages.add(secondPage);
            pages.add(thirdPage);
            pages.add(fourthPage);
            pages.add(fifthPage);
            GuidePagerAdapter adapter = new GuidePagerAdapter();
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public Presenter createPresenter() {
        // No presenter is created for this screen.
        return null;
    }

    private void setDefaultGuideImages() {
        setGuideImages(R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, R.drawable.guide5);
    }

    /**
     * Each argument sets the image of the page with the same ordinal; the five image views must
     * already be looked up.
     */
    private void setGuideImages(@DrawableRes int firstRes, @DrawableRes int secondRes, @DrawableRes int thirdRes, @DrawableRes int fourthRes, @DrawableRes int fifthRes) {
        firstImage.setImageResource(firstRes);
        secondImage.setImageResource(secondRes);
        thirdImage.setImageResource(thirdRes);
        fourthImage.setImageResource(fourthRes);
        fifthImage.setImageResource(fifthRes);
    }

    /**
     * Serves prebuilt page views: each page's key object is the View itself, so isViewFromObject
     * is an identity check and views are added and removed rather than recreated.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * Adds the prebuilt page to the pager and returns that same view as the page's key.
         */
        @Override
        public Object instantiateItem(View container, int i) {
            ((ViewPager) container).addView(pages.get(i), 0);
            return pages.get(i);
        }

        /**
         * Removes the view from the pager but keeps it in pages, so swiping back adds it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

    }
}

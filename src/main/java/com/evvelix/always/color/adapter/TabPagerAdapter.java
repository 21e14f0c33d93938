/*
 * Pages through a fixed list of prebuilt tab views, adding a view to the container when the pager
 * asks for a page and removing it when the page is destroyed. Each page's key object is the view
 * itself, matched by identity in isViewFromObject.
 */
package com.evvelix.always.color.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evvelix.always.color.view.MainTabView;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
    private List<MainTabView> views;
    private List<String> titles;

    public TabPagerAdapter(List<MainTabView> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles share the views' index, so the titles list needs at least as many entries as
        // there are views.
        return titles.get(position);
    }
}

/*
 * Builds the top-level screen: three titled tabs over a ViewPager whose pages are DongTaiFragment,
 * JiShiFragment and WenJianFragment. The title list and the fragment list are matched by index,
 * and TabLayout is linked to the pager so that swiping and tab taps stay in sync.
 */
package com.garvanix.office.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvanix.office.R;
import com.garvanix.office.adapter.TabViewPagerAdapter;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends Fragment {
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index, container, false);
        ((ImageView) view.findViewById(R.id.toolbar_cancel)).setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.common_tabLayout);
        tabLayout.setSelectedTabIndicatorColor(MyUtil.getColor(getActivity(), R.color.colorPrimary));
        tabLayout.setTabTextColors(Color.GRAY, MyUtil.getColor(getActivity(), R.color.colorPrimary));

        List<String> titles = new ArrayList<>();
        titles.add("创建动态");
        titles.add("创建纪实");
        titles.add("政策文件");
        // setupWithViewPager below repopulates the tabs from the pager adapter, so these tabs only
        // matter until that call.
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        // The order must match titles: the page at index i is shown under titles.get(i).
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new DongTaiFragment());
        fragments.add(new JiShiFragment());
        fragments.add(new WenJianFragment());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.common_viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new TabViewPagerAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}

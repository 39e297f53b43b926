/*
 * Shows one of five fragments at a time in the continer layout, driven by a bottom navigation bar.
 * initView runs initFragment, which builds the fragment array in menu order, puts the home
 * fragment into the container and then registers the selection listener. The listener turns each
 * menu item id into an array index and calls switchFragment only when that index differs from
 * lastfragment, then records it. Every fragment except home is added on its first selection and
 * afterwards only hidden and shown, so each one keeps its view state across tab changes.
 */
package com.pelleren.tyzp;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import butterknife.BindView;

import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.jz.fragment.MenuFirstFragment;
import com.pelleren.tyzp.jz.fragment.MenuTypeFragment;
import com.pelleren.tyzp.ui.GuangChangFrag;
import com.pelleren.tyzp.ui.HomeFrag;
import com.pelleren.tyzp.ui.MineFrag;

import io.reactivex.annotations.NonNull;

public class MainActivity extends BaseActivity {


    @BindView(R.id.bnv_bottom_activity)
    BottomNavigationView bnv;
    private HomeFrag homeFrag;
    private MenuFirstFragment searchFrag;
    private GuangChangFrag guangChangFrag;
    private MineFrag mineFrag;

    /**
     * Positions must match the indices in changeFragment: 0 home, 1 search, 2 type, 3 GuangChang,
     * 4 mine.
     */
    private Fragment[] fragments;
    /**
     * Index of the visible fragment; the listener compares against it so reselecting the current
     * tab does nothing.
     */
    private int lastfragment;


    private MenuTypeFragment typeFragment;

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        initFragment();
    }

    @Override
    public void initData() {

    }

    private void initFragment() {
        homeFrag = new HomeFrag();
        searchFrag = new MenuFirstFragment();
        typeFragment = new MenuTypeFragment();
        guangChangFrag = new GuangChangFrag();
        mineFrag = new MineFrag();

        fragments = new Fragment[]{homeFrag, searchFrag, typeFragment, guangChangFrag, mineFrag};
        lastfragment = 0;//被打开必然是第一个frag
        // The home fragment is added here, so isAdded is true for index 0 and switchFragment never
        // adds it a second time.
        getSupportFragmentManager().beginTransaction().replace(R.id.continer, homeFrag).show(homeFrag).commit();

        // Registered last because the listener indexes into fragments, which must already exist.
        bnv.setOnNavigationItemSelectedListener(changeFragment);
    }

    private void switchFragment(int lastfragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastfragment]);//隐藏上个Fragment
        // Adding a fragment that is already added throws, so each fragment is added once and only
        // hidden or shown afterwards.
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.continer, fragments[index]);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, but this
        // switch may then be lost on restore.
        transaction.show(fragments[index]).commitAllowingStateLoss();
    }


    private BottomNavigationView.OnNavigationItemSelectedListener changeFragment = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.home:
                    // Example: on home (0), tapping search calls switchFragment(0, 1) and sets
                    // lastfragment to 1; tapping search again skips the switch yet still returns
                    // true.
                    if (lastfragment != 0) {
                        switchFragment(lastfragment, 0);
                        lastfragment = 0;
                    }
                    return true;
                case R.id.search:
                    if (lastfragment != 1) {
                        switchFragment(lastfragment, 1);
                        lastfragment = 1;
                    }
                    return true;
                case R.id.baobiao:
                    if (lastfragment != 2) {
                        switchFragment(lastfragment, 2);
                        lastfragment = 2;
                    }

                    return true;
                case R.id.gc:
                    if (lastfragment != 3) {
                        switchFragment(lastfragment, 3);
                        lastfragment = 3;
                    }
                    return true;

                case R.id.mine:
                    if (lastfragment != 4) {
                        switchFragment(lastfragment, 4);
                        lastfragment = 4;
                    }
                    return true;
            }
            // Unknown item ids return false, so the bar does not mark them as selected.
            return false;
        }
    };
}

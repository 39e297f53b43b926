/*
 * Hosts four bottom tabs that share one container. Each tab is backed by a fragment that is
 * created on first selection and afterwards only hidden or shown, so a tab keeps its state while
 * another tab is visible. Clicks on the tab rows call setTabSelection, which hides every known
 * fragment, adds or shows the chosen one and repaints the tab icons and labels. The selected index
 * survives recreation through the saved-state bundle, and onAttachFragment picks up re-attached
 * fragments so they are reused rather than added again. A back press exits only when it is
 * repeated within two seconds.
 */
package com.pelleren.tyzp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.jz.fragment.MenuFirstFragment;

public class MainAct extends BaseActivity {
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.tv_home)
    TextView tvHome;
    @BindView(R.id.fragment_container)
    RelativeLayout fragmentContainer;
    @BindView(R.id.iv_gc)
    ImageView ivGc;
    @BindView(R.id.tv_gc)
    TextView tvGc;
    @BindView(R.id.iv_jz)
    ImageView ivJz;
    @BindView(R.id.tv_jz)
    TextView tvJz;
    @BindView(R.id.iv_mine)
    ImageView ivMine;
    @BindView(R.id.tv_mine)
    TextView tvMine;
    /**
     * Index of the selected tab, 0 to 3. It is written by setTabSelection and saved across
     * recreation.
     */
    private int position = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It stays 0 until the
     * first press, so the first press always lands in the hint branch.
     */
    private long firstTime = 0;
    private Fragment homeFrag;
    private Fragment menuFirstFragment;
    private Fragment guangChangFrag;
    private Fragment mineFrag;


    @Override
    public int intiLayout() {
        return R.layout.act_main;
    }

    @Override
    public void initView() {
        // Shows the tab held in position, which is 0 on a fresh start.
        setTabSelection(position);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .init();
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.ll_home, R.id.ll_msg, R.id.ll_gc, R.id.ll_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                setTabSelection(0);
                break;
            // The row with id ll_msg selects index 1, which is the MenuFirstFragment tab drawn
            // with the jz icon and label.
            case R.id.ll_msg:
                setTabSelection(1);
                break;
            case R.id.ll_gc:
                setTabSelection(2);
                break;
            case R.id.ll_mine:
                setTabSelection(3);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the index saved by onSaveInstanceState and reselects that tab. Bundle.getInt
        // yields 0 if the key is absent.
        position = savedInstanceState.getInt("position");
        setTabSelection(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // After recreation the framework re-attaches the fragments it restored. Keeping them here
        // makes setTabSelection show those instances instead of adding a second copy to the
        // container, and the null checks keep the first instance of each type.
        if (homeFrag == null && fragment instanceof HomeFrag) {
            homeFrag = fragment;
        }
        if (menuFirstFragment == null && fragment instanceof MenuFirstFragment) {
            menuFirstFragment = fragment;
        }
        if (guangChangFrag == null && fragment instanceof GuangChangFrag) {
            guangChangFrag = fragment;
        }
        if (mineFrag == null && fragment instanceof MineFrag) {
            mineFrag = fragment;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long secondTime = System.currentTimeMillis();
            // A gap of more than 2000 ms since the last hint counts as a first press. Example:
            // after a hint at 10000, a press at 11500 gives 1500, so finish() runs. A press at
            // 12500 gives 2500, which only shows the hint again and moves firstTime to 12500.
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                // Consumes the event so the default back handling does not close the screen on the
                // first press.
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    //    隐藏Fragment
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFrag != null) {
            transaction.hide(homeFrag);
        }
        if (menuFirstFragment != null) {
            transaction.hide(menuFirstFragment);
        }
        if (guangChangFrag != null) {
            transaction.hide(guangChangFrag);
        }
        if (mineFrag != null) {
            transaction.hide(mineFrag);
        }
        // Commits the caller's transaction, so the caller must begin a new one before adding or
        // showing anything.
        transaction.commit();
    }

    //    设置tab为正常状态
    private void setnormal() {
        ivHome.setImageResource(R.mipmap.bnv_home_n);
        tvHome.setTextColor(getResources().getColor(R.color.black_99));
        ivGc.setImageResource(R.mipmap.bnv_gc_n);
        tvGc.setTextColor(getResources().getColor(R.color.black_99));
        ivMine.setImageResource(R.mipmap.bnv_my_n);
        tvMine.setTextColor(getResources().getColor(R.color.black_99));
        ivJz.setImageResource(R.mipmap.bnv_jz_n);
        tvJz.setTextColor(getResources().getColor(R.color.black_99));

    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param position 每个tab页对应的下标，取值0到3。
     */
    public void setTabSelection(int position) {
        this.position = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        hideFragments(transaction);
        // A fresh transaction is needed because the first one was committed inside hideFragments
        // and cannot be committed again.
        transaction = getSupportFragmentManager().beginTransaction();

        // Resets all four tabs to the normal look before the switch highlights the selected one.
        setnormal();
        switch (position) {
            case 0:
                // The first visit creates the fragment and adds it under a tag. Later visits only
                // show the instance that was hidden above.
                if (homeFrag == null) {
                    homeFrag = new HomeFrag();
                    transaction.add(R.id.fragment_container, homeFrag, "homeFrag");
                } else {
                    transaction.show(homeFrag);
                }
                ivHome.setImageResource(R.mipmap.bnv_home_s);
                tvHome.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

            case 1:
                if (menuFirstFragment == null) {
                    menuFirstFragment = new MenuFirstFragment();
                    transaction.add(R.id.fragment_container, menuFirstFragment, "menuFirstFragment");
                } else {
                    transaction.show(menuFirstFragment);
                }
                tvJz.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivJz.setImageResource(R.mipmap.bnv_jz_s);
                break;

            case 2:
                if (guangChangFrag == null) {
                    guangChangFrag = new GuangChangFrag();
                    transaction.add(R.id.fragment_container, guangChangFrag, "guangChangFrag");
                } else {
                    transaction.show(guangChangFrag);
                }
                tvGc.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivGc.setImageResource(R.mipmap.bnv_gc_s);
                break;
            case 3:
                if (mineFrag == null) {
                    mineFrag = new MineFrag();
                    transaction.add(R.id.fragment_container, mineFrag, "mineFrag");
                } else {
                    transaction.show(mineFrag);
                }
                ivMine.setImageResource(R.mipmap.bnv_my_s);
                tvMine.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
        // An index outside 0 to 3 matches no case, so this commits an empty transaction and leaves
        // every fragment hidden and every tab in the normal look.
        transaction.commit();
    }


}

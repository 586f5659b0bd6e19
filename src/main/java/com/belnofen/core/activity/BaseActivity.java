/*
 * Base for the app's activities: it sets pan-style soft-input handling and hands intent extras to
 * the subclass's initParams on first creation and on each new intent, so subclasses read launch
 * arguments in one place. It also offers shortcuts that start activities with optional extras and
 * swap fragments into a container through FragmentUtils, plus accessors that return this activity.
 */
package com.belnofen.core.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belnofen.core.util.FragmentUtils;
import com.belnofen.core.util.LogUtil;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Receives the extras of the starting or new intent, which are null when none were attached;
     * implementations must handle null.
     */
    public abstract void initParams(Bundle parms);

    private boolean mIsCheckPermission = false;
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-pan keeps the window from resizing when the keyboard opens, panning it instead so
        // the focused field stays visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // This runs inside super.onCreate of a subclass, before the rest of that subclass's
        // onCreate, so fields set here are ready for view setup.
        initParams(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Only the new intent's extras are passed; getIntent() still returns the original intent
        // afterwards because setIntent is not called.
        initParams(intent.getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d();
    }

    public void checkPermission(boolean mIsCheckPermission) {
        this.mIsCheckPermission = mIsCheckPermission;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("onPause");
    }

    /**
     * 跳转Activity
     */
    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 跳转Activity
     *
     * @param bundle 傳遞的參數
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // A null bundle simply starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 提供fragment转入 从fragment
     *
     * @param clazz 被切换的Fragment事件
     * @param bun   fragment的bundle
     * @param id    BaseActivities布局id
     */
    public void toFragment(Class<? extends Fragment> clazz, @IdRes int id, Bundle bun, boolean isAddToBackStack) {
        FragmentUtils.startFragment(getSupportFragmentManager(), clazz, id, bun, isAddToBackStack);
    }

    /**
     * 提供fragment转入 从fragment
     *
     * @param clazz 被切换的Fragment事件
     * @param bun   fragment的bundle
     * @param id    BaseActivities布局id
     */
    public void toFragment(Class<? extends Fragment> clazz, @IdRes int id, Bundle bun) {
        // Same as the four-argument form, with the transaction always added to the back stack.
        FragmentUtils.startFragment(getSupportFragmentManager(), clazz, id, bun, true);
    }

    /**
     * 提供fragment转入 从fragment
     *
     * @param fragment 被切换的Fragment
     * @param bun      fragment的bundle
     * @param id       BaseActivities布局id
     */
    public void toFragment(Fragment fragment, @IdRes int id, Bundle bun) {
        FragmentUtils.startFragment(getSupportFragmentManager(), fragment, id, bun, true);
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public AppCompatActivity getAppCompatActivity() {
        return this;
    }
}

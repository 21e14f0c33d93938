/*
 * Supplies a shared activity skeleton that subclasses fill in. onCreate sets the content view from
 * getLayoutId, or from createContentView when that id is 0. It then applies ImmersionBar styling
 * if isImmersionEnabled returns true, and calls initView last, so subclasses can look up their
 * views inside initView. The class also hides the soft keyboard on finish, turns the toolbar home
 * item into a back press, and forwards pause and resume to IronSource.
 */
package com.evvelix.always.color.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evvelix.color.common.util.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.ironsource.mediationsdk.IronSource;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Fetched lazily in hideKeyboard and cleared in onDestroy, so any later call fetches it again.
     */
    private InputMethodManager inputMethodManager;
    private ImmersionBar immersionBar;

    public void hideKeyboard() {
        // The keyboard can only be hidden through a focused view's window token, so with no
        // focused view nothing happens.
        View view = this.getCurrentFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyboard();
    }

    public void showToast(String msg) {
        ToastUtil.showShortToast(this, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of 0 means the subclass builds its view in code; the default
        // createContentView returns null, so a subclass returning 0 must also override that
        // method.
        if (layoutId == 0) {
            View contentView = createContentView();
            setContentView(contentView);
        } else {
            setContentView(layoutId);
        }
        if (isImmersionEnabled()) {
            initImmersionBar();
        }
        // Runs after the content view exists and the bar is styled, so view lookups inside
        // initView succeed.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inputMethodManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up button acts like the back press and consumes the event; other items
        // go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract int getLayoutId();

    /**
     * Consulted only when getLayoutId returns 0.
     */
    protected View createContentView() {
        return null;
    }

    /**
     * Subclasses return false to skip ImmersionBar setup.
     */
    protected boolean isImmersionEnabled() {
        return true;
    }

    protected abstract void initView();

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}

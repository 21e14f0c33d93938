/*
 * Fragment skeleton that inflates the layout from getLayoutId into rootView, then calls initView
 * once the view exists, with context already set to the host activity so subclasses can use both.
 */
package com.evvelix.always.color.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvelix.color.common.util.ToastUtil;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    public void showToast(String msg) {
        ToastUtil.showToast(getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context stays null until this point, so it must not be used before onViewCreated.
        context = getActivity();
        initView();
    }
}

/*
 * Base class for the app's fragments. After the activity is created, it pads the view with id
 * top_rll by the status-bar height when both isTranslucent and AppUtil report translucent support.
 * It also offers a typed view lookup and posting helpers on one static Handler shared by every
 * instance. Posted tasks are wrapped so they run only if the fragment is still added when they
 * fire. Subclasses must supply initView and initData, but this class never calls them itself.
 */
package com.bradalin.common.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldavex.iotc.R;
import com.bradalin.common.util.AppUtil;

/**
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment {

	private boolean destroyed;
	private int containerId;
	
	public int getContainerId() {
		return containerId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isTranslucent() && AppUtil.isSupportTranslucent()) {
			int statusBarHeight = AppUtil.getStatusBarHeight(getActivity());
			// getView() must already be non-null here, so this relies on the fragment having
			// created its view; a layout without top_rll is left as it is.
			View toolbar = getView().findViewById(R.id.top_rll);
			if (null != toolbar) {
				toolbar.setPadding(0, statusBarHeight, 0, 0);
				ViewGroup.LayoutParams params = toolbar.getLayoutParams();
				// The bar grows by the same amount as its top padding so its content keeps its
				// size, e.g. a 48px bar under a 24px status bar becomes 72px tall.
				params.height += statusBarHeight;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public abstract void initView();

	public abstract void initData();

	protected <T extends View> T findView(int resId) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// only where the caller assigns the result.
		return (T) getView().findViewById(resId);
	}

	public boolean isTranslucent() {
		return true;
	}

	/**
	 * Created once when the class is initialised and shared by all fragments; the wrappers below
	 * check isAdded at run time because the handler outlives any single fragment.
	 */
	private static final Handler handler = new Handler();

	protected final Handler getHandler() {
		return handler;
	}
	protected final void postRunnable(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (BaseFragment.this.isAdded()) {
					runnable.run();
				}
			}
		});
	}
	public final void postDelayed(final Runnable runnable, final long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BaseFragment.this.isAdded()) {
					runnable.run();
				}
			}
		}, delayMillis);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
}

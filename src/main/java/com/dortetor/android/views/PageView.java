/*
 * An abstract fragment base for app pages hosted by MainActivity. It inflates the subclass's
 * layout once and reuses it. It gives default handling for key and network events. It offers
 * helpers that hide or remove the page in a fragment transaction.
 */
package com.dortetor.android.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortetor.android.main2.MainActivity;

@SuppressLint("NewApi")
public abstract class PageView extends Fragment {

	protected MainActivity mainactivity = null;
	protected View mContent;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so later onCreateView calls return the same tree and initialView
		// runs only once per instance.
		if (mContent == null) {
			mContent = inflater.inflate(getResource(), container, false);
			initialView();
		}
		return mContent;
	}

	protected abstract int getResource();

	protected abstract void initialView();

	/**
	 * Returns true when the event is consumed: only the menu key by default.
	 */
	public boolean onEventReceive(int eventcode) {

		if (eventcode == KeyEvent.KEYCODE_MENU)
		{
			 return true;
		}

		return false;

	}

	public boolean onNetWorkReceive(int eventcode) {
		return false;
	}

	public String getPageViewName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Hides the page only; the caller must commit ft.
	 */
	public void storeState(FragmentTransaction ft) {
		ft.hide(this);
	}

	/**
	 * Unlike storeState, this commits the transaction itself.
	 */
	public void removeState(FragmentTransaction ft) {
		ft.remove(this);
		ft.commit();
	}

	public void returnState() {
		Log.i("test", "returnState ==========" + getPageViewName());
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws if the host activity is not a MainActivity.
		mainactivity = (MainActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		mainactivity = null;
		super.onDetach();
	}

}

/*
 * Shows a small dialog fragment whose layout and behaviour are picked by an integer type passed in
 * its arguments bundle. The static show helpers build that bundle (title and type, plus an image
 * URL in showDialog2), attach a DialogCallBack and show the fragment. onCreate reads the type,
 * stores the chosen layout in resID, sets whether the dialog can be cancelled and, for the two
 * info types without buttons, starts a three-second auto-dismiss. onCreateView then inflates
 * resID, fills in the text, and wires the button and image for the button types. onDismiss reports
 * each dismissal to the callback when one is set.
 */
package com.dortetor.android.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.custom.player.LiveActivity;
import com.elvalin.custom.player.MovieActivity;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.utils.Utils;

@SuppressLint("NewApi")
public class DialogPage extends DialogFragment {
	public static final String TAG = "DialogPage";
	/**
	 * Type codes are stored under the "type" argument, and onCreate maps each one to a layout; a
	 * value outside 0..5 matches no branch.
	 */
	public static final int TYPE_INFO_NO_BTN = 0;
	public static final int TYPE_INFO_BTN = 1;
	public static final int TYPE_INFO_PROGRESS = 2;
	public static final int TYPE_INFO_ERROR = 3;
	public static final int TYPE_INFO_NO_ICON = 4;
	public static final int TYPE_MSG_BTN = 5;

	private int type = TYPE_INFO_NO_BTN;
	/**
	 * Holds the layout chosen in onCreate for onCreateView to inflate, so onCreate must run first.
	 * TYPE_INFO_NO_BTN and TYPE_INFO_ERROR share the same layout.
	 */
	private int resID;
	/**
	 * Held only in this field and not in the arguments bundle, so a fragment rebuilt from its
	 * arguments alone has no callback.
	 */
	private DialogCallBack mDismissCallBack = null;

	public void setmDismissCallBack(DialogCallBack mDismissCallBack) {
		this.mDismissCallBack = mDismissCallBack;
	}

	public static interface DialogCallBack {
		public void onButtonClick();

		public void onDismiss();
	}

	/**
	 * Only title and type are packed here, so a button dialog made this way has no url and shows
	 * no image.
	 */
	public static DialogPage newInstance(int type, String title) {
		DialogPage frag = new DialogPage();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * If the activity has no fragment manager, this does nothing: the callback is not attached and
	 * nothing is shown.
	 */
	public static void showDialog(Activity context, int type, String title,
			DialogCallBack callback) {
		DialogPage newFragment = DialogPage.newInstance(type, title);
		if (context.getFragmentManager() != null) {
			newFragment.setmDismissCallBack(callback);
			newFragment.show(context.getFragmentManager(), TAG);
		}
	}

	/**
	 * Works like showDialog but also stores an image URL. onCreateView loads that URL only for
	 * TYPE_INFO_BTN and TYPE_MSG_BTN. This helper does not check the fragment manager for null.
	 */
	public static void showDialog2(Activity context, int type, String title,
			String url, DialogCallBack callback) {
		DialogPage frag = new DialogPage();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("type", type);
		args.putString("url", url);
		frag.setArguments(args);
		frag.setmDismissCallBack(callback);
		frag.show(context.getFragmentManager(), TAG);
	}

	/**
	 * Uses the caller's id as the fragment tag instead of TAG.
	 */
	public static void showDialog3(Activity context, int type, String title,
			DialogCallBack callback, String id) {
		DialogPage newFragment = DialogPage.newInstance(type, title);
		newFragment.setmDismissCallBack(callback);
		newFragment.show(context.getFragmentManager(), id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);
		// Needs a non-null arguments bundle, so the fragment has to come from newInstance or one
		// of the show helpers.
		type = getArguments().getInt("type");

		if (type == TYPE_INFO_NO_BTN) {
			// auto-close after 3 seconds
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The 3 s timer starts at creation and dismisses only while the main screen is
					// not exiting or a player activity is running, and only a dialog still added;
					// its host's state may already be saved.
					if (isAdded() && (!MainActivity.isExit || MovieActivity.isRunning
							|| LiveActivity.isRunning)) {
						dismissAllowingStateLoss();
					}
				}
			}, 3000);
			resID = R.layout.pageview_dialog;
		} else if (type == TYPE_INFO_BTN) {
			resID = R.layout.pageview_dialog_btn;
			// The button click only calls onButtonClick and does not dismiss, so closing this
			// dialog is left to the callback.
			this.setCancelable(false);
		} else if (type == TYPE_MSG_BTN) {
			resID = R.layout.pageview_dialog_btn1;
			this.setCancelable(false);
		} else if (type == TYPE_INFO_ERROR) {
			// The error type has no timer and stays cancelable, so it closes only on cancel or a
			// dismiss from code.
			resID = R.layout.pageview_dialog;
		} else if (type == TYPE_INFO_NO_ICON) {
			// auto-close after 3 seconds
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdded() && (!MainActivity.isExit || MovieActivity.isRunning
							|| LiveActivity.isRunning)) {
						dismissAllowingStateLoss();
					}
				}
			}, 3000);
			resID = R.layout.pageview_dialog_no_icon;
		} else if (type == TYPE_INFO_PROGRESS) {
			resID = R.layout.pageview_dialog_progress;
			// The progress dialog has no timer and cannot be cancelled, so the caller must dismiss
			// it.
			this.setCancelable(false);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(resID, container, false);
		// A layout may lack this view, hence the null check. A null or empty title keeps whatever
		// text the layout already has.
		final TextView tv = (TextView) v.findViewById(R.id.tv_dialog_info);
		String title = getArguments().getString("title");
		if (title != null && !title.equals("")) {
			if (tv != null) {
				tv.setText(title);
			}
		}

		if (type == TYPE_INFO_BTN || type == TYPE_MSG_BTN) {
			Button btn = (Button) v.findViewById(R.id.tv_dialog_quit);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mDismissCallBack != null) {
							mDismissCallBack.onButtonClick();
						}
					}
				});
			}

			ImageView iv = (ImageView) v.findViewById(R.id.tv_dialog_icon);
			String url = getArguments().getString("url");
			// The image goes through the main activity's shared loader, and only when showDialog2
			// stored a non-empty url.
			if (iv != null && url != null && !Utils.isEmpty(url)) {
				MainActivity.mImageLoader.DisplayImage(url, iv);
			}
		}

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for the auto-dismiss, a cancel and a dismiss from code alike, so the callback
		// cannot tell these cases apart.
		if (mDismissCallBack != null) {
			mDismissCallBack.onDismiss();
		}
		super.onDismiss(dialog);
	}
}

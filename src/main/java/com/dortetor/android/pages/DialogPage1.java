/*
 * Shows a fixed two-button confirm dialog whose message comes from the "title" argument. The OK
 * button and the cancel button each dismiss the fragment, set isExit, and then call onOK or
 * onDismiss on the DialogCallBack1. The fragment's own onDismiss reports to the callback only
 * while isExit is still false. As a result, a back press or outside touch reports onDismiss once,
 * and a button press is not reported a second time.
 */
package com.dortetor.android.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dortetor.android.main2.R;

@SuppressLint("NewApi")
public class DialogPage1 extends DialogFragment {
	/**
	 * Holds the same tag value as DialogPage.TAG.
	 */
	public static final String TAG = "DialogPage";

	public static interface DialogCallBack1 {
		public void onOK();

		public void onDismiss();
	}

	private DialogCallBack1 mDismissCallBack = null;
	/**
	 * Set by either button so the later onDismiss skips a second callback; onCreate resets it for
	 * each new instance.
	 */
	private boolean isExit = false;

	public void setmDismissCallBack(DialogCallBack1 mDismissCallBack) {
		this.mDismissCallBack = mDismissCallBack;
	}

	public static DialogPage1 newInstance(String title) {
		DialogPage1 frag = new DialogPage1();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	public static void showDialog(Activity context, String title,
			DialogCallBack1 callback) {
		DialogPage1 newFragment = DialogPage1.newInstance(title);
		if (context.getFragmentManager() != null) {
			newFragment.setmDismissCallBack(callback);
			newFragment.show(context.getFragmentManager(), TAG);
		}
	}

	/**
	 * Shows the dialog under the caller's id as its tag, with no null check on the fragment
	 * manager.
	 */
	public static void showDialog1(Activity context, String title,
			DialogCallBack1 callback, String id) {
		DialogPage1 newFragment = DialogPage1.newInstance(title);
		newFragment.setmDismissCallBack(callback);
		newFragment.show(context.getFragmentManager(), id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isExit = false;
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Uses one fixed layout whatever arguments are given.
		final View v = inflater.inflate(R.layout.pageview_dialog_btn_on_cancel,
				container, false);
		final TextView tv = (TextView) v.findViewById(R.id.tv_dialog_info);
		String title = getArguments().getString("title");
		if (title != null && !title.equals("")) {
			if (tv != null) {
				tv.setText(title);
			}
		}

		Button btn = (Button) v.findViewById(R.id.tv_dialog_ok);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Dialog delivers its dismiss notice through a posted message, so isExit is
					// already true when onDismiss runs after this handler.
					dismiss();
					isExit = true;
					if (mDismissCallBack != null) {
						mDismissCallBack.onOK();
					}
				}
			});
		}

		Button btn1 = (Button) v.findViewById(R.id.tv_dialog_cancel);
		if (btn1 != null) {
			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
					isExit = true;
					if (mDismissCallBack != null) {
						mDismissCallBack.onDismiss();
					}
				}
			});
		}

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// buttons already reported their own result
		if (mDismissCallBack != null && !isExit) {
			mDismissCallBack.onDismiss();
		}
		super.onDismiss(dialog);
	}
}

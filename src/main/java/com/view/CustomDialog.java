/*
 * A dialog built from a layout the caller supplies, through Builder. The builder records the
 * title, message, two button texts with listeners, and cancelable; create() inflates the layout
 * and applies them. The layout must contain views with the ids title, message, positiveButton and
 * negativeButton. A null title or button text hides that view. A click calls the button's listener
 * with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and does not dismiss the dialog on its
 * own.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrolor.R;

/**
 * 类名称：CustomDialog
 * 类描述：自定义对话框，标题、消息和两个按钮由 Builder 设定
 */
public class CustomDialog extends Dialog {

	/**
	 * The theme goes to Dialog unchanged; Builder always passes R.style.Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder for chaining; nothing is built until create.
	 */
	public static class Builder {
		private Context context;
		private boolean cancelable;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		/** cancelable：返回键能否关闭对话框 */
		public Builder(Context context, boolean cancelable) {
			this.context = context;
			this.cancelable = cancelable;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current values, so one builder can create several.
		 * The caller must still call show.
		 */
		public CustomDialog create(int layout) {
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View view = LayoutInflater.from(context).inflate(layout, null);
			dialog.setContentView(view);
			// When false, Back does not close the dialog, and a touch outside does not close it
			// either.
			dialog.setCancelable(cancelable);
			TextView titleView = (TextView) view.findViewById(R.id.title);
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			((TextView) view.findViewById(R.id.message)).setText(message);
			setButton(dialog, (Button) view.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) view.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button,
				String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// Visibility depends only on the text, so a button shows whenever its text was set.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays open unless the listener dismisses it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}

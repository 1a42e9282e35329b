/*
 * Base for screens that pair a text field with a custom keyboard and can save a screenshot. A
 * global-layout listener on the root layout hides the custom keyboard when the window shrinks.
 * normalize and stripIgnored prepare expression text using the Distributions symbol tables.
 * saveScreenshot goes through the storage-permission flow before asking getScreenshotPath for a
 * file. getKeyboard, getScreenshotPath and shouldClearFocus return null or false here and are
 * meant to be overridden.
 */
package com.calculator.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ScreenshotActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private ViewGroup rootLayout;
	private boolean layoutListenerAdded = false;

	// Hides the custom keyboard when the system soft keyboard takes up space
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Root view height minus this layout's height is the space taken up outside the
			// layout. Anything beyond the content view's top offset is treated as a soft keyboard.
			// For example, 2000 minus 1200 gives 800, which is above a top of 60, so the custom
			// keyboard is hidden.
			int heightDiff = rootLayout.getRootView().getHeight()
					- rootLayout.getHeight();

			int contentViewTop = getWindow()
					.findViewById(Window.ID_ANDROID_CONTENT).getTop();

			if (heightDiff > contentViewTop) {
				KeyboardController keyboard = getKeyboard();

				if (keyboard != null && keyboard.isVisible())
					keyboard.hide();
			}
		}
	};

	protected void setRootLayout(int layoutId) {
		// The flag ensures the listener is added at most once, and onDestroy uses the same flag to
		// remove it.
		if (!layoutListenerAdded) {
			rootLayout = findViewById(layoutId);
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					layoutListener);

			layoutListenerAdded = true;
		}
	}

	static String normalize(String function) {
		function = function.replace(" ", "").toLowerCase();
		// Each replacement works on the output of the ones before it, in the map's iteration
		// order.
		for (String symbol : Distributions.displaySymbols.keySet()) {
			String replacement = Distributions.displaySymbols.get(symbol);
			function = function.replace(symbol, replacement);
		}

		return function;
	}

	static String stripIgnored(String function) {
		for (String symbol : Distributions.reservedSymbols)
			function = function.replace(symbol, "");

		return function;
	}

	boolean rejectIfBlank(String function) {
		// Blank means nothing is left after dropping spaces and reserved symbols: "  " returns
		// true and shows the message.
		if (stripIgnored(function.replace(" ", "")).equals(""))
			showMessage("Invalid expression");

		return stripIgnored(function.replace(" ", "")).equals("");
	}

	void saveScreenshot() {
		// Granted is 0 and denied is -1, so the sum differs from granted when either permission is
		// missing.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				+ ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// After an earlier refusal, a dialog explains first and the request is made only on
			// Continue; otherwise the system prompt appears directly.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				new ConfirmDialog(this, "Permission Require",
						"In order to save file you will need to grant storage permission",
						"Continue", "Cancel", new ConfirmDialog.ConfirmListener() {
							@Override
							public void onNegative() {
								showMessage("We don't have permission to save screenshots");
							}

							@Override
							public void onPositive(ConfirmDialog dialog) {
								// Request code 97 ties this request to the check in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(
										ScreenshotActivity.this,
										new String[] {
												Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.WRITE_EXTERNAL_STORAGE },
										97);
								dialog.dismiss();
							}
						});
			} else
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 97);
		} else {
			String filePath = getScreenshotPath();
			// A null, empty or single-space path counts as failure; with the null default here,
			// every attempt reports failure.
			boolean result = filePath != null && !filePath.equals("")
					&& !filePath.equals(" ");

			if (result)
				showMessage("Screenshot Saved \n Path : " + filePath);
			else
				showMessage("Something went wrong");
		}
	}

	void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (inputManager != null && view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (layoutListenerAdded)
			rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
					layoutListener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Both results must be present and sum to 0. A cancelled request arrives with no results
		// and reports the missing permission.
		if (requestCode == 97)
			if (grantResults.length != 2
					|| (grantResults[0] + grantResults[1] != 0))
				showMessage("We don't have permission to save screenshots");
			else {
				String filePath = getScreenshotPath();
				boolean result = filePath != null && !filePath.equals("")
						&& !filePath.equals(" ");
				if (result)
					showMessage("Screenshot Saved \n Path : " + filePath);
				else
					showMessage("Something went wrong");
			}
	}

	boolean shouldClearFocus(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			// When the focused view is an EditText and the hook agrees, focus is dropped and the
			// touch is consumed, so no child view receives it.
			if (view instanceof EditText
					&& shouldClearFocus(ev)) {
				view.clearFocus();

				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	void onAdClosed() {
		// After an ad closes, the controller's reveal step runs again if its state is still
		// enabled.
		InterstitialController.showIfActive();
	}

	KeyboardController getKeyboard() {
		return null;
	}

	String getScreenshotPath() {
		return null;
	}
}

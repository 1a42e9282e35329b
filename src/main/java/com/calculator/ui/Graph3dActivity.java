/*
 * Hosts a 3D graph screen: text typed into an expression field is normalized, evaluated and handed
 * to the graph view, and any error is shown as a delayed message. Setup runs once from onCreate,
 * which inflates the layout and then wires the field, the screenshot and fullscreen buttons, the
 * interstitial controller's callbacks, the graph touch callbacks and a custom keyboard. A static
 * handler and a static pending text are shared by every instance of this screen. Pause and resume
 * are forwarded to the graph view.
 */
package com.calculator.ui;

import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.math.complex.Expression;
import org.math.complex.SyntaxException;

public class Graph3dActivity extends ScreenshotActivity {

    /**
     * Because they are static, the handler and the pending text outlive any one activity, which is
     * why clearMessage runs in both onCreate and onDestroy.
     */
    private static final Handler handler = new Handler();
    private static String pendingMessage;

    private Graph3dView graphView;
    private View expressionLayout;
    private KeyboardController keyboardController;
    private final Runnable showPendingMessageTask = new Runnable() {

        @Override
        public void run() {
            // An empty string means nothing is pending. clearMessage sets the text to empty in
            // onCreate before any message can be posted, so this comparison sees a non-null value.
            if (!pendingMessage.equals("")) {
                showMessage(pendingMessage);
                pendingMessage = "";
            }
        }
    };

    /**
     * Debounces error text: each call replaces the pending text and restarts the 2000 ms delay.
     * While errors keep arriving, for example during typing, only the last one shows, two seconds
     * after the final call.
     */
    private void showTemporaryMessage(String message) {
        pendingMessage = message;
        handler.removeCallbacks(showPendingMessageTask);
        handler.postDelayed(showPendingMessageTask, 2000L);
    }

    /**
     * Initializes the views and their listeners
     */
    private void initViews() {
        // The registry is reset before the text listener is attached, so every evaluation below
        // uses the fresh registry.
        Distributions.resetRegistry();
        graphView = findViewById(R.id.graph_3d_view);
        expressionLayout = findViewById(R.id.exp_3d_layout);
        final EditText expField = findViewById(R.id.exp_3d_input);
        final View graphToolbar = findViewById(R.id.graph_toolbar);
        final ImageView fullscreenToggle = findViewById(R.id.fullscreen_toggle);
        final ImageView captureButton = findViewById(R.id.capture_screenshot);
        final KeyboardView keyRoot = findViewById(R.id.keyboard_view);

        expField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Ignored characters are stripped and the result is normalized before evaluation.
                // If that leaves an empty string, the graph is cleared instead of evaluated.
                String expr = normalize(ScreenshotActivity.stripIgnored(s.toString()));
                if (expr.equals("")) {
                    graphView.setFunction(null);
                    graphView.renderFrame();
                } else {
                    try {
                        Expression func = Distributions.registry.evaluate(expr);
                        graphView.setFunction(func);
                        graphView.renderFrame();
                        // A valid expression cancels any error still waiting to appear, so a
                        // message from an earlier keystroke never shows over a working graph.
                        clearMessage();
                    } catch (SyntaxException e) {
                        // Only spaces are removed before the blank test, so a message of "  "
                        // falls back to the explanation built from the expression itself.
                        if (e.getMessage() != null && !e.getMessage().replace(" ", "").equals(""))
                            showTemporaryMessage(e.getMessage());
                        else showTemporaryMessage(Distributions.explainError(expr));
                        // Each failure path clears the function and redraws, which leaves an empty
                        // graph rather than the last valid surface.
                        graphView.setFunction(null);
                        graphView.renderFrame();
                    } catch (Exception e) {
                        // Any other exception is handled the same way, but with a fixed fallback
                        // text when its message is blank.
                        if (e.getMessage() != null && !e.getMessage().replace(" ", "").equals(""))
                            showTemporaryMessage(e.getMessage());
                        else showTemporaryMessage("Error! : Please check entered expression");
                        graphView.setFunction(null);
                        graphView.renderFrame();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               saveScreenshot();
            }
        });
        InterstitialController.setListener(new InterstitialController.Listener() {

            @Override
            public void onShow() {
                // onShow and onReset hide parts of the screen, and onConceal brings back the
                // action bar, the expression row and the graph toolbar. onConceal also cancels the
                // hide that onReveal scheduled.
                android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                    actionBar.hide();
                fullscreenToggle.setImageResource(R.drawable.ic_fullscreen_exit);
                expressionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDismiss() {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                fullscreenToggle.setImageResource(R.drawable.ic_fullscreen);
            }

            @Override
            public void onReveal() {
                // Enters sticky immersive mode, hiding the navigation and status bars while
                // keeping a stable layout. onDismiss sets only the stable flag, which brings them
                // back.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                InterstitialController.scheduleHide();
            }

            @Override
            public void onConceal() {
                android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                    actionBar.show();
                expressionLayout.setVisibility(View.VISIBLE);
                graphToolbar.setVisibility(View.VISIBLE);
                InterstitialController.cancelHide();
            }

            @Override
            public void onReset() {
                graphToolbar.setVisibility(View.GONE);
            }
        });
        fullscreenToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InterstitialController.toggle();
            }
        });
        // Touching the graph shows its toolbar and cancels a pending hide; lifting the finger
        // schedules the hide again, so the controls stay up for as long as the user drags.
        graphView.setTouchListener(new Graph3dView.TouchListener() {

            @Override
            public void onTouchStarted() {
                graphToolbar.setVisibility(View.VISIBLE);
                InterstitialController.cancelHide();
            }

            @Override
            public void onTouchEnded() {
                InterstitialController.scheduleHide();
            }
        });
        // The onDone callback reads the keyboardController field, which is assigned only once this
        // constructor returns, so the callback must not fire during construction.
        keyboardController = new KeyboardController(this, keyRoot, expField, new KeyboardController.Listener() {

            @Override
            public void onDone() {
                keyboardController.clearInputFocus();
            }
        });
    }

    private void clearMessage() {
        pendingMessage = "";
        handler.removeCallbacks(showPendingMessageTask);
    }

    @Override
    boolean shouldClearFocus(MotionEvent event) {
        if (keyboardController.isVisible()) {
            Rect outRect = new Rect();
            expressionLayout.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                keyboardController.getKeyboardView().getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY()))
                    return true;
            }
        }
        return false;
    }

    @Override
    void onAdClosed() {
        super.onAdClosed();
        // The graph view is resumed after an ad closes, the same call that onResume makes.
        graphView.onResume();
    }

    @Override
    String getScreenshotPath() {
        // The screenshot comes from the graph view's own capture, and the path it returns is
        // passed on unchanged.
        return graphView.captureToFile();
    }

    @Override
    public KeyboardController getKeyboard() {
        return keyboardController;
    }

    @Override
    public void onBackPressed() {
        // Back first hides the keyboard, then asks the interstitial controller to hide; the
        // default back handling runs only when neither had anything to do.
        if (keyboardController.isVisible()) {
            keyboardController.hide();
        } else if (!InterstitialController.tryHide()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_graph3d);
        setSupportActionBar(findViewById(R.id.toolbar));
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        setRootLayout(R.id.activity_graph3d);
        initViews();
        // Sets the shared pending text to empty, dropping anything left over from a previous
        // instance.
        clearMessage();
    }

    @Override
    protected void onPause() {
        // The graph view pauses before the activity does and resumes after it.
        graphView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        graphView.onResume();
    }

    @Override
    protected void onDestroy() {
        // A message still pending would otherwise show on this finished activity.
        clearMessage();
        super.onDestroy();
    }
}

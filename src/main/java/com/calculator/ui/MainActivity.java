/*
 * Keeps a list of expression strings, shows each with its evaluated value in a bottom-sheet list,
 * and plots the graphable ones on a GraphView with a colour legend. The expression list, the
 * parsed-definition tables, the plotted list, the saved files and the UI flags are static fields
 * shared by every instance of the activity. MyApplication.appHelper stores them: saveState writes
 * them on pause and after each edit, and restoreState reads them back on resume. Every add, edit
 * or delete goes through ExpressionAdapter, which rebuilds the registry definitions first, then
 * the row views, then the plotted list. Saved files are named snapshots of the list, capped at 50.
 * On start the activity also checks connectivity and reads a remote config node for ad delays,
 * share text and update prompts.
 */
package com.calculator.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.math.complex.NumberFormatter;
import org.math.complex.Symbol;
import org.math.complex.SyntaxException;

/**
 * Supplies ScreenshotActivity with the keyboard controller, the screenshot path and the
 * focus-clearing rule through the package-private overrides near the end.
 */
public class MainActivity extends ScreenshotActivity {

    /**
     * Seed rows copied into expressions on a first boot when the stored list is empty. The ~, $
     * and # characters become boolean flags on GraphFunction in rebuildParsedFunctions.
     */
    final static private ArrayList<String> defaultExpressions = new ArrayList<String>() {{
        add("f(x) = 0.2(x -2)^3 + 0.4*x^2 + 4");
        add("~f(2)");
        add("y = 3(x)");
        add("standardnormalpdf(x)");
        add("fpdf(x, 5, 15)");
        add("5*poissonpdf(x, 0.5)");
        add("int(x)^(1/3)");
        add("discrete(x, 0, 0.1)^2");
        add("~3 + 2*3 + 5^2 + 3!");
        add("~x^2");
        add("$x^2 + 2*x");
        add("#x - 2");
        add("#$x - 3");
    }};

    /**
     * Shared by both swipe-drawing callbacks. Each draw sets the colour just before painting, so
     * no colour carries over from one draw to the next.
     */
    private static final Paint paint = new Paint();

    /**
     * Taps on the file-name text counted while the hidden gesture is armed. resetTapRunnable sets
     * it back to zero.
     */
    private static int tapCount = 0;

    /**
     * Epoch milliseconds. A value of 0 means never recorded, and checkInternetConnection and
     * checkRemoteConfig treat 0 as overdue.
     */
    private static long lastFirebaseConnectTime = 0, updateLaterTime = 0;

    private static boolean isFullScreen = false;

    private static boolean isLegendEnable = true;

    private static boolean isBottomSheetExpanded = true;

    /**
     * True when the list matches the stored file named currentFileName. resetSaveState clears it
     * on every add, edit or delete, and a successful save or a file open sets it.
     */
    private static boolean isCurrentSave = false;

    private static boolean hasShownHelp = false;

    /**
     * An empty string means no file is attached. updateSaveStatus then shows the new_file text,
     * and saving asks for a name.
     */
    private static String currentFileName = "";

    /**
     * Read from storage only by loadQwertyMode; restoreState does not read it back, although
     * saveState writes it.
     */
    public static boolean isQwertyOn = false;

    /**
     * The source list for everything else. Its positions are the keys of parsedFunctions and
     * indexedFunctions and the rows of ExpressionAdapter.
     */
    private static ArrayList<String> expressions = new ArrayList<>();

    /**
     * Maps a row index to the Symbol that row defined in Distributions.registry. The edit path
     * uses it to undefine a row's old definition before checking the new text.
     */
    private static Hashtable<Integer, Symbol> parsedFunctions = new Hashtable<>();

    /**
     * The plotted functions in row order, excluding hidden ones. The same list is handed to
     * GraphView and read by LegendAdapter, so legend position i uses GraphView.sColors[i].
     */
    private static ArrayList<GraphFunction> graphFunctions = new ArrayList<>();

    /**
     * Holds entries only for rows whose compiled expression has arity 0 or 1, so it can have fewer
     * keys than expressions has rows.
     */
    private static Hashtable<Integer, GraphFunction> indexedFunctions = new Hashtable<>();

    /**
     * Replaced by a new list on each loadSavedFiles, so code must read this field again rather
     * than keep an older reference.
     */
    private static ArrayList<SavedItem> savedFiles = new ArrayList<>();

    /**
     * Titles in the same order as savedFiles. They are valid only right after
     * refreshSavedFileNames, and showSaveFileDialog relies on them to detect a name clash.
     */
    private static ArrayList<String> savedFileNames = new ArrayList<>();

    private static boolean isTapSequenceActive = false;
    private final Handler handler = new Handler();
    /**
     * Ends the hidden gesture. It is posted 4000 ms after the first long press, or straight away
     * after the token is copied.
     */
    private final Runnable resetTapRunnable = new Runnable() {
        @Override
        public void run() {
            isTapSequenceActive = false;
            tapCount = 0;
        }
    };

    /**
     * Zero means not yet measured. formatResult measures the first result view it gets and reuses
     * that count for every row.
     */
    private int significantDigits = 0;

    /**
     * Caps remote-config reads at five per activity instance; a retry or a failed read calls
     * checkInternetConnection again and adds one.
     */
    private int refreshAttempts = 0;

    private String shareText = "";

    private View inputLayout;

    private EditText expressionInput;

    private BottomSheetBehavior bottomSheetBehavior;

    private ImageView bottomSheetToggle;

    private TextView fileNameText;

    private ImageView legendToggle;

    private ImageView saveButton;

    private RecyclerView legendRecycler;

    private GraphView graphView;

    private ExpressionAdapter expressionAdapter = new ExpressionAdapter();

    private LegendAdapter legendAdapter = new LegendAdapter();

    /**
     * True while the edit dialog opened by a right swipe is up, so onBackPressed can close that
     * dialog before anything else.
     */
    private boolean isEditingExpression;

    private ExpressionEditor editDialog;

    private KeyboardController keyboardHelper;

    /**
     * Writes the list, the flags, the file name and GraphView's static offsets and zoom under
     * fixed keys. restoreState reads the same keys back, except isQwertyOn.
     */
    private void saveState() {
        MyApplication.appHelper.putStringList("mExpressions", expressions);
        MyApplication.appHelper.putBoolean("isFullScreen", isFullScreen);
        MyApplication.appHelper.putBoolean("isBottomSheetExpanded", isBottomSheetExpanded);
        MyApplication.appHelper.putBoolean("isLegendEnable", isLegendEnable);
        MyApplication.appHelper.putBoolean("isCurrentSave", isCurrentSave);
        MyApplication.appHelper.putBoolean("isQwertyOn", isQwertyOn);
        MyApplication.appHelper.putString("currentFileName", currentFileName);
        MyApplication.appHelper.putFloat("centreX", GraphView.sCounterOffsetX);
        MyApplication.appHelper.putFloat("centreY", GraphView.sCounterOffsetY);
        MyApplication.appHelper.putFloat("xWidth", GraphView.sCounterZoomX);
        MyApplication.appHelper.putFloat("yWidth", GraphView.sCounterZoomY);
    }

    private void restoreState() {
        // Passes the existing expressions list to be loaded rather than assigning a returned list.
        MyApplication.appHelper.loadStringList("mExpressions", expressions);
        isFullScreen = MyApplication.appHelper.getBoolean("isFullScreen", isFullScreen);
        isBottomSheetExpanded = MyApplication.appHelper.getBoolean("isBottomSheetExpanded", isBottomSheetExpanded);
        isLegendEnable = MyApplication.appHelper.getBoolean("isLegendEnable", isLegendEnable);
        isCurrentSave = MyApplication.appHelper.getBoolean("isCurrentSave", isCurrentSave);
        currentFileName = MyApplication.appHelper.getString("currentFileName", currentFileName);
        // Read without a default, so a missing key yields whatever appHelper.getFloat returns for
        // absent entries.
        GraphView.sCounterOffsetX = MyApplication.appHelper.getFloat("centreX");
        GraphView.sCounterOffsetY = MyApplication.appHelper.getFloat("centreY");
        GraphView.sCounterZoomX = MyApplication.appHelper.getFloat("xWidth");
        GraphView.sCounterZoomY = MyApplication.appHelper.getFloat("yWidth");
    }

    private void saveSavedFiles() {
        MyApplication.appHelper.putObjectList("savedExpressionsList", savedFiles);
    }

    /**
     * Reloads the list from storage each time. Sorting with Collections.reverseOrder requires
     * SavedItem to be Comparable and gives the reverse of its natural order.
     */
    private void loadSavedFiles() {
        savedFiles = MyApplication.appHelper.getObjectList("savedExpressionsList", SavedItem.class);
        Collections.sort(savedFiles, Collections.reverseOrder());
    }

    private void loadQwertyMode() {
        isQwertyOn = MyApplication.appHelper.getBoolean("isQwertyOn", isQwertyOn);
    }

    private void saveFirebaseConnectTime() {
        lastFirebaseConnectTime = System.currentTimeMillis();
        MyApplication.appHelper.putLong("lastFirebaseConnectTime", lastFirebaseConnectTime);
    }

    private void saveUpdateLaterTime() {
        updateLaterTime = System.currentTimeMillis();
        MyApplication.appHelper.putLong("updateLaterTime", updateLaterTime);
    }

    private void loadTimestamps() {
        lastFirebaseConnectTime = MyApplication.appHelper.getLong("lastFirebaseConnectTime", lastFirebaseConnectTime);
        updateLaterTime = MyApplication.appHelper.getLong("updateLaterTime", updateLaterTime);
    }

    /**
     * Called once from onCreate. It finds every view and attaches all listeners, the swipe
     * handlers, the keyboard controller, the banner ad and the hidden token gesture.
     */
    private void setupViews() {
        final View bottomSheet = findViewById(R.id.bottom_sheet);
        final RecyclerView expressionList = findViewById(R.id.rv_expression);
        final ImageButton okButton = findViewById(R.id.add_expression);
        final ImageButton cancelButton = findViewById(R.id.clear_expression);
        final View graphToolbar = findViewById(R.id.graph_toolbar);
        final ImageView fullScreenButton = findViewById(R.id.fullscreen_toggle);
        final ImageView capture = findViewById(R.id.capture_screenshot);
        final ImageView setting = findViewById(R.id.graph_setting);
        final ImageView reset = findViewById(R.id.reset_graph);
        final ImageView openSave = findViewById(R.id.open_saved_exp);
        final ImageView clearAll = findViewById(R.id.clear_all_exp);
        final AdView bannerAd = findViewById(R.id.banner_adView);

        inputLayout = findViewById(R.id.input_layout);
        legendRecycler = findViewById(R.id.legend_rv);
        expressionInput = findViewById(R.id.expression_input);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetToggle = findViewById(R.id.bottom_sheet_toggle);
        fileNameText = findViewById(R.id.file_name_text_view);
        legendToggle = findViewById(R.id.legend_toggle);
        saveButton = findViewById(R.id.save_exp);
        graphView = findViewById(R.id.graph);

        // Done before any row is compiled, because onResume's refreshUi compiles and evaluates
        // every row through Distributions.registry.
        Distributions.initRegistry();

        // Full-screen callbacks. onShow enters full screen by hiding the action bar, the bottom
        // sheet and the keyboard, and onDismiss leaves it. onReveal and onConceal hide and restore
        // the system bars and the controls.
        InterstitialController.setListener(new InterstitialController.Listener() {
            @Override
            public void onShow() {
                ActionBar actionBar = MainActivity.this.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                bottomSheet.setVisibility(View.GONE);
                hideKeyboard();
                isFullScreen = true;
                fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
            }

            @Override
            public void onDismiss() {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                isFullScreen = false;
                fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
            }

            @Override
            public void onReveal() {
                // Immersive-sticky with hidden navigation and status bars: an edge swipe shows the
                // bars for a moment, and they hide again on their own.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                InterstitialController.scheduleHide();
            }

            @Override
            public void onConceal() {
                ActionBar actionBar = MainActivity.this.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                bottomSheet.setVisibility(View.VISIBLE);
                graphToolbar.setVisibility(View.VISIBLE);
                // The legend comes back only if the user left it enabled; the toolbar always does.
                if (isLegendEnable)
                    legendRecycler.setVisibility(View.VISIBLE);
                InterstitialController.cancelHide();
            }

            @Override
            public void onReset() {
                graphToolbar.setVisibility(View.GONE);
                legendRecycler.setVisibility(View.GONE);
            }
        });

        // In full screen, touching the graph brings back the toolbar and the legend (if enabled)
        // and cancels the pending hide. Lifting the finger schedules the hide again. Outside full
        // screen both callbacks do nothing.
        graphView.setScrollCallback(new GraphView.ScrollCallback() {
            @Override
            public void onScrollStart() {
                if (isFullScreen) {
                    if (isLegendEnable)
                        legendRecycler.setVisibility(View.VISIBLE);
                    graphToolbar.setVisibility(View.VISIBLE);
                    InterstitialController.cancelHide();
                }
            }

            @Override
            public void onScrollEnd() {
                if (isFullScreen)
                    InterstitialController.scheduleHide();
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only the settled expanded and collapsed states update the flag and the icon.
                // Dragging, settling and hidden states leave them as they were.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottomSheetToggle.setImageResource(R.drawable.ic_down);
                        isBottomSheetExpanded = true;
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottomSheetToggle.setImageResource(R.drawable.ic_up);
                        // Collapsing drops focus from the input so the keyboard is not left
                        // attached to a hidden field.
                        expressionInput.clearFocus();
                        isBottomSheetExpanded = false;
                }

            }
        });

        bottomSheetToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag before setting the state. onStateChanged later writes the same
                // value and sets the matching icon once the sheet settles.
                isBottomSheetExpanded = !isBottomSheetExpanded;
                bottomSheetBehavior.setState(isBottomSheetExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        legendRecycler.setLayoutManager(new LinearLayoutManager(this));
        legendRecycler.setAdapter(legendAdapter);

        expressionList.setLayoutManager(new LinearLayoutManager(this));
        expressionList.setNestedScrollingEnabled(false);
        expressionList.setItemAnimator(new DefaultItemAnimator());
        expressionList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        expressionList.setAdapter(expressionAdapter);

        // The drag directions are ACTION_STATE_IDLE, which is 0, so rows cannot be reordered. A
        // right swipe opens the editor and a left swipe deletes at once, with no confirmation.
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read when the swipe completes and captured by the editor
                // callbacks below.
                final int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.RIGHT) {
                    isEditingExpression = true;
                    editDialog = new ExpressionEditor(MainActivity.this, expressions.get(position), new ExpressionEditor.EditExpressionListener() {
                        @Override
                        public void onClosed() {
                            isEditingExpression = false;
                        }

                        @Override
                        public void onCancel() {
                            // After a swipe the row view stays translated off screen.
                            // notifyItemChanged rebinds it so it slides back with its old text.
                            expressionAdapter.refreshExpression(position);
                            isEditingExpression = false;
                        }

                        @Override
                        public void onConfirm(String expression) {
                            isEditingExpression = false;
                            // A true result from rejectIfBlank rejects the text here, as it
                            // does in addExpressionFromInput. The row is refreshed and keeps its
                            // old expression.
                            if (rejectIfBlank(expression)) {
                                expressionAdapter.refreshExpression(position);
                                return;
                            }
                            // Removes this row's own definition before the new text is validated,
                            // so the check sees only the definitions made by the other rows.
                            if (parsedFunctions.containsKey(position)) {
                                Distributions.registry.undefine(parsedFunctions.get(position));
                                parsedFunctions.remove(position);
                            }
                            if (isValidExpression(expression)) {
                                // Unlike addExpressionFromInput, the edit path stores the
                                // normalized text in place of what was typed.
                                expressionAdapter.replaceExpression(position, normalize(expression));
                            } else {
                                expressionAdapter.refreshExpression(position);
                            }
                        }
                    });
                } else {
                    expressionAdapter.deleteExpression(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints only during a swipe. iconMargin is a third of the row height, so the icon
                // is a square of side h/3, inset by h/3 from the top, the bottom and the near
                // edge. Example: for a 90 px row the margin is 30, and a right-swipe icon spans
                // left+30 to left+60 across and top+30 to bottom-30 down.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    final float iconMargin = (float) (itemView.getBottom() - itemView.getTop()) / 3;
                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#388E3C"));
                        // The right-swipe background runs from the row's left edge to dX, the
                        // current swipe offset.
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bitmap = drawableToBitmap(MainActivity.this, R.drawable.ic_edit);
                        RectF icon = new RectF(itemView.getLeft() + iconMargin, itemView.getTop() + iconMargin, itemView.getLeft() + 2 * iconMargin, itemView.getBottom() - iconMargin);
                        c.drawBitmap(bitmap, null, icon, paint);
                    } else {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        // dX is negative for a left swipe, so getRight()+dX is the left edge of
                        // the revealed strip.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bitmap = drawableToBitmap(MainActivity.this, R.drawable.ic_delete);
                        RectF icon = new RectF(itemView.getRight() - 2 * iconMargin, itemView.getTop() + iconMargin, itemView.getRight() - iconMargin, itemView.getBottom() - iconMargin);
                        c.drawBitmap(bitmap, null, icon, paint);
                    }
                }
                // The super call still moves the row view itself; the code above only paints
                // behind it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(expressionList);

        // Same path as the custom keyboard's done key, so both add the typed text only when it
        // passes validation.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpressionFromInput();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setText("");
            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialController.toggle();
            }
        });

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScreenshot();
            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphView.resetView();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingsDialog(MainActivity.this, new SettingsDialog.GraphSettingsListener() {
                    @Override
                    public void onApply() {
                        graphView.hardRefresh();
                    }

                    @Override
                    public void onClosed() {
                        if (isFullScreen) {
                            graphToolbar.setVisibility(View.VISIBLE);
                            InterstitialController.scheduleHide();
                            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                    }
                });
            }
        });

        legendToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLegendEnable = !isLegendEnable;
                legendToggle.setImageResource(isLegendEnable ? R.drawable.ic_up : R.drawable.ic_down);
                legendRecycler.setVisibility(isLegendEnable ? View.VISIBLE : View.GONE);
            }
        });

        openSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Warns only when there is something unsaved. A saved file or an empty list opens
                // the file picker straight away.
                if (isCurrentSave || expressions.isEmpty()) {
                    showOpenFileDialog();
                } else {
                    new ConfirmDialog(MainActivity.this, "Current File is unsaved", "Do you want to continue", "Continue", "Cancel", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive(ConfirmDialog confirm) {
                            showOpenFileDialog();
                            confirm.dismiss();
                        }
                    });
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already saved list makes the button do nothing.
                if (!isCurrentSave) {
                    // Blocks only when there are no rows and no file name. A named file whose rows
                    // were all removed can still be written, with an empty list.
                    if (expressions.isEmpty() && currentFileName.equals("")) {
                        showMessage("No Expression Entered");
                        return;
                    }
                    // The saved list is reloaded from storage before the 50-file check, which a
                    // file overwritten in place passes. refreshSavedFileNames keeps the name list
                    // that showSaveFileDialog checks in step with it.
                    loadSavedFiles();
                    refreshSavedFileNames();
                    // Example: with 50 stored files, saving over one of them passes because its
                    // name is present, while a new name is refused.
                    if (savedFiles.size() >= 50 && !savedFileNames.contains(currentFileName)) {
                        showMessage("Max file save of 50 limit reached");
                        return;
                    }
                    if (!currentFileName.equals("")) {
                        for (SavedItem saved : savedFiles) {
                            if (currentFileName.equals(saved.getTitle())) {
                                // Updating the key also changes the last-save text that
                                // bindFileHolder shows for this file.
                                saved.setExpressions(expressions);
                                saved.setKey(Distributions.timestamp());
                                saveSavedFiles();
                                isCurrentSave = true;
                                saveState();
                                updateSaveStatus();
                                return;
                            }
                        }
                    } else {
                        showSaveFileDialog();
                    }
                }
            }
        });

        // A long press acts as save-as: it always asks for a name. At 50 files it refuses even
        // when the chosen name would replace an existing one.
        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (expressions.isEmpty()) {
                    showMessage("No Expression Entered");
                    return true;
                }
                loadSavedFiles();
                refreshSavedFileNames();
                if (savedFiles.size() >= 50) {
                    showMessage("Max file save of 50 limit reached");
                    return true;
                }
                showSaveFileDialog();
                return true;
            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the list is saved, it is cleared at once and detached from its file. An
                // unsaved list needs confirmation, and confirming keeps currentFileName, so the
                // name then shows as unsaved.
                if (expressions.isEmpty()) return;
                if (isCurrentSave) {
                    expressions.clear();
                    isCurrentSave = false;
                    currentFileName = "";
                    saveState();
                    refreshUi();
                    return;
                }
                new ConfirmDialog(MainActivity.this, "UnSaved File", null, "Closed", "Cancel", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onPositive(ConfirmDialog confirm) {
                        expressions.clear();
                        refreshUi();
                        confirm.dismiss();
                    }
                });
            }
        });

        // This is the only place isQwertyOn is read back from storage.
        loadQwertyMode();

        KeyboardView keyboardView = findViewById(R.id.keyboard_view);
        keyboardHelper = new KeyboardController(this, keyboardView, expressionInput, new KeyboardController.Listener() {
            @Override
            public void onDone() {
                addExpressionFromInput();
            }
        });

        // Starts with the input unfocused and the custom keyboard hidden.
        expressionInput.clearFocus();
        keyboardHelper.hide();

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // Hidden gesture: long press, tap at least five times, then long press again to copy the messaging token
        fileNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long press arms a 4 s window and consumes the event. Taps during the
                // window raise tapCount. A second long press with at least five taps copies the
                // token. With fewer taps the method returns false, leaving the event unconsumed.
                boolean result = false;
                if (!isTapSequenceActive) {
                    isTapSequenceActive = true;
                    // Start reset timer
                    handler.removeCallbacks(resetTapRunnable);
                    handler.postDelayed(resetTapRunnable, 4000);
                    result = true;
                } else if (tapCount >= 5) {
                    // Reset immediately
                    handler.removeCallbacks(resetTapRunnable);
                    // The reset is posted rather than run inline, so it runs on the handler's
                    // looper after this listener returns.
                    handler.post(resetTapRunnable);
                    // Copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Token", FirebaseInstanceId.getInstance().getToken());
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                    result = true;
                }
                return result;
            }
        });

        fileNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while a sequence is armed, so ordinary taps on the name do
                // nothing.
                if (isTapSequenceActive)
                    tapCount++;
            }
        });
    }


    /**
     * Runs the connectivity check. Online with fewer than five attempts, it reads the remote
     * config. Online after that, or offline, it shows a blocking dialog only when the last config
     * read was never recorded or was at least 3 days ago. Example: a read 71 hours ago gives
     * toDays of 2, so no dialog appears and the app keeps working.
     */
    private void checkInternetConnection() {
        // Loads the stored timestamps first, so the 3-day test below does not use the zero
        // defaults of a fresh process.
        loadTimestamps();
        new InternetChecker(new InternetChecker.ConnectivityListener() {
            @Override
            public void onResult(Boolean hasConnection) {
                if (hasConnection) {
                    if (refreshAttempts < 5) {
                        refreshAttempts++;
                        checkRemoteConfig();
                    } else if (lastFirebaseConnectTime == 0 || TimeUnit.MILLISECONDS.toDays(Math.max(System.currentTimeMillis() - lastFirebaseConnectTime, 0)) >= 3) {
                        // The positive label is null, and the only action that does anything, the
                        // negative Exit, finishes the activity.
                        new ConfirmDialog(MainActivity.this, "Error!", "Something went wrong \n Please try Again Later", null, "Exit", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onPositive(ConfirmDialog confirm) {

                            }

                            @Override
                            public void onNegative() {
                                MainActivity.this.finish();
                            }
                        });
                    }
                } else if (lastFirebaseConnectTime == 0 || TimeUnit.MILLISECONDS.toDays(Math.max(System.currentTimeMillis() - lastFirebaseConnectTime, 0)) >= 3) {
                    new ConfirmDialog(MainActivity.this, "No Internet Connection", "This App require Internet Connection to work properly", "Retry", null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive(final ConfirmDialog dialog) {
                            // Hides Retry while the new check runs. Success dismisses the dialog
                            // and restarts the whole check; failure shows Retry again.
                            dialog.getPositiveButton().setVisibility(View.INVISIBLE);
                            new InternetChecker(new InternetChecker.ConnectivityListener() {
                                @Override
                                public void onResult(Boolean result) {
                                    if (result) {
                                        dialog.dismiss();
                                        checkInternetConnection();
                                    } else {
                                        dialog.getPositiveButton().setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }


    /**
     * Subscribes to the messaging topic, then reads the app_config node once. Each child is read
     * in its own try block, so a missing or wrongly typed child affects only its own field.
     * Casting a missing value gives null, and unboxing null into a long throws, which the catch
     * handles.
     */
    private void checkRemoteConfig() {
        FirebaseMessaging.getInstance().subscribeToTopic("calculator");
        FirebaseDatabase.getInstance().getReference("app_config").addListenerForSingleValueEvent(new ValueEventListener() {
            long defaultInterstitialDelay, defaultMaxDelay, lastVersion, currentVersion;
            String updateText, updateLink;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // On failure the delay fields keep their default of 0, and that is what
                    // AdTimer.saveDelays receives.
                    defaultInterstitialDelay = (Long) dataSnapshot.child("default_interstitial_ad_delay").getValue();
                } catch (Exception ignored) {

                }
                try {
                    defaultMaxDelay = (Long) dataSnapshot.child("default_max_interstitial_ad_delay").getValue();
                } catch (Exception ignored) {

                }
                try {
                    lastVersion = (Long) dataSnapshot.child("last_version").getValue();
                } catch (Exception e) {
                    // A missing or non-numeric version becomes Long.MAX_VALUE, which passes every
                    // comparison with 7 below.
                    lastVersion = Long.MAX_VALUE;
                }
                try {
                    currentVersion = (Long) dataSnapshot.child("current_version").getValue();
                } catch (Exception e) {
                    currentVersion = Long.MAX_VALUE;
                }
                try {
                    updateText = (String) dataSnapshot.child("update_text").getValue();
                } catch (Exception e) {
                    updateText = null;
                }
                try {
                    updateLink = (String) dataSnapshot.child("update_link").getValue();
                    // A null link throws inside Uri.parse, and the catch sets it to null.
                    if (Uri.parse(updateLink) == null)
                        updateLink = null;
                } catch (Exception e) {
                    updateLink = null;
                }
                try {
                    // Share text is published only when an update link exists, as the configured
                    // text and the link joined by a newline. Otherwise it is stored as empty,
                    // which hides the share menu item.
                    if (updateLink != null) {
                        shareText = (String) dataSnapshot.child("app_share_text").getValue();
                        shareText = shareText + "\n" + updateLink;
                        setShareText(shareText);
                    } else setShareText("");
                } catch (Exception ignored) {
                    setShareText("");
                }
                // Raises currentVersion to at least lastVersion, so a high last_version alone is
                // enough to pass the first test below.
                if (lastVersion > currentVersion)
                    currentVersion = lastVersion;
                AdTimer.saveDelays(defaultInterstitialDelay, defaultMaxDelay);
                saveFirebaseConnectTime();
                // The prompt needs currentVersion above 7, plus one of: lastVersion above 7, no
                // Later ever tapped, or a Later tap at least 7 days old. Later is offered only
                // when lastVersion is 7 or below, or there is no link. Example: current 9, last 5,
                // Later tapped 3 days ago means no prompt; from day 7 it shows again.
                if (7 < currentVersion && (7 < lastVersion || updateLaterTime == 0 || TimeUnit.MILLISECONDS.toDays(Math.max(
                        System.currentTimeMillis() - updateLaterTime, 0)) >= 7))
                    new ConfirmDialog(MainActivity.this, "Update Available", updateText, updateLink != null ? "Update" : null, 7 >= lastVersion || updateLink == null ? "Later" : null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onNegative() {
                            saveUpdateLaterTime();
                        }

                        @Override
                        public void onPositive(ConfirmDialog confirm) {
                            // Opens the link without dismissing the dialog.
                            Distributions.openUrl(MainActivity.this, updateLink);
                        }
                    });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read restarts the connectivity check; refreshAttempts caps the rereads
                // at five.
                checkInternetConnection();
            }
        });
    }


    /**
     * Pushes the static flags onto the views and rebuilds every row and the plot from expressions.
     * onResume and bulk changes such as opening or clearing a file call it.
     */
    private void refreshUi() {
        InterstitialController.setActive(isFullScreen);
        bottomSheetBehavior.setState(isBottomSheetExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetToggle.setImageResource(isBottomSheetExpanded ? R.drawable.ic_down : R.drawable.ic_up);
        legendToggle.setImageResource(isLegendEnable ? R.drawable.ic_up : R.drawable.ic_down);
        // Hides the legend with INVISIBLE, which keeps its space, while the legend toggle uses
        // GONE.
        legendRecycler.setVisibility(isLegendEnable ? View.VISIBLE : View.INVISIBLE);
        updateSaveStatus();
        if (!isBottomSheetExpanded || isFullScreen)
            hideKeyboard();
        expressionAdapter.refreshAll();
    }


    private void updateSaveStatus() {
        // The save icon is active only when there are unsaved rows.
        saveButton.setImageResource((!isCurrentSave && !expressions.isEmpty()) ?
                R.drawable.ic_save : R.drawable.ic_save_grey);
        fileNameText.setText(isCurrentSave ? currentFileName : "Unsaved File");
        // Overrides the text set just above. An empty name shows new_file, a saved file shows its
        // name, and an unsaved named file shows unsaved_file formatted with the name.
        if (currentFileName.equals(""))
            fileNameText.setText(R.string.new_file);
        else if (isCurrentSave)
            fileNameText.setText(currentFileName);
        else
            fileNameText.setText(getString(R.string.unsaved_file, currentFileName));
    }


    private void updateInputLimit() {
        // Input is disabled from 20 rows. A file opened with more rows is still loaded, but
        // nothing more can be typed in.
        if (expressions.size() >= 20) {
            expressionInput.setEnabled(false);
            expressionInput.setHint(R.string.max_lim);
        } else {
            expressionInput.setEnabled(true);
            expressionInput.setHint(R.string.expression_input);
        }
    }

    /**
     * Lets OpenFileAdapter close the dialog that hosts it once a file has been chosen.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private void showOpenFileDialog() {
        // Reloads from storage, so deletions and saves made since the last load are shown.
        loadSavedFiles();
        if (savedFiles.isEmpty()) {
            showMessage("No File Saved");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("Cancel", null);
        // The dialog is created before the adapter so the adapter's DismissCallback can close it.
        final AlertDialog dialog = builder.create();

        final RecyclerView listView = new RecyclerView(MainActivity.this);
        final OpenFileAdapter fileAdapter = new OpenFileAdapter(new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        listView.setAdapter(fileAdapter);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(MainActivity.this, LinearLayoutManager.VERTICAL));
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe either way asks before deleting. Answering No rebinds the row so it
                // slides back into place.
                final int position = viewHolder.getAdapterPosition();
                new ConfirmDialog(MainActivity.this, "Delete File?", null, "Yes", "No", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative() {
                        fileAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onPositive(ConfirmDialog confirm) {
                        fileAdapter.removeFileAt(position);
                        confirm.dismiss();
                    }
                });
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    final float iconMargin = (float) (itemView.getBottom() - itemView.getTop()) / 3;
                    if (dX > 0) {
                        // Both directions use the delete colour and icon, because either swipe
                        // deletes here.
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bitmap = drawableToBitmap(MainActivity.this, R.drawable.ic_delete);
                        RectF icon = new RectF(itemView.getLeft() + iconMargin, itemView.getTop() + iconMargin, itemView.getLeft() + 2 * iconMargin, itemView.getBottom() - iconMargin);
                        c.drawBitmap(bitmap, null, icon, paint);
                    } else {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap bitmap = drawableToBitmap(MainActivity.this, R.drawable.ic_delete);
                        RectF icon = new RectF(itemView.getRight() - 2 * iconMargin, itemView.getTop() + iconMargin, itemView.getRight() - iconMargin, itemView.getBottom() - iconMargin);
                        c.drawBitmap(bitmap, null, icon, paint);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(listView);
        final FrameLayout layout = new FrameLayout(this);
        // The margins are in pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Example: 40 px on the left, right and bottom and 80 px on top around the list.
        params.setMargins(40, 80, 40, 40);
        listView.setLayoutParams(params);
        layout.addView(listView);
        dialog.setTitle("Select File:");
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Offers a timestamp as the default name. Both callers call refreshSavedFileNames first, so
     * the name-clash check uses the current stored list.
     */
    private void showSaveFileDialog() {
        new InputDialog(this, Distributions.timestamp(), "Enter File Name", false, new InputDialog.FileNameListener() {
            @Override
            public void onCancel() {
                showMessage("Saving Cancel");
            }

            @Override
            public void onConfirm(final String fileName, final InputDialog dialog) {
                dialog.dismissIfShowing();
                // Removing spaces rejects names made only of spaces. Example: "   " becomes "" and
                // saving is cancelled.
                if (fileName.replace(" ", "").equals("")) {
                    showMessage("Invalid Name: Saving Cancel");
                } else if (!savedFileNames.contains(fileName)) {
                    // Appended at the end; the list is re-sorted only on the next loadSavedFiles.
                    savedFiles.add(new SavedItem(fileName, expressions, Distributions.timestamp()));
                    saveSavedFiles();
                    isCurrentSave = true;
                    currentFileName = fileName;
                    saveState();
                    updateSaveStatus();
                } else {
                    new ConfirmDialog(MainActivity.this, "File Already Exit", "Do ypu want yo replace it?", "YES", "NO", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive(ConfirmDialog confirm) {
                            // Drop the older file of the same name so it is replaced
                            Iterator<SavedItem> iterator = savedFiles.iterator();
                            while (iterator.hasNext()) {
                                if (fileName.equals(iterator.next().getTitle()))
                                    iterator.remove();
                            }
                            // The replacement gets a fresh timestamp key, so it shows as the most
                            // recent save.
                            savedFiles.add(new SavedItem(fileName, expressions, Distributions.timestamp()));
                            saveSavedFiles();
                            isCurrentSave = true;
                            currentFileName = fileName;
                            saveState();
                            updateSaveStatus();
                            confirm.dismiss();
                        }
                    });
                }
            }
        });
    }


    /**
     * Rebuilds the name list in the same order as savedFiles.
     */
    private void refreshSavedFileNames() {
        savedFileNames.clear();
        for (SavedItem savedItem : savedFiles) {
            savedFileNames.add(savedItem.getTitle());
        }
    }


    private void addExpressionFromInput() {
        String expression = expressionInput.getText().toString();
        // Adds only when rejectIfBlank is false and isValidExpression is true; the input is
        // cleared only on success.
        if (!rejectIfBlank(expression) && isValidExpression(expression)) {
            // The text is stored exactly as typed; only the edit path stores the normalized form.
            expressionAdapter.addExpression(expression);
            expressionInput.setText("");
        }
    }


    /**
     * Divides the usable width by the mean width of one digit, measured over ten fives. Example:
     * 400 px usable and a 200 px sample give 20 px per digit, so 20 digits.
     */
    private int measureDigitCount(TextView textView) {
        float width = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        float digitWidth = textView.getPaint().measureText("5555555555") / 10f;
        return (int) (width / digitWidth);
    }


    /**
     * Measured once and reused for every row, on the assumption that all result views share the
     * first one's width and font. The literal "Infinity" in the formatted text is replaced by the
     * ∞ sign.
     */
    private String formatResult(org.math.complex.Complex value, TextView outputView) {
        if (significantDigits == 0) {
            significantDigits = measureDigitCount(outputView);
        }
        return NumberFormatter.formatComplex(value, significantDigits, 2).replace("Infinity", "∞");
    }

    /**
     * A bitmap drawable returns its own bitmap. A vector is drawn onto a new ARGB_8888 bitmap at
     * its intrinsic size. Any other type, including a null result, throws
     * IllegalArgumentException.
     */
    private static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if ((drawable instanceof android.support.graphics.drawable.VectorDrawableCompat) || (drawable instanceof VectorDrawable)) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Also stores the text, so getShareText and the options menu see it after the activity is
     * recreated.
     */
    private void setShareText(String text) {
        shareText = text;
        MyApplication.appHelper.putString("appShareText", shareText);
    }

    //--------------------------------------------   Expression Editing   --------------------------------------------------------

    private boolean isValidExpression(String expression) {
        // Strips and normalizes the text, then compiles it without defining anything; definitions
        // are made only in rebuildParsedFunctions. If the text assigns a name, a name already
        // defined with the same arity is refused when it is reserved or predefined. Every failure
        // is shown through showMessage and returns false, preferring a non-blank exception message
        // and otherwise explainError or a generic line.
        expression = stripIgnored(expression);
        expression = normalize(expression);
        try {
            org.math.complex.CompiledExpression parsed = Distributions.registry.compile(expression);
            if (parsed.name != null) {
                Distributions.Flags flags = Distributions.registry.lookup(parsed.name, parsed.expression.arity());
                if (flags.isDefined()) {
                    if (flags.isReserved() || flags.isPredefined()) {
                        showMessage("Variable Already defined");
                        return false;
                    }
                }
            }
        } catch (SyntaxException e) {
            if (e.getMessage() != null && !e.getMessage().replace(" ", "").equals("")) {
                showMessage(e.getMessage());
            } else {
                showMessage(Distributions.explainError(expression));
            }
            return false;
        } catch (Exception e) {
            if (e.getMessage() != null && !e.getMessage().replace(" ", "").equals("")) {
                showMessage(e.getMessage());
            } else {
                showMessage("Error! : Please check entered expression");
            }
            return false;
        }
        return true;
    }

    // -------------------------------------- Keyboard Handling ---------------------------------------------------------------------

    @Override
    boolean shouldClearFocus(MotionEvent event) {
        // While the custom keyboard is up, a touch clears focus only when it lands outside both
        // the input layout and the keyboard. The raw screen coordinates are compared with the
        // global visible rectangles of each view.
        if (keyboardHelper.isVisible()) {
            Rect rect = new Rect();
            inputLayout.getGlobalVisibleRect(rect);
            if (rect.contains((int) event.getRawX(), (int) event.getRawY()))
                return false;
            keyboardHelper.getKeyboardView().getGlobalVisibleRect(rect);
            return !rect.contains((int) event.getRawX(), (int) event.getRawY());
        } else
            return false;
    }

    @Override
    String getScreenshotPath() {
        // Screenshots come from the graph view's own saved image.
        return graphView.saveImage();
    }

    @Override
    KeyboardController getKeyboard() {
        return keyboardHelper;
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: the keyboard, then an open edit dialog, then whatever
        // InterstitialController.tryHide hides. Only when tryHide returns false does the default
        // back behaviour run.
        if (keyboardHelper.isVisible()) {
            keyboardHelper.hide();
        } else if (editDialog != null && isEditingExpression && editDialog.isShowing()) {
            editDialog.dismiss();
        } else if (!InterstitialController.tryHide()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRootLayout(R.id.activity_main);

        setupViews();
        checkInternetConnection();
        if (AdTimer.isFirstBoot() && !hasShownHelp) {
            // Loads the stored list before testing it, so the seed rows are added only when
            // nothing was stored. The saveState that follows matters because onResume's
            // restoreState would otherwise reload the empty stored list over them.
            restoreState();
            if (expressions.isEmpty()) {
                expressions.addAll(defaultExpressions);
                saveState();
            }
            startActivity(new Intent(this, HelpActivity.class));
            hasShownHelp = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The share item shows only when the stored share text is non-empty, which
        // checkRemoteConfig decides.
        if (getShareText().equals(""))
            menu.findItem(R.id.action_share).setVisible(false);
        else menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_share:
                // Uses shareText, which the getShareText call in onCreateOptionsMenu refreshed
                // from storage.
                ShareCompat.IntentBuilder.from(this).setText(shareText).setType("text/plain").setChooserTitle("Share Calculator ++").startChooser();
                result = true;
                break;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                result = true;
                break;
            case R.id.action_3d:
                startActivity(new Intent(MainActivity.this, Graph3dActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        saveState();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restores before refreshing, so refreshUi rebuilds the rows and the plot from the stored
        // list and flags.
        super.onResume();
        restoreState();
        refreshUi();
        hideKeyboard();
    }

    // ------------------------------------- Getters and Setters ------------------------------------

    public String getShareText() {
        // Falls back to the current field when nothing is stored.
        shareText = MyApplication.appHelper.getString("appShareText", shareText);
        return shareText;
    }

    // --------------------------------------- Adapters -------------------------------------------------


    private class ExpressionAdapter extends RecyclerView.Adapter {

        /**
         * Order matters. The registry is rebuilt before the rows are notified, because binding
         * evaluates each row through it. rebuildGraphFunctions comes last because it reads
         * indexedFunctions. notifyDataSetChanged rebinds every row, so rows that use a name this
         * row defines show their new values.
         */
        private void replaceExpression(int position, String function) {
            expressions.set(position, function);
            resetSaveState();
            rebuildParsedFunctions();
            notifyItemChanged(position);
            notifyDataSetChanged();
            rebuildGraphFunctions();
        }

        private void addExpression(String expression) {
            // The size before the add is the new row's index.
            int count = expressions.size();
            expressions.add(expression);
            resetSaveState();
            rebuildParsedFunctions();
            notifyItemInserted(count);
            notifyDataSetChanged();
            rebuildGraphFunctions();
            updateInputLimit();
        }

        /**
         * Any change marks the list unsaved. Emptying it also drops the file name. Example:
         * deleting the only row of a named file clears the name, and the label shows new_file.
         */
        private void resetSaveState() {
            isCurrentSave = false;
            if (expressions.isEmpty())
                currentFileName = "";
            saveState();
            updateSaveStatus();
        }

        /**
         * Walks the rows in order, skipping rows with no indexed function and rows whose function
         * reports isHidden. Example: row 0 of arity 2, row 1 plottable and row 2 hidden give a
         * plotted list of just row 1, drawn with sColors[0].
         */
        private void rebuildGraphFunctions() {
            graphFunctions.clear();
            for (int i = 0; i < expressions.size(); i++) {
                if (indexedFunctions.containsKey(i) && !indexedFunctions.get(i).isHidden())
                    graphFunctions.add(indexedFunctions.get(i));
            }
            graphView.setFunctions(graphFunctions);
            legendAdapter.notifyDataSetChanged();
        }

        /**
         * Resets the registry, then compiles and defines every row in order. A row that throws is
         * skipped silently and gets no entry in either table. The ~, $ and # flags come from the
         * raw row text, while compiling uses the stripped text.
         */
        private void rebuildParsedFunctions() {
            Distributions.reloadRegistry();
            parsedFunctions.clear();
            indexedFunctions.clear();
            for (int i = 0; i < expressions.size(); i++) {
                try {
                    String expression = ScreenshotActivity.stripIgnored(expressions.get(i));
                    org.math.complex.CompiledExpression parsed = Distributions.registry.compile(expression);
                    GraphFunction graphFunction = new GraphFunction(expressions.get(i), expressions.get(i).contains("~"), expressions.get(i).contains("$"), expressions.get(i).contains("#"), parsed.expression);
                    org.math.complex.Definition definition = Distributions.registry.define(parsed);
                    if (definition != null && definition.isAdded() && definition.getSymbol() != null) {
                        parsedFunctions.put(i, definition.getSymbol());
                    }
                    // Only rows where parsed.expression.arity() is 0 or 1 get an entry, so indexedFunctions can
                    // hold fewer keys than expressions has rows.
                    if (parsed.expression.arity() == 0 || parsed.expression.arity() == 1)
                        indexedFunctions.put(i, graphFunction);
                } catch (Exception ignored) {

                }
            }
        }

        /**
         * Rebinds one row without touching the registry; the swipe handlers use it to restore a
         * swiped row.
         */
        private void refreshExpression(int position) {
            notifyItemChanged(position);
        }

        /**
         * Full rebuild from expressions in the same order as the edit methods, then the input
         * limit is rechecked.
         */
        private void refreshAll() {
            rebuildParsedFunctions();
            notifyDataSetChanged();
            rebuildGraphFunctions();
            updateInputLimit();
        }

        /**
         * Removing a row shifts later indices down, so both index tables are rebuilt from scratch
         * rather than adjusted.
         */
        private void deleteExpression(int position) {
            expressions.remove(position);
            resetSaveState();
            rebuildParsedFunctions();
            notifyItemRemoved(position);
            notifyDataSetChanged();
            rebuildGraphFunctions();
            updateInputLimit();
        }

        @Override
        public int getItemCount() {
            return expressions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createExpressionHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindExpressionHolder((ExpressionHolder) holder, position);
        }

        /**
         * Holds the index, expression, equals-sign and result views of one expression row.
         */
        class ExpressionHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView indexText, expressionText, equalsText, resultText;

            ExpressionHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.card_holder);
                indexText = itemView.findViewById(R.id.text_1);
                expressionText = itemView.findViewById(R.id.text_2);
                equalsText = itemView.findViewById(R.id.text_3);
                resultText = itemView.findViewById(R.id.text_4);
            }
        }

        /**
         * Shows the 1-based index and the raw text, then evaluates the stripped text on every
         * bind. A syntax error shows the exception message if it is non-blank, otherwise
         * explainError on the unstripped row text, otherwise a generic line. Any other exception
         * shows its message. In every error case both value fields are blanked.
         */
        public void bindExpressionHolder(ExpressionHolder holder, int position) {
            String index = (position + 1) + ".";
            String expression = expressions.get(position);
            holder.indexText.setText(index);
            holder.expressionText.setText(expression);
            try {
                expression = ScreenshotActivity.stripIgnored(expression);
                org.math.complex.Expression result = Distributions.registry.evaluate(expression);
                // A value is shown only when result.arity() is 0. Other results leave the row blank,
                // with no error.
                if (result.arity() == 0) {
                    holder.equalsText.setText("=");
                    holder.resultText.setText(formatResult(result.evaluateComplex(), holder.resultText));
                } else {
                    holder.equalsText.setText("");
                    holder.resultText.setText("");
                }
                // Clears any error left from an earlier bind of this recycled view.
                holder.resultText.setError(null);
            } catch (SyntaxException e) {
                holder.equalsText.setText("");
                holder.resultText.setText("");
                if (e.getMessage() != null && !e.getMessage().replace(" ", "").equals("")) {
                    holder.resultText.setError(e.getMessage());
                } else if (!Distributions.explainError(expressions.get(position)).equals("Error! : Please check entered expression")) {
                    holder.resultText.setError(Distributions.explainError(expressions.get(position)));
                } else {
                    holder.resultText.setError("Error! : Please check entered expression");
                }
            } catch (Exception e) {
                holder.equalsText.setText("");
                holder.resultText.setText("");
                holder.resultText.setError(e.getMessage());
            }
        }

        public ExpressionHolder createExpressionHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expression_rv_layout, parent, false);
            return new ExpressionHolder(itemView);
        }
    }

    /**
     * Its rows mirror graphFunctions. rebuildGraphFunctions notifies it whenever that list is
     * rebuilt.
     */
    private class LegendAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return graphFunctions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLegendHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLegendHolder((LegendHolder) holder, position);
        }

        class LegendHolder extends RecyclerView.ViewHolder {
            View colorView;
            TextView labelText;

            LegendHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.legend_col);
                labelText = itemView.findViewById(R.id.legend_text);
            }
        }

        public void bindLegendHolder(LegendHolder holder, int position) {
            // The colour index is the position in graphFunctions, the same order GraphView
            // receives, so each swatch matches its curve.
            holder.colorView.setBackgroundColor(GraphView.sColors[position]);
            holder.labelText.setText(graphFunctions.get(position).getName());
        }

        public LegendHolder createLegendHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_rv_layout, parent, false);
            return new LegendHolder(itemView);
        }
    }


    /**
     * Lists savedFiles in the dialog from showOpenFileDialog. Tapping a row loads that file into
     * the expression list; the swipe handler deletes rows through removeFileAt.
     */
    private class OpenFileAdapter extends RecyclerView.Adapter {

        DismissCallback dismissCallback;

        OpenFileAdapter(DismissCallback dismissCallback) {
            this.dismissCallback = dismissCallback;
        }

        /**
         * Deleting the open file detaches the current list from it, so the list shows as unsaved
         * with no name. Both the file list and the state are written to storage at once.
         */
        private void removeFileAt(int position) {
            SavedItem item = savedFiles.remove(position);
            if (item.getTitle().equals(currentFileName)) {
                isCurrentSave = false;
                currentFileName = "";
            }
            saveSavedFiles();
            saveState();
            updateSaveStatus();
            OpenFileAdapter.this.notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return savedFiles.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFileHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFileHolder((FileHolder) holder, position);
        }


        class FileHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView nameText, dateText;

            FileHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.file_card);
                nameText = itemView.findViewById(R.id.file_name);
                dateText = itemView.findViewById(R.id.last_save);
            }
        }

        public void bindFileHolder(final FileHolder holder, int position) {
            holder.nameText.setText(getString(R.string.file_name, savedFiles.get(position).getTitle()));
            holder.dateText.setText(getString(R.string.last_save, savedFiles.get(position).getKey()));
            // Reads the position when the tap happens rather than capturing the bound position,
            // because rows above may have been deleted since the bind.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the file's rows into the shared list, marks it saved under its title
                    // and closes the dialog. It then stores the state, and refreshUi rebuilds the
                    // registry, the rows and the plot.
                    expressions.clear();
                    expressions.addAll(savedFiles.get(holder.getAdapterPosition()).getExpressions());
                    isCurrentSave = true;
                    currentFileName = savedFiles.get(holder.getAdapterPosition()).getTitle();
                    dismissCallback.onDismiss();
                    saveState();
                    refreshUi();
                }
            });
        }

        public FileHolder createFileHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_file_rv_layout, parent, false);
            return new FileHolder(itemView);
        }
    }

}

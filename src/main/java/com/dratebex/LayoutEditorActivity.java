/*
 * Runs a full-screen editor for the button grid of one menu page in a fixed landscape layout.
 * Buttons loaded through MegalDbManager are held in the buttons list, drawn and hit-tested on
 * LayoutCanvasView, and changed by taps, drags, the resize dot and panel commands until
 * saveCurrentPage writes them back. Positions are kept per zone, a 10-column LEFT area and a
 * 6-column RIGHT area, and converted to a 16-column screen grid for drawing, hit-testing and
 * pasting. Selection, clipboard, dirty flag and drag state are activity fields shared by the
 * command methods and the touch handler, and each change ends with the update and invalidate calls
 * that bring the views in line with the lists. onCreate must build the views and load the page
 * list before restoring saved state, because restore checks the saved page against that list.
 */
package com.dratebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds all editor state in its own fields; the three nested view classes are inner classes that
 * read and change these fields directly, so drawing, touch handling and the panel commands all
 * work on one shared model.
 */
public final class LayoutEditorActivity extends ComponentActivity {
    /**
     * Every loaded, saved and newly built button gets this orientation, and it is the orientation
     * passed to the database for loading and saving.
     */
    private static final String LAYOUT_ORIENTATION = "LANDSCAPE";
    /**
     * Zone widths in cells; a RIGHT column c sits at screen column LEFT_GRID_COLS + c, so RIGHT
     * col 1 is screen col 11 and RIGHT col 6 is screen col 16.
     */
    private static final int LEFT_GRID_COLS = 10;
    private static final int RIGHT_GRID_COLS = 6;
    private static final int TOTAL_GRID_COLS = LEFT_GRID_COLS + RIGHT_GRID_COLS;
    /**
     * Rows are shared by both zones and numbered from 1; row 1 of screen columns 11 to 16 is the
     * fixed message bar, which placement and hit-testing refuse.
     */
    private static final int GRID_ROWS = 10;
    /**
     * Gap between cells and padding around the grid, in dp, converted to pixels in
     * calculateGridMetrics.
     */
    private static final int GRID_GAP_DP = 5;
    private static final int GRID_PAD_DP = 8;

    /**
     * Area of the black "FIXED REGISTER BOX" drawn in onDraw, in screen columns: rows 2 to 9 and
     * columns 13 to 16, which are RIGHT cols 3 to 6. These values are used only for drawing.
     */
    private static final int LANDSCAPE_REGISTER_ROW = 2;
    private static final int LANDSCAPE_REGISTER_COL = 13;
    private static final int LANDSCAPE_REGISTER_ROW_SPAN = 8;
    private static final int LANDSCAPE_REGISTER_COL_SPAN = 4;

    /**
     * Canvas and panel colors as ints; button colors are instead stored on each button as hex
     * strings and parsed during drawing with a fallback.
     */
    private static final int COLOR_APP_BG = Color.rgb(18, 23, 31);
    private static final int COLOR_SURFACE = Color.rgb(22, 27, 37);
    private static final int COLOR_SURFACE_2 = Color.rgb(29, 35, 48);
    private static final int COLOR_SURFACE_3 = Color.rgb(38, 46, 64);
    private static final int COLOR_FUNCTION_BUTTON = Color.rgb(72, 72, 72);
    private static final int COLOR_BLUE = Color.rgb(21, 149, 248);
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_MUTED = Color.rgb(160, 167, 181);
    /**
     * Default hex strings given to new buttons by defaultButton and the builders; the first three
     * are also offered in the color picker.
     */
    private static final String FUNCTION_BUTTON_HEX = "#484848";
    private static final String MENU_BUTTON_HEX = "#707070";
    private static final String MENU_BUTTON_ACTIVE_HEX = "#707070";
    private static final String PRODUCT_BUTTON_HEX = "#EEF1F4";
    private static final String PRODUCT_BUTTON_TEXT_HEX = "#111827";
    private static final String ACTION_TEXT_HEX = "#FFFFFF";

    /**
     * Written with the bundle and compared on restore; a bundle carrying any other number, or
     * none, is rejected and the page is loaded from the database instead.
     */
    private static final int SAVED_STATE_VERSION = 3;
    /**
     * Bundle keys shared by onSaveInstanceState and restoreEditorState; both methods must use the
     * same key for each value.
     */
    private static final String STATE_VERSION = "layout_editor.version";
    private static final String STATE_PAGE_CODE = "layout_editor.page_code";
    private static final String STATE_BUTTONS = "layout_editor.buttons";
    private static final String STATE_SELECTED_BUTTONS = "layout_editor.selected_buttons";
    private static final String STATE_SELECTED_EMPTY_CELLS = "layout_editor.selected_empty_cells";
    private static final String STATE_SELECTED_INDEX = "layout_editor.selected_index";
    private static final String STATE_COPIED_BUTTONS = "layout_editor.copied_buttons";
    private static final String STATE_COPIED_EMPTY_CELLS = "layout_editor.copied_empty_cells";
    private static final String STATE_DIRTY = "layout_editor.dirty";
    private static final String STATE_SAVED_ANY = "layout_editor.saved_any";
    private static final String STATE_PASTE_MODE = "layout_editor.paste_mode";
    private static final String STATE_PAN_ENABLED = "layout_editor.pan_enabled";
    private static final String STATE_TOOLS_OPEN = "layout_editor.tools_open";
    private static final String STATE_SCROLL_X = "layout_editor.scroll_x";
    private static final String STATE_SCROLL_Y = "layout_editor.scroll_y";

    /**
     * Receives the position of the tapped item in the list passed to showPicker, so each handler
     * indexes its own arrays with it.
     */
    private interface ChoiceHandler {
        void onChoice(int index);
    }

    /**
     * A selected or copied blank cell, in zone coordinates: zone code plus 1-based row and column
     * within that zone.
     */
    private static final class CellSelection {
        String zoneCode;
        int rowIndex;
        int colIndex;
    }

    /**
     * Result of hit-testing or of zoneForScreenCol: a zone and the column inside it, plus the row
     * when it comes from hitTestCellAt.
     */
    private static final class CellHit {
        String zoneCode;
        int rowIndex;
        int colIndex;
    }

    /**
     * Opened in onCreate and closed in onDestroy; every load and save in the editor goes through
     * it.
     */
    private MegalDbManager db;
    /**
     * Replaced in onCreate by the normalized code from saved preferences; used for money labels
     * and quick-tender captions.
     */
    private String currencyCode = "GBP";
    /**
     * Code of the page being edited; comparisons with other page codes use equalsIgnoreCase
     * throughout.
     */
    private String pageCode = "";
    private String pageTitle = "";
    /**
     * Working copy of the page's buttons. List position is the identity used by the selection,
     * drag and resize fields, so removing an item shifts every later index.
     */
    private final List<Models.ActionButton> buttons = new ArrayList<>();
    /**
     * Pages offered by the spinner, in spinner order, so a spinner position indexes this list
     * directly.
     */
    private final List<Models.MenuPageInfo> pageList = new ArrayList<>();
    /**
     * Indices into buttons; may briefly hold stale or duplicate entries, which normalizeSelection
     * removes whenever selectedButtonCount is called.
     */
    private final List<Integer> selectedButtons = new ArrayList<>();
    /**
     * Blank cells chosen by tapping or left selected after a paste; copy records these as blanks
     * in the pattern.
     */
    private final List<CellSelection> selectedEmptyCells = new ArrayList<>();
    /**
     * Clipboard; loadPage leaves it alone, so a pattern copied on one page can be pasted on
     * another.
     */
    private final List<Models.ActionButton> copiedButtons = new ArrayList<>();
    private final List<CellSelection> copiedEmptyCells = new ArrayList<>();
    /**
     * The primary selected button, used by the single-button commands and the resize dot; -1 when
     * nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Drag state for one touch gesture: the dragged button, the other button under the finger as a
     * swap target, and the zone of the empty-cell target. resetDragState clears all of them.
     */
    private int dragButtonIndex = -1;
    private int dragHoverButtonIndex = -1;
    private String dragZoneCode = "";
    private int resizeButtonIndex = -1;
    /**
     * Zone-relative drop cell while dragging, meaningful only while hasDragTarget is true.
     */
    private int dragRow;
    private int dragCol;
    private boolean hasDragTarget;
    private boolean dragging;
    private boolean resizing;
    private boolean movedDuringDrag;
    /**
     * Touch-down point, used to tell a tap from a drag with a 6dp threshold.
     */
    private float downX;
    private float downY;
    /**
     * dirty marks unsaved edits on this page; savedAny records that any save happened during this
     * session and decides the result closeEditor returns.
     */
    private boolean dirty;
    private boolean savedAny;
    /**
     * While true, the next canvas tap pastes the clipboard with the tapped cell as its top-left
     * corner.
     */
    private boolean pasteMode;
    /**
     * Raised while the spinner's adapter or selection is changed in code, so the item listener
     * ignores those callbacks.
     */
    private boolean loadingPages;
    /**
     * Whether the tool sheet is open in compact layouts; forced false whenever the side panel is
     * in use.
     */
    private boolean toolsOpen;
    /**
     * Remember whether the side panel was in use at the previous applyResponsiveLayout, to detect
     * a switch from side panel to compact layout.
     */
    private boolean responsiveModeApplied;
    private boolean lastSidePanel;
    /**
     * Display cutout safe insets in pixels, applied as root padding and passed to
     * LayoutEditorProfile.
     */
    private int safeInsetLeftPx;
    private int safeInsetTopPx;
    private int safeInsetRightPx;
    private int safeInsetBottomPx;

    private TextView lblTitle;
    private TextView lblSelected;
    private TextView lblInstructions;
    private Spinner cmbPage;
    private Button btnUp;
    private Button btnDown;
    private Button btnLeft;
    private Button btnRight;
    private Button btnEditText;
    private Button btnChangeColor;
    private Button btnChangeTextColor;
    private Button btnSave;
    private Button btnDelete;
    private Button btnCopy;
    private Button btnPaste;
    private Button btnPan;
    private Button btnTools;
    private Button btnSheetClose;

    /**
     * workspace stacks the viewport, the scrim and the tool panel, in that z-order once
     * applyResponsiveLayout calls bringToFront.
     */
    private FrameLayout workspace;
    private View toolsScrim;
    private ScrollView sideScroll;
    /**
     * The viewport is a clipping, scrolling parent of the one canvas view, which can be larger
     * than the viewport.
     */
    private EditorViewport editorViewport;
    private LayoutCanvasView canvasView;
    private ResponsiveRootLayout responsiveRoot;

    /**
     * Sets up the window, database and views, then restores state or loads the page. The order
     * matters: requestWindowFeature must run before setContentView inside buildInterface, the
     * spinner must exist before loadPageList fills it, and the page list must be loaded before
     * restoreEditorState, which rejects a saved page that is not in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        TillImmersiveMode.apply(getWindow());
        // Each insets delivery updates the cutout padding and reruns the responsive layout; the
        // insets are returned unchanged so child views still receive them.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
            updateSafeInsets(insets);
            return insets;
        });

        db = new MegalDbManager(this);
        db.initAll();
        // Preferences are read once here, so a currency change made elsewhere shows only when the
        // editor is opened again.
        currencyCode = CurrencyProfile.normalize(db.loadPreferences().currencyCode);

        // On compact layouts the back key first closes an open tool sheet; otherwise it goes
        // through closeEditor, which may ask to save unsaved changes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (toolsOpen && !responsiveProfile().usesSidePanel()) {
                    setToolsOpen(false);
                } else {
                    closeEditor();
                }
            }
        });

        // A missing or blank extra falls back to the database's default page code.
        pageCode = getIntent().getStringExtra("pageCode");
        if (pageCode == null || pageCode.trim().isEmpty()) {
            pageCode = db.getDefaultPageCode();
        }

        buildInterface();
        loadPageList();
        // restoreEditorState returns false for a fresh start or a rejected bundle; pageCode is
        // then either the intent's page or a saved page that passed the first check, and it is
        // loaded from the database.
        if (!restoreEditorState(savedInstanceState)) {
            loadPage(pageCode);
        }
        // Asks for insets again now that the content view exists, so the listener above runs
        // against the built root layout.
        getWindow().getDecorView().requestApplyInsets();
    }

    /**
     * TillImmersiveMode.apply runs again on resume and whenever the window regains focus, not only
     * in onCreate, so it is repeated after dialogs close and after returning to the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TillImmersiveMode.apply(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            TillImmersiveMode.apply(getWindow());
        }
    }

    /**
     * Saves what is needed to rebuild the session: buttons and clipboard as encoded string lists,
     * selections, flags and the viewport scroll. Drag and resize state is not saved; restore
     * resets it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The version goes in first so restoreEditorState can reject the whole bundle before
        // decoding anything else.
        outState.putInt(STATE_VERSION, SAVED_STATE_VERSION);
        outState.putString(STATE_PAGE_CODE, pageCode);
        outState.putStringArrayList(
                STATE_BUTTONS,
                LayoutEditorStateCodec.encodeButtons(buttons)
        );
        outState.putIntegerArrayList(
                STATE_SELECTED_BUTTONS,
                new ArrayList<>(selectedButtons)
        );
        // CellSelection objects are converted to codec Cells before encoding; restoredCells does
        // the reverse.
        outState.putStringArrayList(
                STATE_SELECTED_EMPTY_CELLS,
                LayoutEditorStateCodec.encodeCells(savedCells(selectedEmptyCells))
        );
        outState.putInt(STATE_SELECTED_INDEX, selectedIndex);
        outState.putStringArrayList(
                STATE_COPIED_BUTTONS,
                LayoutEditorStateCodec.encodeButtons(copiedButtons)
        );
        outState.putStringArrayList(
                STATE_COPIED_EMPTY_CELLS,
                LayoutEditorStateCodec.encodeCells(savedCells(copiedEmptyCells))
        );
        outState.putBoolean(STATE_DIRTY, dirty);
        outState.putBoolean(STATE_SAVED_ANY, savedAny);
        outState.putBoolean(STATE_PASTE_MODE, pasteMode);
        // The viewport is null only before buildInterface; pan and scroll then save as off and 0.
        outState.putBoolean(STATE_PAN_ENABLED,
                editorViewport != null && editorViewport.isPanEnabled());
        outState.putBoolean(STATE_TOOLS_OPEN, toolsOpen);
        outState.putInt(STATE_SCROLL_X, editorViewport == null ? 0 : editorViewport.getScrollX());
        outState.putInt(STATE_SCROLL_Y, editorViewport == null ? 0 : editorViewport.getScrollY());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reruns the responsive layout after the current pass through post, and asks for fresh insets
     * because the cutout's position depends on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (responsiveRoot != null) {
            responsiveRoot.post(this::applyResponsiveLayout);
        }
        getWindow().getDecorView().requestApplyInsets();
    }

    /**
     * db is null only when onCreate stopped before creating it.
     */
    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Builds the view tree in code: a black header, a workspace FrameLayout holding viewport,
     * scrim and tool panel, and a bottom bar. The panel's width and visibility are left to
     * applyResponsiveLayout, called at the end.
     */
    private void buildInterface() {
        responsiveRoot = new ResponsiveRootLayout(this);
        responsiveRoot.setOrientation(LinearLayout.VERTICAL);
        responsiveRoot.setBackgroundColor(COLOR_APP_BG);
        setContentView(responsiveRoot);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(18), 0, dp(18), 0);
        header.setBackgroundColor(Color.BLACK);
        lblTitle = label("", 18, true, COLOR_TEXT);
        lblTitle.setSingleLine(true);
        lblTitle.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(lblTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        // Header is at least 56dp and grows with the profile's touch target: a 48dp target gives
        // max(56, 56) = 56dp, a 60dp target gives 68dp.
        responsiveRoot.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(Math.max(56, minimumInteractiveTargetDp() + 8))));

        // Weight 1 with height 0 gives the workspace all height left between header and bottom
        // bar.
        workspace = new FrameLayout(this);
        workspace.setBackgroundColor(COLOR_APP_BG);
        responsiveRoot.addView(workspace, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        editorViewport = new EditorViewport(this);
        editorViewport.setBackgroundColor(COLOR_APP_BG);
        canvasView = new LayoutCanvasView(this);
        editorViewport.addView(canvasView);
        workspace.addView(editorViewport, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Dark overlay behind the compact tool sheet; a tap outside the sheet lands on the scrim
        // and closes it.
        toolsScrim = new View(this);
        toolsScrim.setBackgroundColor(Color.argb(150, 0, 0, 0));
        toolsScrim.setOnClickListener(v -> setToolsOpen(false));
        toolsScrim.setVisibility(View.GONE);
        workspace.addView(toolsScrim, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The tool panel; the 360dp width set here is replaced by applyResponsiveLayout.
        sideScroll = new ScrollView(this);
        sideScroll.setFillViewport(true);
        sideScroll.setVerticalScrollBarEnabled(false);
        sideScroll.setBackgroundColor(COLOR_SURFACE);

        LinearLayout sidebar = new LinearLayout(this);
        sidebar.setOrientation(LinearLayout.VERTICAL);
        sidebar.setPadding(dp(16), dp(18), dp(16), dp(16));
        sidebar.setBackgroundColor(COLOR_SURFACE);
        sideScroll.addView(sidebar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        workspace.addView(sideScroll, new FrameLayout.LayoutParams(
                dp(360),
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.END));

        // Shown only in compact layouts, where the panel is a sheet that can be closed.
        btnSheetClose = sidebarButton("Hide Editor Tools");
        btnSheetClose.setOnClickListener(v -> setToolsOpen(false));
        sidebar.addView(btnSheetClose, fullWidthButtonParams(0));

        sidebar.addView(label("Screen Layout", 12, true, COLOR_TEXT));
        cmbPage = new Spinner(this);
        cmbPage.setMinimumHeight(dp(minimumInteractiveTargetDp()));
        sidebar.addView(cmbPage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Page changes go through confirmPendingChanges; if the user cancels or the save fails,
        // the spinner is put back on the current page.
        cmbPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores callbacks caused by code changing the adapter or selection, and
                // positions outside pageList.
                if (loadingPages || position < 0 || position >= pageList.size()) return;
                String nextPage = pageList.get(position).pageCode;
                // Choosing the page already open, including the callback that follows
                // setComboToCurrentPage, does nothing.
                if (nextPage.equalsIgnoreCase(pageCode)) return;
                confirmPendingChanges("switching screens", () -> loadPage(nextPage), () -> setComboToCurrentPage());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fixed text matching TOTAL_GRID_COLS by GRID_ROWS and LAYOUT_ORIENTATION.
        TextView lblLayout = label("Layout: 16 x 10 Landscape", 12, true, COLOR_MUTED);
        lblLayout.setPadding(0, dp(10), 0, 0);
        sidebar.addView(lblLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        btnSave = sidebarButton("Save This Screen");
        btnSave.setOnClickListener(v -> saveCurrentPage());
        sidebar.addView(btnSave, fullWidthButtonParams(12));

        Button btnAdd = sidebarButton("Add New Button");
        btnAdd.setOnClickListener(v -> addButton());
        sidebar.addView(btnAdd, fullWidthButtonParams(8));

        btnDelete = sidebarButton("Delete Selected Button");
        btnDelete.setOnClickListener(v -> deleteSelectedButtons());
        sidebar.addView(btnDelete, fullWidthButtonParams(8));

        btnCopy = sidebarButton("Copy Selected Buttons");
        btnCopy.setOnClickListener(v -> copySelectedButtons());
        sidebar.addView(btnCopy, fullWidthButtonParams(8));

        btnPaste = sidebarButton("Paste Copied Buttons");
        btnPaste.setOnClickListener(v -> beginPaste());
        sidebar.addView(btnPaste, fullWidthButtonParams(8));

        btnEditText = sidebarButton("Edit Button Text");
        btnEditText.setOnClickListener(v -> editButtonText());
        sidebar.addView(btnEditText, fullWidthButtonParams(8));

        btnChangeColor = sidebarButton("Change Button Color");
        btnChangeColor.setOnClickListener(v -> chooseColor(false));
        sidebar.addView(btnChangeColor, fullWidthButtonParams(8));

        btnChangeTextColor = sidebarButton("Change Text Color");
        btnChangeTextColor.setOnClickListener(v -> chooseColor(true));
        sidebar.addView(btnChangeTextColor, fullWidthButtonParams(8));

        lblSelected = label("", 12, true, COLOR_TEXT);
        lblSelected.setPadding(0, dp(14), 0, dp(8));
        sidebar.addView(lblSelected, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        lblInstructions = label("", 11, false, COLOR_MUTED);
        lblInstructions.setPadding(0, 0, 0, dp(8));
        sidebar.addView(lblInstructions, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Direction buttons nudge the single selected button one cell; moveSelectedBy takes the
        // column delta first, then the row delta.
        btnUp = sidebarButton("Move Up");
        btnUp.setOnClickListener(v -> moveSelectedBy(0, -1));
        sidebar.addView(btnUp, fullWidthButtonParams(8));

        LinearLayout moveRow = new LinearLayout(this);
        moveRow.setOrientation(LinearLayout.HORIZONTAL);
        btnLeft = sidebarButton("Move Left");
        btnLeft.setOnClickListener(v -> moveSelectedBy(-1, 0));
        btnRight = sidebarButton("Move Right");
        btnRight.setOnClickListener(v -> moveSelectedBy(1, 0));
        LinearLayout.LayoutParams moveHalf = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        moveRow.addView(btnLeft, moveHalf);
        LinearLayout.LayoutParams moveHalfRight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        moveHalfRight.setMargins(dp(8), 0, 0, 0);
        moveRow.addView(btnRight, moveHalfRight);
        sidebar.addView(moveRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        btnDown = sidebarButton("Move Down");
        btnDown.setOnClickListener(v -> moveSelectedBy(0, 1));
        sidebar.addView(btnDown, fullWidthButtonParams(8));

        // Bottom bar of four equal-weight buttons; applyResponsiveLayout hides "Tools" in
        // side-panel layouts.
        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(dp(8), dp(6), dp(8), dp(6));
        bottomBar.setBackgroundColor(Color.BLACK);
        btnTools = sidebarButton("Tools");
        btnTools.setOnClickListener(v -> setToolsOpen(!toolsOpen));
        addBottomButton(bottomBar, btnTools, 0);
        btnPan = sidebarButton("Pan: Off");
        // Toggles from the viewport's own flag, and setPanEnabled keeps the button label in step
        // with it.
        btnPan.setOnClickListener(v -> setPanEnabled(!editorViewport.isPanEnabled()));
        addBottomButton(bottomBar, btnPan, 6);
        Button bottomSave = sidebarButton("Save");
        bottomSave.setOnClickListener(v -> saveCurrentPage());
        addBottomButton(bottomBar, bottomSave, 6);
        Button bottomClose = sidebarButton("Close");
        bottomClose.setOnClickListener(v -> closeEditor());
        addBottomButton(bottomBar, bottomClose, 6);
        responsiveRoot.addView(bottomBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(Math.max(64, minimumInteractiveTargetDp() + 12))));

        // The first pass runs before views are measured, so the profile comes from window bounds
        // or display metrics; later passes are posted when sizes or insets change.
        applyResponsiveLayout();
    }

    /**
     * Full-width panel row with only a top margin, given in dp.
     */
    private LinearLayout.LayoutParams fullWidthButtonParams(int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(topMarginDp), 0, 0);
        return params;
    }

    /**
     * Zero width with weight 1 splits the bar equally; the margin is on the left only, so the
     * first button sits flush.
     */
    private void addBottomButton(LinearLayout parent, Button button, int marginLeftDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f);
        params.setMargins(dp(marginLeftDp), 0, 0, 0);
        parent.addView(button, params);
    }

    /**
     * Uses only display cutout safe insets, available from API 28; system bar insets are not
     * added. With a null cutout or an older API all four values become 0.
     */
    private void updateSafeInsets(WindowInsets insets) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && insets.getDisplayCutout() != null) {
            left = Math.max(left, insets.getDisplayCutout().getSafeInsetLeft());
            top = Math.max(top, insets.getDisplayCutout().getSafeInsetTop());
            right = Math.max(right, insets.getDisplayCutout().getSafeInsetRight());
            bottom = Math.max(bottom, insets.getDisplayCutout().getSafeInsetBottom());
        }
        safeInsetLeftPx = left;
        safeInsetTopPx = top;
        safeInsetRightPx = right;
        safeInsetBottomPx = bottom;
        // Root padding keeps header, workspace and bottom bar out of the cutout; the layout rerun
        // is posted so the profile sees the new insets.
        if (responsiveRoot != null) {
            responsiveRoot.setPadding(left, top, right, bottom);
            responsiveRoot.post(this::applyResponsiveLayout);
        }
    }

    /**
     * Builds a LayoutEditorProfile from window size, insets, density and font scale. Size comes
     * from current window metrics on API 30 and later, else from the decor view once it has a
     * size, else from display metrics. Every call recomputes the profile, so dp-sized views get
     * values for the current window.
     */
    private LayoutEditorProfile responsiveProfile() {
        int fallbackWidth = getResources().getDisplayMetrics().widthPixels;
        int fallbackHeight = getResources().getDisplayMetrics().heightPixels;
        int width = fallbackWidth;
        int height = fallbackHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
            width = Math.max(1, bounds.width());
            height = Math.max(1, bounds.height());
        } else if (getWindow().getDecorView().getWidth() > 0
                && getWindow().getDecorView().getHeight() > 0) {
            width = getWindow().getDecorView().getWidth();
            height = getWindow().getDecorView().getHeight();
        }
        return LayoutEditorProfile.calculate(
                width,
                height,
                safeInsetLeftPx,
                safeInsetTopPx,
                safeInsetRightPx,
                safeInsetBottomPx,
                getResources().getDisplayMetrics().density,
                getResources().getConfiguration().fontScale
        );
    }

    /**
     * Minimum touch size in dp from the current profile, used for button heights, the spinner,
     * grid cells and the resize dot's touch area.
     */
    private int minimumInteractiveTargetDp() {
        return responsiveProfile().interactiveTargetDp;
    }

    /**
     * Chooses between a fixed side panel, with the viewport narrowed by a right margin, and a
     * compact sheet, with the viewport full width and the panel overlaid only while toolsOpen. It
     * may be called repeatedly and returns early before the views exist.
     */
    private void applyResponsiveLayout() {
        if (workspace == null || editorViewport == null || sideScroll == null) return;
        LayoutEditorProfile profile = responsiveProfile();
        boolean sidePanel = profile.usesSidePanel();
        // Moving from side panel to compact layout closes the sheet, so a rotation or resize does
        // not leave the tools covering the canvas.
        if (responsiveModeApplied && lastSidePanel && !sidePanel) {
            toolsOpen = false;
        }
        responsiveModeApplied = true;
        lastSidePanel = sidePanel;

        FrameLayout.LayoutParams viewportParams =
                (FrameLayout.LayoutParams) editorViewport.getLayoutParams();
        viewportParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        viewportParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        viewportParams.gravity = Gravity.START;
        // In side-panel mode the right margin equals the panel width, so the grid is laid out
        // beside the panel and not under it.
        viewportParams.setMargins(0, 0, sidePanel ? dp(profile.sidePanelWidthDp) : 0, 0);
        editorViewport.setLayoutParams(viewportParams);

        FrameLayout.LayoutParams sideParams =
                (FrameLayout.LayoutParams) sideScroll.getLayoutParams();
        sideParams.gravity = Gravity.END;
        if (sidePanel) {
            sideParams.width = dp(profile.sidePanelWidthDp);
        } else {
            // Compact sheet width is the profile's available width in pixels, at least 1px and at
            // most 600dp; e.g. 400dp available at density 2 gives min(800, 1200) = 800px.
            int compactWidth = Math.min(
                    Math.max(1, Math.round(profile.availableWidthDp * getResources().getDisplayMetrics().density)),
                    dp(600));
            sideParams.width = compactWidth;
        }
        sideParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        sideScroll.setLayoutParams(sideParams);

        if (btnTools != null) {
            btnTools.setVisibility(sidePanel ? View.GONE : View.VISIBLE);
            btnTools.setText(toolsOpen ? "Hide Tools" : "Tools");
        }
        if (btnSheetClose != null) {
            btnSheetClose.setVisibility(sidePanel ? View.GONE : View.VISIBLE);
        }
        // With a side panel the panel is visible; in compact mode it follows toolsOpen, and so
        // does the scrim.
        sideScroll.setVisibility(sidePanel ? View.VISIBLE
                : (toolsOpen ? View.VISIBLE : View.GONE));
        toolsScrim.setVisibility(!sidePanel && toolsOpen ? View.VISIBLE : View.GONE);
        // The scrim is raised first and then the panel, so the panel ends on top with the scrim
        // between it and the viewport.
        toolsScrim.bringToFront();
        sideScroll.bringToFront();
        // Viewport and canvas are laid out again because the margin change alters the viewport's
        // size, which drives the canvas size.
        editorViewport.requestLayout();
        canvasView.requestLayout();
        canvasView.invalidate();
    }

    /**
     * A request to open has no effect when the profile uses a side panel, since toolsOpen is
     * forced false there.
     */
    private void setToolsOpen(boolean open) {
        LayoutEditorProfile profile = responsiveProfile();
        toolsOpen = profile.usesSidePanel() ? false : open;
        applyResponsiveLayout();
    }

    /**
     * User-facing toggle that shows the pan toast when turning pan on; restore and reset call the
     * two-argument form with announce false.
     */
    private void setPanEnabled(boolean enabled) {
        setPanEnabled(enabled, true);
    }

    /**
     * Returns before the viewport exists, leaving btnPan's label unchanged as well.
     */
    private void setPanEnabled(boolean enabled, boolean announce) {
        if (editorViewport == null) return;
        editorViewport.setPanEnabled(enabled);
        if (btnPan != null) {
            btnPan.setText(enabled ? "Pan: On" : "Pan: Off");
        }
        if (enabled && announce) {
            showMessage("Pan is on. Drag the layout to reach off-screen cells.");
        }
    }

    /**
     * Rebuilds the session from the bundle and returns true, or clears state and returns false.
     * Everything is decoded and validated into locals first, and fields are replaced only after
     * all checks pass, so a bad bundle cannot leave a half-restored editor. Any RuntimeException
     * from the codec or the checks lands in the catch block.
     */
    private boolean restoreEditorState(Bundle savedInstanceState) {
        if (savedInstanceState == null
                || savedInstanceState.getInt(STATE_VERSION, 0)
                != SAVED_STATE_VERSION) {
            clearFailedRestoreState();
            return false;
        }
        // Starts as the page from the intent or the default; replaced below once the saved page is
        // known to exist.
        String fallbackPageCode = pageCode;
        try {
            // A missing key returns the "" default, which is refused as an empty page code.
            String restoredPageCode = savedInstanceState
                    .getString(STATE_PAGE_CODE, "").trim();
            if (restoredPageCode.isEmpty() || !isKnownPageCode(restoredPageCode)) {
                throw new IllegalArgumentException("Invalid saved layout page");
            }
            // A valid saved page is still opened from the database if the rest of the state is rejected.
            fallbackPageCode = restoredPageCode;
            ArrayList<LayoutEditorStateCodec.Cell> selectedEmptySaved =
                    LayoutEditorStateCodec.decodeCells(savedInstanceState
                            .getStringArrayList(STATE_SELECTED_EMPTY_CELLS));
            ArrayList<LayoutEditorStateCodec.Cell> copiedEmptySaved =
                    LayoutEditorStateCodec.decodeCells(savedInstanceState
                            .getStringArrayList(STATE_COPIED_EMPTY_CELLS));
            ArrayList<Models.ActionButton> restoredButtons =
                    LayoutEditorStateCodec.decodeButtons(savedInstanceState
                            .getStringArrayList(STATE_BUTTONS));
            ArrayList<Models.ActionButton> restoredCopiedButtons =
                    LayoutEditorStateCodec.decodeButtons(savedInstanceState
                            .getStringArrayList(STATE_COPIED_BUTTONS));
            ArrayList<Integer> restoredSelectedButtons = savedInstanceState
                    .getIntegerArrayList(STATE_SELECTED_BUTTONS);
            int restoredSelectedIndex = savedInstanceState
                    .getInt(STATE_SELECTED_INDEX, -1);
            // The same logical grid, with orientation, rows and both zone widths, that the live
            // editor uses, so saved buttons must fit the current grid.
            LayoutEditorStateCodec.LogicalGrid grid = logicalGrid();
            // Page buttons are checked against the grid and restoredPageCode; clipboard buttons
            // and cells only against the grid, since they may come from another page.
            LayoutEditorStateCodec.validateButtonsForGrid(
                    restoredButtons,
                    restoredPageCode,
                    grid
            );
            LayoutEditorStateCodec.validateClipboardButtons(
                    restoredCopiedButtons,
                    grid
            );
            LayoutEditorStateCodec.validateCellsForGrid(selectedEmptySaved, grid);
            LayoutEditorStateCodec.validateClipboardCells(copiedEmptySaved, grid);
            // Checks the saved selection indices and primary index against the number of restored
            // buttons, so no index points outside the new list.
            LayoutEditorStateCodec.validateSelection(
                    restoredSelectedButtons,
                    restoredSelectedIndex,
                    restoredButtons.size()
            );
            boolean restoredPasteMode =
                    savedInstanceState.getBoolean(STATE_PASTE_MODE, false);
            // Paste mode with an empty clipboard would leave the canvas waiting for a paste that
            // does nothing, so such a bundle is refused.
            if (restoredPasteMode
                    && restoredCopiedButtons.isEmpty()
                    && copiedEmptySaved.isEmpty()) {
                throw new IllegalArgumentException("Paste mode has no saved clipboard");
            }
            ArrayList<CellSelection> restoredSelectedEmpty = restoredCells(selectedEmptySaved);
            ArrayList<CellSelection> restoredCopiedEmpty = restoredCells(copiedEmptySaved);

            // From here on fields are written and views refreshed; no more validation happens.
            pageCode = restoredPageCode;
            pageTitle = pageTitleFor(pageCode);
            buttons.clear();
            buttons.addAll(restoredButtons);
            copiedButtons.clear();
            copiedButtons.addAll(restoredCopiedButtons);
            selectedButtons.clear();
            selectedButtons.addAll(restoredSelectedButtons);
            selectedEmptyCells.clear();
            selectedEmptyCells.addAll(restoredSelectedEmpty);
            copiedEmptyCells.clear();
            copiedEmptyCells.addAll(restoredCopiedEmpty);
            selectedIndex = restoredSelectedIndex;
            // dirty and savedAny carry over, so an edit left unsaved before recreation is still
            // offered for saving on close.
            dirty = savedInstanceState.getBoolean(STATE_DIRTY, false);
            savedAny = savedInstanceState.getBoolean(STATE_SAVED_ANY, false);
            pasteMode = restoredPasteMode;
            toolsOpen = savedInstanceState.getBoolean(STATE_TOOLS_OPEN, false);
            // A gesture in progress does not survive recreation, so drag and resize state start
            // clear.
            resetDragState();
            setComboToCurrentPage();
            setPanEnabled(savedInstanceState.getBoolean(STATE_PAN_ENABLED, false), false);
            updateTitle();
            updateSelectedLabel();
            updateCommandState();
            applyResponsiveLayout();
            // Negative saved scroll values are raised to 0.
            int scrollX = Math.max(0, savedInstanceState.getInt(STATE_SCROLL_X, 0));
            int scrollY = Math.max(0, savedInstanceState.getInt(STATE_SCROLL_Y, 0));
            // The canvas size is recomputed first; scrollTo clamps against canvas and viewport
            // sizes, so it is posted to run after layout instead of clamping against zero sizes
            // now.
            editorViewport.requestCanvasLayout();
            editorViewport.post(() -> editorViewport.scrollTo(scrollX, scrollY));
            canvasView.invalidate();
            return true;
        } catch (RuntimeException ignored) {
            pageCode = fallbackPageCode;
            clearFailedRestoreState();
            return false;
        }
    }

    /**
     * A new object on each call, built from the class constants.
     */
    private LayoutEditorStateCodec.LogicalGrid logicalGrid() {
        return new LayoutEditorStateCodec.LogicalGrid(
                LAYOUT_ORIENTATION,
                GRID_ROWS,
                LEFT_GRID_COLS,
                RIGHT_GRID_COLS
        );
    }

    /**
     * Case-insensitive match; null entries and null codes are skipped.
     */
    private boolean isKnownPageCode(String requestedPageCode) {
        for (Models.MenuPageInfo page : pageList) {
            if (page != null
                    && page.pageCode != null
                    && page.pageCode.equalsIgnoreCase(requestedPageCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties every list, resets every flag and turns off pan and the tool sheet, so a fresh start
     * or a refused restore begins with an empty editor before onCreate calls loadPage.
     * setToolsOpen also reapplies the responsive layout.
     */
    private void clearFailedRestoreState() {
        buttons.clear();
        selectedButtons.clear();
        selectedEmptyCells.clear();
        copiedButtons.clear();
        copiedEmptyCells.clear();
        selectedIndex = -1;
        dirty = false;
        savedAny = false;
        pasteMode = false;
        toolsOpen = false;
        resetDragState();
        setPanEnabled(false, false);
        setToolsOpen(false);
    }

    /**
     * Converts CellSelection objects to the codec's Cell type for encoding, keeping their order.
     */
    private ArrayList<LayoutEditorStateCodec.Cell> savedCells(List<CellSelection> cells) {
        ArrayList<LayoutEditorStateCodec.Cell> result = new ArrayList<>(cells.size());
        for (CellSelection selection : cells) {
            result.add(new LayoutEditorStateCodec.Cell(
                    selection.zoneCode,
                    selection.rowIndex,
                    selection.colIndex
            ));
        }
        return result;
    }

    /**
     * Reverse of savedCells, building new CellSelection objects from decoded cells.
     */
    private ArrayList<CellSelection> restoredCells(List<LayoutEditorStateCodec.Cell> cells) {
        ArrayList<CellSelection> result = new ArrayList<>(cells.size());
        for (LayoutEditorStateCodec.Cell cell : cells) {
            CellSelection selection = new CellSelection();
            selection.zoneCode = cell.zoneCode;
            selection.rowIndex = cell.rowIndex;
            selection.colIndex = cell.colIndex;
            result.add(selection);
        }
        return result;
    }

    /**
     * Reloads the spinner from the database. With no pages, one entry for the current pageCode,
     * titled with the code itself, is added so the spinner, isKnownPageCode and pageTitleFor still
     * find a match.
     */
    private void loadPageList() {
        pageList.clear();
        pageList.addAll(db.loadMenuPages());
        if (pageList.isEmpty()) {
            Models.MenuPageInfo page = new Models.MenuPageInfo();
            page.pageCode = pageCode;
            page.title = pageCode;
            pageList.add(page);
        }
        // Spinner labels read "title [code]", in pageList order.
        List<String> labels = new ArrayList<>();
        for (Models.MenuPageInfo page : pageList) {
            labels.add(page.title + " [" + page.pageCode + "]");
        }
        // The flag is raised while the adapter is replaced so the selection callback does not
        // treat it as a page switch.
        loadingPages = true;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbPage.setAdapter(adapter);
        loadingPages = false;
    }

    /**
     * Replaces the working buttons with the page's saved layout and resets selection, paste mode,
     * dirty and drag state, keeping the clipboard. Callers must deal with unsaved changes first;
     * the page-switch path does so through confirmPendingChanges.
     */
    private void loadPage(String nextPageCode) {
        pageCode = nextPageCode;
        pageTitle = pageTitleFor(nextPageCode);
        buttons.clear();
        buttons.addAll(db.loadButtonsForPage(nextPageCode, LAYOUT_ORIENTATION));
        clearSelection();
        pasteMode = false;
        dirty = false;
        resetDragState();
        setComboToCurrentPage();
        updateTitle();
        updateSelectedLabel();
        updateCommandState();
        if (editorViewport != null) editorViewport.requestCanvasLayout();
        canvasView.invalidate();
    }

    /**
     * Falls back to the code itself when the page is not in pageList.
     */
    private String pageTitleFor(String code) {
        for (Models.MenuPageInfo page : pageList) {
            if (page.pageCode.equalsIgnoreCase(code)) return page.title;
        }
        return code;
    }

    /**
     * Moves the spinner to the entry for pageCode without starting a switch; if no entry matches,
     * the selection stays where it was. finally clears the flag even on the early return.
     */
    private void setComboToCurrentPage() {
        loadingPages = true;
        try {
            for (int i = 0; i < pageList.size(); i++) {
                if (pageList.get(i).pageCode.equalsIgnoreCase(pageCode)) {
                    cmbPage.setSelection(i);
                    return;
                }
            }
        } finally {
            loadingPages = false;
        }
    }

    /**
     * Screen-wide grid width and height; grid loops and bounds checks go through these.
     */
    private int totalGridCols() {
        return TOTAL_GRID_COLS;
    }

    private int gridRows() {
        return GRID_ROWS;
    }

    /**
     * Stamps each button with the current page and orientation, since pasted or restored buttons
     * may carry another page, and writes the whole list. On any exception it shows the error,
     * leaves dirty set and returns false, which confirmPendingChanges relies on.
     */
    private boolean saveCurrentPage() {
        try {
            for (Models.ActionButton button : buttons) {
                button.pageCode = pageCode;
                button.layoutOrientation = LAYOUT_ORIENTATION;
            }
            db.saveButtonsLayout(pageCode, LAYOUT_ORIENTATION, buttons);
            dirty = false;
            savedAny = true;
            updateTitle();
            updateCommandState();
            showMessage("Layout saved.");
            return true;
        } catch (Exception ex) {
            showError("Could not save the layout for " + pageTitle + ": " + ex.getMessage());
            return false;
        }
    }

    /**
     * Runs onContinue at once when nothing is unsaved. Otherwise the dialog offers Save (continue
     * only if the save succeeds, else onCancel), Discard (clear dirty, then continue) and Cancel
     * (onCancel). onCancel may be null, as closeEditor passes.
     */
    private void confirmPendingChanges(String actionText, Runnable onContinue, Runnable onCancel) {
        if (!dirty) {
            onContinue.run();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Layout Editor")
                .setMessage("Save changes to " + pageTitle + " before " + actionText + "?")
                .setPositiveButton("Save", (d, w) -> {
                    if (saveCurrentPage()) {
                        onContinue.run();
                    } else if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .setNegativeButton("Discard", (d, w) -> {
                    // dirty is cleared before onContinue runs, so a continuation that checks it
                    // again does not prompt a second time.
                    dirty = false;
                    onContinue.run();
                })
                .setNeutralButton("Cancel", (d, w) -> {
                    if (onCancel != null) onCancel.run();
                })
                .show();
    }

    /**
     * Result is RESULT_OK when anything was saved during this session, even if later edits were
     * discarded, and RESULT_CANCELED otherwise.
     */
    private void closeEditor() {
        confirmPendingChanges("closing the editor", () -> {
            setResult(savedAny ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }, null);
    }

    /**
     * Example: "Layout Editor  |  Main  [MAIN]  |  16 x 10 LANDSCAPE  * unsaved" while changes are
     * pending.
     */
    private void updateTitle() {
        String orientationLabel = LAYOUT_ORIENTATION;
        String gridLabel = TOTAL_GRID_COLS + " x " + GRID_ROWS + " " + orientationLabel;
        String title = "Layout Editor  |  " + pageTitle + "  [" + pageCode + "]  |  " + gridLabel;
        if (dirty) title += "  * unsaved";
        lblTitle.setText(title);
    }

    /**
     * Chooses the panel text in priority order: paste prompt, nothing selected, exactly one button
     * with no blanks (full details of selectedIndex), then mixed, buttons-only and blanks-only
     * counts.
     */
    private void updateSelectedLabel() {
        if (pasteMode) {
            lblSelected.setText("Paste ready." + "\n\n" + "Tap the top-left grid position for the copied pattern.");
            lblInstructions.setText("");
            return;
        }

        // selectedButtonCount normalizes the selection first, which keeps selectedIndex valid for
        // the buttons.get below.
        int selectedButtonCount = selectedButtonCount();
        int selectedEmptyCount = selectedEmptyCellCount();
        int selectionCount = selectedButtonCount + selectedEmptyCount;
        if (selectionCount == 0) {
            lblSelected.setText("No button selected." + "\n\n" + "Tap buttons or blank grid cells.");
            lblInstructions.setText("");
            return;
        }

        if (selectedButtonCount == 1 && selectedEmptyCount <= 0) {
            Models.ActionButton button = buttons.get(selectedIndex);
            String details;
            // PRODUCT details show the override or "PLU default" and the stock multiplier through
            // formatPercent, so 0.5 prints as "Stock x0.5".
            if (button.actionKind == Models.ActionKind.MENU) {
                details = "Menu level button -> " + button.targetPage;
            } else if (button.actionKind == Models.ActionKind.PRODUCT) {
                details = "PLU item"
                        + "  |  Product " + button.productId
                        + "  |  Price "
                        + (button.priceOverride == null
                        ? "PLU default"
                        : Models.money(button.priceOverride, currencyCode))
                        + "  |  Stock x"
                        + formatPercent(button.stockMultiplier);
            } else if (button.actionKind == Models.ActionKind.MODIFIER) {
                details = "Addon"
                        + "  |  Addon " + button.productId;
            } else {
                details = "Function button"
                        + "  |  " + button.functionCode;
            }

            lblSelected.setText(
                    "Selected: " + button.caption
                            + "\n" + details
                            + "\nZone: " + button.zoneCode
                            + "\nColor: " + button.buttonColor
                            + "\nText Color: " + button.textColor
                            + "\n" + String.format(Locale.UK, "Row %d, Col %d  |  Span %d x %d",
                            button.rowIndex, button.colIndex, button.rowSpan, button.colSpan)
            );
            lblInstructions.setText("Drag to move. Drag the blue dot to resize.");
            return;
        }

        // Multi-selection shows counts only; instructions are cleared since drag and resize work
        // on one button.
        if (selectedButtonCount > 0 && selectedEmptyCount > 0) {
            lblSelected.setText(
                    selectedButtonCount + " buttons and " + selectedEmptyCount + " blanks selected.\n\n"
                            + "Copy will keep buttons and blanks in the pattern."
            );
        } else if (selectedButtonCount > 0) {
            lblSelected.setText(
                    selectedButtonCount + " buttons selected.\n\n"
                            + "Copy will keep buttons in the pattern."
            );
        } else {
            lblSelected.setText(
                    selectedEmptyCount + " blank grid cells selected.\n\n"
                            + "Copy will keep blanks in the pattern."
            );
        }
        lblInstructions.setText("");
    }

    /**
     * Enables commands from the current selection: edit text and the four moves need exactly one
     * button, no blanks and selectedIndex in range; delete and both color commands need at least
     * one button; copy needs anything selected; paste needs a non-empty clipboard; save needs
     * unsaved changes.
     */
    private void updateCommandState() {
        int selectedButtonCount = selectedButtonCount();
        int selectedEmptyCount = selectedEmptyCellCount();
        boolean oneButtonSelected = selectedButtonCount == 1
                && selectedEmptyCount == 0
                && selectedIndex >= 0
                && selectedIndex < buttons.size();

        btnSave.setEnabled(dirty);
        btnDelete.setEnabled(selectedButtonCount > 0);
        btnCopy.setEnabled(selectedButtonCount + selectedEmptyCount > 0);
        btnPaste.setEnabled(!copiedButtons.isEmpty() || !copiedEmptyCells.isEmpty());
        // During paste mode the paste button becomes a prompt for the next canvas tap.
        btnPaste.setText(pasteMode ? "Tap Top Left Cell" : "Paste Copied Buttons");

        btnEditText.setEnabled(oneButtonSelected);
        btnChangeColor.setEnabled(selectedButtonCount > 0);
        btnChangeTextColor.setEnabled(selectedButtonCount > 0);

        btnUp.setEnabled(oneButtonSelected);
        btnDown.setEnabled(oneButtonSelected);
        btnLeft.setEnabled(oneButtonSelected);
        btnRight.setEnabled(oneButtonSelected);
    }

    /**
     * Edits end here so the title shows the unsaved marker and Save becomes enabled.
     */
    private void markDirty() {
        dirty = true;
        updateTitle();
        updateCommandState();
    }

    /**
     * Leaves the clipboard and paste mode untouched.
     */
    private void clearSelection() {
        selectedButtons.clear();
        selectedEmptyCells.clear();
        selectedIndex = -1;
    }

    /**
     * Drops other buttons and blank cells, then selects only buttonIndex; an out-of-range index
     * leaves nothing selected.
     */
    private void setSingleSelection(int buttonIndex) {
        clearSelection();
        addSelectedIndex(buttonIndex);
    }

    /**
     * Adds without duplicates and makes the index primary; an out-of-range index leaves both the
     * list and selectedIndex unchanged.
     */
    private void addSelectedIndex(int buttonIndex) {
        if (buttonIndex < 0 || buttonIndex >= buttons.size()) return;
        if (!selectedButtons.contains(Integer.valueOf(buttonIndex))) {
            selectedButtons.add(Integer.valueOf(buttonIndex));
        }
        selectedIndex = buttonIndex;
    }

    /**
     * Refuses an empty zone code and rows or columns outside the zone: RIGHT cells must be in
     * columns 1 to 6, LEFT cells in 1 to 10. The message bar is not checked here.
     */
    private void addSelectedEmptyCell(String zoneCode, int rowIndex, int colIndex) {
        if (zoneCode == null || zoneCode.isEmpty()) return;
        if (rowIndex < 1 || rowIndex > gridRows()) return;
        if (colIndex < 1 || colIndex > gridColsForZone(zoneCode)) return;
        CellSelection selection = new CellSelection();
        selection.zoneCode = zoneCode;
        selection.rowIndex = rowIndex;
        selection.colIndex = colIndex;
        selectedEmptyCells.add(selection);
    }

    /**
     * Walks backward removing indices outside buttons and later duplicates, since indexOf finds
     * the first copy; then, if selectedIndex is no longer listed, the last remaining entry becomes
     * primary, or -1. Example with 5 buttons: [3, 7, 3] becomes [3] and selectedIndex becomes 3.
     */
    private void normalizeSelection() {
        for (int i = selectedButtons.size() - 1; i >= 0; i--) {
            int buttonIndex = selectedButtons.get(i).intValue();
            if (buttonIndex < 0 || buttonIndex >= buttons.size()
                    || selectedButtons.indexOf(Integer.valueOf(buttonIndex)) != i) {
                selectedButtons.remove(i);
            }
        }
        if (!selectedButtons.contains(Integer.valueOf(selectedIndex))) {
            selectedIndex = selectedButtons.isEmpty()
                    ? -1
                    : selectedButtons.get(selectedButtons.size() - 1).intValue();
        }
    }

    /**
     * Normalizes as a side effect, so drawing, hit-testing and commands that read the count also
     * drop stale indices.
     */
    private int selectedButtonCount() {
        normalizeSelection();
        return selectedButtons.size();
    }

    private int selectedEmptyCellCount() {
        return selectedEmptyCells.size();
    }

    private boolean isButtonSelected(int buttonIndex) {
        return selectedButtons.contains(Integer.valueOf(buttonIndex));
    }

    /**
     * Zone match is case-insensitive, as elsewhere in the editor.
     */
    private boolean isEmptyCellSelected(String zoneCode, int rowIndex, int colIndex) {
        for (CellSelection selection : selectedEmptyCells) {
            if (selection.zoneCode.equalsIgnoreCase(zoneCode) && selection.rowIndex == rowIndex && selection.colIndex == colIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Option position maps to a builder; position 5, the last, goes to buildOtherFunctionButton.
     */
    private void addButton() {
        String[] options = {
                "PLU item button",
                "Misc Item button",
                "Addon button",
                "Menu level button",
                "Cash register control button",
                "Other function button"
        };
        showPicker("Add New Button", options, which -> {
            if (which == 0) buildProductButton();
            else if (which == 1) buildMiscItemButton();
            else if (which == 2) buildModifierButton();
            else if (which == 3) buildMenuButton();
            else if (which == 4) buildRegisterButton();
            else buildOtherFunctionButton();
        });
    }

    /**
     * Lists active products as "department | name | price" and builds a LEFT PRODUCT button one
     * row by two columns from the pick. A product with no button color gets PRODUCT_BUTTON_HEX.
     */
    private void buildProductButton() {
        List<Models.PosProduct> products = db.loadProducts(true);
        if (products.isEmpty()) {
            showInfo("There are no active PLU products in the database.");
            return;
        }
        String[] labels = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            Models.PosProduct product = products.get(i);
            // A null or blank department shows as "Unassigned"; open-price products show "Open
            // price" instead of an amount.
            labels[i] = (product.departmentName == null || product.departmentName.trim().isEmpty()
                    ? "Unassigned"
                    : product.departmentName)
                    + "  |  " + product.name
                    + "  |  " + (product.openPrice
                    ? "Open price"
                    : Models.money(product.price, currencyCode));
        }
        showPicker("Add PLU Button", labels, which -> {
            // The lambda indexes the same list the labels were built from, so positions line up.
            Models.PosProduct product = products.get(which);
            Models.ActionButton button = defaultButton(Models.ActionKind.PRODUCT, "LEFT", 1, 2);
            button.caption = product.name;
            button.productId = product.id;
            button.productPrice = product.price;
            button.buttonColor = product.buttonColor == null || product.buttonColor.trim().isEmpty() ? PRODUCT_BUTTON_HEX : product.buttonColor;
            button.textColor = PRODUCT_BUTTON_TEXT_HEX;
            placeAndAppend(button);
        });
    }

    /**
     * Asks for a name, creates a Misc Item product through db.createMiscItemProduct as soon as
     * Create is tapped, reads it back and adds a LEFT PRODUCT button one row by two columns linked
     * to it.
     */
    private void buildMiscItemButton() {
        final EditText name = edit("", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        name.setHint("e.g. Misc Food");
        new AlertDialog.Builder(this)
                .setTitle("New Misc Item Button")
                .setMessage("Give this open-price item the user-defined name that will appear on the button, receipts and sales records.")
                .setView(name)
                .setPositiveButton("Create", (dialog, which) -> {
                    String caption = name.getText().toString().trim();
                    // An empty name only shows a message; the dialog has already closed, so the
                    // user starts again from Add New Button.
                    if (caption.isEmpty()) {
                        showInfo("Enter a name for the Misc Item.");
                        return;
                    }
                    try {
                        int productId = db.createMiscItemProduct(caption);
                        Models.PosProduct product = db.findProduct(productId);
                        // A product that cannot be found after creation becomes an exception so
                        // the catch shows one message; a null message falls back to a generic one.
                        if (product == null) {
                            throw new IllegalStateException("The Misc Item PLU was not created.");
                        }
                        Models.ActionButton button = defaultButton(
                                Models.ActionKind.PRODUCT,
                                "LEFT",
                                1,
                                2
                        );
                        button.caption = caption;
                        button.productId = product.id;
                        // The button carries no price of its own: price 0, no override and stock
                        // multiplier 1.
                        button.productPrice = 0.0;
                        button.priceOverride = null;
                        button.stockMultiplier = 1.0;
                        button.buttonColor = product.buttonColor;
                        button.textColor = PRODUCT_BUTTON_TEXT_HEX;
                        placeAndAppend(button);
                    } catch (RuntimeException error) {
                        showError(error.getMessage() == null
                                ? "The Misc Item could not be created."
                                : error.getMessage());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Same flow as products for active addons; MODIFIER buttons keep the addon id in productId and
     * its price delta in productPrice.
     */
    private void buildModifierButton() {
        List<Models.PosModifier> modifiers = db.loadModifiers(true);
        if (modifiers.isEmpty()) {
            showInfo("There are no active addons in the database.");
            return;
        }
        String[] labels = new String[modifiers.size()];
        for (int i = 0; i < modifiers.size(); i++) {
            Models.PosModifier modifier = modifiers.get(i);
            labels[i] = modifier.name + "  |  " + Models.money(modifier.priceDelta, currencyCode);
        }
        showPicker("Add Addon Button", labels, which -> {
            Models.PosModifier modifier = modifiers.get(which);
            Models.ActionButton button = defaultButton(Models.ActionKind.MODIFIER, "LEFT", 1, 2);
            button.caption = modifier.name;
            button.productId = modifier.id;
            button.productPrice = modifier.priceDelta;
            button.buttonColor = modifier.buttonColor == null || modifier.buttonColor.trim().isEmpty() ? PRODUCT_BUTTON_HEX : modifier.buttonColor;
            button.textColor = PRODUCT_BUTTON_TEXT_HEX;
            placeAndAppend(button);
        });
    }

    /**
     * Links to any page, the current one included; caption is the page title and targetPage the
     * page code.
     */
    private void buildMenuButton() {
        if (pageList.isEmpty()) {
            showInfo("There are no menu pages available to link to.");
            return;
        }
        String[] labels = new String[pageList.size()];
        for (int i = 0; i < pageList.size(); i++) {
            Models.MenuPageInfo page = pageList.get(i);
            labels[i] = page.title + " [" + page.pageCode + "]";
        }
        showPicker("Add Menu Button", labels, which -> {
            Models.MenuPageInfo page = pageList.get(which);
            Models.ActionButton button = defaultButton(Models.ActionKind.MENU, "LEFT", 1, 2);
            button.caption = page.title;
            button.targetPage = page.pageCode;
            button.buttonColor = page.pageCode.equalsIgnoreCase(pageCode) ? MENU_BUTTON_ACTIVE_HEX : MENU_BUTTON_HEX;
            button.textColor = ACTION_TEXT_HEX;
            placeAndAppend(button);
        });
    }

    /**
     * Register functions go to the RIGHT zone at one cell before applyFunctionChoice adjusts the
     * span; the plain DISCOUNT entry opens the percentage prompt for the RIGHT zone instead.
     */
    private void buildRegisterButton() {
        String[][] registerFunctions = registerFunctions();
        String[] labels = new String[registerFunctions.length];
        for (int i = 0; i < registerFunctions.length; i++) {
            labels[i] = registerFunctions[i][0];
        }
        showPicker("Add Register Button", labels, which -> {
            if ("DISCOUNT".equals(registerFunctions[which][1])) {
                promptDiscountButton("RIGHT");
                return;
            }
            Models.ActionButton button = defaultButton(Models.ActionKind.FUNCTION, "RIGHT", 1, 1);
            applyFunctionChoice(button, registerFunctions[which][0], registerFunctions[which][1]);
            placeAndAppend(button);
        });
    }

    /**
     * Other functions go to the LEFT zone at one row by two columns, with the same DISCOUNT prompt
     * handling for the LEFT zone.
     */
    private void buildOtherFunctionButton() {
        String[][] other = otherFunctions();
        String[] labels = new String[other.length];
        for (int i = 0; i < other.length; i++) {
            labels[i] = other[i][0];
        }
        showPicker("Add Function Button", labels, which -> {
            if ("DISCOUNT".equals(other[which][1])) {
                promptDiscountButton("LEFT");
                return;
            }
            Models.ActionButton button = defaultButton(Models.ActionKind.FUNCTION, "LEFT", 1, 2);
            applyFunctionChoice(button, other[which][0], other[which][1]);
            placeAndAppend(button);
        });
    }

    /**
     * Sets caption and code, then adjusts the span for some codes; the zone must already be set,
     * because RIGHT changes several sizes. The first matching branch wins, e.g. TABLE_PLAN is 2
     * rows by 3 columns in RIGHT and 2 by 2 in LEFT, and fixed discounts such as "DISCOUNT:10"
     * become one column wide. HOME links to the default page.
     */
    private void applyFunctionChoice(Models.ActionButton button, String caption, String functionCode) {
        button.caption = caption;
        button.functionCode = functionCode;
        if ("TABLE_PLAN".equals(functionCode)) {
            button.rowSpan = 2;
            button.colSpan = "RIGHT".equalsIgnoreCase(button.zoneCode) ? 3 : 2;
        } else if ("NEW_BILL".equals(functionCode) && "RIGHT".equalsIgnoreCase(button.zoneCode)) {
            button.rowSpan = 2;
            button.colSpan = 3;
        } else if ("QUICK_5".equals(functionCode)
                || "QUICK_10".equals(functionCode)
                || "QUICK_20".equals(functionCode)
                || "QUICK_50".equals(functionCode)) {
            button.colSpan = 2;
        } else if ("SUBTOTAL".equals(functionCode)
                || "CLOCK_IN_OUT".equals(functionCode)
                || functionCode.startsWith("DISCOUNT:")) {
            button.colSpan = 1;
        } else if ("TENDER_CASH".equals(functionCode)
                && "RIGHT".equalsIgnoreCase(button.zoneCode)) {
            button.rowSpan = 2;
            button.colSpan = 2;
        } else if ("HOME".equals(functionCode)) {
            button.targetPage = db.getDefaultPageCode();
        }
    }

    /**
     * Asks for a percentage, prefilled with 10, refuses zero, negatives and unparsable text, and
     * caps it at 100. Example: "12.5" gives caption "12.5%" and code "DISCOUNT:12.5"; "150" gives
     * "100%".
     */
    private void promptDiscountButton(String zoneCode) {
        EditText input = edit("10", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(this)
                .setTitle("Discount Button")
                .setMessage("Discount percentage:")
                .setView(input)
                .setPositiveButton("OK", (d, w) -> {
                    double percent = parseMoney(input.getText().toString(), 0);
                    if (percent <= 0) {
                        showInfo("Enter a discount percentage greater than zero.");
                        return;
                    }
                    percent = Math.min(100.0, percent);
                    Models.ActionButton button = defaultButton(Models.ActionKind.FUNCTION, zoneCode, 1, 1);
                    button.caption = formatPercent(percent) + "%";
                    button.functionCode = "DISCOUNT:" + formatPercent(percent);
                    placeAndAppend(button);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Prints whole numbers without decimals and others with up to four decimals and no trailing
     * zeros, in UK format. Examples: 10.0 gives "10"; 12.5 gives "12.5000" and then "12.5";
     * 0.33333 gives "0.3333". Values within 0.001 of a whole number round to it, so 2.0004 prints
     * "2".
     */
    private String formatPercent(double percent) {
        if (Math.abs(percent - Math.round(percent)) < 0.001) {
            return String.valueOf((int) Math.round(percent));
        }
        return String.format(Locale.UK, "%.4f", percent)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    /**
     * New button on the current page with the given zone and span; row and column are left for
     * placeAndAppend. PRODUCT and MODIFIER get the light product colors, other kinds the dark
     * function colors.
     */
    private Models.ActionButton defaultButton(Models.ActionKind kind, String zoneCode, int rowSpan, int colSpan) {
        Models.ActionButton button = new Models.ActionButton();
        button.pageCode = pageCode;
        button.layoutOrientation = LAYOUT_ORIENTATION;
        button.zoneCode = zoneCode;
        button.actionKind = kind;
        button.rowSpan = rowSpan;
        button.colSpan = colSpan;
        button.buttonColor = kind == Models.ActionKind.PRODUCT
                || kind == Models.ActionKind.MODIFIER ? PRODUCT_BUTTON_HEX : FUNCTION_BUTTON_HEX;
        button.textColor = kind == Models.ActionKind.PRODUCT
                || kind == Models.ActionKind.MODIFIER
                ? PRODUCT_BUTTON_TEXT_HEX : ACTION_TEXT_HEX;
        return button;
    }

    /**
     * Puts the button at the first free spot for its zone and span, searching row by row from the
     * left, appends it, selects only it and marks the page dirty. If nothing fits, only a message
     * is shown and the button is dropped.
     */
    private void placeAndAppend(Models.ActionButton button) {
        int[] position = findFirstFreePosition(button.zoneCode, button.rowSpan, button.colSpan);
        if (position == null) {
            showInfo("There is no free space for that button size in the " + button.zoneCode.toLowerCase(Locale.UK) + " area.");
            return;
        }
        button.rowIndex = position[0];
        button.colIndex = position[1];
        buttons.add(button);
        setSingleSelection(buttons.size() - 1);
        markDirty();
        updateSelectedLabel();
        canvasView.invalidate();
    }

    /**
     * Asks for confirmation, then removes every selected button.
     */
    private void deleteSelectedButtons() {
        int count = selectedButtonCount();
        if (count == 0) {
            showInfo("Select a button first, then delete it.");
            return;
        }
        String message = count == 1
                ? "Delete \"" + buttons.get(selectedIndex).caption + "\" from this screen?"
                : "Delete " + count + " selected buttons from this screen?";
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage(message)
                .setPositiveButton("Delete", (d, w) -> {
                    // Goes from the end so each removal leaves lower indices unshifted;
                    // selectedButtons still holds the original indices being tested.
                    for (int i = buttons.size() - 1; i >= 0; i--) {
                        if (isButtonSelected(i)) buttons.remove(i);
                    }
                    // The indices are stale now, so the selection is cleared rather than adjusted.
                    clearSelection();
                    markDirty();
                    updateSelectedLabel();
                    canvasView.invalidate();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Replaces the whole clipboard with new copies of the selected buttons, in buttons order
     * rather than selection order, and of the selected blank cells. Any pending paste mode is
     * cancelled.
     */
    private void copySelectedButtons() {
        if (selectedButtonCount() + selectedEmptyCellCount() == 0) {
            showInfo("Select one or more buttons or blank grid cells first, then copy them.");
            return;
        }
        copiedButtons.clear();
        copiedEmptyCells.clear();
        for (int i = 0; i < buttons.size(); i++) {
            if (isButtonSelected(i)) copiedButtons.add(copyButton(buttons.get(i)));
        }
        for (CellSelection cell : selectedEmptyCells) {
            copiedEmptyCells.add(copyCell(cell));
        }
        pasteMode = false;
        updateCommandState();
        updateSelectedLabel();
    }

    /**
     * Arms paste mode and clears the selection; the next canvas tap is handled by
     * pasteCopiedButtonsAt.
     */
    private void beginPaste() {
        if (copiedButtons.isEmpty() && copiedEmptyCells.isEmpty()) {
            showInfo("Copy one or more buttons or blank grid cells first, then paste them.");
            return;
        }
        pasteMode = true;
        clearSelection();
        updateCommandState();
        updateSelectedLabel();
        canvasView.invalidate();
    }

    /**
     * Pastes the pattern so its top-left corner lands on the target cell. Offsets are measured in
     * screen columns, so a pattern can cross between LEFT and RIGHT. Every piece is checked first,
     * and if any falls outside the grid or on the message bar nothing changes; then existing
     * buttons under any pasted button or blank are removed, the pasted buttons appended and
     * everything pasted selected.
     */
    private void pasteCopiedButtonsAt(String targetZoneCode, int targetRowIndex, int targetColIndex) {
        if (copiedButtons.isEmpty() && copiedEmptyCells.isEmpty()) return;
        // Start one past the largest valid values so any item lowers them.
        int minRow = gridRows() + 1;
        int minScreenCol = totalGridCols() + 1;
        // Finds the pattern's top-left corner. Example: a LEFT button at row 2 col 9 and a RIGHT
        // blank at row 3 col 1 (screen col 11) give minRow 2 and minScreenCol 9.
        for (Models.ActionButton source : copiedButtons) {
            minRow = Math.min(minRow, source.rowIndex);
            minScreenCol = Math.min(minScreenCol, screenColForButton(source));
        }
        for (CellSelection source : copiedEmptyCells) {
            minRow = Math.min(minRow, source.rowIndex);
            minScreenCol = Math.min(minScreenCol, screenColForCell(source));
        }
        // Continuing the example, a target at LEFT row 5 col 1 gives screen col 1, so the button
        // lands at row 5 LEFT col 1 and the blank at row 6, screen col 3, which is LEFT col 3.
        int targetScreenCol = screenColForTarget(targetZoneCode, targetColIndex);
        List<Models.ActionButton> pasted = new ArrayList<>();
        List<CellSelection> pastedEmpty = new ArrayList<>();
        boolean fits = true;
        for (Models.ActionButton source : copiedButtons) {
            Models.ActionButton button = copyButton(source);
            // The id is reset to 0 so the pasted copy is not tied to the source button's id, and
            // the page becomes this page.
            button.id = 0;
            button.pageCode = pageCode;
            button.rowIndex = targetRowIndex + (source.rowIndex - minRow);
            int screenCol = targetScreenCol + (screenColForButton(source) - minScreenCol);
            // A screen column before 1 or past 16 has no zone and fails the paste.
            CellHit hit = zoneForScreenCol(screenCol);
            if (hit == null) {
                fits = false;
                break;
            }
            button.zoneCode = hit.zoneCode;
            button.colIndex = hit.colIndex;
            // Checks only grid bounds and the message bar; overlap with existing buttons is
            // settled afterwards by removing them.
            if (!pasteRectFits(button)) {
                fits = false;
                break;
            }
            pasted.add(button);
        }
        // Blank cells are checked only when every button fits.
        if (fits) {
            for (CellSelection source : copiedEmptyCells) {
                CellSelection cell = copyCell(source);
                cell.rowIndex = targetRowIndex + (source.rowIndex - minRow);
                int screenCol = targetScreenCol + (screenColForCell(source) - minScreenCol);
                CellHit hit = zoneForScreenCol(screenCol);
                if (hit == null) {
                    fits = false;
                    break;
                }
                cell.zoneCode = hit.zoneCode;
                cell.colIndex = hit.colIndex;
                if (!cellFits(cell)) {
                    fits = false;
                    break;
                }
                pastedEmpty.add(cell);
            }
        }
        if (!fits) {
            showInfo("The copied pattern will not fit from that top-left position.");
            return;
        }
        // Backward loop so removals do not shift indices not yet tested. A pasted blank removes
        // any existing button it touches, which is how blanks in a pattern clear space.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            if (existingButtonOverlapsPaste(i, pasted, pastedEmpty)) {
                buttons.remove(i);
            }
        }
        clearSelection();
        // Pasted buttons take indices start to start + n - 1 after the removals, and those are
        // selected; the last becomes primary.
        int start = buttons.size();
        buttons.addAll(pasted);
        for (int i = 0; i < pasted.size(); i++) {
            addSelectedIndex(start + i);
        }
        for (CellSelection cell : pastedEmpty) {
            addSelectedEmptyCell(cell.zoneCode, cell.rowIndex, cell.colIndex);
        }
        pasteMode = false;
        markDirty();
        updateSelectedLabel();
        canvasView.invalidate();
    }

    /**
     * True when the existing button shares a zone with and overlaps any pasted button, or covers
     * any pasted blank, treated as one cell.
     */
    private boolean existingButtonOverlapsPaste(int existingIndex, List<Models.ActionButton> pastedButtons, List<CellSelection> pastedEmptyCells) {
        Models.ActionButton existing = buttons.get(existingIndex);
        for (Models.ActionButton pasted : pastedButtons) {
            if (existing.zoneCode.equalsIgnoreCase(pasted.zoneCode)
                    && buttonsOverlap(
                    existing.rowIndex,
                    existing.colIndex,
                    existing.rowSpan,
                    existing.colSpan,
                    pasted.rowIndex,
                    pasted.colIndex,
                    pasted.rowSpan,
                    pasted.colSpan)) {
                return true;
            }
        }
        for (CellSelection cell : pastedEmptyCells) {
            if (existing.zoneCode.equalsIgnoreCase(cell.zoneCode)
                    && buttonsOverlap(
                    existing.rowIndex,
                    existing.colIndex,
                    existing.rowSpan,
                    existing.colSpan,
                    cell.rowIndex,
                    cell.colIndex,
                    1,
                    1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Edits the caption, and for ordinary PRODUCT buttons also the price override and stock units
     * per sale. For a Misc Item, a linked product with openPrice set, only the name is edited, and
     * the new name also goes to every other PRODUCT button on this page linked to the same
     * product.
     */
    private void editButtonText() {
        if (selectedButtonCount() != 1 || selectedIndex < 0) {
            showInfo("Select one button first, then edit its text.");
            return;
        }
        // selectedButtonCount has just normalized the selection, so selectedIndex is in range
        // here.
        Models.ActionButton button = buttons.get(selectedIndex);
        EditText input = edit(button.caption, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMinLines(4);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(20), dp(8), dp(20), 0);
        content.addView(label("Button text", 12, true, COLOR_TEXT));
        content.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The linked product is looked up only for PRODUCT buttons; a product that cannot be found
        // leaves the button treated as an ordinary product.
        Models.PosProduct linkedProduct = button.actionKind == Models.ActionKind.PRODUCT
                ? db.findProduct(button.productId)
                : null;
        boolean miscItem = linkedProduct != null && linkedProduct.openPrice;
        EditText override = null;
        EditText stockUnits = null;
        if (button.actionKind == Models.ActionKind.PRODUCT && !miscItem) {
            content.addView(label("Selling price override (blank uses the PLU price)", 12, true, COLOR_TEXT));
            override = edit(button.priceOverride == null
                    ? ""
                    : String.format(Locale.UK, "%.2f", button.priceOverride), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            content.addView(override, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            content.addView(label("Base stock units used per sale", 12, true, COLOR_TEXT));
            stockUnits = edit(formatPercent(button.stockMultiplier), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            content.addView(stockUnits, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (miscItem) {
            content.addView(label(
                    "Misc Items ask for a price on every press. The name entered here is shown on receipts and sales records, and renaming it also renames its linked PLU and copies.",
                    12,
                    false,
                    COLOR_MUTED
            ));
        }

        // Effectively final copies for the lambda; both stay null for non-product and Misc Item
        // buttons, which skips the price block on save.
        final EditText finalOverride = override;
        final EditText finalStockUnits = stockUnits;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(button.actionKind == Models.ActionKind.PRODUCT ? "Edit Product Button" : "Edit Button Text")
                .setView(content);
        final boolean finalMiscItem = miscItem;
        dialog.setPositiveButton("Save", (d, w) -> {
            if (finalOverride != null && finalStockUnits != null) {
                String overrideText = finalOverride.getText().toString().trim();
                // Blank means no override; unparsable text becomes -1 and is refused below.
                // Example: "$2.50" parses to 2.5 once parseMoney removes the sign.
                Double nextOverride = overrideText.isEmpty() ? null : parseMoney(overrideText, -1.0);
                double nextStockMultiplier = parseMoney(finalStockUnits.getText().toString(), -1.0);
                if (nextOverride != null && nextOverride < 0.0) {
                    showInfo("Enter a valid selling price, or leave it blank.");
                    return;
                }
                // The value must already equal what validStockMultiplier returns, within 1e-8;
                // input it would change is refused rather than quietly adjusted. Non-finite and
                // non-positive values are refused too, such as 0 or unparsable text, which becomes
                // -1.
                double normalised = MegalDbManager.validStockMultiplier(nextStockMultiplier);
                if (!Double.isFinite(nextStockMultiplier) || nextStockMultiplier <= 0.0
                        || Math.abs(nextStockMultiplier - normalised) > 1e-8) {
                    showInfo("Stock units must be a number greater than zero.");
                    return;
                }
                button.priceOverride = nextOverride;
                button.stockMultiplier = normalised;
                // productPrice follows the override, or without one the product's current database
                // price; if the product cannot be found, the previous productPrice is kept.
                Models.PosProduct refreshedProduct = db.findProduct(button.productId);
                button.productPrice = nextOverride == null && refreshedProduct != null
                        ? refreshedProduct.price
                        : (nextOverride == null ? button.productPrice : nextOverride.doubleValue());
            }
            // Trailing newlines are cut before trim; an ordinary button may end up with an empty
            // caption, a Misc Item may not.
            String nextCaption = trimTrailingNewlines(input.getText().toString()).trim();
            if (finalMiscItem && nextCaption.isEmpty()) {
                showInfo("Enter a name for the Misc Item.");
                return;
            }
            button.caption = nextCaption;
            // Misc Item buttons are reset to no override, multiplier 1 and price 0, and the same
            // values and name go to every PRODUCT button on this page with the same productId,
            // this one included.
            if (finalMiscItem) {
                button.priceOverride = null;
                button.stockMultiplier = 1.0;
                button.productPrice = 0.0;
                for (Models.ActionButton linkedButton : buttons) {
                    if (linkedButton.actionKind == Models.ActionKind.PRODUCT
                            && linkedButton.productId == button.productId) {
                        linkedButton.caption = nextCaption;
                        linkedButton.priceOverride = null;
                        linkedButton.stockMultiplier = 1.0;
                        linkedButton.productPrice = 0.0;
                    }
                }
            }
            markDirty();
            updateSelectedLabel();
            canvasView.invalidate();
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
    }

    /**
     * Offers fixed colors plus a custom entry; the chosen value goes to the button color or the
     * text color of every selected button.
     */
    private void chooseColor(boolean textColor) {
        if (selectedButtonCount() == 0) {
            showInfo(textColor
                    ? "Select one or more buttons first, then change their text color."
                    : "Select one or more buttons first, then change their color.");
            return;
        }
        // labels and values line up by index; the empty last value is never applied, because that
        // index opens the custom prompt.
        String[] labels = {
                "Dark grey  #484848",
                "Menu grey  #707070",
                "Product  #EEF1F4",
                "Black  #000000",
                "White  #FFFFFF",
                "EPOS red  #FF9696",
                "Custom hex"
        };
        String[] values = {
                FUNCTION_BUTTON_HEX,
                MENU_BUTTON_HEX,
                PRODUCT_BUTTON_HEX,
                "#000000",
                "#FFFFFF",
                "#FF9696",
                ""
        };
        showPicker(textColor ? "Change Text Color" : "Change Button Color", labels, which -> {
            if (which == values.length - 1) {
                promptCustomColor(textColor);
            } else {
                applyColorToSelection(textColor, values[which]);
            }
        });
    }

    /**
     * Adds a leading "#" if missing, checks the text with Color.parseColor and stores it
     * uppercased; text that fails to parse shows a message and changes nothing.
     */
    private void promptCustomColor(boolean textColor) {
        EditText input = edit(textColor ? "#FFFFFF" : "#484848", InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle("Custom Color")
                .setMessage("Enter a color as #RRGGBB.")
                .setView(input)
                .setPositiveButton("Apply", (d, w) -> {
                    String value = input.getText().toString().trim();
                    if (!value.startsWith("#")) value = "#" + value;
                    try {
                        Color.parseColor(value);
                    } catch (Exception ex) {
                        showInfo("Enter a valid color as #RRGGBB.");
                        return;
                    }
                    applyColorToSelection(textColor, value.toUpperCase(Locale.UK));
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Writes to every selected button, then marks the page dirty once.
     */
    private void applyColorToSelection(boolean textColor, String value) {
        for (int i = 0; i < buttons.size(); i++) {
            if (isButtonSelected(i)) {
                if (textColor) buttons.get(i).textColor = value;
                else buttons.get(i).buttonColor = value;
            }
        }
        markDirty();
        updateSelectedLabel();
        canvasView.invalidate();
    }

    /**
     * Moves the one selected button by a cell within its zone, refused at grid edges, on the
     * message bar or over other buttons, in which case a message is shown. The zone does not
     * change, so a step past LEFT col 10 is refused rather than entering RIGHT.
     */
    private void moveSelectedBy(int deltaCol, int deltaRow) {
        if (selectedButtonCount() != 1 || selectedIndex < 0) return;
        Models.ActionButton button = buttons.get(selectedIndex);
        int nextRow = button.rowIndex + deltaRow;
        int nextCol = button.colIndex + deltaCol;
        // With -1 passed, canPlaceButton ignores the moving button itself, so it may cover its own
        // old cells.
        if (canPlaceButton(selectedIndex, button.zoneCode, nextRow, nextCol, -1, -1)) {
            button.rowIndex = nextRow;
            button.colIndex = nextCol;
            markDirty();
            updateSelectedLabel();
            canvasView.invalidate();
        } else {
            showInfo("That move would overlap another button, leave the grid, or enter a fixed area.");
        }
    }

    /**
     * Moves the primary button to a cell, possibly in the other zone, keeping its span; returns
     * false without changes when it would not fit. Used by tap-to-move and drag-and-drop, and
     * leaves redrawing to the caller.
     */
    private boolean moveSelectedTo(String zoneCode, int rowIndex, int colIndex) {
        if (selectedIndex < 0 || selectedIndex >= buttons.size()) return false;
        if (!canPlaceButton(selectedIndex, zoneCode, rowIndex, colIndex, -1, -1)) return false;
        Models.ActionButton button = buttons.get(selectedIndex);
        button.zoneCode = zoneCode;
        button.rowIndex = rowIndex;
        button.colIndex = colIndex;
        markDirty();
        updateSelectedLabel();
        return true;
    }

    /**
     * Changes the primary button's span in place, anchored at its top-left. A zone other than the
     * button's, or a span below 1, is refused; an unchanged span returns true without marking the
     * page dirty.
     */
    private boolean resizeSelectedTo(String zoneCode, int rowSpan, int colSpan) {
        if (selectedIndex < 0 || selectedIndex >= buttons.size()) return false;
        Models.ActionButton button = buttons.get(selectedIndex);
        if (!button.zoneCode.equalsIgnoreCase(zoneCode) || rowSpan < 1 || colSpan < 1) return false;
        if (button.rowSpan == rowSpan && button.colSpan == colSpan) return true;
        // Ignores the button itself through selectedIndex, so growing over its own cells is
        // allowed.
        if (!canPlaceButtonRect(zoneCode, button.rowIndex, button.colIndex, rowSpan, colSpan, selectedIndex, -1)) {
            return false;
        }
        button.rowSpan = rowSpan;
        button.colSpan = colSpan;
        markDirty();
        updateSelectedLabel();
        return true;
    }

    /**
     * Exchanges the top-left positions and zones of two buttons, each keeping its own span;
     * returns false without changes if either would not fit at the other's place.
     */
    private boolean swapButtons(int firstIndex, int secondIndex) {
        if (firstIndex < 0 || secondIndex < 0 || firstIndex >= buttons.size() || secondIndex >= buttons.size() || firstIndex == secondIndex) {
            return false;
        }
        Models.ActionButton first = buttons.get(firstIndex);
        Models.ActionButton second = buttons.get(secondIndex);
        int firstRow = first.rowIndex;
        int firstCol = first.colIndex;
        String firstZone = first.zoneCode;
        int secondRow = second.rowIndex;
        int secondCol = second.colIndex;
        String secondZone = second.zoneCode;
        // Each check ignores both buttons, because both are about to leave their spots; the two new
        // spots are then checked against each other.
        if (!canPlaceButton(firstIndex, secondZone, secondRow, secondCol, secondIndex, firstIndex)) return false;
        if (!canPlaceButton(secondIndex, firstZone, firstRow, firstCol, firstIndex, secondIndex)) return false;
        // Same-zone case, where the two new spots may collide. Example: first is one cell at col 2
        // and second is three columns at col 3 (cols 3 to 5); after the swap, first sits at col 3
        // and second covers cols 2 to 4, so the swap is refused.
        if (firstZone.equalsIgnoreCase(secondZone)
                && buttonsOverlap(secondRow, secondCol, first.rowSpan, first.colSpan,
                        firstRow, firstCol, second.rowSpan, second.colSpan)) return false;
        first.zoneCode = secondZone;
        first.rowIndex = secondRow;
        first.colIndex = secondCol;
        second.zoneCode = firstZone;
        second.rowIndex = firstRow;
        second.colIndex = firstCol;
        markDirty();
        updateSelectedLabel();
        return true;
    }

    /**
     * Clears all gesture fields; called on load, on restore and at the end or cancel of a drag.
     */
    private void resetDragState() {
        dragging = false;
        dragButtonIndex = -1;
        dragHoverButtonIndex = -1;
        dragZoneCode = "";
        dragRow = 0;
        dragCol = 0;
        hasDragTarget = false;
        resizing = false;
        resizeButtonIndex = -1;
        movedDuringDrag = false;
    }

    /**
     * Any zone code other than RIGHT, compared case-insensitively, counts as LEFT.
     */
    private int gridColsForZone(String zoneCode) {
        return "RIGHT".equalsIgnoreCase(zoneCode) ? RIGHT_GRID_COLS : LEFT_GRID_COLS;
    }

    /**
     * Inclusive rectangle test on 1-based cells. Example: two rows by two columns at row 1 col 1
     * covers rows and cols 1 to 2; one cell at row 2 col 2 overlaps it, one at row 3 col 1 does
     * not.
     */
    private boolean buttonsOverlap(int rowA, int colA, int rowSpanA, int colSpanA, int rowB, int colB, int rowSpanB, int colSpanB) {
        int aRowEnd = rowA + rowSpanA - 1;
        int aColEnd = colA + colSpanA - 1;
        int bRowEnd = rowB + rowSpanB - 1;
        int bColEnd = colB + colSpanB - 1;
        return rowA <= bRowEnd && aRowEnd >= rowB && colA <= bColEnd && aColEnd >= colB;
    }

    /**
     * True when the rect, given in screen columns, touches row 1 of columns 11 to 16, the fixed
     * message bar; callers convert zone columns to screen columns first.
     */
    private boolean isBlockedScreenArea(int rowIndex, int screenCol, int rowSpan, int colSpan) {
        return buttonsOverlap(
                rowIndex,
                screenCol,
                rowSpan,
                colSpan,
                1,
                LEFT_GRID_COLS + 1,
                1,
                RIGHT_GRID_COLS);
    }

    /**
     * The same bar in RIGHT-zone columns (row 1, cols 1 to 6), checked only for RIGHT placements.
     */
    private boolean isBlockedRightArea(int rowIndex, int colIndex, int rowSpan, int colSpan) {
        return buttonsOverlap(rowIndex, colIndex, rowSpan, colSpan, 1, 1, 1, RIGHT_GRID_COLS);
    }

    /**
     * Central placement rule for a rectangle: positive position and span, inside the zone, off the
     * message bar and not overlapping any other button in the same zone. Up to two button indices
     * are ignored, for the button being moved and a swap partner; -1 ignores nothing.
     */
    private boolean canPlaceButtonRect(String zoneCode, int rowIndex, int colIndex, int rowSpan, int colSpan, int ignoreIndexA, int ignoreIndexB) {
        if (rowIndex < 1 || colIndex < 1 || rowSpan < 1 || colSpan < 1) return false;
        int maxCol = gridColsForZone(zoneCode);
        // Example: a two-column button at LEFT col 10 would end at col 11, past 10, and is
        // refused.
        if (rowIndex + rowSpan - 1 > gridRows() || colIndex + colSpan - 1 > maxCol) return false;
        int screenCol = screenColForTarget(zoneCode, colIndex);
        if (isBlockedScreenArea(rowIndex, screenCol, rowSpan, colSpan)) return false;
        if ("RIGHT".equalsIgnoreCase(zoneCode)
                && isBlockedRightArea(rowIndex, colIndex, rowSpan, colSpan)) {
            return false;
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (i == ignoreIndexA || i == ignoreIndexB) continue;
            Models.ActionButton existing = buttons.get(i);
            if (!existing.zoneCode.equalsIgnoreCase(zoneCode)) continue;
            if (buttonsOverlap(rowIndex, colIndex, rowSpan, colSpan, existing.rowIndex, existing.colIndex, existing.rowSpan, existing.colSpan)) {
                return false;
            }
        }
        return true;
    }

    private boolean canPlaceButton(int buttonIndex, String zoneCode, int rowIndex, int colIndex, int ignoreIndexA, int ignoreIndexB) {
        if (buttonIndex < 0 || buttonIndex >= buttons.size()) return false;
        Models.ActionButton button = buttons.get(buttonIndex);
        // An ignoreIndexA of -1 becomes the button's own index; a caller that passes another
        // index, as swapButtons does, must include the button as ignoreIndexB to keep its own
        // cells free.
        return canPlaceButtonRect(zoneCode, rowIndex, colIndex, button.rowSpan, button.colSpan, ignoreIndexA == -1 ? buttonIndex : ignoreIndexA, ignoreIndexB);
    }

    /**
     * Row-major search from the top-left, returning {row, col} or null. Example: an empty RIGHT
     * zone gives {2, 1} for any button that fits, because row 1 there is the message bar.
     */
    private int[] findFirstFreePosition(String zoneCode, int rowSpan, int colSpan) {
        int maxCol = gridColsForZone(zoneCode);
        for (int r = 1; r <= gridRows(); r++) {
            for (int c = 1; c <= maxCol; c++) {
                if (canPlaceButtonRect(zoneCode, r, c, rowSpan, colSpan, -1, -1)) return new int[]{r, c};
            }
        }
        return null;
    }

    /**
     * Bounds and message-bar checks for a pasted button, without the overlap check
     * canPlaceButtonRect makes.
     */
    private boolean pasteRectFits(Models.ActionButton button) {
        if (button.rowIndex < 1 || button.colIndex < 1 || button.rowSpan < 1 || button.colSpan < 1) return false;
        if (button.rowIndex + button.rowSpan - 1 > gridRows() || button.colIndex + button.colSpan - 1 > gridColsForZone(button.zoneCode)) return false;
        if (isBlockedScreenArea(button.rowIndex, screenColForButton(button), button.rowSpan, button.colSpan)) return false;
        return !"RIGHT".equalsIgnoreCase(button.zoneCode)
                || !isBlockedRightArea(button.rowIndex, button.colIndex, button.rowSpan, button.colSpan);
    }

    /**
     * The same checks for a single pasted blank cell.
     */
    private boolean cellFits(CellSelection cell) {
        if (cell.rowIndex < 1 || cell.colIndex < 1 || cell.rowIndex > gridRows() || cell.colIndex > gridColsForZone(cell.zoneCode)) return false;
        if (isBlockedScreenArea(cell.rowIndex, screenColForCell(cell), 1, 1)) return false;
        return !"RIGHT".equalsIgnoreCase(cell.zoneCode)
                || !isBlockedRightArea(cell.rowIndex, cell.colIndex, 1, 1);
    }

    /**
     * Converts zone columns to 1-based screen columns: RIGHT col c becomes 10 + c, LEFT keeps its
     * number.
     */
    private int screenColForButton(Models.ActionButton button) {
        return "RIGHT".equalsIgnoreCase(button.zoneCode) ? LEFT_GRID_COLS + button.colIndex : button.colIndex;
    }

    private int screenColForCell(CellSelection cell) {
        return "RIGHT".equalsIgnoreCase(cell.zoneCode) ? LEFT_GRID_COLS + cell.colIndex : cell.colIndex;
    }

    private int screenColForTarget(String zoneCode, int colIndex) {
        return "RIGHT".equalsIgnoreCase(zoneCode) ? LEFT_GRID_COLS + colIndex : colIndex;
    }

    /**
     * Inverse of the screen-column conversions, null outside 1 to 16, with the row left for the
     * caller. Examples: 13 gives RIGHT col 3, 10 gives LEFT col 10.
     */
    private CellHit zoneForScreenCol(int screenCol) {
        if (screenCol < 1 || screenCol > totalGridCols()) return null;
        CellHit hit = new CellHit();
        if (screenCol <= LEFT_GRID_COLS) {
            hit.zoneCode = "LEFT";
            hit.colIndex = screenCol;
        } else {
            hit.zoneCode = "RIGHT";
            hit.colIndex = screenCol - LEFT_GRID_COLS;
        }
        return hit;
    }

    /**
     * Fits square cells into the canvas: each cell is the smaller size allowed by height and by
     * width, but never below the touch target, so the grid can outgrow the canvas. Example at
     * density 1 on a 1000x600 canvas: byHeight (584-16-45)/10 = 52, byWidth (984-16-75)/16 = 55,
     * so cells are 52 when the target is at most 52; the grid is 923x581 with origin (38, 9).
     */
    private GridMetrics calculateGridMetrics(int width, int height) {
        GridMetrics m = new GridMetrics();
        m.gap = dp(GRID_GAP_DP);
        m.pad = dp(GRID_PAD_DP);
        int availW = width - dp(16);
        int availH = height - dp(16);
        int rows = gridRows();
        int cols = totalGridCols();
        int byHeight = (availH - m.pad * 2 - m.gap * (rows - 1)) / rows;
        int byWidth = (availW - m.pad * 2 - m.gap * (cols - 1)) / cols;
        int cell = Math.max(dp(minimumInteractiveTargetDp()), Math.min(byHeight, byWidth));
        m.cellWidth = cell;
        m.cellHeight = cell;
        m.gridWidth = m.pad * 2 + cols * cell + (cols - 1) * m.gap;
        m.gridHeight = m.pad * 2 + rows * cell + (rows - 1) * m.gap;
        // Centred, but never closer than 8dp to the left and top edges, so an oversized grid runs
        // off the right and bottom, where the viewport can pan.
        m.originX = Math.max(dp(8), (width - m.gridWidth) / 2);
        m.originY = Math.max(dp(8), (height - m.gridHeight) / 2);
        return m;
    }

    /**
     * Pixel rect of one zone cell; an empty RectF for an out-of-range cell, which callers skip.
     */
    private RectF screenRectForCell(String zoneCode, int rowIndex, int colIndex, GridMetrics m) {
        if (rowIndex < 1 || rowIndex > gridRows() || colIndex < 1 || colIndex > gridColsForZone(zoneCode)) {
            return new RectF();
        }
        int screenCol = screenColForTarget(zoneCode, colIndex);
        float left = m.originX + m.pad + (screenCol - 1) * (m.cellWidth + m.gap);
        float top = m.originY + m.pad + (rowIndex - 1) * (m.cellHeight + m.gap);
        return new RectF(left, top, left + m.cellWidth, top + m.cellHeight);
    }

    /**
     * Pixel rect spanning the button's cells and the gaps between them; e.g. a two-column button
     * with 52px cells and 5px gaps is 109px wide.
     */
    private RectF screenRectForButton(int buttonIndex, GridMetrics m) {
        if (buttonIndex < 0 || buttonIndex >= buttons.size()) return new RectF();
        Models.ActionButton button = buttons.get(buttonIndex);
        int screenCol = screenColForButton(button);
        float left = m.originX + m.pad + (screenCol - 1) * (m.cellWidth + m.gap);
        float top = m.originY + m.pad + (button.rowIndex - 1) * (m.cellHeight + m.gap);
        float width = m.cellWidth * button.colSpan + m.gap * (button.colSpan - 1);
        float height = m.cellHeight * button.rowSpan + m.gap * (button.rowSpan - 1);
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * The visual dot sits in the bottom-right inside the button: a third of a cell, at least 10dp,
     * inset 6dp from both edges.
     */
    private RectF resizeHandleRectForButton(int buttonIndex, GridMetrics m) {
        RectF r = screenRectForButton(buttonIndex, m);
        if (r.isEmpty()) return new RectF();
        float size = Math.max(dp(10), Math.min(m.cellWidth, m.cellHeight) / 3f);
        return new RectF(r.right - size - dp(6), r.bottom - size - dp(6), r.right - dp(6), r.bottom - dp(6));
    }

    /**
     * Searches from the end, so where rects overlap, the button drawn last, which is on top, wins.
     */
    private int hitTestButtonAt(float x, float y, GridMetrics m) {
        for (int i = buttons.size() - 1; i >= 0; i--) {
            if (screenRectForButton(i, m).contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * Works only with one selected button. The touch area is a square of the touch target centred
     * on the dot, so it can be larger than the dot and extend outside the button.
     */
    private int hitTestResizeHandleAt(float x, float y, GridMetrics m) {
        if (selectedIndex < 0 || selectedIndex >= buttons.size() || selectedButtonCount() != 1) return -1;
        RectF visualHandle = resizeHandleRectForButton(selectedIndex, m);
        float touchTarget = dp(minimumInteractiveTargetDp());
        float centerX = visualHandle.centerX();
        float centerY = visualHandle.centerY();
        RectF touchHandle = new RectF(
                centerX - touchTarget / 2f,
                centerY - touchTarget / 2f,
                centerX + touchTarget / 2f,
                centerY + touchTarget / 2f
        );
        return touchHandle.contains(x, y) ? selectedIndex : -1;
    }

    /**
     * Maps a pixel to a zone cell; null for padding, gaps, anything outside the grid and the
     * message bar. Example with 52px cells and 5px gaps (step 57): localX 120 is column 120/57 + 1
     * = 3 at offset 6, inside the cell; localX 110 is at offset 53, in the gap, so null.
     */
    private CellHit hitTestCellAt(float x, float y, GridMetrics m) {
        int localX = (int) (x - m.originX - m.pad);
        int localY = (int) (y - m.originY - m.pad);
        // Negative locals are refused before dividing, because integer division would turn a small
        // negative into column 1.
        if (localX < 0 || localY < 0) return null;
        int step = m.cellWidth + m.gap;
        int screenCol = localX / step + 1;
        int row = localY / (m.cellHeight + m.gap) + 1;
        if (screenCol < 1 || screenCol > totalGridCols() || row < 1 || row > gridRows()) return null;
        int px = localX % step;
        int py = localY % (m.cellHeight + m.gap);
        if (px >= m.cellWidth || py >= m.cellHeight) return null;
        if (isBlockedScreenArea(row, screenCol, 1, 1)) return null;
        CellHit hit = zoneForScreenCol(screenCol);
        if (hit == null) return null;
        hit.rowIndex = row;
        return hit;
    }

    /**
     * Field-by-field copy, with orientation set to LAYOUT_ORIENTATION rather than copied; id and
     * page are copied, and paste then replaces them.
     */
    private Models.ActionButton copyButton(Models.ActionButton source) {
        Models.ActionButton clone = new Models.ActionButton();
        clone.id = source.id;
        clone.pageCode = source.pageCode;
        clone.layoutOrientation = LAYOUT_ORIENTATION;
        clone.zoneCode = source.zoneCode;
        clone.caption = source.caption;
        clone.actionKind = source.actionKind;
        clone.rowIndex = source.rowIndex;
        clone.colIndex = source.colIndex;
        clone.rowSpan = source.rowSpan;
        clone.colSpan = source.colSpan;
        clone.productId = source.productId;
        clone.productPrice = source.productPrice;
        clone.priceOverride = source.priceOverride;
        clone.stockMultiplier = source.stockMultiplier;
        clone.targetPage = source.targetPage;
        clone.functionCode = source.functionCode;
        clone.buttonColor = source.buttonColor;
        clone.textColor = source.textColor;
        return clone;
    }

    private CellSelection copyCell(CellSelection source) {
        CellSelection clone = new CellSelection();
        clone.zoneCode = source.zoneCode;
        clone.rowIndex = source.rowIndex;
        clone.colIndex = source.colIndex;
        return clone;
    }

    /**
     * Caption and function code pairs in picker order. Quick-tender captions start with the
     * currency symbol for currencyCode, and "\n" in a caption breaks the line when drawn. The last
     * entry, code DISCOUNT, opens the percentage prompt instead of being placed directly.
     */
    private String[][] registerFunctions() {
        String currencySymbol = CurrencyProfile.symbol(currencyCode);
        return new String[][]{
                {"TABLE PLAN", "TABLE_PLAN"},
                {"STORE TABLE", "STORE_TABLE"},
                {"NEW BALANCE", "NEW_BILL"},
                {"RESUME", "RESUME"},
                {"ERROR\nCORRECT", "ERROR_CORR"},
                {"CANCEL ORDER", "CANCEL"},
                {"PLU", "PLU_LOOKUP"},
                {"NO SALE", "NO_SALE"},
                {"CUSTOMER", "CUSTOMER"},
                {"C", "KEY_CLEAR"},
                {"X", "KEY_BACKSPACE"},
                {"DOWN", "KEY_DOWN"},
                {"UP", "KEY_UP"},
                {currencySymbol + "5", "QUICK_5"},
                {currencySymbol + "10", "QUICK_10"},
                {"PROGRAM PLU", "PROGRAM_PLU"},
                {"7", "KEY_7"},
                {"8", "KEY_8"},
                {"9", "KEY_9"},
                {"LOYALTY", "LOYALTY"},
                {currencySymbol + "20", "QUICK_20"},
                {currencySymbol + "50", "QUICK_50"},
                {"DEFER", "DEFER"},
                {"4", "KEY_4"},
                {"5", "KEY_5"},
                {"6", "KEY_6"},
                {"ACCOUNT", "ACCOUNT"},
                {"SUBTOTAL", "SUBTOTAL"},
                {"NOTES", "NOTES"},
                {"1", "KEY_1"},
                {"2", "KEY_2"},
                {"3", "KEY_3"},
                {"CREDIT CARD", "CARD"},
                {"CASH", "TENDER_CASH"},
                {"PRICE QUERY", "PRICE_QUERY"},
                {"0", "KEY_0"},
                {"00", "KEY_00"},
                {".", "KEY_DOT"},
                {"CHEQUE", "CHEQUE"},
                {"KITCHEN\nMESSAGE", "KITCHEN_MESSAGE"},
                {"CLOCK\nIN/OUT", "CLOCK_IN_OUT"},
                {"AGE CHECK", "AGE_CHECK"},
                {"CANCEL TENDER", "CANCEL_TENDER"},
                {"BOOKINGS", "BOOKINGS"},
                {"PRINT PREVIOUS\nRECEIPT", "PRINT_PREVIOUS_RECEIPT"},
                {"10%", "DISCOUNT:10"},
                {"20%", "DISCOUNT:20"},
                {"25%", "DISCOUNT:25"},
                {"50%", "DISCOUNT:50"},
                {"DISCOUNT", "DISCOUNT"}
        };
    }

    /**
     * Function list for the LEFT-zone picker, with the same pair format and DISCOUNT handling as
     * registerFunctions.
     */
    private String[][] otherFunctions() {
        return new String[][]{
                {"SIGN ON", "SIGN_ON"},
                {"HOME", "HOME"},
                {"OPEN BILLS", "OPEN_BILLS"},
                {"NEW BILL", "NEW_BILL"},
                {"TABLE PLAN", "TABLE_PLAN"},
                {"STORE TABLE", "STORE_TABLE"},
                {"CASH OFF", "CASH_OFF"},
                {"MANAGER", "MANAGER_MENU"},
                {"ADMIN", "CONFIG_MENU"},
                {"KITCHEN\nMESSAGE", "KITCHEN_MESSAGE"},
                {"CLOCK\nIN/OUT", "CLOCK_IN_OUT"},
                {"AGE CHECK", "AGE_CHECK"},
                {"CANCEL TENDER", "CANCEL_TENDER"},
                {"BOOKINGS", "BOOKINGS"},
                {"PRINT PREVIOUS\nRECEIPT", "PRINT_PREVIOUS_RECEIPT"},
                {"10%", "DISCOUNT:10"},
                {"20%", "DISCOUNT:20"},
                {"25%", "DISCOUNT:25"},
                {"50%", "DISCOUNT:50"},
                {"DISCOUNT", "DISCOUNT"}
        };
    }

    /**
     * The handler runs with the chosen position; closing the dialog by back or an outside tap
     * calls nothing.
     */
    private void showPicker(String title, String[] items, ChoiceHandler handler) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, (d, which) -> handler.onChoice(which))
                .show();
    }

    private void showInfo(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Layout Editor")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private void showError(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Layout Editor")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Short toast for notices that need no answer, such as a completed save.
     */
    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null value becomes empty text; everything is selected on focus so typing replaces the
     * prefilled value.
     */
    private EditText edit(String value, int inputType) {
        EditText editText = new EditText(this);
        editText.setInputType(inputType);
        editText.setText(value == null ? "" : value);
        editText.setSelectAllOnFocus(true);
        return editText;
    }

    /**
     * Removes only trailing CR and LF characters, one at a time.
     */
    private String trimTrailingNewlines(String value) {
        String result = value == null ? "" : value;
        while (result.endsWith("\n") || result.endsWith("\r")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Removes the currency signs named in the replace chain and "%", trims and parses as a double;
     * null or unparsable text returns fallback. Example: "10%" gives 10.0.
     */
    private double parseMoney(String value, double fallback) {
        if (value == null) return fallback;
        try {
            return Double.parseDouble(value.replace("\u00a3", "").replace("$", "").replace("\u20ac", "").replace("%", "").trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * Text size is given in sp through setTextSize.
     */
    private TextView label(String text, int sp, boolean bold, int color) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(sp);
        label.setTextColor(color);
        label.setIncludeFontPadding(true);
        if (bold) label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return label;
    }

    /**
     * Square-cornered dark button with no press animation; minimum height is the current touch
     * target and minimum width 0 so half-width and bottom-bar buttons can shrink. Both
     * setMinHeight and setMinimumHeight are set because TextView and View keep separate minimums.
     */
    private Button sidebarButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextSize(13);
        button.setTextColor(COLOR_TEXT);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setBackground(rectBackground(COLOR_FUNCTION_BUTTON));
        button.setStateListAnimator(null);
        button.setPadding(dp(4), dp(2), dp(4), dp(2));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(dp(minimumInteractiveTargetDp()));
        button.setMinimumHeight(dp(minimumInteractiveTargetDp()));
        return button;
    }

    private GradientDrawable rectBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(0);
        return drawable;
    }

    /**
     * Falls back for null or unparsable colors, so a bad stored color still draws.
     */
    private int parseColor(String value, int fallback) {
        try {
            return Color.parseColor(value);
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * dp to pixels with rounding, e.g. 5dp at density 2.625 gives 13px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Pixel sizes from calculateGridMetrics, recomputed from the canvas size on every draw and
     * touch event.
     */
    private static final class GridMetrics {
        int gap;
        int pad;
        int cellWidth;
        int cellHeight;
        int gridWidth;
        int gridHeight;
        int originX;
        int originY;
    }

    /**
     * Root LinearLayout that reruns the responsive layout whenever its size changes.
     */
    private final class ResponsiveRootLayout extends LinearLayout {
        ResponsiveRootLayout(LayoutEditorActivity context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            // Posted so the layout-param changes happen after the current layout pass rather than
            // inside it.
            if (width != oldWidth || height != oldHeight) {
                post(() -> applyResponsiveLayout());
            }
        }
    }

    /**
     * Scrolling window over canvasView. The canvas is measured at least as large as the viewport
     * and as the profile's minimum canvas size, laid out at (0, 0), and moved by scrolling. With
     * pan on, the viewport takes every touch to drag the canvas; otherwise touches reach the
     * canvas.
     */
    private final class EditorViewport extends ViewGroup {
        private boolean panEnabled;
        /**
         * Last pointer position, used for frame-to-frame pan deltas.
         */
        private float lastPanX;
        private float lastPanY;

        EditorViewport(LayoutEditorActivity context) {
            super(context);
            setClipChildren(true);
            setClipToPadding(true);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setFocusable(true);
            setClickable(true);
            setWillNotDraw(false);
        }

        boolean isPanEnabled() {
            return panEnabled;
        }

        /**
         * Turning pan off lets children request no interception again.
         */
        void setPanEnabled(boolean enabled) {
            panEnabled = enabled;
            if (!enabled) requestDisallowInterceptTouchEvent(false);
        }

        /**
         * Layout first, then a posted clamp so the scroll is pulled back into range once the new
         * canvas size is known.
         */
        void requestCanvasLayout() {
            requestLayout();
            post(this::clampCurrentScroll);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int availableWidth = Math.max(1, MeasureSpec.getSize(widthMeasureSpec));
            int availableHeight = Math.max(1, MeasureSpec.getSize(heightMeasureSpec));
            // With an unbounded measure spec 320dp is used as the size.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                availableWidth = dp(320);
            }
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                availableHeight = dp(320);
            }
            // The canvas is never smaller than the viewport, so it fills it; when it is larger,
            // panning or scrolling is needed to reach the rest.
            LayoutEditorProfile profile = responsiveProfile();
            int canvasWidth = Math.max(availableWidth, dp(profile.minimumCanvasWidthDp()));
            int canvasHeight = Math.max(availableHeight, dp(profile.minimumCanvasHeightDp()));
            canvasView.measure(
                    MeasureSpec.makeMeasureSpec(canvasWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(canvasHeight, MeasureSpec.EXACTLY)
            );
            // The viewport itself takes only the available size, not the canvas size.
            setMeasuredDimension(
                    resolveSize(availableWidth, widthMeasureSpec),
                    resolveSize(availableHeight, heightMeasureSpec)
            );
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            canvasView.layout(
                    0,
                    0,
                    canvasView.getMeasuredWidth(),
                    canvasView.getMeasuredHeight()
            );
            // Clamps again after every layout, as the viewport or canvas may have shrunk.
            clampCurrentScroll();
        }

        /**
         * With pan on, each gesture is taken from the canvas at ACTION_DOWN, so taps in pan mode
         * do not select or move buttons. The down position is stored either way so a pan starts
         * without a jump.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastPanX = event.getX();
                lastPanY = event.getY();
            }
            return panEnabled;
        }

        /**
         * The pan delta is opposite to finger movement: a finger going from x 300 to 280 gives dx
         * 20 and scrolls 20px further right.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!panEnabled) return super.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastPanX = event.getX();
                    lastPanY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = Math.round(lastPanX - event.getX());
                    int dy = Math.round(lastPanY - event.getY());
                    lastPanX = event.getX();
                    lastPanY = event.getY();
                    scrollTo(getScrollX() + dx, getScrollY() + dy);
                    awakenScrollBars();
                    return true;
                case MotionEvent.ACTION_UP:
                    performClick();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    return true;
            }
            return true;
        }

        /**
         * Mouse wheel and trackpad scrolling move 48dp per unit; with Shift held and no horizontal
         * value, the vertical value scrolls horizontally. A positive vertical value scrolls up.
         */
        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                float vertical = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                float horizontal = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                if (horizontal == 0f && (event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                    horizontal = vertical;
                    vertical = 0f;
                }
                scrollTo(
                        getScrollX() - Math.round(dp(48) * horizontal),
                        getScrollY() - Math.round(dp(48) * vertical)
                );
                awakenScrollBars();
                return true;
            }
            return super.onGenericMotionEvent(event);
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Clamps every scroll to 0 through canvas size minus viewport size. Example: a 1400px
         * canvas in a 1000px viewport allows 0 to 400, so scrollTo(500, 0) stops at 400.
         */
        @Override
        public void scrollTo(int x, int y) {
            int maxX = Math.max(
                    0,
                    canvasView == null ? 0 : canvasView.getWidth() - Math.max(1, getWidth())
            );
            int maxY = Math.max(
                    0,
                    canvasView == null ? 0 : canvasView.getHeight() - Math.max(1, getHeight())
            );
            super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
        }

        /**
         * With pan on, requests from children, which the canvas sends on each ACTION_DOWN, are
         * turned into false so the viewport keeps intercepting.
         */
        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            super.requestDisallowInterceptTouchEvent(panEnabled ? false : disallowIntercept);
        }

        /**
         * The range overrides report the canvas as content and the viewport as extent, so the
         * scrollbar helpers match the clamped scroll position.
         */
        @Override
        protected int computeHorizontalScrollRange() {
            return canvasView == null ? getWidth() : canvasView.getWidth();
        }

        @Override
        protected int computeHorizontalScrollExtent() {
            return getWidth();
        }

        @Override
        protected int computeHorizontalScrollOffset() {
            return getScrollX();
        }

        @Override
        protected int computeVerticalScrollRange() {
            return canvasView == null ? getHeight() : canvasView.getHeight();
        }

        @Override
        protected int computeVerticalScrollExtent() {
            return getHeight();
        }

        @Override
        protected int computeVerticalScrollOffset() {
            return getScrollY();
        }

        /**
         * Runs the current position through the clamp in scrollTo.
         */
        private void clampCurrentScroll() {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    /**
     * Draws the grid, fixed areas, selections and buttons, and turns touches into paste, resize,
     * drag, swap, move and selection. Metrics are recomputed from the view size on every draw and
     * touch, so drawing and hit-testing agree on positions.
     */
    private final class LayoutCanvasView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        LayoutCanvasView(LayoutEditorActivity context) {
            super(context);
            setBackgroundColor(COLOR_APP_BG);
            setFocusable(true);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Layers go background, cells, fixed bar and box, blue outlines for blank selections
            // and the drop target, buttons, and the resize dot last, each covering the ones before
            // it.
            GridMetrics metrics = calculateGridMetrics(getWidth(), getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_APP_BG);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

            for (int row = 1; row <= gridRows(); row++) {
                for (int col = 1; col <= totalGridCols(); col++) {
                    float left = metrics.originX + metrics.pad + (col - 1) * (metrics.cellWidth + metrics.gap);
                    float top = metrics.originY + metrics.pad + (row - 1) * (metrics.cellHeight + metrics.gap);
                    RectF cellRect = new RectF(left, top, left + metrics.cellWidth, top + metrics.cellHeight);
                    // Message bar cells draw black; the others get the surface color.
                    paint.setColor(isBlockedScreenArea(row, col, 1, 1) ? Color.BLACK : COLOR_SURFACE_2);
                    canvas.drawRect(cellRect, paint);
                }
            }

            // The bar spans row 1 of screen columns 11 to 16, which is RIGHT row 1.
            int msgCol = LEFT_GRID_COLS + 1;
            int msgSpan = RIGHT_GRID_COLS;
            RectF msgRect = new RectF(
                    metrics.originX + metrics.pad + (msgCol - 1) * (metrics.cellWidth + metrics.gap),
                    metrics.originY + metrics.pad,
                    metrics.originX + metrics.pad + (msgCol - 1) * (metrics.cellWidth + metrics.gap)
                            + metrics.cellWidth * msgSpan + (msgSpan - 1) * metrics.gap,
                    metrics.originY + metrics.pad + metrics.cellHeight
            );
            paint.setColor(Color.BLACK);
            canvas.drawRect(msgRect, paint);
            drawCenteredText(canvas, "FIXED MESSAGE BAR", msgRect, COLOR_TEXT, Math.max(10f, metrics.cellHeight * 0.20f), true);

            int regCol = LANDSCAPE_REGISTER_COL;
            int regRow = LANDSCAPE_REGISTER_ROW;
            int regColSpan = LANDSCAPE_REGISTER_COL_SPAN;
            int regRowSpan = LANDSCAPE_REGISTER_ROW_SPAN;
            RectF registerRect = new RectF(
                    metrics.originX + metrics.pad + (regCol - 1) * (metrics.cellWidth + metrics.gap),
                    metrics.originY + metrics.pad + (regRow - 1) * (metrics.cellHeight + metrics.gap),
                    metrics.originX + metrics.pad + (regCol - 1) * (metrics.cellWidth + metrics.gap)
                            + metrics.cellWidth * regColSpan + (regColSpan - 1) * metrics.gap,
                    metrics.originY + metrics.pad + (regRow - 1) * (metrics.cellHeight + metrics.gap)
                            + metrics.cellHeight * regRowSpan + (regRowSpan - 1) * metrics.gap
            );
            canvas.drawRect(registerRect, paint);
            drawCenteredText(canvas, "FIXED REGISTER BOX", registerRect, COLOR_TEXT, Math.max(10f, metrics.cellHeight * 0.20f), true);

            // From here until the button loop the paint is a 3dp blue stroke, shared by blank-cell
            // outlines and the drop target.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(3));
            paint.setColor(COLOR_BLUE);
            for (CellSelection cell : selectedEmptyCells) {
                RectF cellRect = screenRectForCell(cell.zoneCode, cell.rowIndex, cell.colIndex, metrics);
                if (!cellRect.isEmpty()) canvas.drawRect(cellRect, paint);
            }

            // Outline of where the dragged button would land, using its span at the hovered cell;
            // it shows even where moveSelectedTo would later refuse the drop.
            if (hasDragTarget && dragButtonIndex >= 0 && dragButtonIndex < buttons.size()) {
                Models.ActionButton dragButton = buttons.get(dragButtonIndex);
                int screenCol = screenColForTarget(dragZoneCode, dragCol);
                RectF dropRect = new RectF(
                        metrics.originX + metrics.pad + (screenCol - 1) * (metrics.cellWidth + metrics.gap),
                        metrics.originY + metrics.pad + (dragRow - 1) * (metrics.cellHeight + metrics.gap),
                        metrics.originX + metrics.pad + (screenCol - 1) * (metrics.cellWidth + metrics.gap)
                                + dragButton.colSpan * metrics.cellWidth + (dragButton.colSpan - 1) * metrics.gap,
                        metrics.originY + metrics.pad + (dragRow - 1) * (metrics.cellHeight + metrics.gap)
                                + dragButton.rowSpan * metrics.cellHeight + (dragButton.rowSpan - 1) * metrics.gap
                );
                canvas.drawRect(dropRect, paint);
            }

            for (int i = 0; i < buttons.size(); i++) {
                Models.ActionButton button = buttons.get(i);
                RectF rect = screenRectForButton(i, metrics);
                if (rect.isEmpty()) continue;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // The button is filled black and its color drawn 1px inside, leaving a thin black
                // border.
                canvas.drawRect(rect, paint);
                RectF inner = new RectF(rect.left + 1f, rect.top + 1f, rect.right - 1f, rect.bottom - 1f);
                // An unparsable buttonColor falls back to COLOR_SURFACE_3.
                paint.setColor(parseColor(button.buttonColor, COLOR_SURFACE_3));
                canvas.drawRect(inner, paint);
                // Selected buttons get a 3dp blue border on the inner rect; the fill style is set
                // again at the start of the next button.
                if (isButtonSelected(i)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(3));
                    paint.setColor(COLOR_BLUE);
                    canvas.drawRect(inner, paint);
                }
                // Text size steps with button height: 16sp from 88dp, 13sp from 64dp, 11sp from
                // 44dp, else 10sp; fitTextSize may shrink it further.
                float textSize = sp(10f);
                if (inner.height() >= dp(88)) textSize = sp(16f);
                else if (inner.height() >= dp(64)) textSize = sp(13f);
                else if (inner.height() >= dp(44)) textSize = sp(11f);
                RectF textRect = new RectF(inner.left + dp(10), inner.top + dp(8), inner.right - dp(10), inner.bottom - dp(8));
                drawCenteredText(canvas, button.caption, textRect, parseColor(button.textColor, COLOR_TEXT), textSize, true);
            }

            // The dot draws only when exactly one button is selected, the same condition
            // hitTestResizeHandleAt uses.
            if (selectedButtonCount() == 1 && selectedIndex >= 0 && selectedIndex < buttons.size()) {
                RectF handle = resizeHandleRectForButton(selectedIndex, metrics);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(COLOR_BLUE);
                canvas.drawOval(handle, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(Color.WHITE);
                canvas.drawOval(handle, paint);
            }
            // Leaves the shared paint in fill mode for the next draw.
            paint.setStyle(Paint.Style.FILL);
        }

        /**
         * On ACTION_DOWN the priority is paste, resize dot, button (start of a drag), then empty
         * cell; moves update a resize or drag and ACTION_UP completes it. Every event returns
         * true.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            GridMetrics metrics = calculateGridMetrics(getWidth(), getHeight());
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Asks the viewport not to intercept; EditorViewport turns this into false
                    // while pan is on.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downX = x;
                    downY = y;
                    movedDuringDrag = false;

                    // In paste mode any tap is the paste target; taps on gaps or the message bar
                    // show a hint, and paste mode stays on then and when the pattern does not fit.
                    if (pasteMode) {
                        CellHit pasteHit = hitTestCellAt(x, y, metrics);
                        if (pasteHit == null) {
                            showInfo("Tap a grid cell position for the top-left of the copied pattern.");
                        } else {
                            pasteCopiedButtonsAt(pasteHit.zoneCode, pasteHit.rowIndex, pasteHit.colIndex);
                        }
                        return true;
                    }

                    int resizeIndex = hitTestResizeHandleAt(x, y, metrics);
                    if (resizeIndex >= 0) {
                        resizing = true;
                        resizeButtonIndex = resizeIndex;
                        return true;
                    }

                    // A tap on a button selects only it and starts a possible drag; ACTION_UP
                    // decides whether anything moves.
                    int hitIndex = hitTestButtonAt(x, y, metrics);
                    if (hitIndex >= 0) {
                        setSingleSelection(hitIndex);
                        dragging = true;
                        dragButtonIndex = hitIndex;
                        dragHoverButtonIndex = -1;
                        hasDragTarget = false;
                        updateSelectedLabel();
                        updateCommandState();
                        invalidate();
                        return true;
                    }

                    CellHit hit = hitTestCellAt(x, y, metrics);
                    if (hit != null) {
                        // With exactly one button selected, a tap on an empty cell moves that
                        // button there if it fits; otherwise the tap selects only that blank cell.
                        if (selectedButtonCount() == 1
                                && selectedEmptyCellCount() == 0
                                && selectedIndex >= 0
                                && moveSelectedTo(hit.zoneCode, hit.rowIndex, hit.colIndex)) {
                            invalidate();
                            return true;
                        }
                        clearSelection();
                        addSelectedEmptyCell(hit.zoneCode, hit.rowIndex, hit.colIndex);
                        updateSelectedLabel();
                        updateCommandState();
                        invalidate();
                        return true;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The 6dp threshold separates a tap from a drag; once crossed, the gesture
                    // counts as moved until it ends.
                    if (Math.abs(x - downX) > dp(6) || Math.abs(y - downY) > dp(6)) {
                        movedDuringDrag = true;
                    }
                    if (resizing) {
                        CellHit resizeHit = hitTestCellAt(x, y, metrics);
                        if (resizeButtonIndex >= 0
                                && resizeButtonIndex < buttons.size()
                                && resizeHit != null
                                && resizeHit.zoneCode.equalsIgnoreCase(buttons.get(resizeButtonIndex).zoneCode)) {
                            // Spans run from the button's top-left to the touched cell, inclusive.
                            // Example: a button at row 3 col 2 dragged to row 4 col 5 becomes 2
                            // rows by 4 columns; a cell above or left of it gives a span below 1,
                            // which resizeSelectedTo refuses.
                            int newRowSpan = resizeHit.rowIndex - buttons.get(resizeButtonIndex).rowIndex + 1;
                            int newColSpan = resizeHit.colIndex - buttons.get(resizeButtonIndex).colIndex + 1;
                            if (resizeSelectedTo(resizeHit.zoneCode, newRowSpan, newColSpan)) {
                                invalidate();
                            }
                        }
                        return true;
                    }
                    if (dragging) {
                        int hoverIndex = hitTestButtonAt(x, y, metrics);
                        // The dragged button under the finger is not a swap target.
                        if (hoverIndex == dragButtonIndex) hoverIndex = -1;
                        dragHoverButtonIndex = hoverIndex;

                        // Over another button the target is a swap and no cell is tracked; over a
                        // free cell it is a move; anywhere else there is no target.
                        CellHit dragHit = hoverIndex < 0 ? hitTestCellAt(x, y, metrics) : null;
                        if (dragHit != null) {
                            hasDragTarget = true;
                            dragZoneCode = dragHit.zoneCode;
                            dragRow = dragHit.rowIndex;
                            dragCol = dragHit.colIndex;
                        } else {
                            hasDragTarget = false;
                            dragZoneCode = "";
                            dragRow = 0;
                            dragCol = 0;
                        }
                        invalidate();
                        return true;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (resizing) {
                        resizing = false;
                        resizeButtonIndex = -1;
                        invalidate();
                        return true;
                    }
                    if (dragging) {
                        // A moved drag released on another button swaps the two; otherwise a drop
                        // on a tracked cell moves the button. A drag that never passed the
                        // threshold changes nothing and counts as a click.
                        if (movedDuringDrag
                                && dragHoverButtonIndex >= 0
                                && dragHoverButtonIndex != dragButtonIndex) {
                            if (swapButtons(dragButtonIndex, dragHoverButtonIndex)) {
                                invalidate();
                            }
                        } else if (movedDuringDrag
                                && hasDragTarget
                                && moveSelectedTo(dragZoneCode, dragRow, dragCol)) {
                            invalidate();
                        }
                        // Read before resetDragState clears movedDuringDrag.
                        boolean shouldClick = !movedDuringDrag;
                        resetDragState();
                        invalidate();
                        if (shouldClick) performClick();
                        return true;
                    }
                    // Taps that started neither a drag nor a resize still report a click.
                    performClick();
                    return true;
                // A cancelled gesture stops resizing and dragging without a drop; span changes
                // already applied during the resize stay.
                case MotionEvent.ACTION_CANCEL:
                    resizing = false;
                    resizeButtonIndex = -1;
                    resetDragState();
                    invalidate();
                    return true;
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Wraps text centred across the rect width and centres it vertically; text taller than the
         * rect starts at its top and runs past the bottom.
         */
        private void drawCenteredText(Canvas canvas, String text, RectF rect, int color, float startingSize, boolean bold) {
            String value = text == null ? "" : text;
            int wrapWidth = Math.max(1, (int) rect.width());
            textPaint.setColor(color);
            textPaint.setTypeface(bold ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD) : Typeface.DEFAULT);
            // The size is chosen so no single word is wider than the rect; longer lines wrap
            // instead.
            textPaint.setTextSize(fitTextSize(value, wrapWidth, startingSize));
            StaticLayout layout = StaticLayout.Builder
                    .obtain(value, 0, value.length(), textPaint, wrapWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setIncludePad(false)
                    .build();
            canvas.save();
            float top = rect.top + Math.max(0f, (rect.height() - layout.getHeight()) / 2f);
            canvas.translate(rect.left, top);
            layout.draw(canvas);
            canvas.restore();
        }

        /**
         * Shrinks by 10% per step from startingSize until every word fits the width, stopping at
         * 4sp; e.g. 16sp tries 16, 14.4, 12.96 and so on. Newlines count as spaces so each word is
         * measured alone.
         */
        private float fitTextSize(String value, int availableWidth, float startingSize) {
            float minimum = sp(4f);
            String[] words = value.replace('\n', ' ').split("\\s+");
            for (float size = startingSize; size > minimum; size *= 0.90f) {
                textPaint.setTextSize(size);
                boolean fits = true;
                for (String word : words) {
                    if (!word.isEmpty() && textPaint.measureText(word) > availableWidth) {
                        fits = false;
                        break;
                    }
                }
                if (fits) return size;
            }
            return minimum;
        }
    }
}

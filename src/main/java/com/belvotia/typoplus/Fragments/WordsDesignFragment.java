/*
 * Lets the user add capitalised words and picked shapes as images on a multi-touch canvas, where
 * they can be moved, given another font, cycled through or dropped on a trash icon. Views are
 * bound in onCreateView. Typed text goes from etWord through an editor-action listener into
 * drawWord, and a shape picked in the grid comes back through onShapeSelected. Canvas touch events
 * fade the trash icon in and out and call the host's pauseVideo. The toolbar's right icon hands
 * the canvas images to the host through onDesignConfirm.
 */
package com.belvotia.typoplus.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotia.typoplus.Adapters.ShapesAdapter;
import com.belvotia.typoplus.Interfaces.ShapeCallback;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.MT.MTEditText;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.MultiTouchView.MultiTouchController;
import com.belvotia.typoplus.MultiTouchView.OnImgTouchListener;
import com.belvotia.typoplus.MultiTouchView.PhotoSortrView;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;

/**
 * Implements ShapeCallback so the ShapesAdapter grid can report a picked position back to
 * onShapeSelected.
 */
public class WordsDesignFragment extends Fragment implements ShapeCallback {
    private PhotoSortrView ivFragmentBackground;
    private MTEditText etWord;
    /**
     * Kept opposite to touchUpAnimation, so the trash fade-in starts once per press and the
     * fade-out once per release; starting with up=true means no fade-out runs before the first
     * press.
     */
    private boolean touchDownAnimation = false;
    private boolean touchUpAnimation = true;
    /**
     * Time of the last down event with several pointers; a release within 200 ms of it does not
     * delete, so lifting fingers after a pinch over the trash keeps the image.
     */
    private long lastMultiTouchMillis;
    private ImageView ivDelete;
    private Context context;
    private ViewTreeObserver viewTreeObserver;
    private FloatingActionButton btnChangeFont;
    private LinearLayout rlButtons;
    private RelativeLayout rlMarginReference;
    private InputMethodManager imm;
    private FloatingActionButton fabSelect;
    private RecyclerView rvShapes;
    private ShapesAdapter adapter;
    private Toolbar toolbar;
    private Animation animation_enter;
    private Animation animation_exit;

    private FloatingActionButton btnTexts;
    private FloatingActionButton btnShapes;
    private TypoEditListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_words_design, container, false);
        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        // Fills the ad container through the application singleton before any other view is set
        // up.
        TypoApplication.typoApplication.showFacebookBanner(adContainer);
        context = getContext();
        imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        ((TypoApplication) getActivity().getApplication()).trackScreen("Design Mask Fragment");

        // The toolbar belongs to the host activity rather than this layout, so its title and right
        // icon are rewritten each time the view is created.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_typo_edit);
        MTTextView tvTitle = (MTTextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText("Text & Shape");
        tvTitle.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/GOTHIC.TTF"));

        btnTexts = (FloatingActionButton) rootView.findViewById(R.id.btnTexts);
        btnShapes = (FloatingActionButton) rootView.findViewById(R.id.btnShapes);
        btnChangeFont = (FloatingActionButton) rootView.findViewById(R.id.btnChangeFont);
        rlMarginReference = (RelativeLayout) rootView.findViewById(R.id.rlMarginReference);
        rlButtons = (LinearLayout) rootView.findViewById(R.id.rlButtons);
        etWord = (MTEditText) rootView.findViewById(R.id.etWord);
        ivFragmentBackground = (PhotoSortrView) rootView.findViewById(R.id.ivFragmentBackground);
        ivDelete = (ImageView) rootView.findViewById(R.id.deleteImg);
        rvShapes = (RecyclerView) rootView.findViewById(R.id.rvShapes);
        fabSelect = (FloatingActionButton) rootView.findViewById(R.id.fabSelect);

        // Must run after rvShapes is bound, since it sets that view's layout manager and adapter.
        setShapesData(rvShapes);

        // Relies on toolbar having been assigned just above.
        setToolbarListener();
        ivFragmentBackground.setDefaultValues();
        ivFragmentBackground.setSelectNextImg(true);
        ivFragmentBackground.setOnImgTouchListener(new ImageTouchListener());

        // Uppercases text as it is typed, so drawWord always receives capitals.
        etWord.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        fabSelect.setOnClickListener(new SelectNextClickListener());
        btnChangeFont.setOnClickListener(new ChangeFontClickListener());
        setUpTabs(rootView);
        // Button margins depend on measured heights, which exist only after the first layout pass.
        viewTreeObserver = rlMarginReference.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new MarginLayoutListener());
        animation_enter = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.fab_scale_up);
        animation_exit = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.fab_scale_down);
        etWord.setVisibility(View.VISIBLE);
        etWord.setFocusableInTouchMode(true);
        etWord.requestFocus();
        etWord.setOnEditorActionListener(new WordEditorActionListener());
        // Posting defers focusing and showing the keyboard until the view has been attached to its
        // window.
        etWord.post(new ShowInputRunnable());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus the view so we can capture the back press
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());
        // When the editor is open the keyboard is forced visible on return; otherwise the window
        // is told to keep it hidden.
        if (etWord.getVisibility() == View.VISIBLE) {
            etWord.post(new FocusKeyboardRunnable());
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onPause() {
        // Focus is dropped before hiding the keyboard so the editor does not keep it up while the
        // fragment is paused.
        etWord.clearFocus();
        hideInputMethod(etWord);
        super.onPause();
    }

    /**
     * Inclusive bounds test against the view's position and size; with getX()=100 and width 50, a
     * touch at x=150 counts as over it and x=151 does not.
     */
    private boolean isPointOver(MultiTouchController.PointInfo info, ImageView img) {
        return info.getX() >= img.getX() && info.getX() <= (img.getX() + img.getWidth()) &&
                info.getY() >= img.getY() && info.getY() <= (img.getY() + img.getHeight());
    }

    class ImageTouchListener implements OnImgTouchListener {
        @Override
        public void onImgTouch(MultiTouchController.PointInfo info) {
            // The host gets pauseVideo(true) on every down event of a gesture and
            // pauseVideo(false) on release.
            if (info.isDown()) {
                mListener.pauseVideo(true);
            } else {
                mListener.pauseVideo(false);
            }

            if (info.isDown()) {
                // The fade-in waits 100 ms and lasts 100 ms, and the icon becomes VISIBLE only in
                // the end listener, so the visibility check at release lets a delete happen only
                // after the fade-in has finished.
                if (!touchDownAnimation) {
                    ivDelete
                            .animate()
                            .alpha(1f)
                            .setStartDelay(100L)
                            .setDuration(100L)
                            .setListener(new DeleteShowAnimListener());
                    touchDownAnimation = true;
                    touchUpAnimation = false;
                }

                if (info.isMultiTouch()) {
                    lastMultiTouchMillis = System.currentTimeMillis();
                }

                // Shows the highlighted trash drawable while the pointer is over the icon.
                if (isPointOver(info, ivDelete)) {
                    ivDelete.setImageResource(R.drawable.delete_img_on);
                } else {
                    ivDelete.setImageResource(R.drawable.delete_img_off);
                }
            } else {
                if (!info.isDown() && !info.isMultiTouch()) {
                    /*
                    Delete Image
                     */
                    if (System.currentTimeMillis() - lastMultiTouchMillis > 200) {
                        if (isPointOver(info, ivDelete) && ivDelete.getVisibility() == View.VISIBLE) {
                            ivFragmentBackground.removeCurrentImg();
                            // With no images left there is nothing to cycle, so the select-next
                            // button is hidden.
                            if (ivFragmentBackground.getmImages().size() == 0) {
                                fabSelect.setVisibility(View.GONE);
                            }
                        }
                    }
                    /*
                    Trash Animation
                     */
                    if (!touchUpAnimation) {
                        // Setting the hide listener replaces the show listener on the same
                        // animator, so the end callback now hides the icon instead of showing it.
                        ivDelete
                                .animate()
                                .setListener(new DeleteHideAnimListener())
                                .alpha(0f)
                                .setDuration(100L);
                        touchDownAnimation = false;
                        touchUpAnimation = true;
                    }
                }

            }
        }

        class DeleteHideAnimListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivDelete.setVisibility(View.GONE);
                // After the trash disappears, selection cycling and its button come back only if
                // at least one image remains.
                if (ivFragmentBackground.getmImages().size() >= 1) {
                    ivFragmentBackground.setSelectNextImg(true);
                    fabSelect.setVisibility(View.VISIBLE);
                }
            }
        }

        class DeleteShowAnimListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    private void drawWord() {
        // The keyboard is hidden through etWord's window token before the view goes GONE, and the
        // text is read before it is cleared.
        hideInputMethod(etWord);
        etWord.setVisibility(View.GONE);
        ivFragmentBackground.addTextImage(context, etWord.getText().toString());
        etWord.setText("");
        ivFragmentBackground.setSelectNextImg(true);
        // An image was just added, so the select-next button always has something to cycle.
        fabSelect.setVisibility(View.VISIBLE);
    }

    public void showInputMethod() {
        // Toggles the keyboard for the whole window rather than targeting a view; SHOW_FORCED
        // keeps it open until it is explicitly hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideInputMethod(View view) {
        // Flags 0 hides the keyboard whichever way it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * btnTexts opens or closes the editor and btnShapes opens or closes the shape grid; each hides
     * the other panel, so only one is open at a time.
     */
    public void setUpTabs(View view) {

        etWord.setEventListener(new EditEventListener());
        btnTexts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap closes the editor and discards whatever was typed.
                if (etWord.getVisibility() == View.VISIBLE) {
                    hideInputMethod(etWord);
                    hideEditText();
                } else {
                    etWord.setVisibility(View.VISIBLE);
                    etWord.setFocusableInTouchMode(true);
                    etWord.requestFocus();
                    // Replaces the listener set in onCreateView with one that does the same work.
                    etWord.setOnEditorActionListener(new TextEditorActionListener());
                    showInputMethod();
                    fabSelect.setVisibility(View.GONE);
                    etWord.post(new ShowSoftInputRunnable());
                }
                rvShapes.setVisibility(View.GONE);
            }

            class TextEditorActionListener implements TextView.OnEditorActionListener {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done with empty text returns false, leaving the editor open and the
                        // action to default handling.
                        if (etWord.getText().toString().length() > 0) {
                            ivFragmentBackground.setMultiTouchDisabled(false);
                            ivFragmentBackground.setSelectNextImg(true);
                            drawWord();
                            return true;
                        }
                    }
                    return false;
                }
            }

            class ShowSoftInputRunnable implements Runnable {
                @Override
                public void run() {
                    // Focus from touch makes the editor the target that showSoftInput attaches the
                    // keyboard to.
                    etWord.requestFocusFromTouch();
                    InputMethodManager keyboard = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(etWord, 0);
                }
            }
        });

        btnShapes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputMethod(etWord);
                etWord.setVisibility(View.GONE);
                // Opening or closing the shapes grid also throws away any unfinished word.
                etWord.setText("");
                if (rvShapes.getVisibility() == View.VISIBLE) {
                    rvShapes.setVisibility(View.GONE);
                    // fabSelect is shown when the grid closes, even if the canvas has no images.
                    fabSelect.setVisibility(View.VISIBLE);
                } else {
                    rvShapes.setVisibility(View.VISIBLE);
                    fabSelect.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Closes and clears the editor; fabSelect is shown only if an image exists, and is otherwise
     * left as it was.
     */
    private void hideEditText() {
        etWord.setVisibility(View.GONE);
        etWord.setText("");
        if (ivFragmentBackground.getmImages().size() >= 1) {
            fabSelect.setVisibility(View.VISIBLE);
        }
    }

    private void updateFont() {
        ivFragmentBackground.changeCurrentImgFont();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null.
        if (context instanceof TypoEditListener) {
            mListener = (TypoEditListener) context;
        }
    }

    private void setToolbarListener() {
        final ImageView ivRightIcon = (ImageView) toolbar.findViewById(R.id.toolbar_right_icon);
        ivRightIcon.setImageResource(R.drawable.navigation_next);
        ivRightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TypoApplication.typoApplication.showFacebookInterstitial();
                // Disabled only while the confirm runs. A later tap reaches the listener that the
                // host sets on this icon in onDesignConfirm.
                ivRightIcon.setEnabled(false);
                hideInputMethod(etWord);
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (mListener != null) {
                    mListener.onDesignConfirm(ivFragmentBackground.getmImages());
                }
                ivRightIcon.setEnabled(true);
            }

        });
    }

    private void setShapesData(RecyclerView view) {
        // Five columns, filled row by row from top to bottom.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        view.setLayoutManager(manager);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        view.setHasFixedSize(true);
        // Passes this fragment as the ShapeCallback that receives picks.
        adapter = new ShapesAdapter(getActivity(), this);
        view.setAdapter(adapter);
    }

    @Override
    public void onShapeSelected(int position) {
        rvShapes.setVisibility(View.GONE);
        // The grid position is handed to the canvas unchanged, along with false for the third
        // argument.
        ivFragmentBackground.addShapeImage(context, position, false);
        ivFragmentBackground.setSelectNextImg(true);
        ivFragmentBackground.setMultiTouchDisabled(false);
        fabSelect.setVisibility(View.VISIBLE);
    }

    class EditEventListener implements MTEditText.EventListener {
        @Override
        public void onEventAccured(boolean isImeShown) {
            hideEditText();
        }
    }

    class ShowInputRunnable implements Runnable {
        @Override
        public void run() {
            etWord.requestFocusFromTouch();
            showInputMethod();
        }
    }

    class SelectNextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Moves the canvas selection to the next image.
            ivFragmentBackground.selectNextImg();
        }
    }

    class ChangeFontClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Changes the font of the currently selected canvas image, then closes the shape grid.
            updateFont();
            rvShapes.setVisibility(View.GONE);
        }
    }

    class MarginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removed first so this runs once; setting new layout params below triggers another
            // layout that would otherwise call it again.
            rlMarginReference.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlButtons.getLayoutParams();
            // Bottom margin is half the reference height minus half the button height, using
            // integer division; heights of 201 and 57 give 100 - 28 = 72.
            params.setMargins(0, 0, 0, rlMarginReference.getMeasuredHeight() / 2 - btnChangeFont.getMeasuredHeight() / 2);
            rlButtons.setLayoutParams(params);
        }
    }

    class WordEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (etWord.getText().toString().length() > 0) {
                    // Same steps as the btnTexts editor listener, with the two canvas calls in the
                    // other order.
                    ivFragmentBackground.setSelectNextImg(true);
                    ivFragmentBackground.setMultiTouchDisabled(false);
                    drawWord();
                    return true;
                }
            }
            return false;
        }
    }

    class FocusKeyboardRunnable implements Runnable {
        @Override
        public void run() {
            etWord.requestFocusFromTouch();
            // Re-focuses the editor and asks the window to keep the keyboard shown.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_UP is handled, so one back press acts once rather than on both down and
            // up.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // Back closes the shape grid first; only when the grid is already closed does it
                // go to the activity, and both paths consume the key.
                if (rvShapes.getVisibility() == View.VISIBLE) {
                    rvShapes.setVisibility(View.GONE);
                    return true;
                } else {
                    getActivity().onBackPressed();
                    return true;
                }
            }
            return false;
        }
    }
}

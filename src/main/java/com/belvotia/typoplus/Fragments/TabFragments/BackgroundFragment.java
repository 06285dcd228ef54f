/*
 * Shows a colour bar and lets the user drag a cursor along it to choose an opaque background
 * colour. DOWN and MOVE touches read the pixel under the finger from the bar's bitmap, move the
 * cursor to that x, and report colour and x to the host's TypoEditListener, pausing video during
 * the drag. After the first layout pass, once measured widths exist, the cursor is placed a single
 * time: either at the cached position or centred on the bar.
 */
package com.belvotia.typoplus.Fragments.TabFragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;

public class BackgroundFragment extends Fragment {

    private TypoEditListener mListener;

    private ImageView ivColorBar;
    private ImageView ivColorCursor;
    private int selectedColor;
    private ViewTreeObserver viewTreeObserver;
    /**
     * Reset in every onCreateView so that only the first layout callback of each new view places
     * the cursor.
     */
    private boolean isFirstTime;

    private Animation animation_enter;

    public BackgroundFragment() {
        // Required empty public  constructor
    }

    /**
     * Converts dp to pixels with the screen density and truncates any fraction; for example, 16 dp
     * at density 2.0 gives 32 px.
     */
    public static int dpTopx(Resources r, int dp) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_background, container, false);
        isFirstTime = true;
        TypoApplication app = (TypoApplication) getActivity().getApplication();
        app.trackScreen("Background Fragment");

        animation_enter = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fab_scale_up);

        ivColorBar = (ImageView) rootView.findViewById(R.id.ivColorBar);
        ivColorCursor = (ImageView) rootView.findViewById(R.id.ivColorCursor);
        ivColorBar.setOnTouchListener(new ColorBarTouchListener());
        viewTreeObserver = ivColorBar.getViewTreeObserver();
        // The first cursor position needs the measured widths of the bar and the cursor, which
        // exist only after layout, so placement waits for the global layout callback.
        viewTreeObserver.addOnGlobalLayoutListener(new InitialCursorLayoutListener());
        return rootView;
    }

    /**
     * The left margin is x itself, so the cursor's left edge, not its centre, sits at the touched
     * pixel column.
     */
    public void setCursorPosition(int x) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivColorCursor.getLayoutParams();
        layoutParams.setMargins(x, 0, 0, 0);
        ivColorCursor.setLayoutParams(layoutParams);
        ivColorCursor.setVisibility(View.VISIBLE);
    }

    public void setInitialCursorPosition(int x) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivColorCursor.getLayoutParams();
        // Zero means there is no position, so the cursor is centred on the bar and shifted right
        // by 16 dp. For a 1000 px bar, a 40 px cursor and density 2.0, the margin is 500 - 20 + 32
        // = 512.
        if (x == 0)
            layoutParams.setMargins((ivColorBar.getMeasuredWidth() / 2) - (ivColorCursor.getMeasuredWidth() / 2) + dpTopx(getResources(), 16), 0, 0, 0);
        else
            layoutParams.setMargins(x, 0, 0, 0);
        ivColorCursor.setLayoutParams(layoutParams);
        ivColorCursor.startAnimation(animation_enter);
        ivColorCursor.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TypoEditListener, because touch handling calls mListener without
        // a null check.
        if (context instanceof TypoEditListener) {
            mListener = (TypoEditListener) context;
        }
    }

    class InitialCursorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed on the first callback so that later layout passes cannot move the cursor
            // back. The observer is fetched again because the one saved in onCreateView may no
            // longer be alive.
            ivColorBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (isFirstTime) {
                isFirstTime = false;
                // A cached position of 0 counts as nothing saved, so a colour picked at the very
                // left edge reopens with a centred cursor.
                if (TypoCache.getInstance().getBackgroundCursorPostion() == 0)
                    setInitialCursorPosition(0);
                else
                    setInitialCursorPosition(TypoCache.getInstance().getBackgroundCursorPostion());
            }
        }
    }

    class ColorBarTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN and MOVE pick a colour, and returning true keeps the rest of the gesture
            // coming here. Video stays paused while dragging and resumes on UP or CANCEL.
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.pauseVideo(true);
                Bitmap bitmap = ((BitmapDrawable) ivColorBar.getDrawable()).getBitmap();

                int y = (int) event.getY();
                int x = (int) event.getX();
                // Touch coordinates serve directly as bitmap pixel indices. Touches outside the
                // bitmap change nothing but are still consumed.
                if (y < bitmap.getHeight() && y >= 0) {
                    if (x >= 0 && x < bitmap.getWidth()) {
                        int pixel = bitmap.getPixel(x, y);
                        int r = Color.red(pixel);
                        int b = Color.blue(pixel);
                        int g = Color.green(pixel);
                        // The pixel's own alpha is dropped in favour of 255, so the chosen colour
                        // is always opaque.
                        selectedColor = Color.argb(255, r, g, b);
                        setCursorPosition(x);
                        mListener.onBackgroundColorSelected(selectedColor, x);
                    }
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mListener.pauseVideo(false);
            }
            return false;
        }
    }

}

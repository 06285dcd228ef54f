/*
 * Lets the user drag a cursor along an alpha bar to choose an opacity between 102 and 255. It
 * reports the value, with the touch x, to the host's TypoEditListener and pauses video during the
 * drag. Touches map x to alpha linearly, with the left edge fully opaque. After the first layout
 * pass the cursor is placed a single time, either centred or at a position recomputed from the
 * cached alpha.
 */
package com.belvotia.typoplus.Fragments.TabFragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.belvotia.typoplus.MT.MTScreenMetrics;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;

public class TransparencyFragment extends Fragment {

    private TypoEditListener mListener;

    private ImageView ivAlphaBar;
    private ImageView ivAlphaCursor;
    private int selectedAlpha;
    /**
     * Set again in every onCreateView so that only the first layout callback of each view places
     * the cursor.
     */
    private boolean isFirstTime;

    private ViewTreeObserver viewTreeObserver;

    private Animation animation_enter;

    public TransparencyFragment() {
        // Required empty public  constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_transparency, container, false);
        isFirstTime = true;

        TypoApplication app = (TypoApplication) getActivity().getApplication();
        app.trackScreen("Transparency Fragment");

        animation_enter = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fab_scale_up);

        ivAlphaBar = (ImageView) rootView.findViewById(R.id.ivAlphaBar);

        ivAlphaCursor = (ImageView) rootView.findViewById(R.id.ivAlphaCursor);
        ivAlphaBar.setOnTouchListener(new AlphaBarTouchListener());
        viewTreeObserver = ivAlphaBar.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new InitialAlphaCursorLayoutListener());
        return rootView;
    }

    class InitialAlphaCursorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed at once so that later layouts leave the cursor alone. The observer is
            // fetched anew because the one from onCreateView may no longer be alive.
            ivAlphaBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (isFirstTime) {
                isFirstTime = false;
                // The cached cursor position only decides between centring and restoring; the
                // restored spot is computed from the cached alpha, not from that position.
                if (TypoCache.getInstance().getAlphaCursorPosition() == 0)
                    setInitialCursorPosition(0);
                else
                    setInitialCursorPosition(alphaToPosition(TypoCache.getInstance().getAlphaSelected()));
            }
        }
    }

    /**
     * Inverse of getAlpha, but scaled by the activity width rather than the bar's width. Alpha 217
     * gives 1 - 115/153 ≈ 0.248, so on a 1080 px activity the result is 268.
     */
    private int alphaToPosition(int alpha) {
        int activityWidth = MTScreenMetrics.getActivityWidth(getContext().getResources());
        float x = 1 - (float) (alpha - 102) / 153;
        return (int) (activityWidth * x);
    }

    /**
     * Maps x linearly from 255 at the left edge down to 102 at the right edge. With x 250 and
     * width 1000, 0.25 becomes 0.75; times 153 that is 114.75, plus 102 gives 216.75, which rounds
     * to 217.
     */
    private int getAlpha(int x, int width) {
        float maxAlpha = 255;
        float minAlpha = 102;
        float perX = (float) x / width;
        perX = 1.0f - perX;
        perX = perX * (maxAlpha - minAlpha);
        perX = perX + minAlpha;
        return Math.round(perX);
    }

    public void setCursorPosition(int x) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivAlphaCursor.getLayoutParams();
        // Subtracting half the cursor's measured width centres the cursor on x.
        layoutParams.setMargins(x - ivAlphaCursor.getMeasuredWidth() / 2, 0, 0, 0);
        ivAlphaCursor.setLayoutParams(layoutParams);
        ivAlphaCursor.setVisibility(View.VISIBLE);
    }

    public void setInitialCursorPosition(int x) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivAlphaCursor.getLayoutParams();
        // Zero means there is nothing to restore, so the cursor is centred on the bar. With a 1000
        // px bar and a 40 px cursor, the margin is 500 - 20 = 480.
        if (x == 0)
            layoutParams.setMargins((ivAlphaBar.getMeasuredWidth() / 2) - (ivAlphaCursor.getMeasuredWidth() / 2), 0, 0, 0);
        else
            layoutParams.setMargins(x - ivAlphaCursor.getMeasuredWidth() / 2, 0, 0, 0);
        ivAlphaCursor.setLayoutParams(layoutParams);
        ivAlphaCursor.startAnimation(animation_enter);
        ivAlphaCursor.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TypoEditListener) {
            mListener = (TypoEditListener) context;
        }
    }

    class AlphaBarTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN and MOVE set alpha, and returning true keeps the gesture coming here.
            // Video stays paused while dragging and resumes on UP or CANCEL.
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.pauseVideo(true);
                Bitmap bitmap = ((BitmapDrawable) ivAlphaBar.getDrawable()).getBitmap();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (y < bitmap.getHeight() && y >= 0) {
                    // Coordinates serve as bitmap pixel columns. Touches off the bitmap are
                    // consumed but change nothing.
                    if (x < bitmap.getWidth() && x >= 0) {
                        selectedAlpha = getAlpha(x, bitmap.getWidth());
                        setCursorPosition(x);
                        // x is the raw touch column, not the centred cursor margin.
                        mListener.onAlphaSelected(selectedAlpha, x);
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

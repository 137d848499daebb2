/*
 * Shows an image chosen by the document's degrees of freedom. Zero or fewer shows a still image
 * with a zoom animation, one or more shows a frame animation. The starting count comes from the
 * document unless it is empty, otherwise it stays 1. When the count changes, or a forced call
 * arrives, an animation is posted to the UI thread.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;

public class KinematicStateView extends EquilibriumStateView {
    /**
     * Defaults to 1 when the document is empty.
     */
    private short mDOF = 1;

    private AnimationDrawable mAnim = null;
    private Animation mZoomEffect = null;

    public KinematicStateView(Context context) {
        super(context);
        if (!AppManager.getInstance().getDocumentInterop().Empty())
            mDOF = AppManager.getInstance().getDocumentInterop().GetDOF();

        setDOFImage();
        setAlpha(128);
        mZoomEffect = AnimationUtils.loadAnimation(getContext(), R.anim.equilibriumstate);
    }

    @Override
    public void setEquilibriumState(short ndof, Boolean isForced) {
        if (ndof != mDOF) {
            mDOF = ndof;
            setDOFImage();
            startAnimation();
        }
        if (isForced)
            startAnimation();
    }

    private void setDOFImage() {
        // The 1 and 2+ resources must be AnimationDrawables or the cast fails. At zero or fewer,
        // mAnim keeps its old value, which is not used on that path.
        if (mDOF <= 0)
            setImageResource(R.drawable.dof_0);
        else if (mDOF == 1) {
            setImageResource(R.drawable.kinematicstate1);
            mAnim = (AnimationDrawable) getDrawable();
        } else if (mDOF >= 2) {
            setImageResource(R.drawable.kinematicstate2);
            mAnim = (AnimationDrawable) getDrawable();
        }
    }

    private void startAnimation() {
        // Posted to the UI thread because callers may run on another thread.
        AppManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDOF <= 0)
                    startAnimation(mZoomEffect);
                else
                    mAnim.start();
            }
        });
    }
}

/*
 * Common base for the app's screens, built on AbActivity and implementing Tag. initAbView sets the
 * content layout and applies a fixed style to the title bar, whose layout must exist before the
 * bar is styled. The class keeps one reusable loading dialog behind showProgressDialog and
 * removeProgressDialog, which the HTTP listeners in subclasses call at the start and end of each
 * request. It adds message dialogs with an optional OK callback, a view ID generator for old API
 * levels, and a finish override that sends the user to MainActivity instead of leaving the app.
 * getResources is overridden so resources are always resolved under a default Configuration.
 */
package com.synero.zfbz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.synero.zfbz.MainActivity;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends AbActivity implements Tag{
    /**
     * Next candidate ID for generateViewId on API levels below 17; it starts at 1 because 0 is not
     * a valid view ID.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    protected void initAbView(int resContentView, String title) {
        _initAbView(resContentView);
        this.mAbTitleBar.setTitleText(title);
    }

    /**
     * With end true, the back logo is removed and the title is aligned to the right; otherwise
     * this matches the two-argument form.
     */
    protected void initAbView(int resContentView, String title, boolean end) {
        if (end) {
            _initAbView(resContentView);
            this.mAbTitleBar.setLogo(null);
            this.mAbTitleBar.setTitleBarGravity(Gravity.RIGHT, Gravity.CENTER);
        } else {
            _initAbView(resContentView);
        }
        this.mAbTitleBar.setTitleText(title);
    }

    /**
     * getTitleBar is only called after the content view is set. Every later call styles that title
     * bar: a shadowed white title at size 27, the back-button logo, a fixed height from
     * R.dimen.h55, and centred alignment.
     */
    private void _initAbView(int resContentView) {
        this.setAbContentView(resContentView);

        mAbTitleBar = getTitleBar();

        Button abtn = this.mAbTitleBar.getTitleTextButton();
        abtn.setShadowLayer(1.0f, 0.0f, -2.0f, Color.rgb(0xd0, 0x61, 0x30));
        this.mAbTitleBar.setTitleTextSize(27);
        this.mAbTitleBar.setLogo(R.drawable.button_selector_back);

        this.mAbTitleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.h55)));
        this.mAbTitleBar.setTitleBarBackground(R.color.ceb803b);
        this.mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        this.mAbTitleBar.getTitleTextButton().setTextColor(Color.rgb(0xff, 0xff, 0xff));
        this.mAbTitleBar.setPadding(10, 0, 10, 0);
    }

    protected boolean isEmpty(String r) {
        // Treats whitespace-only input as empty, e.g. "  " gives true, as does null.
        return r == null || r.trim().length() == 0;
    }

    protected void initTxt(TextView txt, boolean hasUnderLine, boolean isTilt) {
        if (hasUnderLine) {
            // setFlags sets the paint's flags to the underline flag.
            txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if (isTilt) {
            txt.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
    }

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // API 17 and later use the platform generator. Below that, a compare-and-set loop hands
        // out IDs from the shared counter, so two threads never receive the same value.
        if (Build.VERSION.SDK_INT < 17) {
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // Stay within 0x00FFFFFF; roll over to 1, not 0.
                int newValue = result + 1;
                // Example: when the counter holds 0x00FFFFFF, that value is returned and the
                // counter wraps to 1, keeping IDs within the low 24 bits.
                if (newValue > 0x00FFFFFF) newValue = 1;
                // If another thread changed the counter after the read, the CAS fails and the loop
                // reads again.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Created lazily on the first showProgressDialog call and then reused, so overlapping requests
     * share one dialog instead of stacking several.
     */
    public Dialog myProgress;

    @Override
    public void showProgressDialog() {
        try {
            if (myProgress == null) {
                myProgress = Util.createLoadingDialog(this, ""); // 得到加载view
                // Touching outside cancels the dialog, so the user can hide it while a request is
                // still running.
                myProgress.setCanceledOnTouchOutside(true);//点外部可取消
            }
            myProgress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void removeProgressDialog() {
        super.removeProgressDialog();
        // The base implementation runs first. The custom dialog is dismissed only while the
        // activity is not destroyed, because responses can arrive after the screen is gone.
        if (myProgress != null && !isDestroyed())
            myProgress.dismiss();
    }

    public void connectFail(String warn) {
        if (this != null) {
            showToast("connectFail:" + warn);
        }
    }

    @Override
    public void finish() {
        // When the screen being closed is the last one in its task and is not MainActivity,
        // MainActivity is started first. Closing such a screen then returns to the main screen
        // instead of leaving the app.
        if (this.isTaskRoot() && !MainActivity.class.getName().equalsIgnoreCase(this.getClass().getName())) {
            Intent startApp = new Intent(this, MainActivity.class);
            startActivity(startApp);
        }
        super.finish();
    }
    
    public Dialog showDialog(String msg) {
        return showDialogHasCallback(msg, null);
    }
    
    public Dialog showDialogHasCallback(String msg, final View.OnClickListener listener) {
        // Each call builds a new dialog; nothing keeps earlier ones, so repeated calls stack
        // dialogs.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_alert, null);

        TextView tip = (TextView) view.findViewById(R.id.tip);
        
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the dismiss, and the dialog closes whether or
                // not a listener was given.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };

        view.findViewById(R.id.ok22).setOnClickListener(click);

        tip.setText(msg);
        dialog.setContentView(view);
        try {
            // Exceptions from show are ignored, and the dialog is still returned to the caller.
            dialog.show();
        } catch (Exception e) {
        }

        return dialog;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // Each lookup replaces the shared Resources configuration with defaults, such as a font
        // scale of 1. Dimensions and text sizes therefore don't follow the device's display
        // settings.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}

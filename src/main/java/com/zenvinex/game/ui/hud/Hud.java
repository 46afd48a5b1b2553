/*
 * Binds an activity's HUD views and updates them from outside calls. The constructor looks up the
 * views, wires the button listeners, and hides the main HUD and the logo until show or toggleLogo
 * is called. Button taps go out through the native sendClickSampButt with one code per button.
 * toggleSampButtons, toggleLogo and updateLogoText post their view changes to the UI thread.
 * updateHud repaints health, armour, money, the weapon icon, the star row and the ammo counter
 * from one set of values, and keeps the ammo maximum in fields between calls.
 */
package com.zenvinex.game.ui.hud;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nvidia.devtech.NvEventQueueActivity;
import com.zenvinex.game.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Formatter;

public class Hud {
    public Activity activity;

    public ConstraintLayout mMainLayout;

    public ProgressBar mHealthProgress;
    public ProgressBar mArmourProgressBar;

    public ImageView mWeapon;
    public TextView mMoney;
    public TextView mAmmo;

    ConstraintLayout hud_logo_layout;
    TextView hud_logo_text;
    DateTimeFormatter dateFormat;

    ConstraintLayout samp_buttons_layout;
    ConstraintLayout button_samp_dop_layout;

    TextView button_samp_alt;
    TextView button_samp_y;
    TextView button_samp_n;

    /**
     * Starts true, so the first spoiler tap expands the extra button layout and shows «; each tap
     * flips it.
     */
    boolean isHideSampButtons = true;
    /**
     * Only tracks the tab button's label; it flips on every tap whatever the native side does.
     */
    boolean isShowTab = false;

    public ArrayList<ImageView> mStarsList = new ArrayList<>();

    /**
     * The activity's content view must already be set, since each view is looked up by id and used
     * at once; native_init runs before any field is assigned.
     */
    public Hud(Activity activity) {
        native_init();
        this.activity = activity;
        this.hud_logo_layout = activity.findViewById(R.id.hud_logo_layout);
        hud_logo_layout.setVisibility(View.GONE);
        this.hud_logo_text = activity.findViewById(R.id.hud_logo_text);
        dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
        this.samp_buttons_layout = activity.findViewById(R.id.samp_buttons_layout);
        this.button_samp_dop_layout = activity.findViewById(R.id.button_samp_dop_layout);

        TextView button_samp_spoiler = activity.findViewById(R.id.button_samp_spoiler);
        // Both branches play the same click animation; only the extra layout's enter or exit
        // animation, its visibility and the arrow label differ.
        button_samp_spoiler.setOnClickListener(v -> {
            activity.runOnUiThread(() -> {
                if (isHideSampButtons) {
                    v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
                    button_samp_dop_layout.setVisibility(View.VISIBLE);
                    button_samp_dop_layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.enter_from_left));
                    button_samp_spoiler.setText("«");
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
                    button_samp_dop_layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.exit_to_left));
                    button_samp_dop_layout.setVisibility(View.GONE);
                    button_samp_spoiler.setText("»");
                }
                isHideSampButtons = !isHideSampButtons;
            });

        });

        TextView button_samp_tab = activity.findViewById(R.id.button_samp_tab);
        button_samp_tab.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
            // Each button sends its own code to native code: 0 for tab, 1 for alt, 2 for y and 3
            // for n.
            sendClickSampButt(0);
            isShowTab = !isShowTab;
            if (isShowTab) button_samp_tab.setText("X");
            else button_samp_tab.setText("tab");
        });

        this.button_samp_alt = activity.findViewById(R.id.button_samp_alt);
        button_samp_alt.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
            sendClickSampButt(1);
        });

        this.button_samp_y = activity.findViewById(R.id.button_samp_y);
        button_samp_y.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
            sendClickSampButt(2);
        });
        this.button_samp_n = activity.findViewById(R.id.button_samp_n);
        button_samp_n.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
            sendClickSampButt(3);
        });


        this.mMainLayout = activity.findViewById(R.id.main_hud);
        this.mHealthProgress = activity.findViewById(R.id.hp_progress);
        this.mArmourProgressBar = activity.findViewById(R.id.armour_progress);
        this.mWeapon = activity.findViewById(R.id.hud_weapon);
        this.mMoney = activity.findViewById(R.id.hud_money);
        this.mAmmo = activity.findViewById(R.id.hud_ammo);

        LinearLayout layout_star = activity.findViewById(R.id.layout_star);

        // Every child of the star layout must be an ImageView or the cast throws; list order is
        // the order in which updateHud lights the stars.
        for (int i = 0; i < layout_star.getChildCount(); i++) {
            mStarsList.add((ImageView) layout_star.getChildAt(i));
        }

        mMainLayout.setVisibility(View.GONE);
    }

    /**
     * Ammo state kept across updateHud calls; a count of zero lets the next call take a fresh
     * maximum.
     */
    public int mAmmoCount = 0;
    public int mMaxAmmoCount = 0;

    native void native_init();

    native void sendClickSampButt(int type);

    boolean once = false;

    /**
     * Posted to the UI thread so it can be called from any thread.
     */
    void toggleSampButtons(boolean show) {
        activity.runOnUiThread(() -> {
            if (show) this.samp_buttons_layout.setVisibility(View.VISIBLE);
            else this.samp_buttons_layout.setVisibility(View.GONE);
        });
    }

    void toggleLogo(boolean show) {
        activity.runOnUiThread(() -> {
            if (show) this.hud_logo_layout.setVisibility(View.VISIBLE);
            else this.hud_logo_layout.setVisibility(View.GONE);
        });
    }

    void updateLogoText(int where, String logo) {
        activity.runOnUiThread(() -> {
            // Underscores in logo become spaces, and the current local time is appended as
            // dd.MM.yyyy HH:mm; with where 5 and logo A_B, the first line reads ID 5: A B.
            this.hud_logo_text.setText(String.format("ID %d: %s\n%s", where, logo.replace("_", " "), LocalDateTime.now().format(dateFormat)));
        });

    }

    /**
     * Unlike the toggle methods, these touch the view directly, so call them on the UI thread.
     */
    public void show() {
        mMainLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mMainLayout.setVisibility(View.GONE);
    }

    public void updateHud(int hp, int arm, long money, int weapon_id, int star, int ammo, int maxammo) {
        mHealthProgress.setProgress(hp);
        mArmourProgressBar.setProgress(arm);
        // %,d groups digits by the default locale, so 1234567 becomes 1,234,567 followed by the
        // sign in an English locale.
        mMoney.setText(String.format("%,d ₽", money));

        // Builds a drawable name such as weapon_24 for id 24; getIdentifier returns 0 when no
        // drawable has that name.
        String weapon_name = new Formatter().format("weapon_%d", weapon_id).toString();
        mWeapon.setImageResource(activity.getResources().getIdentifier(weapon_name, "drawable", activity.getPackageName()));

        mWeapon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvEventQueueActivity.getInstance().onWeaponChanged();
            }
        });
        // All stars are cleared before lighting, so a lower count turns the extra stars off;
        // counts above 6 are capped, and zero or negative counts light none.
        for (int i = 0; i < mStarsList.size(); i++) {
            mStarsList.get(i).setImageResource(R.drawable.ic_star_off);
        }

        if (star > 6) star = 6;

        for (int i = 0; i < star; i++) {
            mStarsList.get(i).setImageResource(R.drawable.ic_star_on);
        }

        // The maximum is taken only when the previous count was zero: ammo 30 with max 90 shows
        // 30/90, then ammo 29 with max 100 still shows 29/90.
        if (mAmmoCount == 0) mMaxAmmoCount = maxammo;
        mAmmoCount = ammo;

        String ammo_str = mAmmoCount + "/" + mMaxAmmoCount;

        mAmmo.setText(ammo_str);
    }
}

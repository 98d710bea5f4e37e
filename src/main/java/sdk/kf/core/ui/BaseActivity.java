/*
 * Base for the SDK's screens: onCreate registers the activity with AppManager, colors the status
 * bar, picks the content layout by SdkConfig.titleTheme and sets up the toolbar, then hands over
 * to subclass hooks. initViews runs right after the layout is set and before the toolbar is looked
 * up, while initVariables, initData and initListeners run last, once the title view exists. Either
 * the theme's action bar or the layout's own toolbar carries the title, and showTitle writes to
 * whichever was set up.
 */
package sdk.kf.core.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Bean.TitleTheme;

import app.config.SdkConfig;
import app.util.AppManager;

/**
 * Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set only when the layout's toolbar is configured in the last branch of onCreate; otherwise
     * it stays null and titles go to the action bar itself.
     */
    public TextView titleView;

    /**
     * Ignores null titles, and does nothing while there is no support action bar even if titleView
     * is set, as below Lollipop, where the custom toolbar is never installed as the action bar.
     */
    public void showTitle(String title) {
        if (title == null) {
            return;
        }
        if (getSupportActionBar() != null) {
            if (titleView != null) {
                titleView.setText(title);
            } else {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero means no color is configured and the theme's status bar stays; clearing the
            // translucent flag and drawing system bar backgrounds let setStatusBarColor take
            // effect.
            if (SdkConfig.statusBarColor != 0) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(SdkConfig.statusBarColor);
            }
        }

        // The black theme selects the light status bar with the fullscreen layout; the white theme
        // uses the normal layout and also tints the toolbar icon white below.
        switch (SdkConfig.titleTheme) {
            case black:
                //状态栏使用深色图标
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The fullscreen layout flag is kept only when it is the sole flag set; in
                    // every other case all flags are replaced by the light status bar flag alone.
                    if (window.getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
                setContentView(getFullscreenLayoutRes());
                break;
            default:
                setContentView(getLayoutRes());
                break;
        }


        initViews();
        //显示自定义ToolBar
        Toolbar kfToolBar = findViewById(getResources().getIdentifier("toolbar", "id", getPackageName()));
        //设置ToolBar背景颜色
        if (SdkConfig.titleBackgroundColor != 0) {
            kfToolBar.setBackgroundColor(SdkConfig.titleBackgroundColor);
        }
        //设置ToolBar返回箭头
        Drawable drawable = null;
        // Zero from getNavIconRes falls back to the drawable id held in SdkConfig.titleBackImage.
        if (getNavIconRes() != 0) {
            drawable = getResources().getDrawable(getNavIconRes());
        } else {
            drawable = getResources().getDrawable(SdkConfig.titleBackImage);
        }
        // A theme that supplies its own action bar takes the title, back icon and elevation, and
        // the layout's toolbar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitleText());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(drawable);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setElevation(SdkConfig.titleElevationHeight);
            }
            kfToolBar.setVisibility(View.GONE);
        } else if (this instanceof KFChatActivity && !SdkConfig.toolbarVisible) {
            kfToolBar.setVisibility(View.GONE);
        } else {
            // Tints the back arrow so it contrasts with the title theme: white for the white theme,
            // black otherwise.
            if (SdkConfig.titleTheme == TitleTheme.white) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Cleared so that only the custom title view shows text.
                kfToolBar.setTitle("");
                kfToolBar.setNavigationIcon(drawable);
                kfToolBar.setElevation(SdkConfig.titleElevationHeight);
            }
            titleView = kfToolBar.findViewById(getResources().getIdentifier("toolbar_title", "id", getPackageName()));
            titleView.setText(getTitleText());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This makes getSupportActionBar non-null afterwards, which showTitle needs before
                // it reaches titleView.
                this.setSupportActionBar(kfToolBar);
            }
        }

        // These run after the toolbar setup, so subclasses can call showTitle from them.
        initVariables();
        initData();
        initListeners();
    }

    public abstract int getLayoutRes();

    public abstract int getFullscreenLayoutRes();

    public abstract int getNavIconRes();

    public abstract String getTitleText();

    public abstract void initViews();

    public abstract void initVariables();

    public abstract void initData();

    public abstract void initListeners();

    @Override
    public void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}

package com.tortetro.example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.tortetro.mobilesdk.OnInitCompleteListener;
import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;

/**
 * The game's part: init the SDK with the example app's values and, when init completes normally, log the player in.
 */
public class ExampleGameActivity extends Activity {
    /**
     * These three values are passed to init and land in the SDK's shared config.
     */
    static final int APP_ID = 1;
    static final String APP_KEY = "example-app-key";
    static final int GAME_ID = 36;

    /** -1 until init completes; then the init flag. */
    int initFlag = -1;
    /** null until the login process ends; then its result. */
    Integer loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Example game");
        setContentView(text);
        // Init returns at once. The listener runs later on the main looper, and only after at
        // least the SDK's 3 s wait.
        SnailCommplatform.getInstance().init(this, APP_ID, APP_KEY, GAME_ID,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new OnInitCompleteListener() {
                    @Override
                    public void onComplete(int flag) {
                        initFlag = flag;
                        // Login is tried only after a normal init, because snailLogin answers at
                        // once with the uninit error otherwise.
                        if (flag == FLAG_NORMAL) {
                            login();
                        }
                    }
                });
    }

    private void login() {
        SnailCommplatform.getInstance().snailLogin(this, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int result) {
                // The host polls this field, so it stays null until the SDK reports a result.
                loginResult = result;
            }
        });
    }
}

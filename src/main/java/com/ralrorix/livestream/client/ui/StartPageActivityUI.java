/*
 * Routes the app's entry point: the saved sign-in state decides between jumping to the main screen
 * and showing the log-in and register buttons, which open their screens on top of this one.
 */
package com.ralrorix.livestream.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.model.UserModel;

/**
 * Launcher: a signed-in user goes straight to MainActivityUI; otherwise the page offers log in and
 * register. BaseApplication.finishStartAndRegister closes it after sign-in.
 */
public class StartPageActivityUI extends BaseActivity {
    private Button btnLogin;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a signed-in user never sees this layout; the return
        // skips initView and setListener, whose views would not exist.
        if (UserModel.get(this).isLogged()) {
            startActivity(MainActivityUI.class);
            // Finishing takes this page off the back stack, so Back from the main screen doesn't
            // return here.
            finish();
            return;
        }
        setContentView(R.layout.ui_start_page);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivityUI.class);
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterFirstUI.class);
            }
        });
    }
}

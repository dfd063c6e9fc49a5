/*
 * Checks that the app runs as HDApplication and that the launcher intent opens LoginActivity,
 * showing the expected hints and button text.
 */
package com.easemob.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.helpdesk.mvp.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginScreenOfHDApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HDApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.easemob.helpdesk");
        // Confirms that the manifest's launcher entry points at LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through to resume, so its views are inflated before they are
        // looked up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The expected strings are the ones the login layout shows under the test's resource
        // configuration.
        assertEquals("用户名", ((EditText) activity.findViewById(R.id.username)).getHint().toString());
        assertEquals("密码", ((EditText) activity.findViewById(R.id.password)).getHint().toString());
        assertEquals("登录", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
    }
}

/*
 * Tests of the login screen: a correct pair, a wrong password, a configuration change while the
 * request runs, an unreachable server, an empty field and demo mode. Most tests fill the two
 * fields, tap the button and run the main looper. They then check the settings stored in the
 * database, the last alert's message and the next started screen.
 */
package com.lanmerio.tradeagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.SchemaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithSyncServer {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh login screen is built for each test. The rotation test builds its own through a
        // controller so it can change the configuration.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * idle() is needed because the answer waits for the main looper. Without it the asserts would
     * run before any alert or next screen appears.
     */
    private void logIn(String login, String password) {
        ((EditText) activity.findViewById(R.id.login_activity_et_login)).setText(login);
        ((EditText) activity.findViewById(R.id.login_activity_et_password)).setText(password);
        activity.findViewById(R.id.login_activity_btn_password).performClick();
        AppTestHelper.idle();
    }

    private ConfigSettings settings() {
        // A new helper on the application context reads the stored settings afresh on each call.
        return new SchemaHelper(AppTestHelper.context()).getConfigSettings();
    }

    private String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void rightPairStoresServerUserAndOpensOrderScreen() {
        logIn("agent", "agent123");

        // The stored uuid is AppTestHelper.AGENT, taken from the server's answer.
        assertEquals("7d3a1c52-5b1e-4a8e-9f0a-1a2b3c4d5e01", settings().getUserUuid());
        assertEquals("Иванов Петр", settings().getUserName());
        assertEquals(WareListActivity.class.getName(), AppTestHelper.nextScreen().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsFailedLoginAlertAndKeepsUser() {
        // The uuid stored before the failed attempt must be unchanged after it.
        String before = settings().getUserUuid();
        logIn("agent", "wrong");

        assertEquals(activity.getString(R.string.login_activity_alert_dialog_message_fail_login), alertMessage());
        assertEquals(before, settings().getUserUuid());
        assertNull(AppTestHelper.nextScreen());
    }

    @Test
    public void turningTheDeviceDuringTheRequestShowsTheAnswerOnTheScreenShown() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.login_activity_et_login)).setText("agent");
        ((EditText) activity.findViewById(R.id.login_activity_et_password)).setText("wrong");
        activity.findViewById(R.id.login_activity_btn_password).performClick(); // the answer waits for the screen's thread
        // A copy of the current configuration switched to landscape triggers the change while the
        // answer is still queued on the looper.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        AppTestHelper.idle();

        // assertSame shows the controller kept the same activity instance, so the alert is built
        // on the screen that is shown.
        assertSame(activity, controller.get()); // the screen the alert is built on is the one shown
        assertFalse(activity.isDestroyed());
        assertEquals(activity.getString(R.string.login_activity_alert_dialog_message_fail_login), alertMessage());
    }

    @Test
    public void serverDownShowsConnectionAlert() {
        // offline() points the server setting at a closed port, so the request fails and the
        // connection-error alert is shown.
        AppTestHelper.offline();
        logIn("agent", "agent123");

        assertEquals(activity.getString(R.string.login_activity_alert_dialog_message_error_connect_to_server), alertMessage());
        assertNull(AppTestHelper.nextScreen());
    }

    @Test
    public void emptyFieldDoesNothing() {
        // With an empty password, no dialog is shown and no screen is opened.
        logIn("agent", "");

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AppTestHelper.nextScreen());
    }

    @Test
    public void demoModeStoresLocalUserWithoutServer() {
        // The server is unreachable here as well, and no idle() runs before the asserts. Demo mode
        // therefore has to store its local user and start the ware list on the click itself.
        AppTestHelper.offline();
        ((CheckBox) activity.findViewById(R.id.activity_login_check_box_demo_mode)).setChecked(true);
        activity.findViewById(R.id.login_activity_btn_password).performClick();

        assertEquals("00000000-0000-0000-0000-000000000000", settings().getUserUuid());
        assertEquals("Local", settings().getUserName());
        assertEquals(WareListActivity.class.getName(), AppTestHelper.nextScreen().getComponent().getClassName());
    }
}

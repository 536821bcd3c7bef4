package com.lanmerio.tradeagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lanmerio.tradeagent.data.ConfigSettings;
import com.lanmerio.tradeagent.data.SchemaHelper;
import com.lanmerio.tradeagent.utils.FileLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Static, so it is replaced on every onCreate and shared with the GetUsers task, which reads
     * and writes settings through it after the request ends.
     */
    private static SchemaHelper dbConnector;                // db
    private Button bPassword;                               // buttons
    private EditText inputLogin;                            // fields
    private EditText inputPassword;                         // fields
    private ProgressDialog pDialog;                         // ProgressDialog
    private CheckBox chDemoMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        dbConnector = new SchemaHelper(getApplicationContext());

        bPassword = (Button) findViewById(R.id.login_activity_btn_password);
        inputLogin = (EditText) findViewById(R.id.login_activity_et_login);
        inputPassword = (EditText) findViewById(R.id.login_activity_et_password);

        bPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // chDemoMode is assigned further down in onCreate; it is set by the time this runs
                // because clicks arrive only after onCreate returns.
                if (chDemoMode.isChecked()) {
                    // Demo mode never contacts the server. A fixed user uuid and name are written
                    // to the stored settings and the ware list opens at once.
                    ConfigSettings configSettings = dbConnector.getConfigSettings();
                    //set demo mode user uuid for demo local use
                    configSettings.setUserUuid("00000000-0000-0000-0000-000000000000");
                    //set demo mode user name for demo local use
                    configSettings.setUserName("Local");

                    dbConnector.setConfigSettings(configSettings);
                    WareListActivity.startActivity(getApplicationContext());
                }
                else {
                    // сделать проверку - если поля логин и пароль не пустые то продолжаем авторизацию на сервере
                    String login = inputLogin.getText().toString();
                    String password = inputPassword.getText().toString();
                    // With either field empty the click does nothing and no message is shown.
                    if ((!login.equals(""))&&(!password.equals(""))) {
                        new GetUsers(getApplicationContext()).execute();
                    }
                }
            }
        });

        chDemoMode = (CheckBox) findViewById(R.id.activity_login_check_box_demo_mode);
        chDemoMode.setOnCheckedChangeListener (
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Turning demo mode on clears both fields. Turning it off enables them
                        // again but leaves them empty.
                        if (b) {
                            inputLogin.setEnabled(false);
                            inputPassword.setEnabled(false);
                            inputLogin.setText("");
                            inputPassword.setText("");
                        }
                        else {
                            inputLogin.setEnabled(true);
                            inputPassword.setEnabled(true);
                        }
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        FileLog.d("LoginActivity.onStart()");
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Needed when the context is not an Activity, such as the application context used
        // elsewhere in this class.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Отправка запроса на сервер для получения списка пользователей
    private class GetUsers extends AsyncTask<Void, Void, Void> {
        // здесь находятся принятые данные в формат JSON
        private String receiveData;
        private Context mContext;

        public GetUsers(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the request starts and kept in the activity field so
            // onPostExecute can dismiss it. It is not cancelable, so the user waits until the
            // request ends.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void...arg0) {
            String dataToSend = ""; // информация для сервера
            // Reads the fields again here instead of reusing the values checked in onClick.
            String login = ((EditText) findViewById(R.id.login_activity_et_login)).getText().toString();
            String password = ((EditText) findViewById(R.id.login_activity_et_password)).getText().toString();

            try {
                // описание Json формата
                JSONObject login_send = new JSONObject();
                login_send.put("type", "authorization");
                login_send.put("login", login);
                login_send.put("password", password);
                login_send.put("imei", getIMEI());

                // The body sent is
                // {"trade_agent_data":{"type":"authorization","login":...,"password":...,"imei":...}}.
                JSONObject data_to_send = new JSONObject();
                data_to_send.put("trade_agent_data", login_send); // создали обект для отправки на сервер в Json формате

                // Converts JSON object for sending in a form string
                dataToSend = data_to_send.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(dataToSend != "") {
                try {
                    // отправка запроса на сервер с данными
                    URL url = new URL(getSharedPreferences("settings", MODE_PRIVATE).getString("server_url", "https://server.example/sync_android.php")); // создаем переменную с адресом сервера куда отправляем данные
                    URLConnection connection = url.openConnection(); // выполняем подключение к заданному адресу сервера
                    connection.setDoOutput(true); // указываем что будем помимо получения данных отсылать данные
                    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream()); // создаем поток и указываем куда будем писать данные
                    // Posted as one form field, json=<URL-encoded JSON>, so braces and quotes
                    // travel percent-encoded; for example, { becomes %7B.
                    wr.write(URLEncoder.encode("json", "UTF-8") + "=" + URLEncoder.encode(dataToSend, "UTF-8")); // Вставляем в поток данные
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream())); // получаем ответ от сервра

                    StringBuffer sb = new StringBuffer();
                    String line;

                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // into one string.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    // Set only when the whole exchange succeeds. Any exception leaves it null, and
                    // onPostExecute reports that as a connection error.
                    this.receiveData = sb.toString();
                    FileLog.d("response: " + sb.toString());

                    wr.close();
                    reader.close();

                } catch (Exception e) {
                    //здесь всегда попадает если сервер недоступен
                    FileLog.e(e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            /////////////////////////////////////
            // Разбор принятых данных из формата JSON
            /////////////////////////////////////
            boolean loggedIn = false;
            try {
                // Returning early shows only the connection alert and skips the failed-login alert
                // below.
                if (this.receiveData == null) {

                    // Alert Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(getResources().getString(R.string.main_activity_alert_dialog_title));
                    builder.setMessage(getResources().getString(R.string.login_activity_alert_dialog_message_error_connect_to_server));
                    builder.setPositiveButton("OK", null);
                    builder.show();

                    return;
                }

                JSONObject jsonResponse = new JSONObject(this.receiveData);
                // Null when the key is absent or is not an array. In that case loggedIn stays false
                // and the failed-login alert shows.
                JSONArray response_array = jsonResponse.optJSONArray("response_authorization");
                if (response_array != null) {
                    if (response_array.length()>0){
                        // Only the first user in the array is used; an empty array counts as a
                        // failed login.
                        JSONObject user = response_array.getJSONObject(0);
                        // optString yields an empty string for a missing key. That empty value is
                        // still stored and counted as a successful login.
                        String user_uuid = user.optString("uuid");
                        String user_name = user.optString("user_name");

                        ConfigSettings configSettings = dbConnector.getConfigSettings();
                        configSettings.setUserUuid(user_uuid);

                        configSettings.setUserName(user_name);

                        dbConnector.setConfigSettings(configSettings);
                        loggedIn = true;
                    }

                    if (loggedIn) {

                        // pass new Activity List of Waers if success logined to server
                        FileLog.d("User success logined, go to WareListActivity =>>>>>");
                        WareListActivity.startActivity(getApplicationContext());
                    }
                }
            } catch (JSONException ex) {
                // An unparseable reply leaves loggedIn false, so it ends in the failed-login alert.
                ex.printStackTrace();
            }

            // if server don't send true user_uuid..
            // Alert Dialog
            if (loggedIn == false) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle(getResources().getString(R.string.main_activity_alert_dialog_title));
                builder.setMessage(getResources().getString(R.string.login_activity_alert_dialog_message_fail_login));
                builder.setPositiveButton("OK", null);
                builder.show();

            }

        }

        // Returns a fixed device identifier
        public String getIMEI() {
            return "1234567890";
        }

    }

}

/*
 * Runs the login screen. It checks that mobile and password are filled in, then logs in against
 * the server when a network is available, or against the local DataSource store otherwise. Both
 * paths end in login(), which records the user in CommonHelper, opens MainActivity and finishes
 * the host. The host must be a StartupActivity, since login() and the sign-up link cast the
 * context to it. The context comes from onAttach and the Gson instance from onCreateView, and both
 * are used later in click handlers and server callbacks.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Activity.StartupActivity;
import com.global.synage.nexum.CommonHelper;
import com.global.synage.nexum.Database.DataSource;
import com.global.synage.nexum.Model.LoginResponse;
import com.global.synage.nexum.Model.User;
import com.global.synage.nexum.R;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends Fragment  {

    TextView tvSignUp;
    Button btnLogin;
    EditText etMobile;
    EditText etPassword;
    private Context context;
    private Gson gson;

    @Override
    public void onStart() {
        super.onStart();
    }

    public LoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        tvSignUp = (TextView) view.findViewById(R.id.tvSignUp);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etPassword = (EditText)view.findViewById(R.id.etPassword);

        // Created here and used later by the server callback to parse the reply into
        // LoginResponse.
        gson = new Gson();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid fields stop here with an error shown on the field, so no request and no
                // local lookup happen.
                if (checkFields()){
                    if (CommonHelper.isNetworkAvailable(context)){
                        loginService();
                    }else{
                        loginLocal();
                    }
                }
            }
        });
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartupActivity)context).changeFragment(new SignUpFragment());

            }
        });

        return view;
    }

    private void loginLocal() {
        // Offline login. When fetchRecords reports no rows there is nothing to match against, so
        // the user is asked to check the connection. Otherwise the typed mobile and password
        // select one stored user, and no match shows a toast. The store is closed on both paths.
        DataSource ds = new DataSource(this.context);
        ds.open();
        if (ds.fetchRecords() > 0){
            User user = ds.fetchSingleRecord(etMobile.getText().toString(),etPassword.getText().toString());
            if (user!=null){
                login(user);
            }else{
                Toast.makeText(this.context,"This user does not exit",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this.context,"Please Check your internet connection",Toast.LENGTH_SHORT).show();
        }
        ds.close();
    }

    private void login(User user) {

        // The user is kept both in the static CommonHelper.USER and through addUser with the
        // application context. Then MainActivity starts and the StartupActivity host is finished,
        // so Back does not return to login.
        CommonHelper.USER = user;
        CommonHelper.addUser(this.context.getApplicationContext(), user);
        startActivity(new Intent(this.context, MainActivity.class));
        ((StartupActivity) this.context).finish();
    }

    private void loginService() {
        final ProgressDialog dialog = ProgressDialog.show(this.context,"Logging in", "Please wait...");
        RestClient.getApi().Login(etMobile.getText().toString(),
                etPassword.getText().toString(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    dialog.dismiss();

                    // A true status logs in with the returned user detail, and a false status
                    // shows the server's message. A body that does not parse as LoginResponse
                    // throws JsonSyntaxException and reports a missing user. Any other exception,
                    // such as a null body reaching toString, gives the generic failure toast.
                    LoginResponse loginResponse = gson.fromJson(jsonElement.toString(), LoginResponse.class);
                    if (loginResponse != null) {
                        if (loginResponse.isStatus()) {
                            login(loginResponse.getUserDetail());
                        } else {
                            Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Fail to Login", Toast.LENGTH_SHORT).show();
                    }
                    Log.v("res",jsonElement.toString());
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Toast.makeText(context,"This user does not exist",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context,"Fail to Login",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                Toast.makeText(context,"Fail to Login",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkFields() {
        boolean proceed = false;
        // Fields are checked in order and only the first empty one gets an error, so an empty
        // mobile skips the password check. The result is true only when both fields have at least
        // one character; content is not otherwise checked.
        if (etMobile.getText() ==  null || etMobile.getText().toString().length() ==  0){
            etMobile.setError("Please Enter a valid Mobile number");
        }else{
            if (etPassword.getText() ==  null ||etPassword.getText().toString().length() ==  0){
                etPassword.setError("password length must be greater than 0");
            }else{
                proceed = true;
        }
            }
        return proceed;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }
}

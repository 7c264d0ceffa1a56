/*
 * Collects sign-up details into a User and, once every required text field is filled, moves on to
 * the photo step. The Next button runs checkFields, which validates each input and copies the
 * filled values into the user field. Only when it returns true is the user serialised with Gson
 * and passed to StartupActivity.changeFragment under the key "id", together with a new
 * PhotoFragment. context is the host activity saved in onAttach.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.global.synage.nexum.Activity.StartupActivity;
import com.global.synage.nexum.Model.CustomDictionary;
import com.global.synage.nexum.Model.User;
import com.global.synage.nexum.R;
import com.google.gson.Gson;

public class SignUpFragment extends Fragment {

    EditText etName;
    EditText etEmail;
    EditText etMobile;
    EditText etCity;
    EditText etPassword;
    Button btnNext;
    CheckBox cbDoctor;
    View view;
    Gson gson;
    private RadioGroup radioGroup;
    private CheckBox cbxDoctor;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * One User is created per inflated view and reused across Next taps, so a value set by an
     * earlier tap stays until it is overwritten.
     */
    User user;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        etName = (EditText) view.findViewById(R.id.etName);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etCity = (EditText) view.findViewById(R.id.etCity);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        cbxDoctor = (CheckBox) view.findViewById(R.id.cbxDoctor);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        user = new User();
        gson = new Gson();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkFields sets the field errors itself, so a false result only blocks
                // navigation.
                if (checkFields())
                    ((StartupActivity) context).changeFragment(new PhotoFragment(), new CustomDictionary("id", gson.toJson(user)));
            }
        });

        return view;
    }

    /**
     * Checks all five text fields without stopping at the first empty one, so every missing field
     * shows its error at once. A field passes as soon as it is non-empty. Gender and the doctor
     * flag are set on every call, whatever the result, and the result is true only when all five
     * text checks pass.
     */
    private boolean checkFields() {
        boolean value = true;
        if (etName.getText() != null && etName.getText().toString().length() != 0) {
            user.setName(etName.getText().toString());
        } else {
            etName.setError("First Name is required");
            value = false;
        }

        if (etCity.getText() != null && etCity.getText().toString().length() != 0) {
            user.setCity(etCity.getText().toString());
        } else {
            etCity.setError("Address is required");
            value = false;
        }


        if (etMobile.getText() != null && etMobile.getText().toString().length() != 0) {
            user.setMobile(etMobile.getText().toString());
        } else {
            etMobile.setError("Mobile number is required");
            value = false;
        }

        if (etPassword.getText() != null && etPassword.getText().toString().length() != 0) {
            user.setPassword(etPassword.getText().toString());
        } else {
            etPassword.setError("Password is required");
            value = false;
        }

        // Email is tested the same way as the other fields, by emptiness alone.
        if (etEmail.getText() == null || etEmail.getText().toString().isEmpty()) {
            etEmail.setError("Please Enter a valid Email address");
            value = false;
        } else {
            user.setEmail(etEmail.getText().toString());
        }

        // No checked radio button makes the lookup fail; gender then falls back to "N"
        try{
            int selectedId = radioGroup.getCheckedRadioButtonId();
            RadioButton  radioButton = (RadioButton)view.findViewById(selectedId);
            user.setGender(radioButton.getText().toString());
        }catch (Exception e){
            user.setGender("N");
            e.printStackTrace();
        }
        // Read on every call, so an unchecked box stores false.
        user.setIsDoctor(cbxDoctor.isChecked());

        return value;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

}

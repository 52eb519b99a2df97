package com.torvolin.ttylmessenger.ui;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.TTYLConfig;

/**
 * A fragment where the user signs up with an email and a password
 */
public class SignUpFragment extends LoginFragment {
    private static final String TAG = "SignUpFragment";

    @Override
    protected int getPostType() {
        return TTYLConfig.SIGNUP_POST;
    }

    @Override
    protected int getButtonText() {
        return R.string.sign_up;
    }
}

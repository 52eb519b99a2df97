/*
 * Builds the email-and-password form for logging in and submits it with AccountPost, which reports
 * back through returnStatus on the main thread. Subclasses change only the post type and the
 * button label, as SignUpFragment does, so the same form also serves sign-up.
 */
package com.torvolin.ttylmessenger.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.TTYLConfig;
import com.torvolin.ttylmessenger.interfaces.AsyncPostInterface;
import com.torvolin.ttylmessenger.task.AccountPost;
import com.torvolin.ttylmessenger.util.Utils;

/**
 * A fragment where the user logs in with an email and a password
 */
public class LoginFragment extends Fragment implements AsyncPostInterface, View.OnClickListener {
    private static final String TAG = "LoginFragment";

    private EditText mEmail;
    private EditText mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        mEmail = (EditText) rootView.findViewById(R.id.email);
        mPassword = (EditText) rootView.findViewById(R.id.password);
        Button submit = (Button) rootView.findViewById(R.id.submit);
        submit.setText(getButtonText());
        submit.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts its own task with the fields' current text, and the task posts off the
        // main thread.
        new AccountPost(getActivity(), getPostType(), this)
                .execute(mEmail.getText().toString(), mPassword.getText().toString());
    }

    /**
     * True closes the account screen; false tells the user it failed.
     */
    @Override
    public void returnStatus(boolean retval) {
        // The task can finish after the fragment is detached; with no activity there is nothing to
        // close or to show a toast on.
        if (getActivity() == null) {
            return;
        }
        if (retval) {
            getActivity().finish();
        } else {
            Utils.showToast(getActivity(), getString(R.string.account_failed));
        }
    }

    /**
     * Subclasses override this to choose the server path; the login post type sends the form to
     * /login.
     */
    protected int getPostType() {
        return TTYLConfig.LOGIN_POST;
    }

    protected int getButtonText() {
        return R.string.log_in;
    }
}

/*
 * Hosts the registration flow as fragments in user_register_container. onCreate hides the title
 * bar, sets the layout and adds a RegisterFragment whose arguments carry the caller's
 * register_type. switchFragment and goBack let hosted fragments move between screens, and goBack
 * finishes the activity when the back stack is empty.
 */
package com.quarero.carnet.m.main.module.mine.user;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.Window;

import com.quarero.carnet.m.main.R;

/**
 * 用户注册容器
 *
 */
public class ActivityUserRegister extends FragmentActivity {

    private void addRegisterFragment() {
        Fragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        // A missing register_type extra falls back to 101, the value the login screen sends for a
        // new registration.
        bundle.putInt("register_type", this.getIntent().getIntExtra("register_type", 101));
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.a(R.id.user_register_container, fragment);
        fragmentTransaction.b();
    }

    public void goBack() {
        // With no back-stack entry there is no earlier fragment to return to, so the activity
        // closes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            getSupportFragmentManager().c();
        }
    }

    public void switchFragment(Fragment fragment, Fragment triggerFragment, boolean isChangeBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A back-stack entry is added only when a triggerFragment is given and isChangeBackStack
        // is true.
        if (triggerFragment != null) {
            fragmentTransaction.a(triggerFragment);
            if (isChangeBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
        }
        // The tag is the fragment's simple class name, for example "RegisterFragment".
        fragmentTransaction.a(R.id.user_register_container, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.b();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before setContentView, so it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        addRegisterFragment();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}

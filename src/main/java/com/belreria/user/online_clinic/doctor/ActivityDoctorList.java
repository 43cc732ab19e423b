/*
 * Shows the doctor search layout and adds a FragmentDoctorList to the content container, but only
 * on a fresh start.
 */
package com.belreria.user.online_clinic.doctor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanverel.main.R;
import com.belreria.user.base_ui.BaseFragmentActivity;

public class ActivityDoctorList extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor_layout);
        // After re-creation the fragment manager restores the earlier fragment, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, new FragmentDoctorList());
        ft.commit();
    }
}

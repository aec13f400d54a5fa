package onboarding;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.core.AppLog;
import app.core.PermissionsHelper;

/**
 * Onboarding slide that asks for the permissions the suggested rules need (their triggers' and
 * actions' permissions that are not granted yet). Permissions alone make no rule, so it suggests
 * none.
 */
public final class PermissionsSlide extends OnboardingSlideBase {

    public static final int REQUEST_CODE = 24;

    public ArrayList<String> missingPermissions = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_onboarding_permissions, container, false);
        ((Button) view.findViewById(R.id.btnOnboardingGrantPermissions)).setOnClickListener(v -> requestMissingPermissions());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The permissions of every rule the features slide can suggest that are not granted.
     */
    public static ArrayList<String> getMissingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (Rule rule : FeaturesSlide.allFeatureRules(context)) {
            PermissionsHelper.addMissingPermissions(context, missing, rule.trigger.getPermissions());
            PermissionsHelper.addMissingPermissions(context, missing, rule.action.getPermissions());
        }
        return missing;
    }

    public void refresh() {
        View view = getView();
        if (view == null) {
            return;
        }
        missingPermissions = getMissingPermissions(requireContext());
        TextView text = (TextView) view.findViewById(R.id.txtOnboardingPermissions);
        Button grant = (Button) view.findViewById(R.id.btnOnboardingGrantPermissions);
        if (missingPermissions.isEmpty()) {
            text.setText(R.string.onboarding_permissions_all_granted);
            grant.setVisibility(View.GONE);
        } else {
            text.setText(getString(R.string.onboarding_permissions_text) + "\n" + TextUtils.join("\n", missingPermissions));
            grant.setVisibility(View.VISIBLE);
        }
    }

    public void requestMissingPermissions() {
        if (missingPermissions.isEmpty()) {
            return;
        }
        try {
            PermissionsHelper.requestPermissionsFromFragment(this, missingPermissions, REQUEST_CODE);
        } catch (PermissionsServices.NoPermissionsException e) {
            // Before Android 6 the permissions were granted at install.
            AppLog.verbose("Onboarding permissions need no request: " + missingPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refresh();
    }

    @Override
    public ArrayList<Rule> buildRules() {
        return new ArrayList<>();
    }
}

package onboarding;

import DorneRio.mainPackage.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * First onboarding slide: tells what the app does. It suggests no rules.
 */
public final class IntroSlide extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slide_onboarding_intro, container, false);
    }
}

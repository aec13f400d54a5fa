package app.onboarding;

import android.view.View;

import DorneRio.Onboarding.OnboardingNumberPicker;

/**
 * Arrow click of an OnboardingNumberPicker. Kind 0 (up arrow) steps the value down toward
 * minValue, kind 1 (down arrow) steps it up toward maxValue. Past either end the value wraps
 * around when the picker loops, and stays at the end otherwise.
 */
public final class OnboardingArrowListener implements View.OnClickListener {
    public final OnboardingNumberPicker picker;
    public final int kind;

    public OnboardingArrowListener(OnboardingNumberPicker picker, int kind) {
        this.picker = picker;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        OnboardingNumberPicker p = this.picker;
        int next = (kind == 0) ? p.value - 1 : p.value + 1;
        if (next < p.minValue) {
            next = p.loop ? p.maxValue : p.minValue;
        } else if (next > p.maxValue) {
            next = p.loop ? p.minValue : p.maxValue;
        }
        p.value = next;
        p.updateView();
    }
}

/*
 * Runs one of three no-argument actions on the owner object, chosen by kind: dismissing a message
 * banner, or delegating to a static helper of MainActivity or of SerialDescriptorImpl.
 */
package app.ui;

import fun.harshit.keelmoney.MainActivity;

import kotlinx.serialization.descriptors.SerialDescriptorImpl;

public final class MainActivityAction implements W1.a_2 {
    public final int kind;
    public final Object owner;

    public MainActivityAction(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                final MessageBannerState messageBannerState = (MessageBannerState) this.owner;
                // The action is read and both fields are cleared before it runs, so if it calls
                // showMessage, the new message and action it sets are not wiped afterwards.
                final W1.a_2 pendingAction = messageBannerState.pendingAction;
                messageBannerState.messageState.setValue(null);
                messageBannerState.pendingAction = null;
                if (pendingAction != null) {
                    pendingAction.invoke();
                }
                return J1.H_2.a;
            case 1:
                return MainActivity.restartActivity((MainActivity) this.owner);
            default:
                return SerialDescriptorImpl.a((SerialDescriptorImpl) this.owner);
        }
    }
}

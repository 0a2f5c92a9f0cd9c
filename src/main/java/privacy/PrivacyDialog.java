package privacy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.cylavik.android.sellcar.R;

import binding.DialogPrivacyAgreementBinding;

/**
 * The privacy terms shown before the app starts. Each button closes the dialog and tells the
 * listener; with forceChoice, back and taps outside do not close it.
 */
public class PrivacyDialog extends DialogFragment {

    private final boolean forceChoice;
    private final PrivacyDialogListener listener;

    public PrivacyDialog(android.content.Context context, boolean forceChoice, PrivacyDialogListener listener) {
        this.forceChoice = forceChoice;
        this.listener = listener;
    }

    /**
     * For the framework, which rebuilds a showing dialog after a rotation or a restore. That copy
     * has no listener, so it closes; the recreated splash shows its own.
     */
    public PrivacyDialog() {
        this(null, true, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setCancelable(!forceChoice);
        DialogPrivacyAgreementBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_privacy_agreement, container, false);
        binding.privacyAgree.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            listener.onAgree();
        });
        binding.privacyDisagree.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            listener.onDisagree();
        });
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(!forceChoice);
        return dialog;
    }
}

package privacy;

/**
 * The answer given in the privacy dialog.
 */
public interface PrivacyDialogListener {

    void onAgree();

    void onDisagree();
}

/*
 * Dialog fragment that receives a current name through its arguments and shows an empty alert
 * dialog. The name must be passed in through newInstance, because onCreate requires arguments to
 * be present.
 */
package om.example.hxjblinklibrary.device;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class NameDialogFragment extends DialogFragment {

	/**
	 * The name is stored in the fragment arguments under the key "name", so it is restored when
	 * the system re-creates the fragment.
	 */
	@NonNull
	public static NameDialogFragment newInstance(@NonNull final String currentName) {
		final NameDialogFragment fragment = new NameDialogFragment();

		final Bundle args = new Bundle();
		args.putString("name", currentName);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This throws if the fragment was created without arguments rather than through
		// newInstance.
		final Bundle args = requireArguments();
		final String currentName = args.getString("name");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
		// The dialog is built with no title, message or buttons.
		return new AlertDialog.Builder(requireContext()).create();
	}
}

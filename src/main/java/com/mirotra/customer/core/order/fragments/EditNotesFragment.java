/*
 * Shows an order's notes in a text box that is either editable, with a done button, or read-only.
 * newInstance packs the layout id, the starting text, the id the notes belong to and the editable
 * flag into the arguments. onCreate keeps the id, and onViewCreated applies the rest. Tapping done
 * passes the typed text and that id to the order presenter, which is reached through the parent
 * fragment.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.order.presenters.OrderPresenter;

import analytics.Analytics;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditNotesFragment extends BaseFragment {

	public static final String TAG = "EditNotesFragment";

	private EditText notesInput;
	private AppCompatButton doneButton;

	/**
	 * Read from the arguments in onCreate and passed unchanged to saveNotes; stays null when there
	 * are no arguments.
	 */
	private String associatedId;

	/**
	 * The parent fragment must implement CartHost, or this cast throws a ClassCastException. The
	 * parent is fetched on every call, so this must only run while the fragment is attached.
	 */
	private OrderPresenter getPresenter() {
		CartHost cartHost = (CartHost)getParentFragment();
		return cartHost.getOrderPresenter();
	}


	private void onDoneClicked(View view) {
		// hide keyboard if it's shown.
		hideKeyboard();
		// The text is read at click time, so an empty field is saved as an empty string; this
		// method itself does not close the screen.
		getPresenter().saveNotes(notesInput.getText().toString(), associatedId);
	}

	public static EditNotesFragment newInstance(String notes, boolean isEditable, String associatedId) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_edit_notes);
		args.putString("notes", notes);
		args.putString("associated_id", associatedId);
		args.putBoolean("is_editable", isEditable);
		EditNotesFragment fragment = new EditNotesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	protected void bindViews(View v) {
		notesInput = v.findViewById(R.id.user_notes);
		doneButton = v.findViewById(R.id.note_edit_done);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			associatedId = args.getString("associated_id");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the keyboard when the view is torn down, including when the user leaves without
		// tapping done.
		hideKeyboard();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.logEvent("mirotra.customer.common.note");

		Bundle args = getArguments();
		// With no arguments the screen falls back to read-only with no text.
		boolean isEditable = false;
		String notes = null;

		if (args != null) {
			isEditable = args.getBoolean("is_editable", false);
			notes = args.getString("notes");
		}

		// Setting title.
		getActivity().setTitle(R.string.notes);

		if (isEditable) {
			doneButton.setVisibility(View.VISIBLE);
		} else {
			doneButton.setVisibility(View.GONE);
		}
		// The listener is set even in read-only mode, but a GONE button receives no clicks, so
		// saving can only happen when editable.
		doneButton.setOnClickListener(this::onDoneClicked);

		notesInput.setEnabled(isEditable);

		if (isEditable) {
			showKeyboard(notesInput);
		}

		// A null notes value shows as an empty field, because TextView treats null text as empty.
		notesInput.setText(notes);
		notesInput.requestFocus();
	}
}

/*
 * Sends a donation through a dialog: four gift buttons act as a single choice, the count and
 * message fields are read on confirm, and the result goes to the listener, which also handles the
 * recharge link. After construction the caller sets the listener and the balance shown, and may
 * set the starting gift.
 */
package com.solviro.reader.activity.donate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;

/**
 * 打赏：pick a gift and a count, add some words. The balance is shown with a link to recharge.
 * The listener sends the donation and closes the dialog once it went through.
 */
public class DonateDialog extends Dialog implements View.OnClickListener {

	public interface IDonateDialogListener {
		void doDonate(int type, int count, String content);

		void goPay();
	}

	/**
	 * Button ids for gifts 0 to 3. A gift's type number is its index here, and the constructor
	 * labels each button with the donate_types entry of the same index, so that array needs at
	 * least four entries.
	 */
	private static final int[] TYPE_IDS = { R.id.donate_type_0, R.id.donate_type_1, R.id.donate_type_2, R.id.donate_type_3 };

	private IDonateDialogListener listener;
	private int type;
	private final EditText countView, contentView;
	private final TextView moneyView;

	public DonateDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_donate);
		String[] types = context.getResources().getStringArray(R.array.donate_types);
		for (int i = 0; i < TYPE_IDS.length; i++) {
			TextView typeView = (TextView) findViewById(TYPE_IDS[i]);
			typeView.setText(types[i]);
			typeView.setOnClickListener(this);
		}
		countView = (EditText) findViewById(R.id.donate_count);
		contentView = (EditText) findViewById(R.id.donate_content);
		moneyView = (TextView) findViewById(R.id.donate_money);
		findViewById(R.id.donate_go_pay).setOnClickListener(this);
		findViewById(R.id.donate_cancel).setOnClickListener(this);
		findViewById(R.id.donate_ok).setOnClickListener(this);
		// Starts with gift 0 selected, so confirm always has a valid type.
		setType(0);
	}

	public void setListener(IDonateDialogListener listener) {
		this.listener = listener;
	}

	/** The gift chosen at first; one the dialog does not know becomes the first. */
	public void setType(int type) {
		this.type = type >= 0 && type < TYPE_IDS.length ? type : 0;
		// Selection is shown with setSelected, on exactly one button at a time.
		for (int i = 0; i < TYPE_IDS.length; i++) {
			findViewById(TYPE_IDS[i]).setSelected(i == this.type);
		}
	}

	public void setMoney(int money) {
		moneyView.setText("余额：" + money + getContext().getString(R.string.money_unit_solviro));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < TYPE_IDS.length; i++) {
			if (id == TYPE_IDS[i]) {
				setType(i);
				return;
			}
		}
		if (id == R.id.donate_cancel) {
			dismiss();
		} else if (listener == null) {
			return;
		} else if (id == R.id.donate_go_pay) {
			listener.goPay();
		} else if (id == R.id.donate_ok) {
			int count;
			try {
				count = Integer.parseInt(countView.getText().toString().trim());
			} catch (NumberFormatException e) {
				// Empty or non-numeric text counts as 0, so the check below refuses it just like a
				// zero or negative count, and the dialog stays open with a hint.
				count = 0;
			}
			if (count <= 0) {
				Toast.makeText(getContext(), R.string.please_input_number, Toast.LENGTH_SHORT).show();
				return;
			}
			listener.doDonate(type, count, contentView.getText().toString().trim());
		}
	}
}

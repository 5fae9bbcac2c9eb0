/*
 * Lets the user set an integer in a dialog with a seek bar. The value is shown in large text with
 * a suffix, or as "Mute" at 5 or below, and every move is saved at once. The constructor reads the
 * message, suffix, default and maximum from android-namespace attributes. onSetInitialValue and
 * onCreateDialogView load progress from storage, and onCreateDialogView and onBindDialogView push
 * it and maxValue into the seek bar.
 */
package the.mastermind.free;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public
class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar		seekBar;
	private TextView	messageView, valueView;

	private Context     appContext;
	private String		dialogMessage, valueSuffix;

	private int			progress = 0, maxValue, defaultValue;

	public
	SeekBarPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.appContext = context;
		// Attributes missing from the XML give a null message, a null suffix, a default of 50 and
		// a maximum of 100.
		this.dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");

		this.valueSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue",
				50);
		this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected
	void onBindDialogView(final View view)
	{
		super.onBindDialogView(view);
		this.seekBar.setMax(this.maxValue);
		this.seekBar.setProgress(this.progress);
	}

	@Override
	protected
	View onCreateDialogView()
	{
		final LinearLayout.LayoutParams params;
		final LinearLayout layout;
		layout = new LinearLayout(this.appContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		this.messageView = new TextView(this.appContext);
		if (this.dialogMessage != null)
			this.messageView.setText(this.dialogMessage);
		layout.addView(this.messageView);

		this.valueView = new TextView(this.appContext);
		this.valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		this.valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(this.valueView, params);

		this.seekBar = new SeekBar(this.appContext);
		this.seekBar.setOnSeekBarChangeListener(this);
		layout.addView(this.seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The saved value is read again each time the dialog opens, so the bar shows the last
		// stored setting.
		if (this.shouldPersist())
			this.progress = this.getPersistedInt(this.defaultValue);

		this.seekBar.setMax(this.maxValue);
		this.seekBar.setProgress(this.progress);
		return layout;
	}

	public
	void onProgressChanged(final SeekBar seek, final int newValue, final boolean fromTouch)
	{
		String t;
		// Above 5, the number is followed by the suffix; 5 and below, including 0, show "Mute".
		if (newValue > 5)
		{
			t = String.valueOf(newValue).concat(this.valueSuffix);
		} else
		{
			t = "Mute";
		}
		this.valueView.setText(t);
		// Saved on every change, not when the dialog closes, so cancelling keeps the last value
		// moved to.
		if (this.shouldPersist())
			this.persistInt(newValue);
		this.callChangeListener(new Integer(newValue));
	}

	@Override
	protected
	void onSetInitialValue(final boolean restore, final Object defaultValue)
	{
		super.onSetInitialValue(restore, defaultValue);
		if (restore)
		{
			// When restoring, progress uses the saved value, or 0 if this preference does not
			// persist; otherwise it takes the default value passed in.
			this.progress = this.shouldPersist() ? this.getPersistedInt(this.defaultValue) : 0;
		} else
		{
			this.progress = ((Integer) defaultValue).intValue();
		}
	}

	public
	void onStartTrackingTouch(final SeekBar seek)
	{
	}

	public
	void onStopTrackingTouch(final SeekBar seek)
	{
	}
}

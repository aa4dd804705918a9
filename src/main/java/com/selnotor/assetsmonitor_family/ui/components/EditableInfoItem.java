/*
 * Shows one labelled field whose value appears as read-only text, an edit box (text, password,
 * decimal or date), a spinner or a switch. setInputType picks the widget and installs its
 * listeners. setReadOnly swaps in the read-only text where needed and pushes the stored value into
 * every widget. setText stores a value and reruns setReadOnly, so every value change re-applies
 * the current mode. getInput reads back from whichever widget that mode uses. Spinner options must
 * be given through setSpinnerValues before a value, or a value outside the list drops the item
 * into text mode.
 */
package com.selnotor.assetsmonitor_family.ui.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;

import java.util.Calendar;
import java.util.List;

/**
 * 此组件作为一个信息项，可以根据需要选择显示形式（只读文本、输入框、下拉框或开关）
 */
public class EditableInfoItem extends LinearLayout {

    /**
     * Kept for building the spinner adapter, the date dialog and the warning color.
     */
    private Context context;

    private TextView tvDescription, tvInfo;
    private EditText etInput;
    private Spinner spnInput;
    private Switch swtInput;

    // 属性（可在布局文件中配置）
    private String description;
    /**
     * Value last given by the layout attribute, setText, a date pick or a switch toggle;
     * setReadOnly copies it into the widgets, while typed text stays only in etInput until
     * getInput reads it.
     */
    private String value;
    private String hint;
    /**
     * Held as the string "true" or "false"; the constructor always ends in setReadOnly, so
     * getInput never sees it null.
     */
    private String readOnly; // 只读，true/false
    /**
     * setInputType stores unknown strings as they are but shows the plain text edit box for them.
     */
    private String inputType; // text, password, date, decimal, spinner, switch
    /**
     * Null until setSpinnerValues is called; getSpinnerPosition then returns -1 for every option.
     */
    private List<String> spnValues; // spinner的值

    /**
     * Both callbacks receive code 0 and the current getInput string.
     */
    private CallbackInterface callbackOnSpinnerSelectChange, callbackOnSwitchStateChange;

    public EditableInfoItem(Context context) {
        this(context, null);
    }

    /**
     * Child views are looked up only after the layout is inflated into this view. setReadOnly runs
     * last because it reads inputType and value and overrides the widget setInputType chose. A
     * layout-declared spinner with a non-empty value becomes text here, since no options exist
     * yet.
     */
    public EditableInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.component_editable_info_item, this);

        tvDescription = findViewById(R.id.tvDescription);
        tvInfo = findViewById(R.id.tvInfo);
        etInput = findViewById(R.id.etInput);
        spnInput = findViewById(R.id.spnInput);
        swtInput = findViewById(R.id.swtInput);

        // 获取自定义属性，未定义的使用缺省值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditableInfoItem);
        description = typedArray.getString(R.styleable.EditableInfoItem_description);
        value = typedArray.getString(R.styleable.EditableInfoItem_value);
        hint = typedArray.getString(R.styleable.EditableInfoItem_hint);
        readOnly = typedArray.getString(R.styleable.EditableInfoItem_readOnly);
        inputType = typedArray.getString(R.styleable.EditableInfoItem_inputType);
        // Defaults to "text" so later inputType.equals calls never see null.
        if(inputType == null) inputType = "text";
        typedArray.recycle();

        setDescription(description);
        setHint(hint);
        setInputType(inputType);
        // Only the exact string "true" makes the item read-only; an absent or any other value
        // leaves it editable.
        setReadOnly(readOnly != null && readOnly.equals("true"));
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    /**
     * Reruns setReadOnly with the current mode so the new value reaches every widget; in spinner
     * mode it is checked against the options again.
     */
    public void setText(String value) {
        this.value = value;
        setReadOnly(readOnly != null && readOnly.equals("true"));
    }

    public void setText(long value) {
        setText(String.valueOf(value));
    }

    public void setHint(String hint) {
        etInput.setHint(hint);
    }

    /**
     * 设置只读模式
     * @param readOnly true or false
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly ? "true" : "false";

        // 显示合适的控件
        if(readOnly)
            showTextView();
        else
            setInputType(inputType);

        // In switch mode the switch is shown even when read-only, overriding showTextView, and is
        // only disabled.
        if(inputType.equals("switch")) {
            showSwitch();
            swtInput.setEnabled(!readOnly);
        }

        // 设置各控件的值
        tvInfo.setText(readOnly ? value : null);
        // The edit box holds the value only while editable; the next line moves the cursor to the
        // end of that text (position 0 when read-only).
        etInput.setText(readOnly ? null : value);
        etInput.setSelection(etInput.getText().length());
        // Read-only resets the spinner to its first item; otherwise it selects the value's index
        // from getSpinnerPosition.
        spnInput.setSelection(readOnly ? 0 : getSpinnerPosition(value));
        // Checked only when value is exactly "on"; null or any other string unchecks it.
        swtInput.setChecked(new String("on").equals(value));
    }

    /**
     * Stores the type, shows the matching widget and sets its keyboard class or listener; each
     * call replaces the listener set by the previous call for that widget.
     */
    public void setInputType(String inputType) {
        this.inputType = inputType;

        switch (inputType) {
            case "decimal":
                showEditText();
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "password":
                showEditText();
                etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "spinner":
                // A non-empty value missing from the options, or any value while no options are
                // set, makes the recursive call store "text", so later setReadOnly calls stay in
                // text mode. Example: options A and B with value C give a text box showing C. A
                // null or empty value keeps the spinner.
                if(value != null && value.length() > 0 && getSpinnerPosition(value) == -1) {
                    // 如果设置了非spinner选项之外的值，则使用text输入方式
                    setInputType("text");
                    break;
                }
                showSpinner();
                spnInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Skips calls that deliver no item view, since the text size change casts
                        // it.
                        if(view == null)
                            return;
                        ((TextView)view).setTextSize(14);

                        // 当选择"其它"项时，切换到text输入模式
                        if(getInput().equals("其它")) {
                            // Changing the type first makes setText's setReadOnly apply text mode;
                            // setText("") clears the value, and setFocus puts the cursor there.
                            // The callback below then receives "", because getInput now reads the
                            // empty edit box.
                            setInputType("text");
                            setText("");
                            setFocus();
                        }

                        if(callbackOnSpinnerSelectChange != null)
                            callbackOnSpinnerSelectChange.callBack(0, getInput());
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });
                break;
            case "date":
                showEditText();
                etInput.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                // Opens the date dialog when the finger lifts; returning false lets the edit box
                // handle the touch as usual.
                etInput.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(MotionEvent.ACTION_UP == motionEvent.getAction()){
                            showDatePickerDialog();
                        }
                        return false; //没有true那么ACTION_DOWN, ACTION_MOVE没有拦截
                    }
                });
                break;
            case "switch":
                showSwitch();
                swtInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Written back into value so a later setText or setReadOnly keeps the
                        // toggled state.
                        value = checked ? "on" : "off";
                        if(callbackOnSwitchStateChange != null)
                            callbackOnSwitchStateChange.callBack(0, getInput());
                    }
                });
                break;
            case "text":
            default:
                showEditText();
                etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * 获取当前显示的输入值
     * @return 只读时为显示的文本，spinner为选中项，switch为on/off，否则为输入框内容
     */
    public String getInput() {
        // When read-only, returns the shown text for every type, including a read-only switch,
        // whose hidden text view holds value ("" when value is null).
        if(readOnly.equals("true"))
            return tvInfo.getText().toString();

        if(inputType.equals("spinner"))
            return spnInput.getSelectedItem().toString();
        else if(inputType.equals("switch"))
            return swtInput.isChecked() ? "on" : "off";
        else
            return etInput.getText().toString();
    }

    /**
     * Replaces the adapter without re-applying the current value, so call it before setText or
     * setInputType("spinner").
     */
    public void setSpinnerValues(List<String> values) {
        this.spnValues = values;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, this.spnValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnInput.setAdapter(adapter);
    }

    public void setWarningStatus(boolean set) {
        if(set) {
            tvDescription.setBackgroundColor(ContextCompat.getColor(context, R.color.colorEmphasize));
        }
        else {
            // Clearing hides the background by making its drawable fully transparent; the drawable
            // itself is not removed.
            final Drawable drawable = tvDescription.getBackground();
            if(drawable != null)
                drawable.setAlpha(0);
        }
    }

    /**
     * The dialog opens on today's date, not on the field's value; the picked date goes through
     * setText.
     */
    private void showDatePickerDialog() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                setText(getFormattedDate(year, month, dayOfMonth));
            }
        };
        new DatePickerDialog(context, listener,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
    }

    private String getFormattedDate(int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, so one is added; month and day are zero-padded to two
        // digits, e.g. month index 0 and day 5 give yyyy-01-05.
        return
                "" + year +
                "-" + (month + 1 < 10 ? "0" : "") + (month + 1) +
                "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
    }

    private int getSpinnerPosition(String option) {
        // Returns the index of the first exact match, or -1 for no match or a null list or option.
        if(spnValues == null || option == null)
            return -1;
        for(int i = 0; i < spnValues.size(); i++) {
            if(spnValues.get(i).equals(option))
                return i;
        }
        return -1;
    }

    public void setCallbackOnSpinnerSelectChange(CallbackInterface callbackOnSpinnerSelectChange) {
        this.callbackOnSpinnerSelectChange = callbackOnSpinnerSelectChange;
    }

    public void setCallbackOnSwitchStateChange(CallbackInterface callbackOnSwitchStateChange) {
        this.callbackOnSwitchStateChange = callbackOnSwitchStateChange;
    }

    /**
     * 设置为焦点
     */
    public boolean setFocus() {
        // Always targets the edit box; returns false when that box cannot take focus, for example
        // while it is hidden.
        return etInput.requestFocus();
    }

    // 显示布局
    private void showView(View view, boolean visible) {
        // GONE also removes the view from layout, so hidden widgets take no space; each show
        // method below leaves exactly one of the four visible.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private void showTextView(){
        showView(tvInfo, true);
        showView(spnInput, false);
        showView(swtInput, false);
        showView(etInput, false);
    }
    private void showSpinner() {
        showView(tvInfo, false);
        showView(spnInput, true);
        showView(swtInput, false);
        showView(etInput, false);
    }
    private void showSwitch() {
        showView(tvInfo, false);
        showView(spnInput, false);
        showView(swtInput, true);
        showView(etInput, false);
    }
    private void showEditText() {
        showView(tvInfo, false);
        showView(spnInput, false);
        showView(swtInput, false);
        showView(etInput, true);
    }

}

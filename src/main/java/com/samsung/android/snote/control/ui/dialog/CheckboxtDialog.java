package com.samsung.android.snote.control.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.snote.library.log.Log;
import com.samsung.android.snoteextended.R;

/**
 * Wraps an AlertDialog whose optional buttons and checkbox are set up through the setters before
 * showDialog. Each outcome reaches OnCheckboxtDialogListener once, as a DialogInterface BUTTON_*
 * constant plus the checkbox state.
 */
public class CheckboxtDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener , View.OnClickListener
{
    private TextView mTextView = null;
    private CheckBox mCheckbox = null;
    /**
     * Last state read from the checkbox on a click. This is the value sent to the listener.
     */
    private boolean mbIsChecked = false;
    
    //these values record which buttons and whether the checkbox have been set.
    private boolean mbHasNegativeBtn = false;
    private boolean mbHasNeutralBtn = false;
    private boolean mbHasPositiveBtn = false;
    private boolean mbHasCheckbox = false;
    
    private String mNegativeBtnText = null;
    private String mNeutralBtnText = null; 
    private String mPositiveBtnText = null; 
    private String mCheckboxText = null;
    
    private final OnCheckboxtDialogListener mListener;
    private final Context mContext;

    public CheckboxtDialog(Context context, OnCheckboxtDialogListener Listener)
    {
        mContext = context;
        mListener = Listener;
    }

    /**
     * This sets Positive button string.
     * 
     * @param btnText
     *            is string of button.
     * 
     */
    public void setPositiveBtn(String btnText)
    {
        // This only records the button. It appears the next time showDialog builds the dialog.
        this.mbHasPositiveBtn = true;
        this.mPositiveBtnText = btnText;
    }

    /**
     * This sets Neutral button string.
     * 
     * @param btnText
     *            is string of button.
     * 
     */    
    public void setNeutralBtn(String btnText)
    {
        this.mbHasNeutralBtn = true;
        this.mNeutralBtnText = btnText;
    }

    /**
     * This sets Negative button string.
     * 
     * @param btnText
     *            is string of button.
     * 
     */ 
    public void setNegativeBtn(String btnText)
    {
        this.mbHasNegativeBtn = true;
        this.mNegativeBtnText = btnText;
    }
    /**
     * This sets Checkbox string.
     * 
     * @param checkboxText
     *            is string of CheckBox.
     * 
     */
    public void setCheckbox(String checkboxText)
    {
        this.mbHasCheckbox = true;
        this.mCheckboxText = checkboxText;
    }
    
    /**
     * This method displays CheckBox dialog with the buttons and the checkbox
     * that have been set.
     * 
     * @param title
     *            This is the dialog title string.
     *            When a checkbox is set, the message is shown
     *            in the checkbox layout only if title is not null.
     * @param message
     *            This is the dialog body string.
     */

    public void showDialog(String title, String message)
    {
        AlertDialog.Builder Dlg = new AlertDialog.Builder(mContext);
        Dlg.setTitle(title);
        
        if(this.mbHasCheckbox)
        {
            LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The custom layout takes the place of the builder message, so the message text goes
            // into its own TextView inside it.
            View viewCheckbox = factory.inflate(R.layout.apply_all_check, null);
            Dlg.setView(viewCheckbox);
            
            mTextView = (TextView)viewCheckbox.findViewById(R.id.alertDialog_message);
            if(title != null)
            {
                mTextView.setText(message);
            }

            mCheckbox = (CheckBox)viewCheckbox.findViewById(R.id.apply_all);
            mCheckbox.setText(mCheckboxText);
            // The dialog always opens unchecked. The click listener below copies each toggle into
            // mbIsChecked.
            mCheckbox.setChecked(false);
            this.mbIsChecked = false;
            mCheckbox.setOnClickListener(this);
        }
        else
        {
            Dlg.setMessage(message);
        }
        
        if(this.mbHasNegativeBtn)
        {
            // All three buttons share this listener. onClick(DialogInterface, int) tells them
            // apart by the which value.
            Dlg.setNegativeButton(this.mNegativeBtnText, this);
        }
        
        if(this.mbHasNeutralBtn)
        {
            Dlg.setNeutralButton(this.mNeutralBtnText, this);
        }
        
        if(this.mbHasPositiveBtn)
        {
            Dlg.setPositiveButton(this.mPositiveBtnText, this);
        }
        
        // The back key or a touch outside ends the dialog here rather than in a button handler.
        Dlg.setOnCancelListener(this);
        Dlg.show();
    }

    /**
     * This interface is used to send results to the class that called dialog.
     */       
    public interface OnCheckboxtDialogListener
    {
        /**
         * buttonType is DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE. A
         * cancel arrives as BUTTON_NEUTRAL.
         */
        public void OnFinishCheckboxDialog(int buttonType, boolean bIsChecked);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // A cancel is reported as the neutral button, so the listener cannot tell the two apart.
        sendResponse(DialogInterface.BUTTON_NEUTRAL, this.mbIsChecked);
        setNullToVariable();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case (R.id.apply_all):
                // mCheckbox is cleared once the dialog closes, so a late click must not read it.
                if(this.mCheckbox != null)
                {
                    this.mbIsChecked = this.mCheckbox.isChecked();
                }
                break;
            default:
                Log.e(this, "Wrong click id in CheckDuplicationDialog. id:" + v.getId());
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
                sendResponse(which, this.mbIsChecked);
                break;
            default:
                Log.e(this, "Wrong click id in CheckDuplicationDialog. which:" + which);
                break;
        }
        // This runs after any button, and after an unexpected which value too, so the views are
        // released once the dialog is done.
        setNullToVariable();
    }
    
    /**
     * This method sends button type and checkbox value to the class which wants to use dialog.
     * 
     * @param which is button type value.
     * @param isChecked is the value of checkbox.
     */
    private void sendResponse(int which, boolean isChecked)
    {
        // With no listener the result is dropped.
        if(this.mListener != null)
        {
            this.mListener.OnFinishCheckboxDialog(which, isChecked);
        }
    }
    
    /**
     * This method sets null to objects. When the dialog is not used, this method is called.
     */
    private void setNullToVariable()
    {
        this.mCheckbox = null;
        // The buttons and the checkbox must be set again before the next showDialog.
        this.mbHasNegativeBtn = false;
        this.mbHasNeutralBtn = false;
        this.mbHasPositiveBtn = false;
        this.mbHasCheckbox = false;
        this.mNegativeBtnText = null;
        this.mNeutralBtnText = null;
        this.mPositiveBtnText = null;
        this.mCheckboxText = null;
    }
}

/*
 * Lets the user verify, set or change a PIN through a hidden text field behind four visible digit
 * boxes. onCreate() binds views and listeners, then picks lockMode from the DO_MODE_VERIFY_toLogin
 * extra and ActivityMain.pinCode. Verify-to-login hides the checkbox and back button, an empty
 * stored pin starts in change mode, and an existing pin is verified first, with the checkbox
 * showing its enable flag. The switch, text, key, touch and click listeners and PasscodeHandler
 * are each given this activity and work on its fields, and savePinCode() writes the flag-prefixed
 * pin back to the TabPara row.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvalia.squla.R;

public class ActivityPasscodeLock
	extends Activity
{
	CheckBox lockCheckBox;
	TextView tipsView;
	EditText[] pinBoxes = new EditText[4];
	EditText hiddenInput;
	Button backButton;
	
	String firstPin = "";
	/**
	 * Digits typed so far; clearPinInput() resets it to 0.
	 */
	int pinLength = 0;
	boolean deletePressed = false;
	int lockMode = 3;	//1: verify to login, 2: verify, 3: change
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		setContentView(R.layout.passcodelock);
		
		bindViews();
		
		bindListeners();

		boolean verifyMode = true;
		// Any non-zero value of this extra selects verify-to-login; 0 or a missing extra leads to
		// the change handling.
		int nVerifyToLogin = getIntent().getIntExtra("DO_MODE_VERIFY_toLogin", 0);
		if(nVerifyToLogin != 0)
		{
			lockMode = 1;
			verifyMode = true;
		}
		else
		{
			verifyMode = false;
		}
		
		//verify to login
		if(verifyMode == true)
		{
			tipsView.setText(this.getText(R.string.pin_lock_verify));
			lockCheckBox.setVisibility(View.GONE);
        	backButton.setVisibility(View.GONE);
			this.setTitle(R.string.pin_lock_verify_title);
		}
		else
		{
			//change
			if(ActivityMain.pinCode.length() == 0)
			{
				lockMode = 3;
				lockCheckBox.setChecked(false);
			}
			else
			{
				lockMode = 2;
				tipsView.setText(this.getText(R.string.pin_lock_verify));
		       	lockCheckBox.setVisibility(View.GONE);
				
				System.out.println(" onCreate, change the PIN");
				// The first character of the stored pin is the enable flag written by
				// savePinCode().
				char enableFlag = ActivityMain.pinCode.charAt(0);
				if(enableFlag == '1')
				{
					lockCheckBox.setChecked(true);
				}
				else
				{
					lockCheckBox.setChecked(false);
				}
			}
		}
	}
	
	
	private void bindViews()
	{
		lockCheckBox = (CheckBox)findViewById(R.id.passlock_chk);
		tipsView = (TextView)findViewById(R.id.passlock_tips);
		pinBoxes[0] = (EditText)findViewById(R.id.passlock_editText1);
		pinBoxes[1] = (EditText)findViewById(R.id.passlock_editText2);
		pinBoxes[2] = (EditText)findViewById(R.id.passlock_editText3);
		pinBoxes[3] = (EditText)findViewById(R.id.passlock_editText4);
		hiddenInput = (EditText)findViewById(R.id.passlock_editTextHide);
		backButton = (Button)findViewById(R.id.passlock_back);
	}

	private void bindListeners()
	{
		backButton.setOnClickListener(backClickListener);
		
		lockCheckBox.setOnCheckedChangeListener(new PasscodeSwitchListener(this));
		
		hiddenInput.addTextChangedListener(new PasscodeTextWatcher(this));
		
		hiddenInput.setOnKeyListener(new PasscodeKeyListener(this));
		
		for(int i=0; i<4; i++)
		{
			pinBoxes[i].setOnTouchListener(new PasscodeTouchListener(this));
		}
	}
	
	
	private View.OnClickListener backClickListener = new PasscodeClickListener(this);

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is consumed by returning true; only back acts, closing through
		// closeAndFinish().
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityPasscodeLock.this.closeAndFinish();
		}
	    return true;
	}
	
	
	final void closeAndFinish()
	{
		// The keyboard is hidden before finishing because this window asks for it to be always
		// visible.
		if(hiddenInput != null)
		{
			InputMethodManager immHidden = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			immHidden.hideSoftInputFromWindow(hiddenInput.getWindowToken(), 0);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActivityPasscodeLock.this.finish();
	}
	
	
	final void clearPinInput()
	{
    	pinLength = 0;
		for(int i = 0; i < 4; i++)
		{
			pinBoxes[i].setText("");
		}
		hiddenInput.setText("");
	}
	
	
	Handler handler = new PasscodeHandler(this);

	
    public static boolean savePinCode(Context ctx, boolean bPinEnable, String pincode)
    {
    	boolean bRet = false;
    	// A null pincode writes nothing and returns false. Otherwise the flag digit is prefixed:
    	// enabled with "1234" stores the encoded form of "11234", and disabled stores "01234". The
    	// row is tabParaId from ActivityMain.loadAppParams(), and ActivityMain.pinCode changes
    	// only after the update succeeds.
    	if(pincode != null)
    	{
    		int nPinEnableMode = 0;
			if(bPinEnable == true)
    		{
	    		nPinEnableMode = 1;
    		}
    		else
    		{
	    		nPinEnableMode = 0;
    		}
    		String pin = String.format("%d%s", nPinEnableMode, pincode);
    		ContentValues values = new ContentValues();
    		values.put("pin_code", CameraDao.encode(pin));
    		try
			{
				CameraDao.updateRow(ctx, "TabPara", values, (int)ActivityMain.tabParaId);
	    		bRet = true;
	    		ActivityMain.pinCode = pin;
			}
    		catch(Exception e)
			{
				e.printStackTrace();
	    		bRet = false;
			}
    	}
    	return bRet;
    }
	
	
	
}

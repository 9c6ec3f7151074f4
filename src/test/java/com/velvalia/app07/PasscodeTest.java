/*
 * Robolectric tests for the PIN lock screen, the start-up PIN dialog and the main screen's popup
 * menu. Each test launches the main screen through AppFixture and opens the popup by its info
 * icon. It then types into the hidden field that collects the digits and checks the stored PIN,
 * the tip text, the alerts and the toasts. The static helpers are shared with other tests. type,
 * delete and softDelete each end with MainScreenTest.idle(300), so the checks that follow see the
 * screen after the field has reacted.
 */
package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvalia.squla.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's popup menu (PIN lock, event notification, About) and the PIN checks. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest
{
	/**
	 * JUnit runs this after every test, including failed ones, so AppFixture.tearDown is always
	 * called between tests.
	 */
	@After
	public void tearDown()
	{
		AppFixture.tearDown();
	}

	/** Types the digits one by one into the hidden field, as the keyboard does. */
	static void type(EditText hidden, String pin)
	{
		// Appending one character at a time gives one text change per digit. The lock screen then
		// sees four separate entries rather than one four-digit paste.
		for (char ch : pin.toCharArray())
			hidden.append(String.valueOf(ch));
		MainScreenTest.idle(300);
	}

	/** The delete key as the keyboard sends it: the key listener first, then the field drops the last digit. */
	static void delete(EditText hidden)
	{
		// The down and the up events are both sent, so the delete reaches a key listener whichever
		// of the two it acts on.
		hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		MainScreenTest.idle(300);
	}

	/** The on-screen keyboard's delete: the field drops the last digit with no key event. */
	static void softDelete(EditText hidden)
	{
		// deleteSurroundingText(1, 0) removes one character before the cursor and sends no
		// KeyEvent. This checks that the screen follows the text itself and not only the delete
		// key.
		hidden.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
		MainScreenTest.idle(300);
	}

	/**
	 * The result looks like "[0][0][][]", one bracket pair per box in screen order. An empty box
	 * gives "[]". The tests show that a filled box holds 0, not the typed digit.
	 */
	static String boxes(View v)
	{
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.passlock_editText1, R.id.passlock_editText2, R.id.passlock_editText3,
				R.id.passlock_editText4 })
			sb.append('[').append(((EditText) v.findViewById(id)).getText()).append(']');
		return sb.toString();
	}

	/**
	 * Each call clicks the info icon again and searches the newest popup window. Every row is a
	 * ViewGroup whose last child holds the title. If no row matches, it throws AssertionError
	 * instead of returning null.
	 */
	static View menuItem(ActivityMain main, int title)
	{
		main.findViewById(R.id.img_info).performClick();
		ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			ViewGroup r = (ViewGroup) list.getChildAt(i);
			if (((TextView) r.getChildAt(r.getChildCount() - 1)).getText().toString().equals(MainScreenTest.text(title)))
				return r;
		}
		throw new AssertionError("no menu item " + MainScreenTest.text(title));
	}

	/**
	 * getNextStartedActivity takes the intent off the queue. Every call therefore needs its own
	 * click on the PIN lock item, or the lock screen would be built from a null or stale intent.
	 */
	static ActivityPasscodeLock open(ActivityMain main)
	{
		menuItem(main, R.string.menu_title_pin_lock).performClick();
		return Robolectric.buildActivity(ActivityPasscodeLock.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * It reads column 1 of the first parameter row and decodes it. It opens and closes its own DAO
	 * and cursor. The result of moveToNext is not checked, so it needs a row to exist.
	 */
	static String storedPin(ActivityMain main)
	{
		CameraDao db = new CameraDao(main);
		android.database.Cursor c = db.queryParas();
		c.moveToNext();
		String pin = CameraDao.decode(c.getString(1));
		c.close();
		db.close();
		return pin;
	}

	static EditText hidden(ActivityPasscodeLock lock)
	{
		return lock.findViewById(R.id.passlock_editTextHide);
	}

	/**
	 * On the first setup the PIN is typed twice. The stored value puts the on/off flag ahead of
	 * the digits: "1" plus "1234" gives "11234", and switching the lock off later gives "05678".
	 */
	@Test
	public void setPinTwiceChangeItAndSwitchItOff() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", AppFixture.ID, "123456");
		ActivityMain main = AppFixture.launchMain().get();

		ActivityPasscodeLock lock = open(main);
		((CheckBox) lock.findViewById(R.id.passlock_chk)).setChecked(true);
		type(hidden(lock), "1234");
		assertEquals(MainScreenTest.text(R.string.pin_lock_enter2),
				((TextView) lock.findViewById(R.id.passlock_tips)).getText().toString());
		type(hidden(lock), "1234");
		assertTrue(lock.isFinishing());
		assertEquals("11234", storedPin(main));

		// neither the stored PIN nor a new one goes to the log
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			// Once a PIN exists, the first entry is the current PIN. The trace is "1", delete,
			// "12", soft delete, "23", which leaves the digits 1, 2, 3 and fills three boxes. The
			// fourth digit "4" completes 1234, and the tip then asks for the new PIN.
			lock = open(main);
			type(hidden(lock), "1");
			delete(hidden(lock));
			type(hidden(lock), "12");
			softDelete(hidden(lock));
			type(hidden(lock), "23");
			assertEquals("[0][0][0][]", boxes(lock.getWindow().getDecorView()));
			type(hidden(lock), "4");
			assertEquals(MainScreenTest.text(R.string.pin_lock_enter1),
					((TextView) lock.findViewById(R.id.passlock_tips)).getText().toString());
			type(hidden(lock), "5678");
		}
		finally
		{
			System.setOut(out);
		}
		// (?s) lets . match line breaks, and \b makes the PINs count only as whole numbers. Only
		// the typing inside the try is captured.
		assertFalse("a PIN in the log", log.toString().matches("(?s).*\\b(11234|5678)\\b.*"));
		type(hidden(lock), "5678");
		assertTrue(lock.isFinishing());
		assertEquals("15678", storedPin(main));

		// After the current PIN 5678 the enable box appears, still checked. A click on it switches
		// the lock off at once, in the database and in the static ActivityMain.pinCode.
		lock = open(main);
		type(hidden(lock), "5678");
		CheckBox enable = lock.findViewById(R.id.passlock_chk);
		assertTrue(enable.isShown());
		assertTrue(enable.isChecked());
		enable.performClick();
		assertEquals("05678", storedPin(main));
		assertEquals("05678", ActivityMain.pinCode);
	}

	@Test
	public void wrongCurrentPinAndMismatchAreRefused() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", AppFixture.ID, "123456");
		ActivityMain main = AppFixture.launchMain().get();
		// The test sets the PIN directly instead of through the screen. The stored value is then
		// "11234", and the last assert expects it unchanged.
		ActivityPasscodeLock.savePinCode(main, true, "1234");

		ActivityPasscodeLock lock = open(main);
		// A wrong current PIN brings up an alert and empties the boxes, so the right PIN can be
		// typed next. The later mismatch, 5678 against 5670, is refused with no change stored and
		// the screen left open.
		type(hidden(lock), "4321");
		assertEquals(MainScreenTest.text(R.string.pin_lock_wrong_pin), MainScreenTest.alertMessage());
		assertEquals("", ((EditText) lock.findViewById(R.id.passlock_editText1)).getText().toString());
		type(hidden(lock), "1234");
		type(hidden(lock), "5678");
		type(hidden(lock), "5670");
		assertEquals(MainScreenTest.text(R.string.pin_lock_dont_match), MainScreenTest.alertMessage());
		assertEquals("11234", storedPin(main));
		assertTrue(!lock.isFinishing());
	}

	@Test
	public void popupMenuOpensNotifySettingAndAbout() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", AppFixture.ID, "123456");
		ActivityMain main = AppFixture.launchMain().get();

		menuItem(main, R.string.optAbout).performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("V" + ActivityMain.appVersion, ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.api_ver)).getText().toString().matches("API ver: V\\d+\\.\\d+\\.\\d+\\.\\d+"));

		menuItem(main, R.string.optEventNotify).performClick();
		AlertDialog notify = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the first entry of the notification list and confirming it gives notifyMode 1.
		notify.getListView().performItemClick(null, 0, 0);
		MainScreenTest.confirmLatest();
		assertEquals(1, ActivityMain.notifyMode);

		// The static is cleared before the main screen launches again. The second assert can only
		// pass if the mode is read back from storage, not kept in memory.
		ActivityMain.notifyMode = 0;
		AppFixture.launchMain();
		assertEquals(1, ActivityMain.notifyMode);
	}

	@Test
	public void pinAtStartRejectsWrongPinAndOpensOnRightOne()
	{
		// The encoded "11234" row is written before launch, so the main screen starts locked with
		// PIN 1234. The add-device layout is not found until the PIN dialog is passed.
		ContentValues values = new ContentValues();
		values.put("pin_code", CameraDao.encode("11234"));
		CameraDao.insertRow(RuntimeEnvironment.getApplication(), "TabPara", values);
		ActivityMain main = AppFixture.launchMain().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(null, main.findViewById(R.id.layout_img_add_device));

		EditText hidden = dialog.findViewById(R.id.passlock_editTextHide);
		// At start-up a wrong PIN gives a toast rather than an alert. It clears both the boxes and
		// the hidden field and leaves the dialog up.
		type(hidden, "1243");
		assertEquals(MainScreenTest.text(R.string.pin_lock_wrong_pin), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) dialog.findViewById(R.id.passlock_editText1)).getText().toString());
		assertEquals("", hidden.getText().toString());
		assertTrue(dialog.isShowing());
		// a tap beside the dialog leaves it up
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(dialog.isShowing());

		// This is the same delete trace as in the lock screen. The fourth digit alone closes the
		// dialog, with no OK button, and shows the main screen.
		type(hidden, "1");
		delete(hidden);
		assertEquals("", hidden.getText().toString());
		type(hidden, "12");
		softDelete(hidden);
		type(hidden, "23");
		assertEquals("[0][0][0][]", boxes(dialog.getWindow().getDecorView()));
		type(hidden, "4");
		assertFalse(dialog.isShowing());
		assertTrue(main.findViewById(R.id.layout_img_add_device).isShown());
	}
}

/*
 * Tests the text field that showTextField places over the game view. Each test opens a field and
 * drives it the way the keyboard would, then reads the onTextEntered calls, where 31 is the
 * listener passed in. Done answers with byEnter true, back answers with false, and a forced
 * removal closes the field without an answer. The field's own limits and input type are checked
 * too.
 */
package com.evriren;

import static com.evriren.GameSide.calls;
import static com.evriren.GameSide.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyTextFieldTest {

    private AMTActivity activity;

    @Before
    public void startActivity() {
        ShadowAMTRoot.calls.clear();
        activity = Robolectric.buildActivity(AMTActivity.class).setup().get();
    }

    private MyTextField show(int maxLen, int keyboardType, boolean allCaps) {
        // The field is at x 10, y 20, size 300 by 40, font 30, with listener 31. Centering and
        // password are off.
        activity.showTextField(10, 20, 300, 40, 30, maxLen, "", Color.BLACK, 31, keyboardType, false, false, allCaps);
        // Runs anything posted to the main looper before the current field is read.
        shadowOf(Looper.getMainLooper()).idle();
        return MyTextField.msCurrentTextField;
    }

    @Test
    public void doneAnswersTheTypedTextAndClosesTheField() throws Exception {
        // A maxLen of 0 sets no limit, as the five letters in the answer show.
        MyTextField field = show(0, 0, false);
        assertTrue(field.hasFocus());
        field.setText("hello");
        // Done answers the text with byEnter true, and the field is removed from the frame.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(activity);
        assertEquals(Collections.singletonList("onTextEntered[hello, 31, true]"), calls("onTextEntered"));
        assertNull(field.getParent());
    }

    @Test
    public void backAnswersNotByEnterAndRemoveForcedClosesWithoutAnswer() throws Exception {
        MyTextField field = show(0, 0, false);
        field.setText("back");
        // The back key answers what was typed with byEnter false.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        MyTextField forced = show(0, 0, false);
        forced.setText("forced");
        // removeForced returns true while a field is open and false once none is; the forced
        // field's text is never answered.
        assertTrue(MyTextField.removeForced());
        assertFalse(MyTextField.removeForced());
        settle(activity);
        assertEquals(Collections.singletonList("onTextEntered[back, 31, false]"), calls("onTextEntered"));
        assertNull(forced.getParent());
    }

    @Test
    public void lengthLimitKeyboardTypeAndCapitalsApply() {
        // maxLen 3 cuts "12345" to "123". Keyboard type 1 gives the number class, and allCaps adds
        // the cap-characters flag on top of no-suggestions.
        MyTextField field = show(3, 1, true);
        field.setText("12345");
        assertEquals("123", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                field.getInputType());
        // e-mail and URI keyboards are text keyboards
        assertEquals(InputType.TYPE_CLASS_TEXT, show(0, 2, false).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_TEXT, show(0, 4, false).getInputType() & InputType.TYPE_MASK_CLASS);
    }
}

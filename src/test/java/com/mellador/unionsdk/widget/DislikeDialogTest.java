/*
 * Robolectric test of DislikeDialog. Given a FilterWord tree, the dialog must list only the leaf
 * words, pass the clicked FilterWord to its listener and dismiss itself.
 */
package com.mellador.unionsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.mellador.unionsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DislikeDialogTest {

    /** The dialog lists the leaf reasons, hands the chosen one on and closes. */
    @Test
    public void listsLeafReasonsAndReportsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterWord b2 = new FilterWord("B2", null);
        // The tree A, B(B1, B2), C flattens to A, B1, B2, C. The parent B is not listed, which
        // gives the count of 4 and puts B2 at position 2.
        DislikeDialog dialog = new DislikeDialog(activity, Arrays.asList(new FilterWord("A", null),
                new FilterWord("B", Arrays.asList(new FilterWord("B1", null), b2)), new FilterWord("C", null)));
        List<FilterWord> chosen = new ArrayList<>();
        dialog.setListener(chosen::add);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("B2", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // Clicks position 2 with a null view and id 2, which is enough to reach the dialog's item
        // click listener.
        list.performItemClick(null, 2, 2);
        // assertSame requires the very FilterWord instance from the input, not an equal copy.
        assertSame(b2, chosen.get(0));
        assertFalse(dialog.isShowing());
    }
}

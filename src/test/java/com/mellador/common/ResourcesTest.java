package com.mellador.common;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void privacyDialogInflatesWithItsIds() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dlg_privacy, null);
        assertNotNull((TextView) root.findViewById(R.id.msg));
        assertNotNull((LinearLayout) root.findViewById(R.id.ll_bottom_btn));
        assertNotNull((TextView) root.findViewById(R.id.union_btn_cancel));
        assertNotNull((TextView) root.findViewById(R.id.union_btn_sure));
    }
}

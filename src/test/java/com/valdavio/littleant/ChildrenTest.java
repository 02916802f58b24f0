package com.valdavio.littleant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import com.valdavio.littleant.parent.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J07 - J13: the parent's children: binding, choosing, personal centre, homework, evaluations, classes, learning management. */
public class ChildrenTest extends StandInTestCase {

    /** Seeded parent 陈静, no child bound. */
    static final String NO_CHILD = "13800000004";
    static final String NO_CHILD_PASSWORD = "Cj123456d";

    @Test
    public void parentWithoutChildBindsOneFromTheDialog() throws Exception {
        MainActivity main = openMain(NO_CHILD, NO_CHILD_PASSWORD);
        waitFor("no-child dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.bound).performClick();
        BoundStudentFragment bound = waitForTop(main, BoundStudentFragment.class);

        ((EditText) bound.getView().findViewById(R.id.userId)).setText("chenzihan");
        bound.getView().findViewById(R.id.search).performClick();
        ListView found = (ListView) bound.getView().findViewById(R.id.studentListView);
        waitFor("search result", () -> found.getAdapter().getCount() == 1);
        System.out.println(texts(found.getAdapter().getView(0, null, found)));

        bound.getView().findViewById(R.id.sure).performClick();
        waitFor("bound", () -> !(top(main) instanceof BoundStudentFragment));
        System.out.println(ShadowToast.getTextOfLatestToast());
        System.out.println(top(main));
    }
}

/*
 * Robolectric tests for MainActivity. Each test opens it through the package's launcher intent and
 * then checks the word list, the search box filter and the options menu with its dialog. Every
 * test gets a fresh activity from start(), so no search text or dialog carries over between tests.
 * Rows are read by having the adapter build each view, so the assertions compare the padded text
 * exactly as the list displays it.
 */
package com.fennolin.hantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's launcher entry names, as Android does. */
    private MainActivity start() {
        // getLaunchIntentForPackage returns null when no launcher entry exists, so a broken
        // manifest makes the next line throw instead of failing the assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fennolin.hantec");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the list and
        // options menu exist before any test touches them.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /** Types into the search box and returns the terms of the rows left, as the list shows them. */
    private static List<String> search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.inputSearch)).setText(text);
        // Runs the tasks queued on the main looper, so any filter result posted there has reached
        // the adapter before its count is read.
        ShadowLooper.idleMainLooper();
        ListView lv = list(activity);
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            terms.add(line(lv, i, R.id.line_a));
        }
        return terms;
    }

    private static String line(ListView lv, int position, int id) {
        // A null convertView makes the adapter inflate a new row, so no recycled view can carry
        // text over from another position.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browseShowsEveryTermAndMeaningInArrayOrder() {
        ListView lv = list(start());
        ListAdapter adapter = lv.getAdapter();
        // 918 is the full unfiltered count; the empty-box test expects the same number back.
        assertEquals(918, adapter.getCount());
        assertEquals(" aloše ", line(lv, 0, R.id.line_a));
        assertEquals(" alimenty  ", line(lv, 0, R.id.line_b));
        assertEquals(" žluťák ", line(lv, 917, R.id.line_a));
        assertEquals(" Žlutý kopec ( část Brna )  ", line(lv, 917, R.id.line_b));
    }

    @Test
    public void searchKeepsRowsWithAWordOfTermOrMeaningStartingWithTheText() {
        MainActivity activity = start();
        // Matching is by word prefix, ignoring case: "kram" keeps four rows, "KRAMLE" keeps three
        // because "kramlavý" does not begin with it, and "amle" keeps none because it only occurs
        // inside words.
        assertEquals(List.of(" balit kramle ", " kramlavý kolky ", " kramle ", " vzít kramle "),
                search(activity, "kram"));
        List<String> beer = search(activity, "pivo");
        assertTrue(beer.contains(" bahno "));
        // Rows matched through their meaning count too, and the filtered rows keep the order of
        // the full list.
        assertTrue(beer.indexOf(" bahno ") < beer.indexOf(" čechr "));
        assertEquals(List.of(" balit kramle ", " kramle ", " vzít kramle "), search(activity, "KRAMLE"));
        assertTrue(search(activity, "amle").isEmpty());
        assertEquals(List.of(" répat "), search(activity, "répat"));
        // The last search left only one row, so position 0 is that term, and this checks its
        // meaning line.
        assertEquals(" pošťuchovat, napadat  ", line(list(activity), 0, R.id.line_b));
    }

    @Test
    public void searchThatMatchesNothingEmptiesTheListAndAnEmptyBoxBringsAllBack() {
        MainActivity activity = start();
        assertTrue(search(activity, "qqq").isEmpty());
        // Clearing the box returns every row, not the result of an earlier search.
        assertEquals(918, search(activity, "").size());
    }

    @Test
    public void aboutAnoOpensTheWebAddress() {
        MainActivity activity = start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("O programu", menu.getItem(0).getTitle().toString());
        assertEquals("Ukončit", menu.getItem(1).getTitle().toString());
        // Clicks the first menu item, which the lines above checked by title.
        shadowOf(activity).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ano", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click handler's queued work run before the test asks which activity was
        // started.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.hantec.cz", started.getDataString());
    }

    @Test
    public void aboutNeClosesTheDialogAndStartsNothing() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("autor@mail.example"));
        assertEquals("Ne", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity returns null when no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quitFinishesTheActivity() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(1);
        // Clicking the second menu item only has to call finish(); isFinishing is true right away
        // without idling the looper.
        assertTrue(activity.isFinishing());
    }
}

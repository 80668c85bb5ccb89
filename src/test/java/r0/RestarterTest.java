/*
 * Checks Restarter under Robolectric against bare AppCompatActivity instances. First, state that a
 * provider registered with one instance's controller is handed back, by key, to a fresh instance
 * restoring from the saved Bundle. Second, attach and restore are refused with
 * IllegalStateException once the owner has been created. Third, setRestarter stores its owner as a
 * view tag and clears it when given null. Each test builds its own activities, so nothing is
 * shared between tests.
 */
package r0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RestarterTest {

    @Test
    public void restoresWhatAnEarlierControllerSaved() {
        Restarter saving = Restarter.create(Robolectric.buildActivity(AppCompatActivity.class).get());
        saving.performAttach();
        // The saving side is driven in lifecycle order while the activity is still uncreated:
        // attach, then a restore with no earlier state, and only then register and save.
        saving.performRestore(null);
        Bundle state = new Bundle();
        state.putString("server", "Europe");
        // The test expects performSave to collect this provider's Bundle into saved under the key
        // picker, which the restoring instance later reads back.
        saving.getController().registerSavedStateProvider("picker", () -> state);
        Bundle saved = new Bundle();
        saving.performSave(saved);

        // performRestore attaches by itself while the owner is INITIALIZED
        Restarter restoring = Restarter.create(Robolectric.buildActivity(AppCompatActivity.class).get());
        restoring.performRestore(saved);
        // Passes only if the Bundle handed back under picker still carries the server value
        // written before the save.
        assertEquals("Europe", restoring.getController().consumeRestoredStateForKey("picker").getString("server"));
    }

    @Test
    public void attachOrRestoreTooLateThrows() {
        // create() has already run, so the owner is past its initial state before performAttach is
        // ever called.
        AppCompatActivity created = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        IllegalStateException attach = assertThrows(IllegalStateException.class,
                () -> Restarter.create(created).performAttach());
        // The message is compared exactly, so any change to its wording breaks this test.
        assertEquals("Restarter must be created only during owner's initialization stage", attach.getMessage());

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        Restarter restarter = Restarter.create(controller.get());
        // Attach succeeds here because the activity is not yet created; the create and start that
        // follow make the later restore too late.
        restarter.performAttach();
        controller.create().start();
        assertThrows(IllegalStateException.class, () -> restarter.performRestore(null));
    }

    @Test
    public void setRestarterTagsTheViewWithItsOwner() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).get();
        View view = new View(owner);
        RestarterViewKt.setRestarter(view, owner);
        // assertSame requires the very owner instance under the restarterOwner id, not an equal
        // copy.
        assertSame(owner, view.getTag(R.id.restarterOwner));
        RestarterViewKt.setRestarter(view, null);
        assertNull(view.getTag(R.id.restarterOwner));
    }
}
